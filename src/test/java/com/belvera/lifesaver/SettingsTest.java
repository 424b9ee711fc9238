/*
 * Robolectric tests of the Settings screen. Each test builds a fresh Settings, changes its views
 * directly and often clicks save. It then checks what reached the "sharedPrefs" preferences, the
 * toast, the next started activity or BelveRaContext's loaded fields. Robolectric gives each test
 * a fresh application, so preferences written in one test are not seen by the next. The switch
 * rules are checked right after setChecked, with no save click, so they act as soon as a switch
 * changes.
 */
package com.belvera.lifesaver;

import static com.belvera.lifesaver.Support.app;
import static com.belvera.lifesaver.Support.nextActivity;
import static com.belvera.lifesaver.Support.prefs;
import static com.belvera.lifesaver.Support.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.location.BelveRaContext;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * setup drives create, start and resume, so the screen is checked as a user first sees it.
     */
    private static Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    private static Switch switchOf(Settings settings, int id) {
        return settings.findViewById(id);
    }

    private static void type(Settings settings, int id, String text) {
        ((EditText) settings.findViewById(id)).setText(text);
    }

    @Test
    public void savedValuesShowAgainAndReachTheCrashActions() {
        Settings settings = open();
        // With no payed flag the ad container holds exactly one child, the banner that loadAd puts
        // there.
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.adView)).getChildCount());
        type(settings, R.id.pnumber, "112");
        type(settings, R.id.smsnumber, "111");
        type(settings, R.id.sMs, "Help");
        switchOf(settings, R.id.smsswitch).setChecked(true);
        settings.findViewById(R.id.savebutton).performClick();
        assertEquals("Settings saved", toast());
        // Saving moves on to MainActivity; Robolectric records that intent instead of launching
        // it.
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());

        // A second Settings reads the same preferences, so its fields show what the first one
        // saved.
        Settings again = open();
        assertEquals("112", ((EditText) again.findViewById(R.id.pnumber)).getText().toString());
        assertTrue(switchOf(again, R.id.smsswitch).isChecked());
        // BelveRaContext reads the preferences on its own through loadSettings, which shows that
        // the saved values reach more than this screen.
        BelveRaContext detector = new BelveRaContext(app());
        detector.loadSettings();
        assertEquals("112", detector.phoneNumber);
        assertEquals("111", detector.smsNumber);
        assertEquals("Help", detector.smsBody);
        assertTrue(detector.smsEnabled);
    }

    @Test
    public void callAndAssistExcludeEachOther() {
        Settings settings = open();
        switchOf(settings, R.id.callswitch).setChecked(true);
        // Checking call disables assist at once, with no save click in between.
        assertFalse(switchOf(settings, R.id.assistswitch).isEnabled());
        switchOf(settings, R.id.callswitch).setChecked(false);
        // Call is turned off first, and assist is then turned on. This in turn unchecks and
        // disables call, and stores assistswitch right away.
        switchOf(settings, R.id.assistswitch).setChecked(true);
        assertFalse(switchOf(settings, R.id.callswitch).isChecked());
        assertFalse(switchOf(settings, R.id.callswitch).isEnabled());
        assertTrue(prefs().getBoolean("assistswitch", false));
    }

    @Test
    public void crashOffClearsAndLocksTheNotificationSwitch() {
        Settings settings = open();
        switchOf(settings, R.id.notswitch).setChecked(true);
        assertTrue(prefs().getBoolean("notswitch", false));
        // The read below uses the default true, so it can only pass if a false was actually
        // written when the switch changed.
        switchOf(settings, R.id.crashswitch).setChecked(false);
        assertFalse(switchOf(settings, R.id.notswitch).isChecked());
        assertFalse(switchOf(settings, R.id.notswitch).isEnabled());
        assertFalse(prefs().getBoolean("crashswitch", true));
        switchOf(settings, R.id.crashswitch).setChecked(true);
        assertTrue(switchOf(settings, R.id.notswitch).isEnabled());
    }

    @Test
    public void sensitivityComesFromTheSeekBarOrThePicker() {
        Settings settings = open();
        SeekBar seekBar = settings.findViewById(R.id.sens);
        NumberPicker picker = settings.findViewById(R.id.numPicker);
        // Seekbar positions 0, 1 and 2 store sensitivities 8, 12 and 18. Each position is saved
        // and read back before the next one is set.
        int[] expected = {8, 12, 18};
        for (int position = 0; position < 3; position++) {
            seekBar.setProgress(position);
            settings.findViewById(R.id.savebutton).performClick();
            assertEquals(expected[position], prefs().getInt("sens", 0));
        }
        assertEquals(View.GONE, picker.getVisibility());

        // Advanced mode swaps the input: the picker shows with range 2 to 20, the seekbar is
        // disabled, and save stores the picker's value, here 15.
        switchOf(settings, R.id.advsen).setChecked(true);
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertFalse(seekBar.isEnabled());
        assertEquals(2, picker.getMinValue());
        assertEquals(20, picker.getMaxValue());
        picker.setValue(15);
        settings.findViewById(R.id.savebutton).performClick();
        assertEquals(15, prefs().getInt("sens", 0));
    }

    @Test
    public void addButtonRevealsTheExtraNumbersOnlyWhenPaid() {
        // Without the payed flag the add button starts disabled.
        assertFalse(open().findViewById(R.id.add).isEnabled());

        // commit writes synchronously, so the flag is in place before the next Settings is created
        // and reads it.
        prefs().edit().putBoolean("payed", true).commit();
        Settings settings = open();
        assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());
        int[] extraNumbers = {R.id.smsnumber2, R.id.smsnumber3, R.id.smsnumber4, R.id.smsnumber5};
        // Each click on add reveals exactly the next hidden number field, in order: gone before
        // the click, visible after, for all four.
        for (int id : extraNumbers) {
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
            settings.findViewById(R.id.add).performClick();
            assertEquals(View.VISIBLE, settings.findViewById(id).getVisibility());
        }
    }

    @Test
    public void smsTextOver160CharactersWarnsAndStays() {
        Settings settings = open();
        // A new char array holds only '\0', so the replace yields 161 'a's, one over the limit.
        type(settings, R.id.sMs, new String(new char[161]).replace('\0', 'a'));
        settings.findViewById(R.id.savebutton).performClick();
        assertEquals("SMS Text is too long! 160 characters max!", toast());
        // Null means no activity was started, so after the warning the screen stays open instead
        // of moving on.
        assertNull(nextActivity());
    }
}
