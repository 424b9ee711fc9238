/*
 * Edits and stores the app's emergency settings: the phone number, up to five SMS numbers and a
 * message, feature switches and a crash sensitivity, all in the private SharedPreferences file
 * "sharedPrefs". onCreate calls loadSettings to copy stored values into fields, then updateViews
 * to push those fields into the widgets. The save button and most switch listeners call
 * saveSettings, which reads the widgets back and writes every key. Views are fetched through
 * findView, which caches them by id, and the same ids and preference keys must match in all three
 * methods.
 */
package com.belvera.lifesaver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Objects;

public final class Settings extends AppCompatActivity {
    /**
     * Stored phone number, read from key "pnum" by loadSettings and shown by updateViews.
     */
    public String ph;
    /**
     * Field copies of the boolean preferences; payed is only read here and decides ads and the
     * add-number button.
     */
    public boolean cs, lock, crash, assist, smsSwitch, payed, notSwitch;
    /**
     * Stored seek bar position ("sensstate"), restored into the seek bar by updateViews.
     */
    public int sensStat;
    /**
     * Five SMS recipients ("smsnum" to "smsnum5") and the message text ("sms"); an empty string
     * means the field was left blank.
     */
    public String sms1, sms2, sms3, sms4, sms5, smsText;
    /**
     * Id-to-view map filled lazily by findView.
     */
    public HashMap<Integer, View> viewCache;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_settings);

        // The add-number button starts disabled and is enabled below only for paid users.
        final Button btn = (Button) this.findView(R.id.add);
        btn.setEnabled(false);
        NumberPicker np = (NumberPicker) this.findView(R.id.numPicker);
        // The range is set before loadSettings, which calls setValue with the stored sensitivity
        // (default 8, inside 2 to 20).
        np.setMinValue(2);
        np.setMaxValue(20);

        // Must run before the payed check, since it is what sets payed from preferences.
        loadSettings();

        // Free users get an ad request; paid users get the ad view destroyed and hidden and the
        // add-number button enabled.
        if (!this.payed) {

            final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            final AdRequest adRequest = adRequestBuilder.build();
            ((AdView) this.findView(com.belvera.lifesaver.R.id.adView)).loadAd(adRequest);
        } else {
            ((AdView) this.findView(com.belvera.lifesaver.R.id.adView)).destroy();
            AdView adView2 = (AdView) this.findView(R.id.adView);
            adView2.setVisibility(View.GONE);
            btn.setEnabled(true);

        }
        // Shows the loaded values; secondary SMS fields with empty values are hidden here.
        updateViews();
        final FloatingActionButton fab = (FloatingActionButton) this.findView(R.id.savebutton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Saving comes first, then reloading, so smsText holds the text just typed; an
                // overlong text is already stored when the warning appears and the user simply
                // stays on this screen.
                Settings.saveSettings(Settings.this);
                Settings.this.loadSettings();
                final CharSequence smsText = Settings.this.smsText;
                // A 161-character text shows the warning and no navigation happens; exactly 160
                // characters passes.
                if (smsText.length() > 160) {
                    Toast.makeText(Settings.this, "SMS Text is too long! 160 characters max!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Settings.this, "Settings saved", Toast.LENGTH_LONG).show();
                    // On a valid save the user is sent to MainActivity.
                    final Intent intent = new Intent(Settings.this, MainActivity.class);
                    Settings.this.startActivity(intent);
                }
            }
        });
        // Each press reveals the next hidden SMS number field
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                EditText et = (EditText) Settings.this.findView(R.id.smsnumber2);
                et.setVisibility(View.VISIBLE);
                // Each handler replaces the button's listener with the next one, so presses reveal
                // numbers 2, 3, 4 and 5 in that order; after the fourth press the last listener
                // stays and only re-shows field 5.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        EditText et = (EditText) Settings.this.findView(R.id.smsnumber3);
                        et.setVisibility(View.VISIBLE);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                EditText et = (EditText) Settings.this.findView(R.id.smsnumber4);
                                et.setVisibility(View.VISIBLE);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(final View view) {
                                        EditText et = (EditText) Settings.this.findView(R.id.smsnumber5);
                                        et.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
        ((Switch) findView(R.id.callswitch)).setOnCheckedChangeListener(new SwitchListener(0, this));
        ((Switch) findView(R.id.assistswitch)).setOnCheckedChangeListener(new SwitchListener(1, this));
        ((Switch) findView(R.id.crashswitch)).setOnCheckedChangeListener(new SwitchListener(2, this));
        ((Switch) findView(R.id.advsen)).setOnCheckedChangeListener(new SwitchListener(3, this));
        ((Switch) findView(R.id.smsswitch)).setOnCheckedChangeListener(new SwitchListener(4, this));
        ((Switch) findView(R.id.notswitch)).setOnCheckedChangeListener(new SwitchListener(5, this));
        // Listeners are attached by now, so any setChecked call that changes a switch state fires
        // SwitchListener, and most of its cases save the current widget state.
        loadSettings();
        updateViews();
    }


    /**
     * Static and takes the activity, reading the current widget state rather than the fields;
     * every key goes into one editor so a single apply writes them together.
     */
    public static final void saveSettings(Settings settings) {
        SharedPreferences.Editor editor;
        SharedPreferences localSharedPreferences;
        Switch callSwitch;
        Switch locationSwitch;
        Switch assistSwitch;
        Switch smsSwitch;
        Switch notSwitch;
        Switch crashSwitch;
        EditText phoneNumberEditText;
        EditText primarySmsNumberEditText;
        EditText secondarySmsNumberEditText;
        EditText secondarySmsNumberEditText2;
        EditText secondarySmsNumberEditText3;
        EditText secondarySmsNumberEditText4;
        EditText smsTextEditText;
        Switch advancedSwitch;
        NumberPicker numberPicker;
        SeekBar seekBar;
        // Same file name and mode as loadSettings and WidgetP, so all three see the same values.
        localSharedPreferences = settings.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        editor = localSharedPreferences.edit();
        callSwitch = (Switch) settings.findView(R.id.callswitch);
        editor.putBoolean("callswitch", callSwitch.isChecked());
        locationSwitch = (Switch) settings.findView(R.id.locationswitch);
        // The location switch is stored under the key "lockswitch", which loadSettings reads into
        // lock.
        editor.putBoolean("lockswitch", locationSwitch.isChecked());
        assistSwitch = (Switch) settings.findView(R.id.assistswitch);
        editor.putBoolean("assistswitch", assistSwitch.isChecked());
        crashSwitch = (Switch) settings.findView(R.id.crashswitch);
        editor.putBoolean("crashswitch", crashSwitch.isChecked());
        phoneNumberEditText = (EditText) settings.findView(R.id.pnumber);
        editor.putString("pnum", phoneNumberEditText.getText().toString());
        primarySmsNumberEditText = (EditText) settings.findView(R.id.smsnumber);
        editor.putString("smsnum", primarySmsNumberEditText.getText().toString());
        secondarySmsNumberEditText = (EditText) settings.findView(R.id.smsnumber2);
        editor.putString("smsnum2", secondarySmsNumberEditText.getText().toString());
        secondarySmsNumberEditText2 = (EditText) settings.findView(R.id.smsnumber3);
        editor.putString("smsnum3", secondarySmsNumberEditText2.getText().toString());
        secondarySmsNumberEditText3 = (EditText) settings.findView(R.id.smsnumber4);
        editor.putString("smsnum4", secondarySmsNumberEditText3.getText().toString());
        secondarySmsNumberEditText4 = (EditText) settings.findView(R.id.smsnumber5);
        editor.putString("smsnum5", secondarySmsNumberEditText4.getText().toString());
        smsTextEditText = (EditText) settings.findView(R.id.sMs);
        editor.putString("sms", smsTextEditText.getText().toString());
        smsSwitch = (Switch) settings.findView(R.id.smsswitch);
        editor.putBoolean("smsswitch", smsSwitch.isChecked());
        advancedSwitch = (Switch) settings.findView(R.id.advsen);
        // In advanced mode the picker value is stored directly as the sensitivity and "sensstate"
        // is left unchanged, so the seek bar keeps its old saved position.
        if (advancedSwitch.isChecked()) {
            numberPicker = (NumberPicker) settings.findView(R.id.numPicker);
            editor.putInt("sens", numberPicker.getValue());
        } else {
            seekBar = (SeekBar) settings.findView(R.id.sens);
            final int value = seekBar.getProgress();
            // Map the seek bar position to a sensitivity threshold
            int sensitivity;
            // Seek bar position to sensitivity: 1 gives 12, 2 gives 18, and any other position,
            // e.g. 0, gives 8.
            if (value != 1) {
                if (value != 2) {
                    sensitivity = 8;
                } else {
                    sensitivity = 18;
                }
            } else {
                sensitivity = 12;
            }
            // The raw position is kept separately so updateViews can restore the seek bar, since
            // "sens" alone cannot be mapped back.
            editor.putInt("sensstate", seekBar.getProgress());
            editor.putInt("sens", sensitivity);
        }
        // Written in both branches so loadSettings can restore the mode.
        editor.putBoolean("advsenstate", advancedSwitch.isChecked());
        notSwitch = (Switch) settings.findView(R.id.notswitch);
        editor.putBoolean("notswitch", notSwitch.isChecked());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the loadSettings call right after a save sees the new values.
        editor.apply();
    }

    /**
     * Reads every preference into fields, with crash defaulting to true, the other switches to
     * false and strings to empty; unlike the other values, the picker value and advanced switch
     * are set on their widgets directly.
     */
    public final void loadSettings() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        this.ph = sharedPreferences.getString("pnum", "");
        this.cs = sharedPreferences.getBoolean("callswitch", false);
        this.lock = sharedPreferences.getBoolean("lockswitch", false);
        this.assist = sharedPreferences.getBoolean("assistswitch", false);
        this.crash = sharedPreferences.getBoolean("crashswitch", true);
        this.notSwitch = sharedPreferences.getBoolean("notswitch", false);
        this.sensStat = sharedPreferences.getInt("sensstate", 0);
        NumberPicker numberPicker = (NumberPicker) this.findView(R.id.numPicker);
        // The default of 8 matches the sensitivity saveSettings writes for seek bar position 0.
        numberPicker.setValue(sharedPreferences.getInt("sens", 8));
        Switch advancedSwitch = (Switch) this.findView(R.id.advsen);
        // Once listeners are attached, changing this switch fires SwitchListener case 3, which
        // does the same show and hide as below without saving.
        advancedSwitch.setChecked(sharedPreferences.getBoolean("advsenstate", false));
        this.smsSwitch = sharedPreferences.getBoolean("smsswitch", false);
        this.sms1 = sharedPreferences.getString("smsnum", "");
        this.sms2 = sharedPreferences.getString("smsnum2", "");
        this.sms3 = sharedPreferences.getString("smsnum3", "");
        this.sms4 = sharedPreferences.getString("smsnum4", "");
        this.sms5 = sharedPreferences.getString("smsnum5", "");
        this.smsText = sharedPreferences.getString("sms", "");
        this.payed = sharedPreferences.getBoolean("payed", false);
        // Advanced mode disables the seek bar and shows the picker; otherwise the seek bar is
        // enabled and the picker hidden.
        if (advancedSwitch.isChecked()) {
            SeekBar seekBar = (SeekBar) this.findView(R.id.sens);
            seekBar.setEnabled(false);
            numberPicker.setVisibility(View.VISIBLE);
        } else {
            SeekBar seekBar = (SeekBar) this.findView(R.id.sens);
            seekBar.setEnabled(true);
            numberPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the fields from loadSettings into their widgets; it changes nothing stored and must
     * run after loadSettings to show current values.
     */
    public final void updateViews() {
        final EditText editText = (EditText) this.findView(R.id.pnumber);
        editText.setText((CharSequence) this.ph);
        final Switch switch1 = (Switch) this.findView(R.id.callswitch);
        switch1.setChecked(this.cs);
        final Switch switch2 = (Switch) this.findView(R.id.locationswitch);
        switch2.setChecked(this.lock);
        final Switch switch3 = (Switch) this.findView(R.id.assistswitch);
        switch3.setChecked(this.assist);
        final Switch switch4 = (Switch) this.findView(R.id.crashswitch);
        switch4.setChecked(this.crash);
        final SeekBar seekBar = (SeekBar) this.findView(R.id.sens);
        seekBar.setProgress(this.sensStat);
        final Switch switch5 = (Switch) this.findView(R.id.smsswitch);
        switch5.setChecked(this.smsSwitch);
        final EditText editText2 = (EditText) this.findView(R.id.smsnumber);
        editText2.setText((CharSequence) this.sms1);
        final EditText editText3 = (EditText) this.findView(R.id.smsnumber2);
        editText3.setText((CharSequence) this.sms2);
        final EditText editText4 = (EditText) this.findView(R.id.smsnumber3);
        editText4.setText((CharSequence) this.sms3);
        final EditText editText5 = (EditText) this.findView(R.id.smsnumber4);
        editText5.setText((CharSequence) this.sms4);
        final EditText editText6 = (EditText) this.findView(R.id.smsnumber5);
        editText6.setText((CharSequence) this.sms5);
        final Switch switch6 = (Switch) this.findView(R.id.notswitch);
        switch6.setChecked(this.notSwitch);
        final EditText editText7 = (EditText) this.findView(R.id.sMs);
        editText7.setText((CharSequence) this.smsText);
        // Empty secondary numbers hide their fields so the add button can reveal them one by one;
        // non-empty ones stay visible and the first SMS field is always shown.
        if (Objects.equals(this.sms2, "")) {
            editText3.setVisibility(View.GONE);
        }
        if (Objects.equals(this.sms3, "")) {
            editText4.setVisibility(View.GONE);
        }
        if (Objects.equals(this.sms4, "")) {
            editText5.setVisibility(View.GONE);
        }
        if (Objects.equals(this.sms5, "")) {
            editText6.setVisibility(View.GONE);
        }
    }


    // Looks up views by id and caches them
    public View findView(final int n) {
        // The map is created on first use.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view;
        // A null from findViewById is stored too, but get returns null for it, so that id is
        // looked up again on each call.
        if ((view = this.viewCache.get(n)) == null) {
            view = this.findViewById(n);
            this.viewCache.put(n, view);
        }
        return view;
    }


}
