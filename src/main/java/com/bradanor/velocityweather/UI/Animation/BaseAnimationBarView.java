/*
 * Base animation bar view that forwards play, pause, now and seek-bar drags to a presenter
 * supplied by a subclass. The presenter draws it back through showState, showProgress and
 * showDate. The presenter is bound when the view is attached to a window and unbound when it is
 * detached. The seek bar and the time label start hidden and appear only in the playing or paused
 * states. Each progress change also slides the label so that it sits centred above the seek bar's
 * thumb.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base UI implementation of AnimationBar
 */
public abstract class BaseAnimationBarView extends LinearLayout implements AnimationBarContracts.IAnimationBarView {
    /**
     * Called on every click, drag and attach, so a subclass must return a usable presenter at any
     * of those times.
     */
    @NonNull
    protected abstract AnimationBarContracts.IAnimationBarPresenter getPresenter();

    /**
     * Pixels of horizontal padding on each side of the seek bar. The same value is subtracted
     * again when placing the label, so both uses must stay equal.
     */
    private final int padding = 20;
    /**
     * Renders times such as 3:05 PM in US English, whatever the device locale is.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm aa", Locale.US);
    private ImageButton stateButton;
    private SeekBar progressBar;
    private TextView infoText;
    private Button nowButton;

    public BaseAnimationBarView(Context context) {
        super(context);
        initViews();
    }

    public BaseAnimationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BaseAnimationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vw_animation_bar, this, true);

        stateButton = findViewById(R.id.vw_animationbar_state_button);
        progressBar = findViewById(R.id.vw_animationbar_progress_seekbar);
        // Hidden until showState reports playing or paused.
        progressBar.setVisibility(INVISIBLE);
        nowButton = findViewById(R.id.vw_animationbar_now_button);
        infoText = findViewById(R.id.vw_animationbar_info);
        infoText.setVisibility(INVISIBLE);

        stateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state stands for "playing", so a click on a selected
                // button pauses.
                if(!stateButton.isSelected()) {
                    play();
                } else {
                    pause();
                }
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags go to the presenter; progress set by showProgress would
                // otherwise loop back to it.
                if(fromUser) {
                    getPresenter().onProgressChanged(progress);
                }
                // The label moves on every change, from the user or from code.
                updateInfoPosition(progress);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                getPresenter().onStartProgressChanged();
            }
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}

        });
        progressBar.setPadding(padding, 0, padding, 0);

        nowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                now();
            }
        });
    }

    private void play() {
        getPresenter().onPlayButtonClick();
    }

    private void pause() {
        getPresenter().onPauseButtonClick();
    }

    private void now() {
        getPresenter().onNowButtonClick();
    }

    private void updateInfoPosition(int progress){
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) infoText.getLayoutParams();
        // The usable track width excludes the padding on both sides.
        int width = progressBar.getWidth() - (padding * 2);
        // Multiplying before dividing keeps the fraction of a step: a track 290 px wide puts
        // progress 50 at 145.
        int progressPos = (width * progress) / 100;
        // Half the thumb width is added so that the label follows the thumb's centre.
        int thumbOffset = (int)(progressBar.getThumb().getBounds().width() * 0.5);
        // Centres the label over the thumb. For example, seek bar left 10, label width 60,
        // progressPos 145 and thumb width 40 give 10 + 20 - 30 + 145 + 20 = 165.
        lParams.leftMargin = (int) ((progressBar.getLeft() + padding) - (infoText.getWidth() * 0.5) + progressPos + thumbOffset);
        infoText.setLayoutParams(lParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter receives this view only while it is attached, so updates before attachment
        // have nowhere to go.
        getPresenter().onViewAttached(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getPresenter().onViewDetached();
    }

    @Override
    public void showDate(Date date) {
        // A null date blanks the label instead of formatting.
        if(date != null) {
            String time = dateFormat.format(date);
            infoText.setText(time);
        } else {
            infoText.setText("");
        }
    }

    @Override
    public void showProgress(int progress) {
        progressBar.setProgress(progress);
        updateInfoPosition(progress);
    }

    @Override
    public void showState(AnimationBar.AnimationBarState state) {
        // Playing and paused both show the label and the seek bar and differ only in the button's
        // selected state. Any other state, including null, hides both and deselects the button.
        if(state == AnimationBar.AnimationBarState.PLAYING){
            showInfo();
            showSeekBar();
            stateButton.setSelected(true);
        } else if(state == AnimationBar.AnimationBarState.PAUSED){
            showInfo();
            showSeekBar();
            stateButton.setSelected(false);
        } else {
            hideInfo();
            hideSeekBar();
            stateButton.setSelected(false);
        }
    }

    private void showInfo(){
        infoText.setVisibility(VISIBLE);
    }

    private void hideInfo(){
        infoText.setVisibility(INVISIBLE);
    }

    private void showSeekBar(){
        progressBar.setVisibility(VISIBLE);
    }

    private void hideSeekBar(){
        progressBar.setVisibility(INVISIBLE);
    }
}
