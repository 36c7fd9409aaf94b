/*
 * Permission helper for ControlFragment's phone call. phoneCallWithPermissionCheck either calls
 * phoneCall at once or stores the number in a static pending request and asks for CALL_PHONE.
 * onRequestPermissionsResult later grants that request if the results pass. Only one pending call
 * is held, so a newer request replaces an older one.
 */
package ru.sc72.ksytal.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ControlFragmentPermissionsDispatcher {
  private static final int REQUEST_PHONECALL = 0;

  private ControlFragmentPermissionsDispatcher() {
  }

  static void onRequestPermissionsResult(ControlFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PHONECALL:
        if ((PermissionUtils.verifyPermissions(grantResults))) {
          if (PENDING_PHONECALL != null) {
            PENDING_PHONECALL.grant();
          }
        }
        // The pending request is cleared whether or not permission was granted, so a denied call
        // is never replayed later.
        PENDING_PHONECALL = null;
        break;
      default:
        break;
    }
  }

  private static GrantableRequest PENDING_PHONECALL;

  private static final String[] PERMISSION_PHONECALL = new String[] {"android.permission.CALL_PHONE"};

  static void phoneCallWithPermissionCheck(ControlFragment target, String number) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PHONECALL)) {
      target.phoneCall(number);
    } else {
      PENDING_PHONECALL = new ControlFragmentPhoneCallPermissionRequest(target, number);
      target.requestPermissions(PERMISSION_PHONECALL, REQUEST_PHONECALL);
    }
  }

  private static final class ControlFragmentPhoneCallPermissionRequest implements GrantableRequest {
    /**
     * A weak reference keeps a pending request from holding a destroyed fragment. grant and
     * proceed do nothing once the fragment is gone.
     */
    private final WeakReference<ControlFragment> weakTarget;

    private final String number;

    private ControlFragmentPhoneCallPermissionRequest(ControlFragment target, String number) {
      this.weakTarget = new WeakReference<ControlFragment>(target);
      this.number = number;
    }

    @Override
    public void proceed() {
      ControlFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_PHONECALL, REQUEST_PHONECALL);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      ControlFragment target = weakTarget.get();
      if (target == null) return;
      target.phoneCall(number);
    }
  }
}
