package com.calvabex.activity;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;

/** The login form. */
public class LoginDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.login)
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
