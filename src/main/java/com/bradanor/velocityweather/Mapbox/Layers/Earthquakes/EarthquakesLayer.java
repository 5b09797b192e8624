/*
 * Shows recent earthquakes as magnitude icons on a Mapbox map. onCreate starts a loader and sets
 * up a GeoJSON source and a symbol layer. When the loader calls onEarthquakesLoaded, the list is
 * kept, and each quake that passes the magnitude and age filters becomes a Feature in
 * earthquakeByFeature, whose key set is pushed into the source. Changing either filter clears the
 * map and rebuilds the features from the kept list without loading again. Selecting a feature
 * renders an info view to a bitmap, stores it in the style once per feature id, and shows it as an
 * info window.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Earthquakes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayerContract;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLoader;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EarthquakesLayer extends MapboxLayer implements EarthquakesLayerContract.LoadEarthquakesCallback {

	public interface OnEarthquakeClickListener {
		void onClick(Earthquake earthquake, boolean overlapping);
	}

	/**
	 * Feature property that holds the text from describeEarthquake; onSelectMarker reads it back
	 * to fill the info window.
	 */
	public final static String DESCRIPTION_PROPERTY = "DESCRIPTION_PROPERTY";
	public final static String EARTHQUAKES_SOURCE_ID = "EARTHQUAKES_SOURCE_ID";

	private EarthquakesLayerContract.Loader loader;

	/**
	 * Filters used in addEarthquakeFeatures: magnitude must be at least minMagnitude, and issue
	 * time must fall within maxAge hours of now.
	 */
	private float minMagnitude = 4f;
	private int maxAge = 72;

	private List<Earthquake> earthquakes;

	/**
	 * Maps each drawn Feature to its earthquake; the key set is exactly what refreshSource sends
	 * to the map, so removing a key removes that icon on the next refresh.
	 */
	private Map<Feature, Earthquake> earthquakeByFeature = new ConcurrentHashMap<>();

	private SimpleDateFormat dateFormat;

	/**
	 * Set inside getStyle callbacks and null until the first one runs; onSelectMarker uses it to
	 * look up and add info bitmaps.
	 */
	private Style style;
	private GeoJsonSource source;

	public EarthquakesLayer() {
		this.dateFormat = new SimpleDateFormat("EEE, h:mm aa", Locale.US);
	}

	private SymbolLayer createSymbolLayer() {
		SymbolLayer layer = new SymbolLayer(getLayerId(), EARTHQUAKES_SOURCE_ID);
		// iconImage uses a token, so each feature shows the style image named by its
		// EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY, which addEarthquakeFeatures sets; ignoring
		// placement and allowing overlap keeps colliding icons visible.
		layer.setProperties(
				PropertyFactory.iconImage("{EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY}"),
				PropertyFactory.iconAnchor("center"),
				PropertyFactory.iconIgnorePlacement(true),
				PropertyFactory.iconAllowOverlap(true));
		return layer;
	}

	private void clearFeatures() {
		earthquakeByFeature.clear();
		refreshSource();
	}

	private void removeLayerAndSource() {
		weatherMap.removeLayerWithId(getLayerId());
		weatherMap.removeSourceWithId(EARTHQUAKES_SOURCE_ID);
		this.source = null;
		earthquakeByFeature.clear();
	}

	/**
	 * Does nothing before onCreate's style callback has created the source, or after
	 * removeLayerAndSource has cleared it.
	 */
	private void refreshSource() {
		if (source != null && earthquakeByFeature != null) {
			source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(earthquakeByFeature.keySet())));
		}
	}

	public void setOnEarthquakeClickListener(final OnEarthquakeClickListener onEarthquakeClickListener) {
	}

	@Override
	public String getLayerId() {
		return "EARTHQUAKES_LAYER_ID";
	}

	public List<Earthquake> getEarthquakes() {
		// Read-only view; empty until the loader has delivered data.
		return earthquakes != null ? Collections.unmodifiableList(earthquakes) : Collections.emptyList();
	}

	protected View getInfoContents(Context context, String description) {
		// Inflated with no parent because the view is only rendered to a bitmap by
		// SymbolGenerator.
		View result = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wm_mapbox_info_window_layout, null);
		TextView title = result.findViewById(R.id.wm_infoWindow_TextView_title);
		TextView subtitle = result.findViewById(R.id.wm_infoWindow_TextView_subtitle);
		ImageView imageView = result.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
		ImageView arrowImage = result.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

		title.setText("Earthquake");
		subtitle.setText(description);
		imageView.setVisibility(View.GONE);
		arrowImage.setVisibility(View.GONE);

		return result;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public float getMinMagnintude() {
		return minMagnitude;
	}

	@Override
	protected void onCreate(final MapboxLayerOptions layerOptions) {
		Preconditions.checkInstanceOf(layerOptions, EarthquakesLayerOptions.class);
		loader = new EarthquakesLoader();
		// Loads with the current maxAge; results arrive through onEarthquakesLoaded.
		loader.getEarthquakes(maxAge, this);

		getMapboxMap().getStyle(style -> {
			this.style = style;
			// Reuses a source with this id if the style already has one, so the layer does not add
			// a second source.
			this.source = (GeoJsonSource)style.getSourceAs(EARTHQUAKES_SOURCE_ID);
			if (this.source == null) {
				this.source = new GeoJsonSource(EARTHQUAKES_SOURCE_ID);
				style.addSource(this.source);
			}
			weatherMap.addLayer(createSymbolLayer(), layerType, zIndex);
		});
	}

	@Override
	protected void onDeselectMarker(Feature feature) {
		refreshSource();
	}

	@Override
	protected void onDestroy() {
		loader.cancel();
		loader = null;
		removeLayerAndSource();
	}

	@Override
	public void onDataNotAvailable() {
	}

	@Override
	public void onEarthquakesLoaded(List<Earthquake> earthquakes) {
		this.earthquakes = earthquakes;
		addEarthquakeFeatures(earthquakes);
	}

	@Override
	protected boolean onSelectMarker(Feature feature) {
		if (isUseInfoWindow()) {
			// The bitmap key is per feature id, so the rendered info view is built once and reused
			// when the same quake is selected again.
			String bitmapKey = "EARTHQUAKE_BMP_" + feature.id();
			String description = feature.getStringProperty(DESCRIPTION_PROPERTY);

			// check if icon image is in style
			if (style.getImage(bitmapKey) == null) {
				// add bitmap as image in style
				Bitmap bitmap = SymbolGenerator.generate(getInfoContents(getContext(), description));
				style.addImage(bitmapKey, bitmap);
			}

			// The info window gets a fresh feature that carries only geometry, id, selected=true
			// and the bitmap key under "id", not the drawn feature.
			Feature touchFeature = Feature.fromGeometry(feature.geometry(), null, feature.id());
			touchFeature.addBooleanProperty("selected", true);
			touchFeature.addStringProperty("id", bitmapKey);
			weatherMap.showInfoWindow(touchFeature);
		}
		// Returns true whether or not an info window is shown.
		return true;
	}

	@Override
	protected void removeMarkerFromLayer(Feature feature) {
		if (earthquakeByFeature.containsKey(feature)) {
			earthquakeByFeature.remove(feature);
			refreshSource();
		}
	}

	public void setMaxAge(int hours) {
		this.maxAge = hours;
		// Clears and then refills from the kept list, so a larger maxAge can bring back quakes an
		// earlier filter dropped.
		clearFeatures();
		if (earthquakes == null) {
			return;
		}
		addEarthquakeFeatures(earthquakes);
	}

	public void setMinMagnintude(float minMagnitude) {
		this.minMagnitude = minMagnitude;
		clearFeatures();
		if (earthquakes == null) {
			return;
		}
		addEarthquakeFeatures(earthquakes);
	}

	private String describeEarthquake(Earthquake earthquake) {
		String result;
		if (earthquake != null) {
			result = "ID: " + earthquake.identifier;
			// Two decimals, so 37.7749, -122.4194 reads [37.77, -122.42].
			result += "\nCoordinate " + String.format(Locale.US, "[%.2f, %.2f]", earthquake.coordinate.latitude, earthquake.coordinate.longitude);
			if (earthquake.depth != null)
				result += "\nDepth " + earthquake.depth.getDescription(Units.Meter, Units.Foot);
			result += "\nMagnitude " + earthquake.magnitude.getSourceValue() + " " + earthquake.magnitude.getUnits();
			result += "\nIssue time " + dateFormat.format(earthquake.issueTime);
		} else {
			result = "No data";
		}

		return result;
	}

	private void addEarthquakeFeatures(List<Earthquake> earthquakes) {
		// The 60L factors make this long arithmetic: 72 hours gives 259,200,000 ms, and large hour
		// counts do not wrap as int would.
		long maxAgeInMillis = this.maxAge * 60L * 60L * 1000L;
		// The cutoff is fixed when the method is called, not when the style callback later runs.
		Date oldestEarthquakeIssueTime = new Date(new Date().getTime() - maxAgeInMillis);

		getMapboxMap().getStyle(style -> {
			this.style = style;

			Context context = getContext();

			for (final Earthquake earthquake : earthquakes) {
				double magnitudeValue = earthquake.magnitude.getSourceValue();
				// With the defaults, a 3.9 quake or one issued 73 hours ago is skipped; exactly
				// 4.0 passes because the test is >=.
				if (magnitudeValue >= minMagnitude && earthquake.issueTime.after(oldestEarthquakeIssueTime)) {
					String key = EarthquakesResources.getBitmapKeyString(magnitudeValue);
					Bitmap bitmap = EarthquakesResources.getBitmap(context, magnitudeValue);

					// Registers the magnitude icon under the key that the symbol layer's token
					// looks up.
					style.addImage(key, bitmap);
					LatLng coord = earthquake.coordinate;
					Point point = Point.fromLngLat(coord.longitude, coord.latitude);
					Feature feature = Feature.fromGeometry(point, null, earthquake.identifier);

					feature.addStringProperty("EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY", key);
					feature.addStringProperty("LAYER_ID_PROPERTY", getLayerId());
					feature.addBooleanProperty("selected", false);
					feature.addStringProperty(DESCRIPTION_PROPERTY, describeEarthquake(earthquake));

					earthquakeByFeature.put(feature, earthquake);
				}
			}

			// Publishes every feature in the map, including ones added earlier, not only this
			// batch.
			this.source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(earthquakeByFeature.keySet())));
		});
	}
}
