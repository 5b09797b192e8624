/*
 * Holds one or more host base URLs and hands them out in turn. SDKConfiguration keeps one instance
 * for API hosts and one for map hosts.
 */
package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.annotation.VisibleForTesting;

import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotNullOrEmpty;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rotates through hosts on each get(). set() and get() are synchronized, so get() never sees the
 * contents part way through being replaced.
 */
public class HostsController implements IHostsController
{
    @VisibleForTesting
    List<String> hosts = new CopyOnWriteArrayList<>();

    /**
     * get() increments before reading, so with hosts [a, b, c] the first calls return b, c, a, b.
     */
    private int currentIndex = 0;

    public HostsController(@NonNull @Size(min=1) List<String> hosts)
    {
        checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");
        // addAll copies the elements, so later changes to the caller's list do not reach this
        // controller.
        this.hosts.addAll(hosts);
    }

    @Override
    public synchronized void set(@NonNull @Size(min=1) List<String> hosts)
    {
        checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");
        this.hosts.clear();
        this.hosts.addAll(hosts);
    }

    @Override
    public synchronized String get()
    {
        // With a single host, currentIndex is left untouched.
        if (hosts.size() == 1)
        {
            return hosts.get(0);
        }

        currentIndex++;

        // This also covers an index left over from a longer list after set(): index 4 with a new
        // two-host list becomes 5, which wraps to 0.
        if (currentIndex >= hosts.size())
        {
            currentIndex = 0;
        }

        return hosts.get(currentIndex);
    }
}
