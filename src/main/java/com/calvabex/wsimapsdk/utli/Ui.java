/*
 * Small view helpers: a typed findViewById, plus setters and checks that ignore null views.
 */
package com.calvabex.wsimapsdk.utli;

import android.view.View;
import android.widget.Checkable;

import androidx.annotation.NonNull;

public final class Ui {

    private Ui() {
    }

    /**
     * The return type is inferred from the caller's assignment, so a wrong type throws
     * ClassCastException there.
     */
    public static <E extends View> E viewById(@NonNull View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * setChecked is called only when the state actually differs.
     */
    public static void setCheckIf(Checkable checkable, boolean checked) {
        if (checkable != null && checkable.isChecked() != checked) {
            checkable.setChecked(checked);
        }
    }

    public static void setEnableIf(View view, boolean isEnable) {
        if (view != null) {
            view.setEnabled(isEnable);
        }
    }

    public static boolean isVisible(final View view) {
        return view != null && view.isShown();
    }
}
