package com.calvabex.activity;

import android.os.Bundle;
import android.widget.TextView;

/** The in-app subscription offer; CallerActivity names the screen to go back to. Billing answers unpaid. */
public class SubscriptionPromptWebview extends MFActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(com.calvabex.mflib_common.R.string.locked_content_msg);
        setContentView(text);
    }
}
