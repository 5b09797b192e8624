package com.bradanor.velocityweather.Map.Layers.Nexrad;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Duration;

import java.util.Date;

/**
 * The concrete implementation of NexradLoader
 */
public class NexradLoader implements NexradLayerContract.Loader
{
    private ProductInstancesRequest request;

    /**
     * Simple getter for static NexradStations
     *
     * @return Array of {@link Radar}
     */
    @Override
    @NonNull
    public RadarArray getNexradRadars()
    {
        return VelocityWeatherAPI.miscellaneous().getNexradRadars();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getNexradStationState(String station, String product, String variant, NexradLayerContract.NexradStateCallback callback)
    {
        // Only one state request runs at a time; a new query drops the callback of the previous
        // one.
        cancel();

        // Fetch the first instance from the configured product and variant.
        fetchLatestInstance(station + "-" + product, variant, new ProductInstanceCallback()
        {
            @Override
            public void onInstanceLoaded(ProductInstance instance)
            {
                // If the instance has expired, mark it as UNAVAILABLE.
                Date now = new Date();
                // Instances older than 600000 ms (10 minutes) count as stale. The order of
                // arguments to between decides the sign, so swapping them changes which instances
                // pass.
                if(Duration.between(now, instance.date) > 600000)
                    callback.onNexradStateLoaded(NexradLayerContract.NexradState.UNAVAILABLE);
                else
                    // Otherwise, display it as VALID.
                    callback.onNexradStateLoaded(NexradLayerContract.NexradState.SELECTED);
            }

            @Override
            public void onDataNotAvailable()
            {
                // If the product has no data, mark it as UNAVAILABLE.
                callback.onNexradStateLoaded(NexradLayerContract.NexradState.UNAVAILABLE);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel()
    {
        if(request != null)
        {
            request.cancel();
            request = null;
        }
    }

    /*
     * Product instance query
     */
    private void fetchLatestInstance(String product, String variant, ProductInstanceCallback callback)
    {
        // A limit of 1 asks for only the latest instance.
        request = new ProductInstancesRequest(product, variant, 1);
        request.executeAsync(new UIThreadAPICallback()
        {
            @Override
            public void onResponse(@NonNull Object object)
            {
                onInstanceArray((ProductInstanceArray)object);
            }

            public void onInstanceArray(@NonNull ProductInstanceArray instances)
            {
                // On an empty array this may give null, and onInstanceLoaded would then
                // dereference it.
                ProductInstance instance = CollectionUtils.getFirst(instances);
                callback.onInstanceLoaded(instance);
            }

            @Override
            public void onError(@NonNull Error error)
            {
                callback.onDataNotAvailable();
            }
        });
    }

    /**
     * A callback to handle the completion of an async tile staleness check.
     */
    public interface ProductInstanceCallback
    {
        void onInstanceLoaded(ProductInstance instance);

        void onDataNotAvailable();
    }
}
