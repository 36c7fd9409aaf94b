/*
 * Gathers the steps that the other tests share. device() fills in and stores the first device,
 * main() opens its main screen and grants the SMS permission, and answer() feeds a permission
 * result back through the activity. The remaining helpers find fragments, skip permission requests
 * when looking for started activities, press dialog buttons and idle the main looper, and read and
 * clear the last SMS sent.
 */
package ru.sc72.ksytal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import ru.sc72.ksytal.activity.MainActivity;
import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.orm.DataSource;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: a stored device, the main screen, permissions and sent SMS. */
final class Support {

    /**
     * These are the action and extras of the intent that Activity.requestPermissions starts, which
     * Robolectric records as a started activity.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private Support() {
    }

    /** The first device, as the app stores it on a new install, given SIMs, password and options. */
    static Device device(int activ, String pass, int widthblock) {
        // Relies on the database already holding a device at index 0.
        Device device = DataSource.getDevices().get(0);
        device.setSim1("+79000000001");
        device.setSim2("+79000000002");
        device.setActiv(activ);
        device.setPass(pass);
        device.setWidthblock(widthblock);
        // Stores the device, since code that looks it up by id reads the database instead of this
        // object.
        Device.updateDevice(device);
        return device;
    }

    /** The main screen for the device, its SMS permission request answered with a grant. */
    static MainActivity main(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", id)).setup().get();
        // A request is answered only when the screen made one, which it does when the permission
        // is not granted yet.
        if (shadowOf(main).getLastRequestedPermission() != null) {
            answer(main, true);
        }
        return main;
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first fragment of the given type, or fails the test when none is attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Answers the activity's pending permission request the way the system hands the user's choice back. */
    static void answer(Activity activity, boolean granted) {
        Intent request = null;
        // Reads out every started intent and keeps the last permission request, so any other
        // intent in that queue is used up.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (REQUEST_PERMISSIONS.equals(next.getAction())) {
                request = next;
            }
        }
        // This throws NullPointerException when no permission request was started.
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // Grants the permissions at the application level as well, so later self-checks see
            // the grant.
            grant(names);
        }
        // Delivers the names and results as the system does, so the activity's permission-result
        // callback runs.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
        idle();
    }

    /** The next activity started, passing over permission requests. */
    static Intent started(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idles so that work posted by the button's handler runs before the test checks anything.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowSmsManager.TextSmsParams lastSms() {
        ShadowSmsManager shadow = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams params = shadow.getLastSentTextMessageParams();
        // Clears the last sent message, so a later call gives null unless another SMS has been
        // sent since.
        shadow.clearLastSentTextMessageParams();
        return params;
    }
}
