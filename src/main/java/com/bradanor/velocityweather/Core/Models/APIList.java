/*
 * Holds a list of API models that is itself an API model: every List operation is handed to one
 * private ArrayList, and on top of that it adds a case-insensitive word search over each item's
 * toString() and a count that may come from the server rather than from the items held.
 */
package com.bradanor.velocityweather.Core.Models;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for a list of API models.
 */

public class APIList<T extends APIModel> extends APIModel implements List<T> {

    /**
     * Backing store for every List method below, so ordering, bounds checks and exceptions are
     * those of ArrayList, and iterator() and subList() return views that write through to it.
     */
    private ArrayList<T> items;
    /**
     * A value of -1 means no count was declared, and getCount() then falls back to size().
     */
    private int declaredCount = -1;

    public APIList() {
        this.items = new ArrayList<>();
    }

    /**
     * The elements are copied into a new ArrayList, so later changes to the passed list do not
     * reach this one. A null list fails with AssertionError when assertions are enabled, and
     * otherwise with NullPointerException from the copy.
     */
    public APIList(List<? extends T> list) {
        assert list != null;
        items = new ArrayList<>(list);
    }

    public APIList<T> search(String searchterm) {
        APIList<T> results = new APIList<>();
        // The term is quoted, so regex characters in it match literally. "(?i)" ignores case and
        // "\b" requires the term to start a word: "storm" finds "Tropical Storm" but not
        // "Thunderstorm". Matches go into a plain APIList with no declared count.
        Pattern pattern = Pattern.compile("(?i).*\\b" + Pattern.quote(searchterm) + ".*");

        for (T item : this) {
            Matcher matcher = pattern.matcher(item.toString());
            if (matcher.find()) {
                results.add(item);
            }
        }

        return results;
    }

    /**
     * The item count the server declared for the whole result, which may exceed size().
     */
    public void setDeclaredCount(int declaredCount) {
        this.declaredCount = declaredCount;
    }

    /**
     * Example: a server that declares 120 while 20 items are held gives 120 here, and size() still
     * gives 20.
     */
    public int getCount() {
        if (declaredCount != -1) {
            return declaredCount;
        } else {
            return size();
        }
    }

    @Override
    public void add(int location, T item) {
        items.add(location, item);
    }

    @Override
    public boolean add(T item) {
        return items.add(item);
    }

    @Override
    public boolean addAll(int location, @NonNull Collection<? extends T> collection) {
        return items.addAll(location, collection);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> collection) {
        return items.addAll(collection);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public boolean contains(Object object) {
        return items.contains(object);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return items.containsAll(collection);
    }

    @Override
    public boolean equals(Object object) {
        // The other object must be of exactly the same class. The element check then uses
        // ArrayList.equals, which accepts any List and compares elements in order.
        return object != null && getClass().equals(object.getClass()) && items.equals(object);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public T get(int location) {
        return items.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return items.lastIndexOf(object);
    }

    @Override
    public ListIterator<T> listIterator() {
        return items.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator(int location) {
        return items.listIterator(location);
    }

    @Override
    public T remove(int index) {
        return items.remove(index);
    }

    @Override
    public boolean remove(Object object) {
        return items.remove(object);
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        return items.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        return items.retainAll(collection);
    }

    @Override
    public T set(int location, T item) {
        return items.set(location, item);
    }

    @Override
    public int size() {
        return items.size();
    }

    @NonNull
    @Override
    public List<T> subList(int start, int end) {
        return items.subList(start, end);
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @NonNull
    @Override
    public <A> A[] toArray(@NonNull A[] array) {
        return items.toArray(array);
    }
}
