/*
 * Guards the message fragment's SMS receiving with the RECEIVE_SMS permission.
 * receiveSMSWithPermissionCheck starts receiving at once if the permission is held. If the system
 * wants a rationale, it hands the fragment a request object whose proceed re-asks and whose cancel
 * reports a denial. Otherwise it asks directly under request code 5. onRequestPermissionsResult
 * starts receiving on grant, and otherwise picks between a never-ask and a plain denied callback.
 */
package ru.sc72.ksytal.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MessageFragmentPermissionsDispatcher {
    /**
     * Request code 5 must differ from the other codes so the result is not taken for another flow.
     */
    private static final int REQUEST_RECEIVESMS = 5;
    private static final String[] PERMISSIONS_RECEIVESMS = {"android.permission.RECEIVE_SMS"};

    private MessageFragmentPermissionsDispatcher() {
    }

    static void receiveSMSWithPermissionCheck(MessageFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSIONS_RECEIVESMS)) {
            target.receiveSMS();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS_RECEIVESMS)) {
            target.showRationaleFor(new MessageFragmentReceiveSMSPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSIONS_RECEIVESMS, REQUEST_RECEIVESMS);
        }
    }

    static void onRequestPermissionsResult(MessageFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RECEIVESMS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.receiveSMS();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS_RECEIVESMS)) {
                    target.showNeverAskForReceiveSMS();
                } else {
                    target.showDeniedForReceiveSMS();
                }
                break;
            default:
                break;
        }
    }

    private static final class MessageFragmentReceiveSMSPermissionRequest implements PermissionRequest {
        /**
         * Weak so that a rationale dialog left open does not keep the fragment alive; proceed and
         * cancel quietly do nothing once it is gone.
         */
        private final WeakReference<MessageFragment> weakTarget;

        private MessageFragmentReceiveSMSPermissionRequest(MessageFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MessageFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSIONS_RECEIVESMS, REQUEST_RECEIVESMS);
        }

        @Override
        public void cancel() {
            MessageFragment target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForReceiveSMS();
        }
    }
}
