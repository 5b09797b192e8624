/*
 * Draws storm vectors on a Mapbox style and handles selecting them. When the loader delivers
 * vectors, each vector of a displayed type becomes a point feature in one shared GeoJSON source
 * drawn by a symbol layer, and its fan arrow path gets its own line source and layer. Selecting a
 * marker records the matching vector, draws a highlighted icon, a cone outline and a shaded
 * polygon above the base layers, asks the loader for cities, and can show a rendered info-window
 * bitmap. The markers map, the selected vector and the style are shared state, and style is only
 * set inside drawStormVectors' getStyle callback, so selection and city drawing depend on vectors
 * having been drawn first. Deselection and onDestroy remove what was added, using ids built from
 * layerPrefix().
 */
package com.bradanor.velocityweather.Mapbox.Layers.StormVectors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorResources;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Mapbox layer that draws storm vectors to the map with geoJsonSources and symbolLayers. Receives data from the loader
 * and configures display based on the StormVectorsLayerOptions passed to onCreate. Shows an infoWindow when a storm
 * vector is pressed on the map and passes info window clicks through the listener.
 * </p>
 */
public abstract class StormVectorsLayer extends MapboxLayer
        implements StormVectorsLayerContract.LoadStormVectorsCallback, StormVectorsLayerContract.LoadCitiesCallback {

    /**
     * Unlike the ids below, this one carries no layerPrefix(); drawFanArrows and onDestroy prepend
     * it, so the substring removal in onDestroy matches only this instance's line layers and sources.
     */
    protected static final String STORM_VECTOR_LINE_ID = "storm_vector_line_";

    /**
     * These initializers call layerPrefix() while the object is still being constructed, before
     * any subclass field is assigned, so an implementation must return a value that does not
     * depend on its own instance fields.
     */
    protected final String STORM_VECTOR_TITLES_SOURCE_ID = String.format("%s_storm_vector_titles_source", layerPrefix());
    protected final String STORM_VECTOR_CITIES_ID = String.format("%s_storm_vector_cities_source", layerPrefix());
    protected final String STORM_VECTOR_SELECTED_TITLE_ID = String.format("%s_storm_vector_selected_title", layerPrefix());
    protected final String STORM_VECTOR_TITLES_LAYER_ID = String.format("%s_storm_vector_titles_layer", layerPrefix());
    protected final String STORM_VECTOR_CONE_BORDER_ID = String.format("%s_storm_vector_cone_border", layerPrefix());
    protected final String STORM_VECTOR_CONE_ID = String.format("%s_storm_vector_cone", layerPrefix());

    /**
     * Feature property keys are prefixed too; the symbol layers read the icon key through the
     * "{key}" token, so each feature's STORM_VECTOR_ICON_PROPERTY value names the style image
     * drawn for it.
     */
    protected final String STORM_VECTOR_ID_PROPERTY = String.format("%s_storm_vector_id", layerPrefix());
    protected final String STORM_VECTOR_ICON_PROPERTY = String.format("%s_storm_vector_icon_property", layerPrefix());
    protected final String STORM_VECTOR_TYPE_PROPERTY = String.format("%s_storm_vector_type_property", layerPrefix());
    /**
     * Info-window image ids are this prefix, an underscore and the vector identifier, so each
     * selected vector gets its own rendered bitmap.
     */
    protected final String STORM_VECTOR_IMAGE_PREFIX = String.format("%s_storm_vector_callout_image", layerPrefix());

    private OnStormVectorInfowWindowClickListener infoWindowClickListener;

    private List<String> displayTypes;

    /**
     * Keys are the features of the titles source; refreshSource rebuilds the source from keySet(),
     * so the feature order follows the map's iteration order rather than load order.
     */
    protected final Map<Feature, StormVector> markers = new ConcurrentHashMap<>();

    protected StormVectorsLayerContract.Loader loader;
    /**
     * Copy of the last loaded list, used to find a vector by identifier when a marker or info
     * window is pressed.
     */
    protected List<StormVector> stormVectors = new ArrayList<>();
    /**
     * Set in onSelectMarker and cleared by clearSelectedStormImage; stays null when nothing is
     * selected.
     */
    protected StormVector selectedStormVector;
    /**
     * Captured in the getStyle callback of drawStormVectors; the selection and city methods use it
     * without a null check.
     */
    protected Style style;
    /**
     * Source behind the titles symbol layer; null before the first draw and after onDestroy, which
     * refreshSource checks for.
     */
    protected GeoJsonSource source;

    /**
     * Supplies the prefix that keeps this instance's layer, source and property ids apart from
     * those of other instances.
     */
    protected abstract String layerPrefix();

    @Override
    public String getLayerId() {
        // The titles symbol layer, which holds the storm markers, identifies this layer to the
        // map.
        return STORM_VECTOR_TITLES_LAYER_ID;
    }

    @Override
    protected void onCreate(MapboxLayerOptions layerOptions) {
        // Display types are stored before the load request because the callback may arrive at
        // once, and drawStormVectors filters by them.
        StormVectorsLayerOptions options = Preconditions.checkInstanceOf(layerOptions, StormVectorsLayerOptions.class);
        this.displayTypes = options.displayTypes;
        loader = getLoader();
        loader.getStormVectors(this);
    }

    /**
     * Called once in onCreate; the loader fetches vectors and the cities for a selected vector.
     */
    protected abstract StormVectorsLayerContract.Loader getLoader();

    @Override
    protected boolean onSelectMarker(Feature feature) {
        // The cone, selected-title and city ids are fixed, so whatever the previous selection drew
        // is removed before the same ids are added again.
        removeConeLayers();

        // Linear search matching feature.id() to the vector identifier; if nothing matches,
        // selectedStormVector keeps whatever value it had.
        for (StormVector vector : stormVectors) {
            if (vector.identifier.equals(feature.id())) {
                selectedStormVector = vector;
                break;
            }
        }

        // Title, outline and fill all go in at zIndex + 0.2 so they sit above the markers and fan
        // lines, which use zIndex.
        drawSelectedTitle(feature);
        drawFanCone(STORM_VECTOR_CONE_BORDER_ID);
        drawFanPolygon(STORM_VECTOR_CONE_ID);

        // The answer arrives in onCitiesLoaded, which replaces any earlier city markers.
        loader.requestCities(selectedStormVector, this);

        if (isUseInfoWindow()) {
            // The bitmap is rendered only when the style lacks this id; clearSelectedStormImage
            // removes it on deselection, so the next selection of the same vector renders it
            // again.
            String id = String.format("%s_%s", STORM_VECTOR_IMAGE_PREFIX, feature.id());
            if (style.getImage(id) == null) {
                Bitmap bitmap = SymbolGenerator.generate(createInfoWindowView(getContext(), selectedStormVector));
                style.addImage(id, bitmap);
            }

            // The copy keeps the geometry and id but carries only a "selected" flag and an "id"
            // property that names the style image for the info window.
            Feature properties = Feature.fromGeometry(feature.geometry(), null, feature.id());
            properties.addBooleanProperty("selected", true);
            properties.addStringProperty("id", id);
            weatherMap.showInfoWindow(properties);
        }

        return true;
    }

    @Override
    protected void onInfoWindowClick(Feature feature, PointF clickPoint, PointF offsets) {
        // Clicks whose feature id matches no loaded vector are ignored; the listener is called
        // without a null check, so it must be set before an info window can be clicked.
        StormVector clickedVector = null;
        for (StormVector stormVector : stormVectors) {
            if (stormVector.identifier.equals(feature.id())) {
                clickedVector = stormVector;
                break;
            }
        }

        if (clickedVector != null) {
            infoWindowClickListener.onInfoWindowClick(clickedVector);
        }
    }

    @Override
    protected void removeMarkerFromLayer(Feature feature) {
        // The source is rebuilt only when a feature was actually removed.
        if (markers.containsKey(feature)) {
            markers.remove(feature);
            refreshSource();
        }
    }

    @Override
    public void onStormVectorsLoaded(List<StormVector> stormVectors) {
        // The copy is kept for identifier lookups, while drawing uses the list passed in.
        this.stormVectors = new ArrayList<>(stormVectors);
        drawStormVectors(stormVectors);
    }

    @Override
    public void onCitiesLoaded(StormVector stormVector, List<Placemark> placemarks) {
        // City ids are fixed per instance, so the previous vector's cities are removed before the
        // new set is added.
        weatherMap.removeLayerWithId(STORM_VECTOR_CITIES_ID);
        weatherMap.removeSourceWithId(STORM_VECTOR_CITIES_ID);
        List<Feature> features = new ArrayList<>();

        for (Placemark place : placemarks) {
            Feature feature = Feature.fromGeometry(Point.fromLngLat(place.coordinate.longitude, place.coordinate.latitude));
            // Every city feature points to one shared image name that carries no prefix, so all
            // instances reuse the same city bitmap.
            feature.addStringProperty(STORM_VECTOR_ICON_PROPERTY, "storm_vector_city_icon");
            features.add(feature);
        }

        GeoJsonSource source = new GeoJsonSource(STORM_VECTOR_CITIES_ID);
        source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(features)));

        SymbolLayer layer = new SymbolLayer(STORM_VECTOR_CITIES_ID, source.getId())
                .withProperties(PropertyFactory.iconImage("{" + STORM_VECTOR_ICON_PROPERTY + "}"),
                        PropertyFactory.iconAnchor("center"),
                        PropertyFactory.iconIgnorePlacement(true),
                        PropertyFactory.iconAllowOverlap(true));
        // The layer is added before its source, the same order used for the titles and selection
        // layers.
        weatherMap.addLayer(layer, layerType, zIndex);
        style.addSource(source);

        if (style.getImage("storm_vector_city_icon") == null) {
            // Icon size scales with the display, for example a scale of 2.0 gives (int)(3.0 * 2.0)
            // = 6.
            Bitmap bitmap = StormVectorResources.getCityBitmap((int) (3.0f * getScale()), Color.WHITE);
            style.addImage("storm_vector_city_icon", bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        // The markers are cleared and refreshSource pushes an empty collection while source is
        // still set; only after that are the layers and sources removed and source set to null.
        loader = null;
        markers.clear();
        refreshSource();
        clearSelectedStormImage();
        removeConeLayers();
        // Each fan line id begins with the prefix, an underscore and STORM_VECTOR_LINE_ID,
        // followed by a vector identifier, so a substring match removes every fan drawn by this
        // instance.
        weatherMap.removeLayerWithSubstringId(String.format("%s_%s", layerPrefix(), STORM_VECTOR_LINE_ID));
        weatherMap.removeSourceWithSubstringId(String.format("%s_%s", layerPrefix(), STORM_VECTOR_LINE_ID));
        weatherMap.removeLayerWithId(STORM_VECTOR_TITLES_LAYER_ID);
        weatherMap.removeSourceWithId(STORM_VECTOR_TITLES_SOURCE_ID);
        source = null;
        infoWindowClickListener = null;
    }

    @Override
    protected void onDeselectMarker(Feature feature) {
        // Sets the titles source again, removes the cone, selected title and cities, then drops
        // the info-window image and clears the selected vector.
        refreshSource();
        removeConeLayers();
        clearSelectedStormImage();
    }

    @Override
    public void onDataNotAvailable() {
        //no op
    }

    protected void refreshSource() {
        if (source != null) {
            // A snapshot of the keys goes into a new list, so a later change to markers does not
            // reach the collection handed to the source.
            source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(markers.keySet())));
        }
    }

    public void setOnStormVectorInfowWindowClickListener(OnStormVectorInfowWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public interface OnStormVectorClickListener {

        void onClick(StormVector stormVector, boolean isSelected);
    }

    public interface OnStormVectorInfowWindowClickListener {

        void onInfoWindowClick(StormVector stormVector);
    }

    private void drawStormVectors(List<StormVector> stormVectors) {
        // Runs when the style is ready; vectors whose type is not in displayTypes are skipped
        // entirely, with neither a fan line nor a marker.
        getMapboxMap().getStyle(style -> {
            this.style = style;

            for (StormVector stormVector : stormVectors) {
                if (!displayTypes.contains(stormVector.type)) {
                    continue;
                }

                drawFanArrows(stormVector);

                // For example a scale of 2.0 gives a 24 by 24 icon; the image id depends only on
                // the type, so all vectors of one type share a single style image, added once.
                int size = (int) (12.0f * getScale());
                final String id = String.format("storm_vector_image_%s", stormVector.type);

                Bitmap bitmap = StormVectorResources.getBitmap(size, size, getScale(),
                        Resources.vectorColors.get(stormVector.type), false);

                final com.mapbox.mapboxsdk.geometry.LatLng latLng =
                        new com.mapbox.mapboxsdk.geometry.LatLng(stormVector.coordinate.latitude, stormVector.coordinate.longitude);
                // The feature id is the vector identifier, which onSelectMarker and
                // onInfoWindowClick match against the loaded list.
                final Feature feature =
                        Feature.fromGeometry(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()), null, stormVector.identifier);
                feature.addStringProperty(STORM_VECTOR_ID_PROPERTY, stormVector.identifier);
                feature.addStringProperty(STORM_VECTOR_ICON_PROPERTY, id);
                feature.addStringProperty(STORM_VECTOR_TYPE_PROPERTY, stormVector.type);

                markers.put(feature, stormVector);

                if (style.getImage(id) == null) {
                    style.addImage(id, bitmap);
                }
            }

            // The titles source is built once, after the loop, from every marker collected so far.
            source = new GeoJsonSource(STORM_VECTOR_TITLES_SOURCE_ID);
            source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(markers.keySet())));
            SymbolLayer symbolLayer = new SymbolLayer(STORM_VECTOR_TITLES_LAYER_ID, source.getId())
                    .withProperties(PropertyFactory.iconImage("{" + STORM_VECTOR_ICON_PROPERTY + "}"),
                            PropertyFactory.iconAnchor("center"),
                            PropertyFactory.iconIgnorePlacement(true),
                            PropertyFactory.iconAllowOverlap(true));
            weatherMap.addLayer(symbolLayer, layerType, zIndex);
            style.addSource(source);
        });
    }

    private void drawFanArrows(StormVector stormVector) {
        // Vectors without a fan get no arrow line.
        if (stormVector.fan != null) {
            final List<Point> pointList = new ArrayList<>(stormVector.fan.arrowPoints.size());

            for (LatLng latLng : stormVector.fan.arrowPoints) {
                pointList.add(Point.fromLngLat(latLng.longitude, latLng.latitude));
            }

            // Each fan gets its own source, named by the prefixed line id plus the vector
            // identifier; the layer reuses that id.
            final GeoJsonSource lineSource =
                    new GeoJsonSource(String.format("%s_%s", layerPrefix(), STORM_VECTOR_LINE_ID) + stormVector.identifier, FeatureCollection.fromFeatures(new Feature[]{
                            Feature.fromGeometry(LineString.fromLngLats(pointList))
                    }));
            // Layer and source share one id, which the substring removal in onDestroy relies on.
            final LineLayer lineLayer = new LineLayer(lineSource.getId(), lineSource.getId())
                    .withProperties(PropertyFactory.lineColor(getVectorColor(stormVector.type)),
                            PropertyFactory.lineWidth(1.0f * getScale()), PropertyFactory.lineCap("square"));

            // Here the source is added before its layer, unlike the other draw methods.
            style.addSource(lineSource);
            weatherMap.addLayer(lineLayer, layerType, zIndex);
        }
    }

    private void drawFanCone(String id) {
        // Nothing is drawn when no vector is selected or the selected one has no fan.
        if (selectedStormVector == null || selectedStormVector.fan == null) {
            return;
        }

        List<Point> points = new ArrayList<>();

        // Left cone point, apex, then right cone point form an open V outline, not a closed shape.
        LatLng latLng = selectedStormVector.fan.leftConePoint;
        points.add(Point.fromLngLat(latLng.longitude, latLng.latitude));
        latLng = selectedStormVector.fan.fromPoint;
        points.add(Point.fromLngLat(latLng.longitude, latLng.latitude));
        latLng = selectedStormVector.fan.rightConePoint;
        points.add(Point.fromLngLat(latLng.longitude, latLng.latitude));

        GeoJsonSource geoJson = new GeoJsonSource(id);
        geoJson.setGeoJson(FeatureCollection.fromFeatures(new Feature[]{
                Feature.fromGeometry(LineString.fromLngLats(points))
        }));

        LineLayer fanLayer = new LineLayer(id, geoJson.getId());
        // The outline color comes from the selected vector's type, like its marker icon.
        fanLayer.setProperties(PropertyFactory.lineColor(Resources.vectorColors.get(selectedStormVector.type).intValue()),
                PropertyFactory.lineWidth(1.0f * getScale()));
        weatherMap.addLayer(fanLayer, layerType, zIndex + 0.2f);
        style.addSource(geoJson);
    }

    private void drawFanPolygon(String id) {
        if (selectedStormVector == null || selectedStormVector.fan == null) {
            return;
        }

        List<Point> points = new ArrayList<>();

        for (LatLng latLng : selectedStormVector.fan.polygonPoints) {
            points.add(Point.fromLngLat(latLng.longitude, latLng.latitude));
        }

        // The fan polygon has one outer ring taken from polygonPoints and no holes.
        List<List<Point>> fanPoints = new ArrayList<>();
        fanPoints.add(points);
        GeoJsonSource geoJson = new GeoJsonSource(id);
        geoJson.setGeoJson(Polygon.fromLngLats(fanPoints));

        FillLayer fanLayer = new FillLayer(id, geoJson.getId());
        // Black at alpha 50 of 255, about 20 percent, so it shades the area without hiding the
        // map.
        fanLayer.setProperties(PropertyFactory.fillColor(Color.argb(50, 0, 0, 0)));
        weatherMap.addLayer(fanLayer, layerType, zIndex + 0.2f);
        style.addSource(geoJson);
    }

    private void drawSelectedTitle(Feature feature) {
        // The type comes from the property drawStormVectors put on the marker feature.
        final String stormType = feature.getStringProperty(STORM_VECTOR_TYPE_PROPERTY);
        // Selected icons are shared per type and drawn with the highlight flag set to true, unlike
        // the normal icons.
        final String imageId = String.format("selected_storm_image_%s", stormType);
        Feature newFeature = Feature.fromGeometry(feature.geometry());
        // For example a feature id of X gives the id property "selected_storm_X".
        newFeature.addStringProperty(STORM_VECTOR_ID_PROPERTY, String.format("selected_storm_%s", feature.id()));
        newFeature.addStringProperty(STORM_VECTOR_ICON_PROPERTY, imageId);

        GeoJsonSource source = new GeoJsonSource(STORM_VECTOR_SELECTED_TITLE_ID);
        source.setGeoJson(FeatureCollection.fromFeature(newFeature));
        SymbolLayer layer = new SymbolLayer(STORM_VECTOR_SELECTED_TITLE_ID, source.getId())
                .withProperties(PropertyFactory.iconImage("{" + STORM_VECTOR_ICON_PROPERTY + "}"),
                        PropertyFactory.iconAnchor("center"),
                        PropertyFactory.iconIgnorePlacement(true),
                        PropertyFactory.iconAllowOverlap(true));
        weatherMap.addLayer(layer, layerType, zIndex + 0.2f);
        style.addSource(source);

        if (style.getImage(imageId) == null) {
            // The highlighted icon has the same scaled size as the normal marker icon.
            int size = (int) (12.0f * getScale());
            Bitmap bitmap = StormVectorResources.getBitmap(size, size, getScale(),
                    Resources.vectorColors.get(stormType), true);
            style.addImage(imageId, bitmap);
        }
    }

    private void clearSelectedStormImage() {
        if (selectedStormVector != null) {
            // Rebuilds the id used in onSelectMarker, so the image for this vector is what gets
            // removed.
            String id = String.format("%s_%s", STORM_VECTOR_IMAGE_PREFIX, selectedStormVector.identifier);
            if (style.getImage(id) != null) {
                style.removeImage(id);
            }
            selectedStormVector = null;
        }
    }

    /**
     * Removes every selection artifact: the cone outline, the fan fill, the highlighted title and
     * the city markers.
     */
    private void removeConeLayers() {
        weatherMap.removeLayerWithId(STORM_VECTOR_CONE_BORDER_ID);
        weatherMap.removeSourceWithId(STORM_VECTOR_CONE_BORDER_ID);
        weatherMap.removeLayerWithId(STORM_VECTOR_CONE_ID);
        weatherMap.removeSourceWithId(STORM_VECTOR_CONE_ID);
        weatherMap.removeLayerWithId(STORM_VECTOR_SELECTED_TITLE_ID);
        weatherMap.removeSourceWithId(STORM_VECTOR_SELECTED_TITLE_ID);
        weatherMap.removeLayerWithId(STORM_VECTOR_CITIES_ID);
        weatherMap.removeSourceWithId(STORM_VECTOR_CITIES_ID);
    }

    static int getVectorColor(String vectorType) {
        // A null type gives a transparent line; any other type is unboxed from the vectorColors
        // lookup.
        if (vectorType == null) {
            return Color.TRANSPARENT;
        }
        return Resources.vectorColors.get(vectorType);
    }

    private View createInfoWindowView(Context context, StormVector stormVector) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is never attached to a window; onSelectMarker turns it into a bitmap through
        // SymbolGenerator.
        View view = inflater.inflate(R.layout.wm_mapbox_info_window_layout, null);

        TextView titleTextView = view.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView descriptionTextView = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);

        ImageView weatherImageView = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        // Weather and arrow images are hidden, so only the title and description text appear.
        weatherImageView.setVisibility(View.GONE);
        ImageView arrowImage = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
        arrowImage.setVisibility(View.GONE);

        String speedDescription;
        // A missing or zero speed is shown as "New" instead of a direction and speed.
        if (stormVector.speed == null || stormVector.speed.getSourceValue() == 0) {
            speedDescription = "New";
        } else {
            try {
                // Locale.US with %.0f rounds to a whole number, for example direction D and 22.4
                // mph give "D-22".
                speedDescription = String.format(Locale.US, "%s-%.0f",
                        stormVector.getWindDirectionDescription(),
                        stormVector.speed.getValue(Units.KilometerPerHour, Units.MilePerHour)
                );
            } catch (Exception e) {
                // If the conversion throws, the raw source value is scaled by 3600 and
                // 0.000621371192 and truncated: a source value of 10 gives (int)22.369 = 22.
                speedDescription =
                        String.format("%s-%s", stormVector.getWindDirectionDescription(),
                                (int) (stormVector.speed.getSourceValue() * 60.0 * 60.0 * 0.000621371192)
                        );
                e.printStackTrace();
            }
        }

        // Characters 4 and 5 of the identifier are upper-cased into the title, so the identifier
        // must be at least six characters long; for example type "Hail", identifier characters
        // "ab" and no speed give Hail "AB" New.
        String title = String.format("%s \"%s\" %s", stormVector.type,
                stormVector.identifier.substring(4, 6).toUpperCase(),
                speedDescription);
        String description = "";

        String type = stormVector.type;
        // These five types list reflectivity, VIL, BTI and shear rate; every other type lists
        // reflectivity, height, top, VIL and hail values.
        if (TextUtils.equals(type, "Tornado High")
                || TextUtils.equals(type, "Tornado Low")
                || TextUtils.equals(type, "High winds")
                || TextUtils.equals(type, "Extreme Hail")
                || TextUtils.equals(type, "Hail")) {
            // Only this first entry has no leading newline, so when it is missing the description
            // starts with a line break.
            if (stormVector.maxReflectivity != null) {
                description += "Max " + stormVector.maxReflectivity.getDescription();
            }
            if (stormVector.vil != null) {
                description += "\nVIL " + stormVector.vil.getDescription();
            }
            // A BTI of zero is treated as absent; otherwise it is printed with one decimal, for
            // example 2.36 becomes "2.4".
            if (stormVector.bti != 0) {
                description += "\nBTI " + String.format(Locale.US, "%.1f", stormVector.bti);
            }
            if (stormVector.shearRate != null) {
                // Shear rate is shown with the meters-per-second and miles-per-hour units passed
                // to getDescription.
                description += "\nShear Rate " + stormVector.shearRate.getDescription(Units.MeterPerSecond,
                        Units.MilePerHour);
            }
        } else {
            if (stormVector.maxReflectivity != null) {
                description += "Max " + stormVector.maxReflectivity.getDescription();
            }
            if (stormVector.height != null) {
                // Height and top are shown with the meter and foot units passed to getDescription.
                description += "\nat " + stormVector.height.getDescription(Units.Meter, Units.Foot);
            }
            if (stormVector.top != null) {
                description += "\nTop " + stormVector.top.getDescription(Units.Meter, Units.Foot);
            }
            if (stormVector.vil != null) {
                description += "\nVIL " + stormVector.vil.getDescription();
            }
            // Hail fields that are null or hold a zero source value are left out.
            if (stormVector.hail != null && stormVector.hail.getSourceValue() != 0) {
                description += "\nHail " + stormVector.hail.getDescription();
            }
            if (stormVector.severeHail != null && stormVector.severeHail.getSourceValue() != 0) {
                description += "\nSevere Hail " + stormVector.severeHail.getDescription();
            }
            if (stormVector.hailSize != null && stormVector.hailSize.getSourceValue() != 0) {
                description += "\nSize " + stormVector.hailSize.getDescription(Units.Centimeter, Units.Inch);
            }
        }

        titleTextView.setText(title);
        descriptionTextView.setText(description);

        return view;
    }
}
