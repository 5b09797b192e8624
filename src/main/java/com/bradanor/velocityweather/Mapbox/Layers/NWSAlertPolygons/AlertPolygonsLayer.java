/*
 * Draws alert polygons as outlines on a Mapbox map. onCreate reads the z-index and layer type from
 * the options and starts a loader. onAlertPolygonsLoaded stores the list and rebuilds: it removes
 * every style layer and source whose id contains the layer id, then adds each polygon again. Each
 * polygon gets its own GeoJSON source, which holds its points as one line drawn twice, as a wide
 * black border and a thinner colored line. onDestroy cancels the loader and removes those layers
 * and sources.
 */
package com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons;

import android.graphics.Color;
import android.util.Log;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsContract;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLoader;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AlertPolygonsLayer extends MapboxLayer implements AlertPolygonsContract.LoadAlertPolygonsCallback {

	private String layerIdPrefix;
	private float zIndex;
	private MapboxLayerType layerType;

	private AlertPolygonsContract.Loader loader;
	private List<AlertPolygon> alertPolygons = new ArrayList<>();

	private void addPolygons(List<AlertPolygon> polygons) {
		for (AlertPolygon polygon : polygons) {
			// getScale() is read as each polygon is added, so a later scale change shows only
			// after the next reload.
			this.addPolygonLayers(polygon, getScale());
		}
	}

	private void reloadPolygons() {
		removeAlertLayers();
		addPolygons(alertPolygons);
	}

	/**
	 * Matches by substring, so it catches both the id and id_border layers and every per-polygon
	 * source that addPolygonLayers creates.
	 */
	private void removeAlertLayers() {
		getMapboxMap().getStyle(style -> {
			for (Layer layer : style.getLayers()) {
				if (layer.getId().contains(getLayerId())) {
					weatherMap.removeLayerWithId(layer.getId());
				}
			}
			for (Source source : style.getSources()) {
				if (source.getId().contains(getLayerId())) {
					weatherMap.removeSourceWithId(source.getId());
				}
			}
		});
	}

	@Override
	public String getLayerId() {
		return "alerts_polygon";
	}

	@Override
	public void onAlertPolygonsLoaded(AlertPolygonArray alertPolygons) {
		// Replaces rather than merges: polygons missing from the new array are gone after the
		// reload.
		this.alertPolygons = alertPolygons;
		reloadPolygons();
	}

	@Override
	protected void onCreate(final MapboxLayerOptions layerOptions) {
		Preconditions.checkInstanceOf(layerOptions, AlertPolygonsLayerOptions.class);
		AlertPolygonsLayerOptions options = (AlertPolygonsLayerOptions)layerOptions;
		this.zIndex = options.getZIndex();
		this.layerType = options.getLayerType();
		layerIdPrefix = getLayerId();

		loader = new AlertPolygonsLoader();
		loader.getAlertPolygons(this);

	}

	@Override
	protected void onDestroy() {
		loader.cancel();
		loader = null;
		removeAlertLayers();
	}

	@Override
	public void onDataNotAvailable() {
	}

	private void addPolygonLayers(AlertPolygon polygon, float scale) {
		// A random suffix gives each polygon its own source id of the form alerts_polygon_
		// followed by the UUID, so polygons never share a source.
		String uuid = UUID.randomUUID().toString();
		String id = String.format("%s_%s", getLayerId(), uuid);
		layerIdPrefix = String.format("%s_%s", getLayerId(), uuid);

		getMapboxMap().getStyle(style -> {
			List<Point> points = new ArrayList<>(polygon.points.size());
			for (LatLng point : polygon.points) {
				points.add(Point.fromLngLat(point.longitude, point.latitude));
			}
			GeoJsonSource source = (GeoJsonSource) style.getSourceAs(id);
			if (source == null) {
				source = new GeoJsonSource(
						id,
						FeatureCollection.fromFeatures(new Feature[]{
								Feature.fromGeometry(
										LineString.fromLngLats(points)
								)
						}));
				// Width grows linearly with zoom: at scale 1 the border goes from 1.7 at zoom 3 to
				// 4 at zoom 22, while the colored line goes from 0.3 to 2, so black shows on both
				// sides of it.
				LineLayer borderLayer = new LineLayer(id + "_border", id).withProperties(
						PropertyFactory.lineColor(Color.BLACK),
						PropertyFactory.lineWidth(Expression.interpolate(
								Expression.linear(), Expression.zoom(),
								Expression.stop(3f, 1.4f + (0.3f * scale)),
								Expression.stop(22f, 2f + (2.0f * scale)))
						),
						PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
						PropertyFactory.lineCap(Property.LINE_CAP_ROUND)
				);
				LineLayer unborderLayer = new LineLayer(id, id).withProperties(
						PropertyFactory.lineColor(polygon.strokeColor),
						PropertyFactory.lineWidth(Expression.interpolate(
								Expression.linear(), Expression.zoom(),
								Expression.stop(3f, 0.3f * scale),
								Expression.stop(22f, 2.0f * scale))
						),
						PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
						PropertyFactory.lineCap(Property.LINE_CAP_ROUND)
				);

				// The source is added before the layers that refer to its id.
				style.addSource(source);
				weatherMap.addLayer(borderLayer, layerType, zIndex);
				// The colored line takes zIndex + 0.1, so its order value sits just past the
				// border's.
				weatherMap.addLayer(unborderLayer, layerType, zIndex + 0.1f);
			} else {
				// Reached only if a source with this random id already exists; nothing is drawn in
				// that case.
				Log.e("", "AlertPolygon layer with id " + id + " is already exists");
			}
		});
	}
}
