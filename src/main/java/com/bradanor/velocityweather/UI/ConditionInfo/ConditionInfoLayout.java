/*
 * Builds a vertical list of TextViews. A bold title is kept as the first child. Each setParameters
 * call then adds fresh lines for the condition's non-null values, followed by one line per alert
 * type.
 */
package com.bradanor.velocityweather.UI.ConditionInfo;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;

import java.util.List;

/**
 * A place's conditions panel: its title, a line per observed value and a line per alert.
 */
public class ConditionInfoLayout extends LinearLayout {
    private final TextView title;

    public ConditionInfoLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Twelve density-independent pixels: on a screen of density 2.0 this gives 24 px on every
        // side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        addView(title);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setParameters(@Nullable Condition condition, @Nullable List<Alert> alerts) {
        // Drops every child after the title; when only the title is present the count is 0 and
        // nothing is removed.
        removeViews(1, getChildCount() - 1);
        if (condition == null) {
            addLine("No data");
        } else {
            addLine("Temperature", condition.temperature, Units.Celsius, Units.Fahrenheit);
            // The weather text sits between temperature and dew point and has no label.
            if (condition.weatherCodeText != null) addLine(condition.weatherCodeText);
            addLine("Dew point", condition.dewPoint, Units.Celsius, Units.Fahrenheit);
            // Null units make addLine use the value's plain description, for values with no metric
            // and imperial forms.
            addLine("Humidity", condition.relativeHumidity, null, null);
            addLine("Wind", condition.windSpeed, Units.KilometerPerHour, Units.MilePerHour);
            addLine("Visibility", condition.visibility, null, null);
            addLine("Pressure", condition.pressure, null, null);
        }
        // Alerts are listed even when the condition is null, after the No data line.
        if (alerts != null) {
            for (Alert alert : alerts) addLine(alert.type);
        }
    }

    private void addLine(String label, @Nullable DataValue value, @Nullable Units metric, @Nullable Units imperial) {
        if (value == null) return;
        // For example, a temperature gives "Temperature: " followed by the text of
        // getDescription(Celsius, Fahrenheit).
        addLine(label + ": " + (metric == null ? value.getDescription() : value.getDescription(metric, imperial)));
    }

    private void addLine(String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        addView(line);
    }
}
