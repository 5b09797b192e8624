/*
 * Hosts MapLayerSelectionDialog as an embedded fragment that fills the activity. Beside it sits a
 * Result fragment with no view, which the picker targets. When the picker delivers its result to
 * that target, Result copies it to the activity and finishes it. The container id is generated
 * once and kept across recreation, so the restored picker is found in the same container.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/** The layer picker as a screen (phones): the picker dialog's view, whose choice is this screen's result. */
public class MapLayerSelectionV2 extends AppCompatActivity {

    /**
     * Set again after recreation by looking it up in the container, because onBackPressed needs
     * it.
     */
    private MapLayerSelectionDialog picker;

    private int rootId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Map layers");
        FrameLayout root = new FrameLayout(this);
        // A fresh id is used on first creation; a recreated activity reuses the saved one, since
        // restored fragments go back into the container id they were added to.
        rootId = savedInstanceState == null ? android.view.View.generateViewId() : savedInstanceState.getInt("rootId");
        root.setId(rootId);
        setContentView(root);
        if (savedInstanceState != null) {
            picker = (MapLayerSelectionDialog) getSupportFragmentManager().findFragmentById(rootId);
            // The fragment manager has already restored both fragments; adding them again would
            // duplicate them.
            return;
        }
        Result result = new Result();
        picker = MapLayerSelectionDialog.newInstance(getIntent().getBundleExtra("args"));
        // Embeds the picker's view in the layout instead of opening it as a separate dialog
        // window.
        picker.setShowsDialog(false);
        picker.setTargetFragment(result, 101);
        // commitNow adds both fragments before onCreate returns, so the picker exists by the time
        // onBackPressed can be called.
        getSupportFragmentManager().beginTransaction().add(result, "result").add(root.getId(), picker).commitNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rootId", rootId);
    }

    /** Leaving the screen keeps the choice, as closing the dialog does. */
    @Override
    public void onBackPressed() {
        // super is not called, so the activity only closes when Result receives the picker's
        // answer.
        picker.onWrapperExit();
    }

    /** Takes the picker's choice as this screen's result. */
    public static class Result extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result code and data are passed on unchanged as the activity's result.
            requireActivity().setResult(resultCode, data);
            requireActivity().finish();
        }
    }
}
