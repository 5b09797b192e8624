/*
 * Shows the active alerts of the favorite locations in a sectioned list, and also those of the
 * device location when the user has enabled it. Each location that has alerts gets a header row,
 * followed by one row per alert. Tapping an alert row puts its text in the read-only details box
 * and hides the list, and the close button then reads Back and returns to the list. Pressed while
 * the list is showing, the close button pops the host's whole back stack. When there is only one
 * alert in total, its text is shown straight away without the list. A listener whose only callback
 * is empty is registered with the favorites manager between onResume and onPause.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

public final class AlertDisplayFragment extends Fragment {

    // GLOBALS ********************************************************************** //

    protected Context context;

    protected LinearLayout layout_2;

    protected View view = null;

    private Button closeButton;
    private ListView alertListView;
    private EditText alertDetailsEditText;
    /**
     * Overwritten for each location while the list is built, so afterwards it holds only the last
     * location's alerts.
     */
    private List<Alert> alerts;
    /**
     * True only while an alert picked from the list is on screen; the close button reads it to
     * choose between going back to the list and leaving.
     */
    private boolean alertShowing = false;
    /**
     * Created once in onResume and then reused, so onPause removes the same instance that was
     * added.
     */
    private BSFavLocManagerListener listener;

    // LIFECYCLE ********************************************************************** //

    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreateView, which builds the list adapter from it, so the fragment must be
        // attached before its view is created.
        this.context = context;
    }

    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

    }

    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle params) {

        view = inflater.inflate(R.layout.popup_alertinfo, container, false);
        closeButton = (Button) view.findViewById(R.id.btn_close);

        alertDetailsEditText = (EditText) view.findViewById(R.id.et_alertDetails);
        // Stops the details box from taking focus on touch, so the alert text can be read but not
        // typed over.
        alertDetailsEditText.setFocusableInTouchMode(false);

        alertListView = (ListView) view.findViewById(R.id.lv_alertList);
        alertListView.setVisibility(ListView.VISIBLE);

        final LocationAdapter adapter = new LocationAdapter(context);
        final List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
        final BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getRegisteredDeviceLocation();
        // The device location joins the list only when it exists and the user turned it on, and it
        // is appended after the favorites.
        if (deviceLocation != null) {
            if (deviceLocation.getUserEnabled()) {
                locations.add(deviceLocation);
            }
        }
        // A location whose alert list is null or empty adds no rows, not even a header. For
        // example, favorites A with 2 alerts and B with none give the rows A, alert, alert.
        for (int i = 0; i < locations.size(); i++) {
            final BSLocationModel location = locations.get(i);
            alerts = location.getAlerts();

            if (alerts != null && alerts.size() > 0) {
                adapter.addSectionHeaderItem(new LocationItem(location));
                for (int y = 0; y < alerts.size(); y++) {
                    final Alert currAlert = alerts.get(y);
                    adapter.addItem(new AlertItem(location, currAlert));
                }
            }
        }
        alertListView.setAdapter(adapter);

        // A count of 2 can only mean one location with exactly one alert, because every header is
        // followed by at least one alert row, so row 1 is that alert and it opens directly.
        // alertShowing stays false, so the close button leaves rather than showing the one-row
        // list.
        if (adapter.getCount() == 2) {
            Object thing = adapter.getItem(1);
            if (thing instanceof AlertItem) {
                AlertItem item = (AlertItem) thing;
                alertDetailsEditText.setText(item.alert.text);
                alertListView.setVisibility(ListView.INVISIBLE);

                alertShowing = false;
            }
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertShowing) {
                    alertShowing = false;

                    alertListView.setVisibility(ListView.VISIBLE);
                    closeButton.setText("Close");
                } else {
                    final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // popBackStack only queues a pop, so the entry count does not drop while the
                    // loop runs; one pop is queued per entry, clearing the whole stack.
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                        fragmentManager.popBackStack();
                    }
                }
            }
        });


        alertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Object thing = adapter.getItem(position);

                // Header rows are plain LocationItems and fail this check, so tapping a header
                // does nothing.
                if (thing instanceof AlertItem) {
                    final AlertItem item = (AlertItem) thing;
                    alertDetailsEditText.setText(item.alert.text);
                    alertListView.setVisibility(ListView.INVISIBLE);

                    alertShowing = true;
                    closeButton.setText("Back");
                }
            }
        });

        return view;
    }

    public void onPause() {
        super.onPause();
        BSFavLocManager.getInstance().removeLocationChangeListener(listener);
    }

    public void onResume() {
        super.onResume();
        if (listener == null) {
            listener = new BSFavLocManagerListener() {
                // Empty override; the listener only needs to be registered while the fragment is
                // resumed.
                protected void alertTappedForLocation(BSLocationModel location) {
                    return;
                }
            };
        }
        BSFavLocManager.getInstance().addLocationChangeListener(listener);
    }

    /**
     * A list row for one alert: it keeps its location, uses the alert type as its label and has
     * view type 0, the adapter's TYPE_ITEM.
     */
    private class AlertItem extends LocationItem {
        public Alert alert;

        public AlertItem(BSLocationModel location, Alert alert) {
            super(location);

            this.alert = alert;
            this.text = alert.type;
            this.type = 0;
        }
    }

    /**
     * A section header row labelled with the location's nickname and view type 1, the adapter's
     * TYPE_HEADER; AlertItem reuses it and overrides both the label and the type.
     */
    private class LocationItem extends EntryItem {
        public BSLocationModel location;

        public LocationItem(BSLocationModel location) {
            super();

            this.location = location;
            this.text = location.getNickName();
            this.type = 1;
        }
    }

    /**
     * Row data read by the adapter: a label plus a view type that must be 0 or 1 to match one of
     * the adapter's two layouts.
     */
    private class EntryItem {
        public String text;
        public int type;
    }

    /**
     * Keeps rows in insertion order and picks a layout from each row's own type field, so callers
     * must add headers and alerts in display order.
     */
    private class LocationAdapter extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_HEADER = 1;

        private ArrayList<EntryItem> mData = new ArrayList<EntryItem>();
        private LayoutInflater mInflater;

        public LocationAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final EntryItem item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        /**
         * Behaves the same as addItem; the header layout comes from the item's type, not from
         * which add method was called.
         */
        public void addSectionHeaderItem(final EntryItem item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView recycle header and alert views separately, so
            // getView never gets a convertView of the wrong layout.
            return 2;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public EntryItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new view is inflated only when there is nothing to recycle; a recycled view brings
            // its ViewHolder in its tag, which avoids repeated findViewById calls.
            int type = getItemViewType(position);
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case TYPE_ITEM:
                        convertView = mInflater.inflate(R.layout.rowview_alert, null);
                        holder.textView = (TextView)convertView.findViewById(R.id.txtName);
                        break;
                    case TYPE_HEADER:
                        convertView = mInflater.inflate(R.layout.headerview_alert, null);
                        holder.textView = (TextView)convertView.findViewById(R.id.textSeparator);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            switch (type) {
                case TYPE_ITEM:
                    holder.textView.setText(mData.get(position).text);
                    break;
                case TYPE_HEADER:
                    holder.textView.setText(mData.get(position).text);
                    break;
            }
            return convertView;
        }
    }

    /**
     * Holds the row's single TextView and is stored as the row view's tag.
     */
    private class ViewHolder {
        public TextView textView;
    }
}
