/*
 * Boots the app under Robolectric and prints the visible text of the first screen to standard
 * output. The launch intent gives the activity class, which is loaded by name and started with
 * that same intent. The main looper is then advanced so delayed work has run before print walks
 * the decor view.
 */
package com.prireto.jaguar.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host as Android does: the launcher activity named by the manifest, then
 * prints what its screen shows. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The component name arrives as a string, so the class is loaded by reflection and cast
        // unchecked. That is why the method suppresses the warning and declares
        // ClassNotFoundException.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup drives the activity from create through resume and makes it visible before get
        // returns it.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Runs main-looper work due within the next three seconds of simulated time, so posted or
        // delayed UI updates appear in the dump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        // The dump starts at the window's root, so anything the activity added to its window is
        // included.
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // When the text is empty, the hint is printed in parentheses instead, giving "(null)"
            // when no hint is set either.
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        // Children are visited depth-first at the same indent, so the output is a flat list of
        // text views in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
