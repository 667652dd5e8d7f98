package com.soltatix.soltatix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltatix.soltatix.home.MainActivity;
import com.teltevan.pfapi.TCSAPIConnector;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.platform.PlatformServer;

/**
 * The README's start command (not part of the test run): starts the stand-in platform server, starts the app
 * pointed at it, opens the launcher, prints what its screen shows and saves it as target/launch-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LaunchApp.App.class)
public class LaunchApp {

    /** SoltaTixApp as it starts, once the setting points the platform connector at the stand-in server. */
    public static class App extends SoltaTixApp {
        @Override
        public void onCreate() {
            try {
                // Port 0 lets the server pick any free port; getPort reports the port it chose.
                PlatformServer server = new PlatformServer("stubs/platform/data.json", 0);
                getSharedPreferences(TCSAPIConnector.PREFERENCES_NAME, MODE_PRIVATE).edit()
                        .putString(TCSAPIConnector.PREF_BASE_URL, "http://127.0.0.1:" + server.getPort()).commit();
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a server start failure is rethrown
                // unchecked and stops the run.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void launch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = controller.get().getWindow().getDecorView();
        // At most 200 rounds of a 25 ms sleep plus a looper idle, roughly 5 s; the sleep gives
        // background threads time to answer and idle runs what they post to the main thread. If no
        // rows appear, the run goes on and captures whatever is shown.
        for (int i = 0; i < 200 && !hasRows(screen); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exact specs force a 720 x 1280 size; without measure and layout the views would have no
        // size to draw.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        System.out.println("Screen of " + controller.get().getTitle() + ":");
        print(screen);
        // Drawing produces real pixels because the class runs in native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, otherwise FileOutputStream throws;
        // try-with-resources closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/launch-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launch-screen.png");
    }

    /**
     * The first RecyclerView found decides its own branch: one with no adapter or zero items
     * returns false without its children being searched, and the search goes on among its
     * siblings.
     */
    private static boolean hasRows(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            return adapter != null && adapter.getItemCount() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasRows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the tree in pre-order; an invisible or gone view hides its whole subtree, and every
     * non-empty TextView, including its subclasses such as Button, prints indented by two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
