package com.belronor.android.weather.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start command (see the README): starts the stand-in server and the app under Robolectric as
 * the launcher does, lets the looper run (and the app's loads finish), optionally opens a destination ({@code -Ddestination=NAME}), saves a screenshot of the window to
 * {@code target/screens/<name>.png} and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("services_url", server.getUrl() + "/").commit();
        MasterActivity activity = MasterActivityTest.start();
        // An empty property keeps the start screen. An unknown name makes valueOf throw
        // IllegalArgumentException.
        String destination = System.getProperty("destination", "");
        if (!destination.isEmpty()) {
            activity.getNavigator().navigateTo(DestinationEndPoint.valueOf(destination), null,
                    Navigator.NavigationAction.CLICK_VIA_MENU);
        }
        // Fifty rounds of 20 ms, about one second, for the loads to answer and their results to be
        // posted.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The screenshot is named after the destination, or "start" when none was given.
        String name = destination.isEmpty() ? "start" : destination;
        View window = activity.getWindow().getDecorView();
        // The window is measured and laid out at exactly 480 by 800, matching the bitmap, so it
        // has a size to draw at.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getNavigator().getCurrentDestination() + ", screenshot: " + file);
        printTexts(window);
        server.stop();
    }

    /**
     * Walks the tree depth-first. An invisible view hides its whole subtree, and only non-empty
     * TextView texts are printed, each indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
