/*
 * Makes the settings screen's SMS sending wait for the SEND_SMS permission. When it is already
 * held, sendSmsWithPermissionCheck sends straight away. Otherwise the number, message and device
 * are kept in PENDING_SENDSMS and the system dialog is raised under request code 7. When the
 * screen forwards the answer to onRequestPermissionsResult, a grant replays the kept send through
 * the activity; any outcome then empties the slot. No rationale or denial message is produced for
 * a refusal.
 */
package ru.sc72.ksytal.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import ru.sc72.ksytal.models.Device;

final class SettingActivityPermissionsDispatcher {
    private SettingActivityPermissionsDispatcher() { }

    /**
     * Shared across instances and holds only the latest request; an earlier unanswered send is
     * lost when a new one is stored.
     */
    private static GrantableRequest PENDING_SENDSMS;
    private static final int REQUEST_SENDSMS = 7;
    private static final String[] PERMISSION_SENDSMS = {"android.permission.SEND_SMS"};

    static void sendSmsWithPermissionCheck(SettingActivity target, String number, String message, Device device) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SENDSMS)) {
            target.sendSms(number,message,device);
        } else {

            PENDING_SENDSMS = new SettingActivitySendSmsPermissionRequest(target,number, message, device);
            ActivityCompat.requestPermissions(target, PERMISSION_SENDSMS, REQUEST_SENDSMS);
        }
    }

    static void onRequestPermissionsResult(SettingActivity target, int requestCode, int[] grantResults) {

        // Only code 7 is handled, which keeps this screen's answer apart from the other
        // dispatchers' codes.
        if(requestCode== REQUEST_SENDSMS){
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if(PENDING_SENDSMS != null){
                    PENDING_SENDSMS.grant();
                }
            }
            // Emptied after every answer, granted or not, so no later result can resend an old
            // message.
            PENDING_SENDSMS= null;
        }
    }

    private static final class SettingActivitySendSmsPermissionRequest implements GrantableRequest {
        /**
         * A collected activity makes grant a no-op instead of sending through a dead screen.
         */
        private final WeakReference<SettingActivity> weakTarget;

        private final String number;
        private final String message;
        private final Device device;

        private SettingActivitySendSmsPermissionRequest(SettingActivity target, String number, String message, Device device) {
            this.weakTarget = new WeakReference<>(target);

            this.number = number;
            this.message = message;
            this.device = device;
        }

        @Override
        public void proceed() {
            SettingActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SENDSMS, REQUEST_SENDSMS);
        }

        @Override
        public void grant() {
            SettingActivity target = weakTarget.get();
            if (target == null) return;
            target.sendSms(this.number, this.message, this.device);
        }

        @Override
        public void cancel() {

        }
    }
}
