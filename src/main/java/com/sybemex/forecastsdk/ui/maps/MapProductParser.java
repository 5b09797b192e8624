package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.util.SparseArray;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Map product configuration parser.
 * Parses a configuration JSON file (buildin or updated)
 * and returns a table to configure all map layers.
 */
class MapProductParser {
    /**
     * Tag used for every log line written by this parser.
     */
    final static String TAG = "ProductConfigParser";

    /**
     * Parse a json hash entry that indicates a list of
     * configuration names per UTC offset.
     *
     * @param jsonoffsets JSON object
     * @param defaultconfig default config name
     * @param idcount id value generator, input and output argument
     * @return offset to configuration name
     */
    protected SparseArray<MapOverlayVariant>
                parseUTCOffsets( JsonArray jsonoffsets, final String defaultconfig, int idcount[] ) {
        // Stays null when the array is missing or empty, so callers get null rather than an empty
        // table.
        SparseArray<MapOverlayVariant> result = null;
        if( jsonoffsets != null && jsonoffsets.size() != 0 ){
            result = new SparseArray<>();
            for( JsonElement jsonoffset : jsonoffsets){
                int offset = jsonoffset.getAsInt();
                String name;
                if( offset < 0 ){
                    // Name from offset and default config, e.g. -5 gives
                    // "ZMinus5-Standard-Mercator", 3 gives "ZPlus3-Standard-Mercator", 0 gives
                    // "Z-Standard-Mercator".
                    name = String.format( Locale.US, "ZMinus%d-%s", -offset, defaultconfig );
                } else
                if( offset > 0 ){
                    name = String.format( Locale.US, "ZPlus%d-%s", offset, defaultconfig );
                } else {
                    name = String.format( Locale.US, "Z-%s", defaultconfig );
                }
                MapOverlayVariant variant = new MapOverlayVariant( offset, name, idcount[0] );
                // Each variant takes one id from the shared counter, so variant ids never clash
                // with product ids.
                idcount[0]++;
                // A repeated offset replaces the earlier variant, but the id it took is not
                // reused.
                result.append( offset, variant );
            }
        }
        if( result != null && result.size() == 0 ){
            result = null;
        }
        return result;
    }

    /**
     * Return the name of the equivalent legend of the product.
     * The name is by converting the product to lowercase, replacing
     * dashes with underscores and adding the "legend_" prefix.
     * @param code product code
     * @return name of legend for this product
     */
    protected String legendName( String code ) {
        // Locale.US keeps lowercasing independent of the device language; e.g. "RADAR-Base" gives
        // "legend_radar_base".
        return "legend_" + code.toLowerCase(Locale.US).replace('-', '_');
    }

