/*
 * Feeds a ListView from a list of App entries and a separately supplied icon map. Both setters
 * replace their whole collection and neither calls notifyDataSetChanged, so the caller must
 * refresh the list after either one. getView shows a generic share icon for any package that has
 * no icon yet.
 */
package com.calvabex.shareintentutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvabex.mflib_common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the share dialog: each app's icon and label. The icons are handed in later, from a
 * worker thread, keyed by package name; a row shows its icon once the list is refreshed.
 */
public class AppListAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    private List<App> apps = new ArrayList<App>();
    /**
     * Volatile, so a map set from the worker thread is seen by getView on the UI thread; the
     * adapter only replaces the map and never modifies it.
     */
    private volatile Map<String, Drawable> icons = new HashMap<String, Drawable>();

    public AppListAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
    }

    public void setListItems(List<App> apps)
    {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.apps = apps != null ? apps : new ArrayList<App>();
    }

    public void setIcons(Map<String, Drawable> icons)
    {
        this.icons = icons;
    }

    @Override
    public int getCount()
    {
        return apps.size();
    }

    @Override
    public App getItem(int position)
    {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused, and the icon is set on every call, so no row keeps an icon
        // from an earlier app.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.share_app_item, parent, false);
        App app = getItem(position);
        ((TextView) row.findViewById(R.id.share_app_title)).setText(app.getTitle());
        ImageView icon = row.findViewById(R.id.share_app_icon);
        Drawable drawable = icons.get(app.getPackageName());
        if (drawable != null)
            icon.setImageDrawable(drawable);
        else
            icon.setImageResource(android.R.drawable.ic_menu_share);
        return row;
    }
}
