/*
 * Runs the SMSNumbers screen's send action only once SEND_SMS is granted.
 * sendSmsWithPermissionCheck sends at once when the permission is held; otherwise it stores the
 * number, message and device in PENDING_SENDSMS and asks Android under request code 6.
 * onRequestPermissionsResult replays the stored send when the grant results pass
 * verifyPermissions, then drops it in either case. A refusal gets no rationale or feedback here;
 * the message is simply discarded.
 */
package ru.sc72.ksytal.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import ru.sc72.ksytal.models.Device;

final class SMSNumbersPermissionsDispatcher {
    private SMSNumbersPermissionsDispatcher() {
    }

    /**
     * One static slot for every instance: a new send made before the answer arrives overwrites the
     * earlier one.
     */
    private static GrantableRequest PENDING_SENDSMS;
    private static final int REQUEST_SENDSMS = 6;
    private static final String[] PERMISSION_SENDSMS = {"android.permission.SEND_SMS"};

    static void sendSmsWithPermissionCheck(SMSNumbers target, String number, String message, Device device) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SENDSMS)) {
            target.sendSms(number, message, device);
        } else {

            PENDING_SENDSMS = new SMSNumbersSendSmsPermissionRequest(target, number, message, device);
            ActivityCompat.requestPermissions(target, PERMISSION_SENDSMS, REQUEST_SENDSMS);
        }
    }

    /**
     * Results with any other request code are ignored, so every result the screen receives can be
     * passed in here.
     */
    static void onRequestPermissionsResult(SMSNumbers target, int requestCode, int[] grantResults) {

        if (requestCode == REQUEST_SENDSMS) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (PENDING_SENDSMS != null) {
                    PENDING_SENDSMS.grant();
                }
            }
            PENDING_SENDSMS = null;
        }
    }

    private static final class SMSNumbersSendSmsPermissionRequest implements GrantableRequest {
        /**
         * Weak so that the pending request does not keep the screen alive; if the screen is gone
         * by grant time, the send is skipped.
         */
        private final WeakReference<SMSNumbers> weakTarget;

        private final String number;
        private final String message;
        private final Device device;

        private SMSNumbersSendSmsPermissionRequest(SMSNumbers target, String number, String message, Device device) {
            this.weakTarget = new WeakReference<>(target);

            this.number = number;
            this.message = message;
            this.device = device;
        }

        @Override
        public void proceed() {
            SMSNumbers target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SENDSMS, REQUEST_SENDSMS);
        }

        @Override
        public void grant() {
            SMSNumbers target = weakTarget.get();
            if (target == null) return;
            target.sendSms(this.number, this.message, this.device);
        }

        @Override
        public void cancel() {

        }
    }
}
