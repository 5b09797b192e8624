package com.bradanor.velocityweather.Core.Client;

import java.util.List;

/**
 * Hands out the hosts of a host list.
 */
public interface IHostsController
{
    void set(List<String> hosts);

    String get();
}
