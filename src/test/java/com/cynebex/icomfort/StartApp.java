/*
 * main runs the Launch test through JUnitCore and exits with 0 only when it passes. Launch builds
 * an activity with Robolectric, then advances the main looper in 100 ms steps until that activity
 * starts another one, printing each newly shown dialog on the way. The started activity is then
 * built and becomes the current screen. The walk ends after eight screens or when nothing starts
 * within 400 steps, and printTexts shows visible text, hints and wheel labels.
 */
package com.cynebex.icomfort;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cynebex.icomfort.root.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start here (Robolectric is its host): starts the thermostat service stand-in, points the
 * app at it, launches the launcher activity, lets the splash run its course and prints each screen it
 * reaches. With -Dstart.user and -Dstart.password it signs in on the login screen as a user would.
 */
public class StartApp {

    public static void main(String[] args) {
        // Running through JUnitCore lets AppTestRunner set up the Robolectric environment, which a
        // plain main would not have.
        Result result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // System.exit ends the JVM even if other threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            System.out.println("service stand-in: " + TestSupport.service().baseUrl());
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup() drives the activity through its lifecycle to resumed and visible, so its
            // views can be read and clicked.
            Activity current = Robolectric.buildActivity(loadClass(launcher), launcher).setup().get();
            String user = System.getProperty("start.user", "");
            Dialog shown = null;
            // The cap of eight screens bounds the walk even if screens keep starting one another.
            for (int screen = 0; screen < 8 && current != null; screen++) {
                print(current);
                if (!user.isEmpty() && current.findViewById(R.id.login_btn) != null) {
                    ((EditText) current.findViewById(R.id.username_txt)).setText(user);
                    ((EditText) current.findViewById(R.id.password_txt)).setText(System.getProperty("start.password", ""));
                    System.out.println("  (signing in as " + user + ")");
                    current.findViewById(R.id.login_btn).performClick();
                    // Cleared so that a login screen reached again is not filled in a second time.
                    user = "";
                }
                Intent next = null;
                // Each step advances the looper clock by 100 ms, up to 40 s of simulated time; the
                // 25 ms real sleep gives background threads time to post their results.
                for (int i = 0; i < 400 && next == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(25);
                    next = shadowOf(current).getNextStartedActivity();
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    // shown holds the last dialog printed, so a dialog that stays up is printed
                    // only once, even across screens.
                    if (dialog != null && dialog != shown && dialog.isShowing()) {
                        shown = dialog;
                        System.out.println("  dialog:");
                        printTexts(dialog.getWindow().getDecorView(), "    ");
                    }
                }
                // A null next ends the loop, since the screen started nothing in time.
                current = next == null ? null : Robolectric.buildActivity(loadClass(next), next).setup().get();
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> loadClass(Intent intent) throws ClassNotFoundException {
            // Expects an explicit intent and loads the component's class by name through
            // reflection.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }

        private static void print(Activity activity) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView(), "  ");
        }

        private static void printTexts(View view, String indent) {
            // A hidden or gone view is skipped together with all of its children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof NumberPicker) {
                // the label the wheel shows at its value, not its inner text field (which holds the position)
                NumberPicker wheel = (NumberPicker) view;
                String[] labels = wheel.getDisplayedValues();
                // Displayed labels are indexed from the minimum value, so with min 0 and value 5
                // the label is labels[5]; the raw value is printed when there are no labels or the
                // index falls outside them.
                int at = wheel.getValue() - wheel.getMinValue();
                System.out.println(indent + view.getClass().getSimpleName() + ": "
                        + (labels != null && at >= 0 && at < labels.length ? labels[at] : String.valueOf(wheel.getValue())));
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Empty text falls back to the hint in brackets; whitespace-only results are not
                // printed.
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : text.getHint() == null ? "" : "[" + text.getHint() + "]";
                if (!shown.trim().isEmpty()) {
                    System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.trim());
                }
            }
            // Children are visited depth-first in child order, all at the same indent as their
            // parent.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i), indent);
                }
            }
        }
    }
}
