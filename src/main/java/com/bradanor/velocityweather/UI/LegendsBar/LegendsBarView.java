/*
 * Legends bar widget that builds its own presenter and model and shows legends in a pager, or an
 * empty-state text when there are none. The presenter gets this view only while it is attached to
 * a window. Touches on the pager go through this view: a long press opens a popup with the value
 * and colour under the finger, a drag moves it, and lifting the finger hides it.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.LegendsBar.View.LegendEntryInfoView;
import com.bradanor.velocityweather.Utilities.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LegendsBarView extends LinearLayout  implements View.OnTouchListener, LegendsBarContract.View {
    private LegendsViewPager pager;
    private LegendEntryInfoView infoView;
    private LegendsPagerAdapter adapter;
    private TextView emptyText;

    private GestureDetectorCompat gestureDetector;
    /**
     * Built in initViews with its own model, one per view instance.
     */
    private LegendsBar presenter;

    @NonNull
    private List<String> trioLegendCodes = new ArrayList<>();

    public LegendsBarView(Context context) {
        super(context);
        initViews();
    }

    public LegendsBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_legends_bar, this, true);

        adapter = new LegendsPagerAdapter();
        pager = findViewById(R.id.view_legends_bar_pager);
        pager.setAdapter(adapter);
        pager.setOnTouchListener(this);
        // The bar starts in its empty state, with the pager and popup hidden and the empty text
        // shown.
        pager.setVisibility(View.GONE);

        infoView = findViewById(R.id.view_legends_bar_info);
        infoView.setVisibility(View.GONE);

        emptyText = findViewById(R.id.textview_empty);
        emptyText.setVisibility(View.VISIBLE);

        gestureDetector = new GestureDetectorCompat(getContext(), new LegendGestureListener());

        LegendsBarModel model = new LegendsBarModel();
        presenter = new LegendsBar(model);
        presenter.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching stores the view without refreshing it, so legends added earlier appear only
        // after the next add or remove.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    /**
     * Sets the list of legends that should be rendered as trio legends.
     * @param codes can be null
     */
    public void setTrioLegendCodes(@Nullable List<String> codes){
        // The list given is kept by reference, not copied, and only reaches the adapter on the
        // next showLegends.
        trioLegendCodes = !CollectionUtils.notEmpty(codes) ? new ArrayList<String>() : codes;
    }

    /**
     * Gets the LegendsBar presenter
     */
    public LegendsBar getLegendsBar(){
        return presenter;
    }

    @Override
    public void showLegends(@NonNull Set<LegendItem> legends) {
        adapter.setLegends(legends, trioLegendCodes);
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);;
    }

    @Override
    public void showEmptyLegendsBar() {
        adapter.clearLegends();
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);;
    }

    private int computeMarginLeft(float x){
        // The margin is 7 dp converted with the system display density. At density 2 that is 14
        // px.
        int margin = (int)(Resources.getSystem().getDisplayMetrics().density * 7);
        int result = (int) (x - (infoView.getWidth() * 0.5));

        // Keeps the popup inside the bar. For example, width 400, popup 100 and margin 14: x 40
        // clamps to 14, x 200 gives 150, and x 380 pins to 400 - 100 - 14 = 286.
        if(x - (infoView.getWidth() * 0.5) - margin < 0) {
            result = margin;
        } else if (x + (infoView.getWidth() * 0.5) < getWidth() - margin) {
            result = (int)(x - (infoView.getWidth() * 0.5));
        } else {
            result = getWidth() - infoView.getWidth() - margin;
        }

        return result;
    }

    private void showLegendAt(MotionEvent event) {
        // Null means no legend entry lies under the touch; the popup then keeps its last value and
        // position.
        Legend.LegendEntry entry = pager.getColor((int)event.getRawX());
        if(entry == null) {
            return;
        }
        infoView.setParams(entry.value, entry.color);
        positionInfo((int)event.getX());
    }

    private void positionInfo(int x){
        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) infoView.getLayoutParams();
        layoutParams.leftMargin = computeMarginLeft(x);
        infoView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        // Drags are handled here and kept from the gesture detector only while the popup is
        // visible.
        if(infoView.getVisibility() == View.VISIBLE && event.getAction() ==  MotionEvent.ACTION_MOVE) {
            // The entry is picked by the screen x, the popup placed by the touched view's own x.
            showLegendAt(event);
            return true;
        } else if(infoView.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger hides the popup, and the event still goes to the gesture detector
            // below.
            infoView.setVisibility(View.GONE);
        }

        return gestureDetector.onTouchEvent(event);
    }

    private class LegendGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // Content and position are set before the popup is made visible. If no entry lies
            // under the finger, the popup shows its previous value.
            showLegendAt(e);
            infoView.setVisibility(View.VISIBLE);;
        }
    }
}
