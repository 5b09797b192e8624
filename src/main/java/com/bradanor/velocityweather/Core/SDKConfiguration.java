/*
 * Static, process-wide configuration for the SDK: the shared access key pair, base URLs for the
 * API, map, legend and auth services, and the unit system. It also owns the single APIClient and
 * the two HostsController instances used for API and map hosts. The key and host-list setters pass
 * new values on to those objects, so signed URLs and host rotation pick them up. Getters return
 * the stored values and objects directly.
 */
package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Client.APIClient;
import com.bradanor.velocityweather.Core.Client.Credential;
import com.bradanor.velocityweather.Core.Client.HostsController;
import com.bradanor.velocityweather.Core.Client.IAPIClient;
import com.bradanor.velocityweather.Core.Client.IHostsController;

import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotEmpty;
import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotNull;
import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotNullOrEmpty;

import java.util.Arrays;
import java.util.List;

public class SDKConfiguration
{
    private SDKConfiguration() { }

    /**
     * Empty until setSharedAccessKeyAndSecret runs; the APIClient's own key fields start as null,
     * so URLs stay unsigned until then.
     */
    private static String sharedAccessKey = "";
    private static String sharedAccessKeySecret = "";

    /**
     * Arrays.asList gives a fixed-size list; each HostsController copies it into its own list.
     */
    private static List<String> apiHosts = Arrays.asList("https://cdn.velocityweather.com/v1/");
    private static String legendHost = "http://static.legend-host.example/legends/";
    private static String authHost = "https://secure.velocityweather.com/v1/";
    private static List<String> mapsHosts = Arrays.asList("https://maps.velocityweather.com/v1/");

    /**
     * Built once when the class is initialised; setters update these instances rather than
     * replacing them.
     */
    private static APIClient apiClient = new com.bradanor.velocityweather.Core.Client.APIClient(new Credential());
    private static IHostsController apiHostController = new HostsController(apiHosts);
    private static IHostsController mapsHostController = new HostsController(mapsHosts);

    public static void setSharedAccessKeyAndSecret(@NonNull String newSharedAccessKey, @NonNull String newSharedAccessKeySecret)
    {
        checkNotEmpty(newSharedAccessKey, "shared access key can't be empty");
        checkNotEmpty(newSharedAccessKeySecret, "shared access key secret can't be empty");
        sharedAccessKey = newSharedAccessKey;
        sharedAccessKeySecret = newSharedAccessKeySecret;
        // The pair is kept here for the getters and also handed to apiClient, which uses it to
        // sign URLs.
        apiClient.setKeyAndSecret(newSharedAccessKey, newSharedAccessKeySecret);
    }

    public static String getSharedAccessKey()
    {
        return sharedAccessKey;
    }

    public static String getSharedAccessKeySecret()
    {
        return sharedAccessKeySecret;
    }

    public static void setAPIHost(@NonNull String host)
    {
        checkNotNull(host, "hosts cannot be null or empty");
        setAPIHosts(Arrays.asList(host));
    }

    public static void setMapsHost(@NonNull String host)
    {
        checkNotNullOrEmpty(host, "hosts cannot be null or empty");
        setMapsHosts(Arrays.asList(host));
    }

    /**
     * API and map hosts are not given a trailing slash here, because APIClient adds one when
     * building a URL.
     */
    public static void setAPIHosts(@NonNull @Size(min =1) List<String> hosts)
    {
        checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");
        // apiHosts keeps the caller's list itself while the controller holds a copy. Later changes
        // to that list therefore show in getAPIHosts but not in host rotation.
        apiHosts = hosts;
        apiHostController.set(hosts);
    }

    public static void setMapsHosts(@NonNull @Size(min =1) List<String> hosts)
    {
        checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");
        mapsHosts = hosts;
        mapsHostController.set(hosts);
    }

    /**
     * The legends' base URL; a legend is read from {legendHost}{code}/{config}/legend.json.
     */
    public static void setLegendHost(@NonNull String host)
    {
        checkNotNullOrEmpty(host, "host cannot be null or empty");
        // A trailing slash is added when absent, so "x" becomes "x/" and the legend path can be
        // appended directly.
        legendHost = host.endsWith("/") ? host : host + "/";
    }

    public static String getLegendHost()
    {
        return legendHost;
    }

    /**
     * The base URL where AuthAPIClient trades an app key: {authHost}{appKey}/sharedkey.
     */
    public static void setAuthHost(@NonNull String host)
    {
        checkNotNullOrEmpty(host, "host cannot be null or empty");
        // AuthAPIClient appends the app key to this value without a separator, so the slash must
        // already be there.
        authHost = host.endsWith("/") ? host : host + "/";
    }

    public static String getAuthHost()
    {
        return authHost;
    }

    public static List<String> getAPIHosts()
    {
        return apiHosts;
    }

    public static List<String> getMapsHosts()
    {
        return mapsHosts;
    }

    public static IAPIClient getAPIClient(){return apiClient;}

    public static IHostsController getAPIHostController(){return apiHostController;}
    public static IHostsController getMapsHostController(){return mapsHostController;}

    /**
     * Public and mutable; it starts as Imperial.
     */
    public static Measurement measurementSystem = Measurement.Imperial;

    /**
     * value() returns 0 for Imperial and 1 for Metric.
     */
    public enum Measurement {

        Imperial (0),
        Metric (1);

        private final int code;

        Measurement(int code)
        {
            this.code = code;
        }

        public int value() { return this.code; }
    };

    public static String getVersionName() { return "stable-android-release-v1.5.2-1312-gdd088a65e-release"; };
}
