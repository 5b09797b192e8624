package com.sybemex.forecastsdk.core;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/** Ends a dialog shown in place of a screen, handing its result on as the screen's would be. */
public class DialogWrapper {

    /** A dialog that can be told to finish, as its screen twin finishes. */
    public interface WrappedDialog {
        void onWrapperExit();
    }

    /** Hands the result to the dialog's target fragment, as onActivityResult with its request code, and dismisses it. */
    public static void endDialog(DialogFragment dialog, int resultCode, Intent data) {
        Fragment target = dialog.getTargetFragment();
        if (target != null) {
            target.onActivityResult(dialog.getTargetRequestCode(), resultCode, data);
        }
        dialog.dismiss();
    }
}
