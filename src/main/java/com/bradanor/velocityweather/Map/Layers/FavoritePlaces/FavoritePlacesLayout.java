/*
 * A vertical view with a search field above a list that shows either the saved favorite placemarks
 * or geocoding results. It switches between the two as the search field gains or loses focus.
 * Typing starts a geocode lookup for the text, cancelling the previous one, and fills the list
 * with the names of matching placemarks. Tapping a result adds it to the favorites and reports it
 * to the listener; tapping a favorite selects it, and long-pressing one asks before removing it.
 * setFavoritePlacemarks must be called first, because it creates the adapter that the focus and
 * search handlers fill.
 */
package com.bradanor.velocityweather.Map.Layers.FavoritePlaces;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Geocoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorite places search view.
 * 
 */
public class FavoritePlacesLayout extends LinearLayout {
	/**
	 * Holds the same list object the caller passed to setFavoritePlacemarks, so adds and removes
	 * here change the caller's list too.
	 */
	private List<Placemark> favoritePlacemarks = new ArrayList<>();
	/**
	 * Results of the latest completed geocode; their positions match the list rows while
	 * searching.
	 */
	private List<Placemark> searchResults = new ArrayList<>();
	private EditText searchField;
	private ListView listView;
	/**
	 * Created in setFavoritePlacemarks, so it is null until then.
	 */
	private ArrayAdapter<String> adapter;
	private final Context context;
	/**
	 * Mirrors whether the search field has focus, and decides whether list rows mean favorites or
	 * search results.
	 */
	private boolean searching;
	private FavoritePlacesLayoutListener listener;
	/**
	 * The geocode request in flight, kept so a newer query or leaving the search field can cancel
	 * it.
	 */
	private TextProductRequest<PlacemarkArray> pendingRequest;

	public FavoritePlacesLayout(Context aContext) {
		super(aContext);
		context = aContext;
		setupViews();
	}

	public FavoritePlacesLayout(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		context = aContext;
		setupViews();
	}

	public FavoritePlacesLayout(Context aContext, AttributeSet aAttrs,
			int aDefStyle) {
		super(aContext, aAttrs, aDefStyle);
		context = aContext;
		setupViews();
	}

	public FavoritePlacesLayout(Context aContext, AttributeSet aAttrs, int aDefStyleAttr, int aDefStyleRes) {
		super(aContext, aAttrs, aDefStyleAttr, aDefStyleRes);
		context = aContext;
		setupViews();
	}