    /**
     * Parse the json configuration of a product
     * @param product JSON configuration object
     * @param type product type
     * @param idgen id value generator, input and output argument
     * @return a MapProductEntry based on the configuration entry
     */
    protected MapProductEntry parseProduct( JsonObject product, MapProductEntry.ProductType type, int idgen[] ) {
        try {
            // Only IllegalArgumentException is caught below; any other exception thrown while
            // parsing reaches loadConfig, which then drops the whole table.
            final String displayName = Util.Json.get_required_string( product, "label" );
            final String code = Util.Json.get_required_string( product, "code" );
            final String defaultconfig = Util.Json.get_optional_string( product, "config", "Standard-Mercator" );
            final float opacity = Util.Json.get_optional_float( product, "opacity", 0.65f );
            final boolean isdefault = Util.Json.get_optional_boolean( product, "default", false );
            final boolean isanimate = Util.Json.get_optional_boolean( product, "animate", false );
            final String legendname = legendName(code);
            final int interval = Util.Json.get_optional_int( product, "interval", 0 );
            // Opacity becomes a rounded transparency percentage: 0.65 gives 35, 1.0 gives 0, 0.0
            // gives 100.
            final int transparency = (int)((1.0f - opacity) * 100.0f + 0.5);

            int framecount = 5, timeannotation = 0;
            // Calculate the number of frames to request
            int id = idgen[0]++;
            // "frames" is either a count (at least 1) or [count, time annotation] with negatives
            // clamped to 0. [] keeps 5 frames; [0,0] keeps 5 frames; [0,3] gives 0 frames and
            // annotation 3.
            if( product.has( "frames" ) ){
                JsonElement frames = product.get("frames");
                if( frames.isJsonPrimitive() ){
                    framecount = Math.max( 1, frames.getAsInt() );
                } else
                if( frames.isJsonArray() ){
                    JsonArray jsonlist = frames.getAsJsonArray();
                    int first = jsonlist.size() > 0 ? Math.max( 0,jsonlist.get(0).getAsInt() ) : 5;
                    int second = jsonlist.size() > 1 ? Math.max( 0, jsonlist.get(1).getAsInt() ) : 0;
                    if( first != 0 || second != 0){
                        framecount = first;
                    }
                    timeannotation = second;
                }
            }
            // Parse auto center information
            double lat=-1000, lng=-1000;
            int zoomlevel = 0;
            if( product.has("autocenter")){
                JsonObject jsoncenter = product.get("autocenter").getAsJsonObject();
                JsonArray coordinates;
                if( jsoncenter.has( "coordinates")) {
                    coordinates = jsoncenter.getAsJsonArray("coordinates");
                    // Coordinates are read longitude first, then latitude.
                    lng = coordinates.get(0).getAsDouble();
                    lat = coordinates.get(1).getAsDouble();
                }
                zoomlevel = Util.Json.get_optional_int( jsoncenter, "zoomlevel", 0 );
            }
            SparseArray<MapOverlayVariant> variants = null;
            if( product.has( "config_utc_offset")){
                // Variants draw ids from the same counter, so products parsed after this one get
                // higher ids.
                variants = parseUTCOffsets( product.getAsJsonArray("config_utc_offset"), defaultconfig, idgen );
            }
            // Case-sensitive prefix test; "Alert..." is not flagged.
            boolean isalert = code.startsWith( "alert" );
            return new MapProductEntry( id, displayName, code, defaultconfig, legendname,
                    transparency, interval, framecount, timeannotation, lat, lng, zoomlevel, isdefault, type,
                    isanimate, isalert, variants );
        } catch( IllegalArgumentException ex ) {
            Logger.dLog( TAG, "Failed to parse config", null);
        }
        // Null tells loadConfig to skip this entry while the other products still load.
        return null;
    }

    /**
     * Load the product configuration file
     * @param context context to report errors
     * @param inputstream input stream that contains the JSON data
     * @param version version of the input stream
     * @return a ProductEntryTable object, or null when no configuration was found.
     */
    protected ProductEntryTable loadConfig( final Context context, final InputStream inputstream, final int version ) {
        Logger.dLog( TAG, "Initialize Configuration", context );
        try {
            InputStreamReader reader = new InputStreamReader( inputstream );
            JsonElement jelement = new JsonParser().parse( reader );
            // One-element array used as a mutable counter shared by all parseProduct calls; ids
            // start at 0 and are unique across both lists.
            int idcount[] = new int[1];
            idcount[0] = 0;
            SparseArray<MapProductEntry> products = new SparseArray<>();
            ArrayList<MapLayerSelectionDialog.MapOverlayOption> regularoptions = new ArrayList<>();
            ArrayList<MapLayerSelectionDialog.MapOverlayOption> severeoptions = new ArrayList<>();
            if( jelement.isJsonObject()) {
                JsonObject productconfig;
                // A "tablet" or "phone" section wins. Otherwise the root is used if it has
                // "primary". With neither, there is no configuration.
                boolean istablet = context.getResources().getBoolean(R.bool.tablet_mode);
                if( istablet ){
                    if( jelement.getAsJsonObject().has("tablet")){
                        productconfig = jelement.getAsJsonObject().getAsJsonObject("tablet");
                    } else
                    if( jelement.getAsJsonObject().has("primary")) {
                        productconfig = jelement.getAsJsonObject();
                    } else {
                        return null;
                    }
                } else {
                    if( jelement.getAsJsonObject().has("phone")){
                        productconfig = jelement.getAsJsonObject().getAsJsonObject("phone");
                    } else
                    if( jelement.getAsJsonObject().has("primary")) {
                        productconfig = jelement.getAsJsonObject();
                    } else {
                        return null;
                    }
                }
                JsonArray primary = productconfig.getAsJsonArray("primary");
                if( primary == null ) return null;
                // Only primary products can set the default; secondary products are never checked
                // for it.
                int defaultid = 0;
                boolean defaultfound = false;
                for( JsonElement elemenet : primary){
                    JsonObject primaryjson = elemenet.getAsJsonObject();
                    MapProductEntry product = parseProduct( primaryjson, MapProductEntry.ProductType.OVERLAY, idcount );
                    if( product != null ) {
                        MapLayerSelectionDialog.MapOverlayOption option =
                                new MapLayerSelectionDialog.MapOverlayOption( product.displayName, product.id, product.transparency );
                        // Both lists share one id space, so keys in products never collide.
                        products.append( product.id, product );
                        regularoptions.add( option );
                        if( !defaultfound && product.defaultProduct ) {
                            Logger.dLog( TAG, String.format("Select Default Product %s", product.displayName), context );
                            defaultid = product.id;
                            defaultfound = true;
                        }
                    }
                }
                // "secondary" is optional; when it is missing there are no severe options.
                JsonArray secondary = productconfig.getAsJsonArray("secondary");
                if( secondary != null ) {
                    for( JsonElement element : secondary){
                        JsonObject secondaryjson = element.getAsJsonObject();
                        MapProductEntry product = parseProduct( secondaryjson, MapProductEntry.ProductType.SEVERE, idcount );
                        if( product != null ) {
                            MapLayerSelectionDialog.MapOverlayOption option =
                                    new MapLayerSelectionDialog.MapOverlayOption( product.displayName, product.id, product.transparency );
                            products.append( product.id, product );
                            severeoptions.add( option );
                        }
                    }
                }
                return new ProductEntryTable(version, products,
                        regularoptions.toArray(new MapLayerSelectionDialog.MapOverlayOption[0]),
                        severeoptions.toArray(new MapLayerSelectionDialog.MapOverlayOption[0]), defaultid);
            }
        } catch( Exception ex ){
            ex.printStackTrace();
        } finally {
            try {
                inputstream.close();
            } catch( IOException ignored ) {
            }
        }
        // Also reached when the root JSON is not an object.
        return null;
    }

