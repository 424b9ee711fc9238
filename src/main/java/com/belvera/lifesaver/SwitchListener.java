/*
 * Handles the six settings switches, each listener telling which one it serves by the switchId
 * that Settings.onCreate gives it (0 call, 1 assist, 2 crash, 3 advanced sensitivity, 4 SMS, 5
 * notification). Cases 0 and 1 keep call and assist mutually exclusive by unchecking and disabling
 * the other switch, and case 2 lets the notification switch be used only while crash is on. Case 3
 * only swaps the seek bar and picker; every other case saves the whole screen through
 * Settings.saveSettings.
 */
package com.belvera.lifesaver;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;

/**
 * One listener class serves several switches. switchId selects the behavior.
 */
public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Activity whose views are read and changed and which is passed to saveSettings.
     */
    public final Settings settings;
    public final int switchId;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Switch assistSwitch;
        Switch callSwitch;
        NumberPicker numberPicker;
        Switch notSwitch;
        Switch crashSwitch;
        Switch advancedSwitch;
        SeekBar seekBar;
        switch (switchId) {
            case 0:
                callSwitch = (Switch) settings.findView(R.id.callswitch);
                if (callSwitch.isChecked()) {
                    assistSwitch = (Switch) settings.findView(R.id.assistswitch);
                    // Unchecking assist here fires its own listener (case 1), which re-enables
                    // call and saves; it runs before setEnabled, so assist still ends disabled.
                    assistSwitch.setChecked(false);
                    assistSwitch.setEnabled(false);
                } else {
                    assistSwitch = (Switch) settings.findView(R.id.assistswitch);
                    assistSwitch.setEnabled(true);
                }
                Settings.saveSettings(settings);
                break;
            case 1:
                assistSwitch = (Switch) settings.findView(R.id.assistswitch);
                if (assistSwitch.isChecked()) {
                    callSwitch = (Switch) settings.findView(R.id.callswitch);
                    callSwitch.setChecked(false);
                    callSwitch.setEnabled(false);
                } else {
                    callSwitch = (Switch) settings.findView(R.id.callswitch);
                    callSwitch.setEnabled(true);
                }
                Settings.saveSettings(settings);
                break;
            case 2:
                crashSwitch = (Switch) settings.findView(R.id.crashswitch);
                if (crashSwitch.isChecked()) {
                    notSwitch = (Switch) settings.findView(R.id.notswitch);
                    notSwitch.setEnabled(true);
                } else {
                    notSwitch = (Switch) settings.findView(R.id.notswitch);
                    // Unchecking notification fires case 5, which saves before this case saves
                    // again.
                    notSwitch.setChecked(false);
                    notSwitch.setEnabled(false);
                }
                Settings.saveSettings(settings);
                break;
            case 3:
                advancedSwitch = (Switch) settings.findView(R.id.advsen);
                if (advancedSwitch.isChecked()) {
                    seekBar = (SeekBar) settings.findView(R.id.sens);
                    seekBar.setEnabled(false);
                    numberPicker = (NumberPicker) settings.findView(R.id.numPicker);
                    numberPicker.setVisibility(View.VISIBLE);
                } else {
                    seekBar = (SeekBar) settings.findView(R.id.sens);
                    seekBar.setEnabled(true);
                    numberPicker = (NumberPicker) settings.findView(R.id.numPicker);
                    numberPicker.setVisibility(View.GONE);
                }
                // No save here; the sensitivity mode is stored only when saveSettings next runs.
                break;
            case 4:
                Settings.saveSettings(settings);
                break;
            case 5:
                Settings.saveSettings(settings);
                break;
            default:
                // Any switchId other than 0 to 5 throws a NullPointerException.
                throw null;
        }
    }

    public SwitchListener(int switchId, Settings settings) {
        this.switchId = switchId;
        this.settings = settings;
    }
}