	private void setupViews() {
		LayoutInflater lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setOrientation(VERTICAL);
		// Passing true inflates the layout's children directly into this LinearLayout, so the
		// findViewById calls below can find them.
		lInflater.inflate(R.layout.wm_favorite_places, this, true);

		listView = (ListView) findViewById(R.id.wm_favoritePlaces_ListView);
		listView.setCacheColorHint(0);

		// API levels above 10 use the newer selector drawable; older devices get the alternate
		// one.
		if (Build.VERSION.SDK_INT > 10) {
			listView.setSelector(R.drawable.wm_favorite_places_selector);
		} else {
			listView.setSelector(R.drawable.wm_favorite_places_selector_old);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aParent, View aView,
					int aPosition, long aID) {
				if (listener != null) {
					// Row positions index whichever list is on screen: favorites when the search
					// field lacks focus, search results otherwise.
					if (!searching) {
						listener.onSelectFavoritePlace(favoritePlacemarks.get(aPosition));
					} else {
						Placemark lPlacemark = searchResults.get(aPosition);
						// A picked result is appended to the favorites before the listener hears
						// of it. Moving focus to the list can take focus from the search field,
						// whose focus handler then redisplays the favorites, including the new
						// one.
						favoritePlacemarks.add(lPlacemark);
						listener.onAddFavoritePlace(lPlacemark);
						listView.requestFocus();
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> aParent, View aView,
					final int aPosition, long aID) {
				// Removal is offered only in favorites mode. Returning false during a search
				// leaves the long press unconsumed.
				if (!searching) {
					AlertDialog.Builder lBuilder = new AlertDialog.Builder(
							context);
					lBuilder.setTitle("Remove this point?");
					lBuilder.setIcon(android.R.drawable.ic_dialog_alert);
					lBuilder.setNegativeButton("No", null);
					lBuilder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface aDialog,
										int aWhichButton) {
									// Adapter rows and favoritePlacemarks share positions, so the
									// same index removes both the name row and its placemark.
									adapter.remove(adapter.getItem(aPosition));
									Placemark lPlacemark = favoritePlacemarks
											.get(aPosition);
									favoritePlacemarks.remove(lPlacemark);
									if (listener != null) {
										listener.onRemoveFavoritePlace(lPlacemark);
									}
								}
							});
					lBuilder.show();
					return true;
				} else {
					return false;
				}
			}
		});

		searchField = (EditText) findViewById(R.id.wm_favoritePlaces_EditText);
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View aView, boolean aHasFocus) {
				searching = aHasFocus;
				// Leaving search cancels any pending geocode, empties the text and refills the
				// rows with favorite names. Clearing the text reaches onTextChanged with empty
				// text, which starts no request. Re-enabling the list undoes the disable set for a
				// "Not found" result.
				if (!aHasFocus) {
					if (pendingRequest != null) {
						pendingRequest.cancel();
						pendingRequest = null;
					}
					searchField.setText("");
					adapter.clear();
					for (String lItem : placemarkNames(favoritePlacemarks)) {
						((ArrayAdapter<String>) listView.getAdapter()).add(lItem);
					}
					listView.setEnabled(true);
				} else {
					// Gaining focus empties the list until the first results arrive.
					adapter.clear();
				}
			}
		});
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence aS, int aStart, int aBefore,
					int aCount) {
				// Empty text starts no request and leaves the rows as they are. Every other change
				// cancels the previous request, so only the newest query stays pending.
				if (aS.length() > 0) {
					if (pendingRequest != null) {
						pendingRequest.cancel();
					}
					pendingRequest = Geocoder.geocodeAddressString(aS.toString(),
							new Geocoder.OnGeocodeCompletionCallback() {
                                @Override
                                public void onComplete(PlacemarkArray aLocations) {
                                    // A null array is ignored; otherwise the results replace the
                                    // rows.
                                    if (aLocations != null) {
                                        searchResults = new ArrayList<>(aLocations);
                                        pendingRequest = null;
                                        adapter.clear();
                                        listView.setEnabled(true);
                                        // An empty result shows one "Not found" row and disables
                                        // the list, so tapping that row cannot index the empty
                                        // searchResults.
                                        if (aLocations.isEmpty()) {
                                            ((ArrayAdapter<String>) listView.getAdapter()).add("Not found");
                                            listView.setEnabled(false);
                                        } else {
                                            for (String lItem : placemarkNames(aLocations)) {
                                                ((ArrayAdapter<String>) listView.getAdapter()).add(lItem);
                                            }
                                        }
                                    }
                                }

								@Override
								public void onDataNotAvailable() {

								}
							});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence aS, int aStart,
					int aCount, int aAfter) {

			}

			@Override
			public void afterTextChanged(Editable aS) {

			}
		});
	}

	/**
	 * Sets favorite placemarks.
	 *
	 * @param aFavoritePlacemarks the favorite placemarks
	 */
	public void setFavoritePlacemarks(List<Placemark> aFavoritePlacemarks) {
		// Keeps the given list rather than a copy; the adapter gets its own list of names built
		// from it.
		favoritePlacemarks = aFavoritePlacemarks;
		adapter = new ArrayAdapter<String>(context, R.layout.wm_favorite_place_list_item,
				placemarkNames(favoritePlacemarks));
		listView.setAdapter(adapter);

		// With no favorites, the search field takes focus, which puts the view into search mode
		// right away.
		if (favoritePlacemarks.isEmpty()) {
			searchField.requestFocus();
		}
	}

	private List<String> placemarkNames(List<Placemark> aFavoritePlacemarks) {
		// Names keep placemark order, so row positions line up with list positions.
		List<String> nameList = new ArrayList<>(aFavoritePlacemarks.size());
		for (int i = 0; i < aFavoritePlacemarks.size(); i++) {
			nameList.add(aFavoritePlacemarks.get(i).fullName);
		}
		return nameList;
	}

	/**
	 * Sets favorite places listener.
	 *
	 * @param aListener the listener
	 */
	public void setFavoritePlacesListener(
			FavoritePlacesLayoutListener aListener) {
		listener = aListener;
	}

	/**
	 * Provide callbacks for events executed.
	 * 
	 */
	public interface FavoritePlacesLayoutListener {
		/**
		 * On select favorite place.
		 *
		 * @param aPlacemark the placemark
		 */
		void onSelectFavoritePlace(Placemark aPlacemark);

		/**
		 * On remove favorite place.
		 *
		 * @param aPlacemark the placemark
		 */
		void onRemoveFavoritePlace(Placemark aPlacemark);

		/**
		 * On add favorite place.
		 *
		 * @param aPlacemark the placemark
		 */
		void onAddFavoritePlace(Placemark aPlacemark);
	}
}
