/*
 * Stacks a basic and an advanced panel of current conditions and routes each kind of data to them:
 * conditions to both, alerts to the basic panel only, sun events to both. The last conditions are
 * kept so that updateMetrics can redraw them after a unit change. The advanced panel starts
 * hidden, and the basic panel's expand button calls the basic panel's own expand.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.R;

import java.util.List;
import java.util.TimeZone;

/** The current-conditions card: the basic panel with its alert banner, and the extra panel (kept hidden on phones). Null or empty data clears them. */
final class CurrentDataView extends BaseDataView {

    private final CurrentBasicDataView basicView;
    private final CurrentAdvDataView advView;
    private Condition condition;

    public CurrentDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both panels are built in code with no attributes.
        basicView = new CurrentBasicDataView(context, null);
        advView = new CurrentAdvDataView(context, null);
        advView.setVisibility(GONE);
        addView(basicView);
        addView(advView);
        basicView.findViewById(R.id.btnExpand).setOnClickListener(v -> basicView.expand());
    }

    public void setOnAlertClickListener(View.OnClickListener listener) {
        basicView.setAlertClickListener(listener);
    }

    public void updateCurrentData(Condition condition) {
        // The conditions are kept even when null, so a later updateMetrics redraws the empty
        // state.
        this.condition = condition;
        if (condition == null) {
            basicView.displayEmptyCurrentData();
            advView.displayEmptyCurrentData();
        } else {
            basicView.displayCurrentData(condition);
            advView.displayCurrentData(condition);
        }
    }

    public void updateAlertsData(List<Alert> alerts) {
        // A null list and an empty list both clear the banner.
        if (alerts == null || alerts.isEmpty()) {
            basicView.displayEmptyAlertData();
        } else {
            basicView.displayAlertData(alerts);
        }
    }

    public void updateSunEventsData(SunEvents events, TimeZone timeZone) {
        if (events == null) {
            advView.displayEmptySunData();
        } else {
            basicView.displaySunData(events, timeZone);
            advView.displaySunData(events, timeZone);
        }
    }

    /** Redraws the kept conditions in the units now chosen. */
    @Override
    public void updateMetrics() {
        // Rerunning updateCurrentData with the kept conditions makes each panel reformat them in
        // the units now chosen.
        updateCurrentData(condition);
    }
}
