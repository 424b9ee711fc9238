/*
 * Launches MainActivity under Robolectric with native graphics on a 360x640dp xhdpi screen, after
 * granting both location permissions. It prints every visible non-empty text in the window's view
 * tree. It then draws that window into a bitmap and saves it as a PNG under target.
 */
package com.belvera.lifesaver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android would: prints the texts of the main screen and
 * writes its picture to target/main-screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // As for a user who granted location before: the speed shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // visible attaches the window so the decor view is measured and laid out; otherwise its
        // size could be zero, which createBitmap rejects.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // At xhdpi, density 2, the 360x640dp window gives about 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // there; try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: target/main-screen.png");
    }

    /**
     * Walks the tree depth-first and stops at any view that is not VISIBLE, so texts inside hidden
     * or gone containers are skipped along with their parent.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
