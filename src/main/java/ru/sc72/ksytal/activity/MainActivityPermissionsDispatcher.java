/*
 * Gates the main activity's SMS sending and SMS receiving behind the SEND_SMS and RECEIVE_SMS
 * runtime permissions. Each WithPermissionCheck method calls the activity directly when the
 * permission is already held; otherwise it asks Android for it under its own request code, and
 * onRequestPermissionsResult maps that code back to the action. For sending, the call's arguments
 * are parked in the static PENDING_SENDSMS and replayed only on grant. For receiving, the user can
 * be shown a rationale first, and a refusal leads to either a denied or a never-ask callback.
 * Results are acted on only when the activity passes them to onRequestPermissionsResult.
 */
package ru.sc72.ksytal.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import ru.sc72.ksytal.models.Device;

final class MainActivityPermissionsDispatcher {
    /**
     * Request codes 2 and 3 are how onRequestPermissionsResult tells the receive and send flows
     * apart, so they must stay distinct.
     */
    private static final int REQUEST_RECEIVESMS = 2;
    private static final String[] PERMISSION_RECEIVESMS = {"android.permission.RECEIVE_SMS"};

    private MainActivityPermissionsDispatcher() {
    }

    /**
     * Static, so it holds at most one pending send for all MainActivity instances; a second send
     * attempted before the first answer replaces the first, and only the latest message goes out
     * on grant.
     */
    private static GrantableRequest PENDING_SENDSMS;
    private static final int REQUEST_SENDSMS = 3;
    private static final String[] PERMISSION_SENDSMS = {"android.permission.SEND_SMS"};

    /**
     * Unlike the receive path there is no rationale branch: without the permission the system
     * dialog is shown at once.
     */
    static void sendSMSWithPermissionCheck(MainActivity target, Context _context, String number, String message, Device device) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SENDSMS)) {
            target.sendSMS(_context, number, message, device);
        } else {

            // Stored before the request is made so that the result handler can find it when the
            // dialog is answered.
            PENDING_SENDSMS = new MainActivitySendSMSPermissionRequest(target,_context, number, message, device);
            ActivityCompat.requestPermissions(target, PERMISSION_SENDSMS, REQUEST_SENDSMS);
        }
    }


    static void receiveSMSWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_RECEIVESMS)) {
            target.receiveSMS();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RECEIVESMS)) {
            target.showRationaleFor(new MainActivityReceiveSMSPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_RECEIVESMS, REQUEST_RECEIVESMS);
        }
    }


    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RECEIVESMS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.receiveSMS();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RECEIVESMS)) {
                    target.showNeverAskForReceiveSMS();
                } else {
                    target.showDeniedForReceiveSMS();
                }
                break;
            case REQUEST_SENDSMS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_SENDSMS != null) {
                        PENDING_SENDSMS.grant();
                    }
                }
                // Cleared on grant and on denial alike, so a refused send is never replayed by a
                // later result.
                PENDING_SENDSMS = null;
                break;
            default:
                break;
        }
    }

    private static final class MainActivityReceiveSMSPermissionRequest implements PermissionRequest {
        /**
         * Weak so that a rationale left waiting does not keep a finished activity alive; each
         * callback does nothing once the activity is gone.
         */
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityReceiveSMSPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_RECEIVESMS, REQUEST_RECEIVESMS);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForReceiveSMS();
        }
    }

    private static final class MainActivitySendSMSPermissionRequest implements GrantableRequest {
        private final WeakReference<MainActivity> weakTarget;

        private final Context _context;
        private final String number;
        private final String message;
        private final Device device;

        private MainActivitySendSMSPermissionRequest(MainActivity target, Context context, String number, String message, Device device) {
            this.weakTarget = new WeakReference<>(target);
            this._context = context;

            this.number = number;
            this.message = message;
            this.device = device;
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SENDSMS, REQUEST_SENDSMS);

        }

        @Override
        public void grant() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            target.sendSMS(this._context, this.number, this.message, this.device);
        }

        @Override
        public void cancel() {

        }
    }
}
