/*
 * Robolectric harness with native graphics that runs one real launch and dumps the result. It
 * resolves the launcher through the package manager, builds it, and gives it a location through
 * Device. It then waits for the loading status to leave the screen, walks the view tree into one
 * text buffer, and renders the decor view into a PNG.
 */
package com.ixlevio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way this host runs it; not a test, and the test run leaves it out. It opens
 * the manifest's launcher activity, gives it a location fix from -Dlat and -Dlon, lets the screen
 * settle, prints each text on the screen and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Filled by the recursive print walk and cleaned up once, at the end.
     */
    private final StringBuilder screenText = new StringBuilder();

    @Test
    public void launch() throws Exception {
        Device.grantLocation();
        // The launcher is found through the package manager, so changing the manifest's launcher
        // needs no change here.
        Intent intent = Device.app().getPackageManager().getLaunchIntentForPackage("com.ixlevio");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Without -Dlat and -Dlon, it uses the same Oak Street location as the clock tests.
        Device.giveFix(Double.parseDouble(System.getProperty("lat", "45.5052")),
                Double.parseDouble(System.getProperty("lon", "-73.6480")));
        View screen = activity.getWindow().getDecorView();
        // Waits up to ten seconds for the loading status view to go. For a launcher without that
        // view, the condition holds at once.
        Device.settle(() -> activity.findViewById(R.id.loadingStatus) == null);
        // Half a second more, then one idle, lets views posted after loading appear.
        Thread.sleep(500);
        Device.idle();

        System.out.println("== " + activity.getClass().getSimpleName());
        print(screen);
        // The regex folds trailing spaces and runs of newlines into single breaks; for example a,
        // two spaces, three newlines, then b becomes a, one newline, b.
        System.out.println(screenText.toString().replaceAll("\\s*\n+", "\n").trim());
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory is missing; the path is relative to the
        // working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/screen.png");
    }

    /** Prints each text on its own line, but a row of texts (like a clock's digits) on one. */
    private void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Buttons are bracketed, as in [Reload], to tell them from labels.
            screenText.append(view instanceof Button ? "[" + text + "] " : text);
        }
        if (view instanceof ViewGroup) {
            // Children of a horizontal LinearLayout stay on one line. Any other group ends each
            // child with a newline, which is why the output is folded afterwards.
            boolean row = view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
                if (!row) {
                    screenText.append("\n");
                }
            }
        }
    }
}
