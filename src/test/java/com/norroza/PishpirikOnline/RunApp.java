/*
 * Runs as a single JUnit test under Robolectric, so no device is needed: setup creates, starts and
 * resumes the activity, queued main-thread work is then run, and the decor view is walked for text
 * and drawn. Native graphics mode lets the canvas draw real pixels, so the picture shows the
 * laid-out screen.
 */
package com.norroza.PishpirikOnline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norroza.PishpirikOnline.activities.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would (`mvn -q test -Dtest=RunApp`): RootActivity with the
 * launcher intent, the main looper left to settle; prints the texts on screen and writes a
 * picture of the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // setClassName points the intent at RootActivity explicitly; the action and category only
        // make the start look like a launcher's.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), RootActivity.class.getName());
        RootActivity activity = Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
        // Without this, tasks posted to the main looper during creation would not have run yet and
        // the screen could be incomplete.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        printTexts(window);
        // Sized to the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist or the stream cannot be opened;
        // try-with-resources closes it even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops here for INVISIBLE and GONE
        // alike.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Depth-first in child order, so texts print in the order of the view tree, which need not
        // match their places on screen.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
