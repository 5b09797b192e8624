package com.bradanor.velocityweather.UI.ConditionInfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;

import java.util.List;

/**
 * A panel with a place's current conditions and its alerts. Its callers build it and fill it
 * without attaching it anywhere, so filling it shows it in a dialog over the map.
 */
public class ConditionInfoLayout extends LinearLayout {

    private final TextView titleView;
    private final TextView conditionView;
    private final TextView alertsView;
    private Dialog dialog;

    public ConditionInfoLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleView = addText(18, Color.BLACK);
        conditionView = addText(14, Color.DKGRAY);
        alertsView = addText(14, Color.rgb(180, 0, 0));
    }

    private TextView addText(int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        addView(view);
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setParameters(Condition condition, List<Alert> alerts) {
        StringBuilder text = new StringBuilder();
        if (condition != null) {
            text.append("Temperature ").append(condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit));
            if (condition.weatherCodeText != null) text.append("\n").append(condition.weatherCodeText);
            appendValue(text, "Dew point", condition.dewPoint, Units.Celsius, Units.Fahrenheit);
            appendValue(text, "Wind", condition.windSpeed, Units.MeterPerSecond, Units.MilePerHour);
            if (condition.relativeHumidity != null) text.append("\nHumidity ").append(condition.relativeHumidity.getDescription());
            if (condition.pressure != null) text.append("\nPressure ").append(condition.pressure.getDescription());
        }
        conditionView.setText(text);

        StringBuilder alertText = new StringBuilder();
        if (alerts != null) {
            for (Alert alert : alerts) {
                if (alertText.length() > 0) alertText.append("\n");
                alertText.append(alert.type);
            }
        }
        alertsView.setText(alertText);
        alertsView.setVisibility(alertText.length() > 0 ? VISIBLE : GONE);
        show();
    }

    private static void appendValue(StringBuilder text, String name, DataValue value, Units metric, Units imperial) {
        if (value != null) text.append("\n").append(name).append(" ").append(value.getDescription(metric, imperial));
    }

    private void show() {
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(this);
        }
        dialog.show();
    }
}
