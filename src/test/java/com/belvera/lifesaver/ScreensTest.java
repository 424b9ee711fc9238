/*
 * Robolectric tests of the purchase and info screens. buy opens InAppPurchase and clicks buy.
 * BillingStandIn's static answer decides whether the "payed" flag ends up in the shared
 * preferences. That flag then decides whether MainActivity hides its ad view.
 */
package com.belvera.lifesaver;

import static com.belvera.lifesaver.Support.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import billing.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @After
    public void tearDown() {
        // The answer lives in a static field that outlasts each test, so without this reset a paid
        // answer from one test would carry into the next.
        BillingStandIn.answerPaid(false);
    }

    /**
     * setup runs the activity through create, start and resume, so the buy button is live when it
     * is clicked.
     */
    private static InAppPurchase buy() {
        InAppPurchase screen = Robolectric.buildActivity(InAppPurchase.class).setup().get();
        screen.findViewById(R.id.buy).performClick();
        return screen;
    }

    @Test
    public void unpaidPurchaseStaysUnpaid() {
        InAppPurchase screen = buy();
        assertEquals("The purchase did not complete.", ((TextView) screen.findViewById(R.id.purchaseStatus)).getText().toString());
        // With the default false, a missing key also counts as unpaid, so this passes whether
        // false was written or nothing was.
        assertFalse(prefs().getBoolean("payed", false));
    }

    @Test
    public void paidPurchaseIsStoredAndHidesTheAd() {
        BillingStandIn.answerPaid(true);
        buy();
        assertTrue(prefs().getBoolean("payed", false));
        // MainActivity is built only after the purchase has stored the flag, so it reads the flag
        // when it is created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void infoScreenTellsWhatTheAppDoes() {
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        // The content frame's first child is taken as the scrolling container, and that
        // container's first child as the heading text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith("BelveRa - Car Crash Lifesaver"));
    }
}
