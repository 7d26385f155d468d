/*
 * Shows a borderless dialog with a close button and three check boxes for auto move, sound and
 * vibration, each bound to a setting in the application's PreferencesHelper. The fragment builds
 * an inner SettingsDialog. In onCreate the dialog reads each setting into its box, and every click
 * writes the box's new state back, so changes apply at once with no save step. Each start of the
 * fragment also records a screen view with EasyTracker.
 */
package com.norroza.PishpirikOnline.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.preferences.PreferencesHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

public class SettingsFragment extends DialogFragment
{
    /**
     * Set by this fragment's own SettingsDialog; they go with the fragment.
     */
    CheckBox cbAutoMove;
    CheckBox cbSound;
    CheckBox cbVibrate;

    @Override public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new SettingsDialog(getActivity());
    }

    @Override public void onStart() {
        super.onStart();

        // Runs on every start, so each time the dialog comes back another screen view is sent.
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set(Fields.SCREEN_NAME, "Settings Fragment");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    /**
     * An inner rather than static class, so it can assign the fragment's check box fields; each
     * instance keeps a reference to the fragment that built it.
     */
    class SettingsDialog extends Dialog
    {
        PreferencesHelper preferencesHelper;

        /**
         * Private, but the enclosing fragment can still call it, as onCreateDialog does.
         */
        private SettingsDialog(Context context)
        {
            super(context);
            preferencesHelper = ((PishtiApplication)context.getApplicationContext()).getPreferencesHelper();
        }

        @Override protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Same window setup as the scores dialog: the title is dropped before setContentView,
            // and colour 0 gives a transparent background.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));

            setContentView(R.layout.fragment_settings);

            cbAutoMove = (CheckBox)findViewById(R.id.cb_auto_move);
            // Each box starts from the stored value. Its click listener runs after the box has
            // toggled, so isChecked already holds the new state: ticking an unticked box saves
            // true.
            cbAutoMove.setChecked(preferencesHelper.isAutoMoveEnabled());
            cbAutoMove.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    preferencesHelper.setAutoMoveOption(cbAutoMove.isChecked());
                }
            });

            cbSound = (CheckBox)findViewById(R.id.cb_sound);
            cbSound.setChecked(preferencesHelper.isSoundEnabled());
            cbSound.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    preferencesHelper.setSoundEnabled(cbSound.isChecked());
                }
            });

            cbVibrate = (CheckBox)findViewById(R.id.cb_vibrate);
            cbVibrate.setChecked(preferencesHelper.isVibrationEnabled());
            cbVibrate.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    preferencesHelper.setVibrationEnabled(cbVibrate.isChecked());
                }
            });

            findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // Closing only dismisses; each setting was already saved on its own click.
                    dismiss();
                }
            });
        }
    }
}
