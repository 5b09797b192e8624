package com.sybemex.forecastsdk.ui.maps;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/** The layer picker as a screen (phones): the picker dialog's view, whose choice is this screen's result. */
public class MapLayerSelectionV2 extends AppCompatActivity {

    private MapLayerSelectionDialog picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Map layers");
        FrameLayout root = new FrameLayout(this);
        root.setId(android.view.View.generateViewId());
        setContentView(root);
        Result result = new Result();
        picker = MapLayerSelectionDialog.newInstance(getIntent().getBundleExtra("args"));
        picker.setShowsDialog(false);
        picker.setTargetFragment(result, 101);
        getSupportFragmentManager().beginTransaction().add(result, "result").add(root.getId(), picker).commitNow();
    }

    /** Leaving the screen keeps the choice, as closing the dialog does. */
    @Override
    public void onBackPressed() {
        picker.onWrapperExit();
    }

    /** Takes the picker's choice as this screen's result. */
    public static class Result extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            requireActivity().setResult(resultCode, data);
            requireActivity().finish();
        }
    }
}
