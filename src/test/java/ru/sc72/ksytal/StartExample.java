/*
 * Opens the app the way the launcher does and prints what its main screen shows. open() loads each
 * activity class named by an intent's component and builds it, and the intent the start screen
 * fires is opened in turn. Then the main screen's title and tabs are printed, and a recursive walk
 * of its pager prints the visible image buttons.
 */
package ru.sc72.ksytal;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): does the launcher's part, starting the
 * manifest's launcher activity, follows the activity that it starts, and prints what that screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    public static void main(String[] args) {
        // Runs the class through JUnitCore so that the Robolectric runner sets up the Android
        // environment. JUnitCore.main ends the JVM when it finishes.
        JUnitCore.main(StartExample.class.getName());
    }

    @Test
    public void start() throws Exception {
        // This is the launch intent from the manifest, so the first activity is whichever one the
        // manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity start = open(launch);
        Intent next = shadowOf(start).getNextStartedActivity();
        // The cast assumes the screen that the start activity opens is an AppCompatActivity.
        AppCompatActivity main = (AppCompatActivity) open(next);
        System.out.println("Screen: " + main.getClass().getSimpleName() + " for device id " + next.getIntExtra("id", 0));
        ActionBar bar = main.getSupportActionBar();
        System.out.println("Title: " + bar.getTitle());
        for (int i = 0; i < bar.getTabCount(); i++) {
            System.out.println("Tab: " + bar.getTabAt(i).getText());
        }
        printButtons(main.findViewById(R.id.pager));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printButtons(View view) {
        // isShown also checks the ancestors, so buttons on hidden views are skipped, while
        // invisible groups are still walked.
        if (view instanceof ImageButton && view.isShown()) {
            System.out.println("Button: " + view.getContentDescription());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
