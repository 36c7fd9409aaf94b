/*
 * Lets the manage fragment send an SMS with its check only after SEND_SMS is granted. The
 * permission is tested against the hosting activity, but the request is made through the fragment
 * itself, so the system delivers the answer to the fragment under request code 4. While the answer
 * is awaited, the number, message and device wait in the static PENDING_SENDSMSWITHCHECK.
 * onRequestPermissionsResult replays them through sendSmsWithCheck on grant and then clears them.
 * A refusal is dropped silently.
 */
package ru.sc72.ksytal.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import ru.sc72.ksytal.models.Device;

final class ManageFragmentPermissionsDispatcher {

    private ManageFragmentPermissionsDispatcher() {
    }

    /**
     * Single static slot for all fragment instances; a second send before the first answer
     * overwrites it.
     */
    private static GrantableRequest PENDING_SENDSMSWITHCHECK;
    private static final int REQUEST_SENDSMSWITHCHECK = 4;
    private static final String[] PERMISSION_SENDSMSWITHCHECK = {"android.permission.SEND_SMS"};

    static void sendSmsWithCheckWithPermissionCheck(ManageFragment target, String number, String message, Device device) {
        // The check runs against the host activity, so it needs the fragment to be attached.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SENDSMSWITHCHECK)) {
            target.sendSmsWithCheck(number,message,device);
        } else {

            PENDING_SENDSMSWITHCHECK = new ManageFragmentSendSmsWithCheckPermissionRequest(target, number, message, device);
            // Asking through the fragment rather than the activity routes the dialog's result back
            // to the fragment.
            target.requestPermissions(PERMISSION_SENDSMSWITHCHECK, REQUEST_SENDSMSWITHCHECK);
        }
    }

    static void onRequestPermissionsResult(ManageFragment target, int requestCode, int[] grantResults) {

        if (requestCode == REQUEST_SENDSMSWITHCHECK) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (PENDING_SENDSMSWITHCHECK != null) {
                    PENDING_SENDSMSWITHCHECK.grant();
                }
            }
            // Cleared whatever the outcome, so a denied send cannot fire on some later result.
            PENDING_SENDSMSWITHCHECK = null;
        }
    }

    private static final class ManageFragmentSendSmsWithCheckPermissionRequest implements GrantableRequest {
        /**
         * Weak so that a pending send does not pin a removed fragment; grant does nothing after
         * collection.
         */
        private final WeakReference<ManageFragment> weakTarget;

        private final String number;
        private final String message;
        private final Device device;

        private ManageFragmentSendSmsWithCheckPermissionRequest(ManageFragment target, String number, String message, Device device) {
            this.weakTarget = new WeakReference<>(target);
            this.number = number;
            this.message = message;
            this.device = device;

        }

        @Override
        public void proceed() {
            ManageFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_SENDSMSWITHCHECK, REQUEST_SENDSMSWITHCHECK);

        }

        @Override
        public void grant() {
            ManageFragment target = weakTarget.get();
            if (target == null) return;
            target.sendSmsWithCheck(this.number, this.message, this.device);
        }

        @Override
        public void cancel() {

        }
    }
}