    /**
     * Load the buildin product configuration file
     * @param context to load the buildin definition
     * @param version of the buildin definition file
     * @return a ProductEntryTable object, or null if an error occurred
     */
    protected ProductEntryTable loadBuildinConfig( final Context context, final int version ) {
        try {
            // Reads the copy bundled in the app's assets.
            return loadConfig( context, context.getResources().getAssets().open( "productConfig.json" ), version );
        } catch( IOException ignored ) {
        }
        return null;
    }

    /**
     * Get timestamp of the package version.
     * Uses the modification time of the installed package file.
     * @param context to get the package version
     * @return seconds since epoch
     */
    protected int getPackageVersion(final Context context){
        File base_file = new File(context.getPackageResourcePath());
        // Modification time of the installed package in seconds since epoch, truncated to int.
        return (int) (base_file.lastModified() / 1000);
    }

    /**
     * Load the updated/overridden product configuration file, if it exists
     * @param context used to load the updated file
     * @param version package version, used for logging
     * @return a ProductEntryTable object, or null if an error occurred or there was no update
     */
    protected ProductEntryTable loadUpdatedConfig(final Context context,final int version){
        try {
            // An override file in the app's private files directory is used whenever it exists.
            File buildin_file = new File(context.getFilesDir() + "/" + "productConfig.json");
            if (buildin_file.exists()) {
                // The returned table is versioned by the file's own timestamp, and that timestamp
                // is not compared with the package version.
                int physical_version = (int) (buildin_file.lastModified() / 1000);
                Logger.dLog(TAG, String.format(Locale.US, "Updated productconfig (%d) newer than package version (%d)",physical_version, version), context);
                return loadConfig(context, context.openFileInput("productConfig.json"), physical_version);
            } else {
                Logger.dLog(TAG, "No updated productconfig found", context);
            }
        }catch( FileNotFoundException ex) {
            Logger.dLog(TAG, "No updated productconfig found", context);
        }
        return null;
    }

    /**
     * Get the product configuration.
     * @param context for loading/parsing the configuration
     * @return the updated configuration from the application's files directory if present,
     *         otherwise the buildin one from the application, or an empty table.
     */
    ProductEntryTable getProductConfig( final Context context ) {
        ProductEntryTable configtab;

        // Buildin entry is set "up" from the package.
        int version = getPackageVersion(context);

        // Is there an updated config available ?
        configtab = loadUpdatedConfig(context, version);
        // Fallback order is updated file, then bundled asset, then an empty table; this never
        // returns null.
        if( configtab == null ) {
            Logger.dLog(TAG, "Loading buildin config", context);
            configtab = loadBuildinConfig(context, version);
            if (configtab == null) {
                configtab = new ProductEntryTable();
            }
        }
        return configtab;
    }
}
