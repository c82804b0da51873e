/*
 * Shows one checkbox as the whole screen, set from the stored resume setting, and writes each
 * change straight back.
 */
package com.landalia.player2020;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

/**
 * The one setting the player reads: resume a saved position without asking.
 */
public class VDPF_SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox resumeByDefault = new CheckBox(this);
        resumeByDefault.setText("Resume by default");
        // Checked before the listener is attached, so setting the initial state writes nothing.
        resumeByDefault.setChecked(ContextHelper.isResumeByDefault(this));
        resumeByDefault.setOnCheckedChangeListener((button, checked) -> ContextHelper.setResumeDefault(this, checked));
        setContentView(resumeByDefault);
    }
}
