/*
 * Shows a list of daily forecasts in two forms: a column of summary cards in forecastRowsView and
 * a scrollable RecyclerView fed by ForecastRecyclerViewAdapter. One summary card is raised
 * (elevated) to match the list. updateData rebuilds both on the main thread. Tapping a card
 * scrolls the list to that day, and scrolling the list moves the raised card to the first visible
 * item. The raised index lives both in currentHighlightedPosition and in the BaronForecast
 * singleton, which also holds a one-shot flag marking arrival from the overview. Each change of
 * highlight calls delegate.tapForTabLayout(3).
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class ForecastView extends BaseDataView {

    private final View blankView, line2;
    private final RecyclerView forecastRecyclerView;
    private final TextView dailyView;
    private final ForecastRecyclerViewAdapter mAdapter;
    /**
     * Same RecyclerView object as forecastRecyclerView; the constructor and expand() use this
     * name.
     */
    private final RecyclerView expandableView;
    private final LinearLayout forecastRowsView;
    /**
     * Receives tapForTabLayout(3) on every card tap and every highlight move caused by scrolling;
     * when null the call is skipped.
     */
    TabLayoutAction delegate;
    /**
     * Index of the raised summary card; reset to 0 on each rebuild and updated by
     * addShadowToCardViewAtIndex, so updateCardShadowsForScroll knows which card to lower.
     */
    private int currentHighlightedPosition;
    private int firstElementPosition;
    private TimeZone timeZone;
    private boolean userTappedForecastFromOverview;
    /**
     * Short weekday formatter shared by all rows; getMainView sets its time zone before each use.
     */
    private final SimpleDateFormat srcFmt1;

    public ForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.view_forecast, this, true);
        blankView = findViewById(R.id.blankView);
        dailyView = findViewById(R.id.dailyView);
        line2 = findViewById(R.id.line2);

        forecastRecyclerView = findViewById(R.id.forecastRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        forecastRecyclerView.setLayoutManager(layoutManager);

        expandableView = forecastRecyclerView;
        firstElementPosition = 0;

        mAdapter = new ForecastRecyclerViewAdapter(new ArrayList<DailyForecast>(),timeZone);
        expandableView.setAdapter(mAdapter);
        expandableView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll callbacks fire many times per item; comparing with firstElementPosition
                // moves the shadows only when a different item reaches the top, e.g. from position
                // 2 to 3.
                int newPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstElementPosition == newPosition) {return;}
                else {
                    firstElementPosition = newPosition;
                    updateCardShadowsForScroll(firstElementPosition);
                }
            }
        });

        forecastRowsView = v.findViewById(R.id.lv_forecast2);
        srcFmt1 = new SimpleDateFormat("EE", Locale.US);
    }


    /**
     * The list is copied inside the posted task, so its contents are read when the task runs on
     * the main thread; an empty list returns early and leaves the current content untouched.
     */
    public void updateData(List<DailyForecast> dailyForecasts, TimeZone timezone) {
        new Handler(Looper.getMainLooper()).post(() -> {
            final List<DailyForecast> forecasts = new ArrayList<>(dailyForecasts);
            if (forecasts.isEmpty()) {
                return;
            }

            mAdapter.setData(forecasts, timezone);
            mAdapter.notifyDataSetChanged();
            // Old cards and their listeners are dropped first, so child indices in
            // forecastRowsView match forecast indices from 0.
            forecastRowsView.removeAllViews();
            currentHighlightedPosition = 0;

            // With more than seven days the last day gets no card: 8 forecasts give 7 cards, 10
            // give 9, and 7 or fewer give one each, while the adapter still holds them all.
            int count = forecasts.size() > 7 ? forecasts.size() - 1 : forecasts.size();
            for (int i = 0; i < count; i++) {
                final View cv = getMainView(forecasts.get(i),timezone);
                forecastRowsView.addView(cv);
                cv.setClickable(true);
                cv.setFocusable(true);
                final int position = i;
                cv.setOnClickListener(view -> {
                    if (forecastRecyclerView == null && forecastRowsView == null) {return;}
                    // Keeps list and highlight on the same day: the list scrolls to the tapped
                    // index, every card is lowered and only the tapped one raised.
                    forecastRecyclerView.getLayoutManager().scrollToPosition(position);
                    for (int i1 = 0; i1 < forecastRowsView.getChildCount(); i1++) {
                        removeShadowFromCardViewAtIndex(i1);
                    }
                    addShadowToCardViewAtIndex(position);

                    if (delegate != null) {
                        delegate.tapForTabLayout(3);
                    }
                });

                View rowView = cv.findViewById(R.id.viewRow);
                // Even indices (0, 2, ...) get gray_f2 and odd ones white_fc.
                if (i % 2 != 0) {
                    rowView.setBackgroundColor(getResources().getColor(R.color.white_fc));
                 } else {
                     rowView.setBackgroundColor(getResources().getColor(R.color.gray_f2));
                }

                CardView cardView = cv.findViewById(R.id.cardView);

                //MARK: logic for the highlighted card when the user taps forecast from the overview

                userTappedForecastFromOverview = BaronForecast.getInstance().getUserTappedForecastFromOverview();

                //no tap from the overview: highlight the first card
                if (!userTappedForecastFromOverview && i == 0) {
                    cardView.setCardElevation(5.0f);
                }

                //tap from the overview: highlight the card at the stored highlighted position
                else if (userTappedForecastFromOverview) {
                    // If the stored position is not below count, no card is raised in this pass
                    // and the flag stays set.
                    if (i == BaronForecast.getInstance().getCurrentHighlightedForecastPosition()) {
                        cardView.setCardElevation(5.0f);
                        currentHighlightedPosition = i;
                        forecastRecyclerView.getLayoutManager().scrollToPosition(i);    //forces the recyclerview to go to a certain position
                        BaronForecast.getInstance().setUserTappedForecastFromOverview(false);   //sets this boolean back to false so that later updates don't repeat the overview highlight
                    }
                }
            }
        });
    }

    /**
     * Both indices are used directly as child indices of forecastRowsView, so the adapter position
     * must name an existing card.
     */
    public void updateCardShadowsForScroll(int newPositionOfRecyclerView) {
        removeShadowFromCardViewAtIndex(currentHighlightedPosition);
        addShadowToCardViewAtIndex(newPositionOfRecyclerView);
        if (delegate != null) {
            delegate.tapForTabLayout(3);
        }
    }

    /**
     * Records the index here and in BaronForecast so a later updateData after an overview tap can
     * raise the same card again.
     */
    public void addShadowToCardViewAtIndex(int index) {
        View cv = forecastRowsView.getChildAt(index);
        CardView cardView = cv.findViewById(R.id.cardView);
        cardView = cv.findViewById(R.id.cardView);
        cardView.setCardElevation(5.0f);
        currentHighlightedPosition = index;

        BaronForecast.getInstance().setCurrentHighlightedForecastPosition(index);
    }

    /**
     * Leaves currentHighlightedPosition unchanged; callers raise another card afterwards.
     */
    public void removeShadowFromCardViewAtIndex(int index) {
        View cv = forecastRowsView.getChildAt(index);
        CardView cardView = cv.findViewById(R.id.cardView);
        cardView = cv.findViewById(R.id.cardView);
        cardView.setCardElevation(0.0f);
    }

    public void expand() {
        expandableView.setVisibility(VISIBLE);
        dailyView.setVisibility(GONE);
        line2.setVisibility(GONE);
        blankView.setVisibility(VISIBLE);
    }

    /**
     * Inflated without attaching (this only supplies layout params); updateData adds the card to
     * forecastRowsView.
     */
    public View getMainView(DailyForecast df, TimeZone timezone) {
        View cv = LayoutInflater.from(getContext()).inflate(R.layout.rowview_mainforecast, this, false);

        ((CardView)cv.findViewById(R.id.cardView)).setCardElevation(0.0f);

        TextView forecastDayDate = cv.findViewById(R.id.tv_ForecastTitle);
        TextView currentHigh = cv.findViewById(R.id.tv_forecastHigh);
        TextView currentPrecipDay = cv.findViewById(R.id.tv_forecastPrecipDay);
        ImageView currentIconDay = cv.findViewById(R.id.iv_forecastIconDay);
        TextView currentLow = cv.findViewById(R.id.tv_forecastLow);
        TextView currentPrecipNight = cv.findViewById(R.id.tv_forecastPrecipNight);
        ImageView currentIconNight = cv.findViewById(R.id.iv_forecastIconNight);

        Units degFmt = BaronForecast.getInstance().getTemperatureUnits();

        // The day part is filled only when both a daytime forecast and its weather code exist;
        // otherwise only the day icon is hidden and the other day fields keep their layout text.
        if (df.daytimeForecast != null && df.daytimeForecast.weatherCodeValue != null) {
            srcFmt1.setTimeZone(timezone);
            if (df.daytimeForecast.validBegin != null)
                forecastDayDate.setText(srcFmt1.format(df.daytimeForecast.validBegin));

            // Rounded to a whole number with º appended, e.g. 71.6 shows as "72º".
            currentHigh.setText(String.format(Locale.US, "%d\u00ba", Math.round(df.daytimeForecast.temperature.getValue(degFmt,degFmt))));

            if (df.daytimeForecast.precipitationProbability != null) {
                // Rounded and followed by a percent sign, e.g. 35.5 becomes "36%"; without a value
                // the text is " %".
                currentPrecipDay.setText(String.format(Locale.US, "%d%%", Math.round(df.daytimeForecast.precipitationProbability.getSourceValue())));
            } else {
                currentPrecipDay.setText(" %");
            }

            currentIconDay.setImageResource(ImageUtil.getSybeMexIcon(df.daytimeForecast.weatherCodeValue,false));
        } else {
            currentIconDay.setVisibility(GONE);
        }

        if (df.nighttimeForecast != null && df.nighttimeForecast.weatherCodeValue != null) {
            currentLow.setText(String.format(Locale.US, "%d\u00ba", Math.round(df.nighttimeForecast.temperature.getValue(degFmt,degFmt))));

            if (df.nighttimeForecast.precipitationProbability != null) {
                currentPrecipNight.setText(String.format(Locale.US, "%d%%", Math.round(df.nighttimeForecast.precipitationProbability.getSourceValue())));
            } else {
                currentPrecipNight.setText(" %");
            }
            currentIconNight.setImageResource(ImageUtil.getSybeMexIcon(df.nighttimeForecast.weatherCodeValue,true));
        } else {
            // Missing night data shows the na icon and "---" for low and precipitation, unlike the
            // day part, which hides its icon.
            currentIconNight.setImageResource(R.drawable.na);
            currentPrecipNight.setText("---");
            currentLow.setText("---");
        }
        return cv;
    }
}
