package com.obmemex.sdklibrary.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obmemex.sdklibrary.adapter.listener.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. The results come to a headless fragment added to the activity, so the
 * activity need not forward them.
 */
public class PermissionUtil {

    public static final String FRAGMENT_TAG = "PermissionUtil";
    private static final int REQUEST_CODE = 0x101;

    private static volatile PermissionUtil mInstance = null;
    private Activity mActivity;

    public static PermissionUtil instance(Activity activity) {
        if (mInstance == null) {
            synchronized (PermissionUtil.class) {
                if (mInstance == null) {
                    mInstance = new PermissionUtil();
                }
            }
        }
        // Each call replaces the held activity, so callers should pass the activity now on screen.
        mInstance.mActivity = activity;
        return mInstance;
    }

    /**
     * Asks for the overlay permission when it is missing.
     */
    public void applyOrShowFloatWindow() {
        // Below API 23 the overlay right is given at install, so nothing is asked. The settings
        // screen reports nothing back; callers check canDrawOverlays again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mActivity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + mActivity.getPackageName()));
            mActivity.startActivity(intent);
        }
    }

    public String[] getNeedPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public String[] getNotGrantPermissions(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        // Empty when all are granted, which requestPermissions takes as granted at once.
        return list.toArray(new String[0]);
    }

    /**
     * Nothing missing calls onGranted at once; otherwise the system dialog is shown and the
     * answer goes to the listener.
     */
    public void requestPermissions(String[] permissions, PermissionListener listener) {
        if (permissions.length == 0) {
            listener.onGranted();
            return;
        }
        FragmentManager fm = mActivity.getFragmentManager();
        // Found again by tag, so an activity keeps a single permission fragment.
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // commitAllowingStateLoss lets this run after state is saved; executing now attaches
            // the fragment, as requestPermissions on a fragment not yet attached throws.
            fm.executePendingTransactions();
        }
        // A second request before the first answer replaces listener and list; the earlier
        // listener is never called.
        fragment.mListener = listener;
        fragment.mPermissions = permissions;
        // The result does not check REQUEST_CODE, since this fragment makes no other request.
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    /**
     * A permission still denied after the answer goes to onShouldShowRationale when the system
     * will no longer ask ("don't ask again"), else to onDenied; the first list wins. The requested
     * permissions are checked again, as a cancelled request answers with empty arrays.
     */
    public static class PermissionFragment extends Fragment {

        private PermissionListener mListener;
        private String[] mPermissions;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // A repeated result, or one that reaches a recreated fragment whose fields are empty,
            // is dropped.
            if (mListener == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            List<String> neverAsk = new ArrayList<>();
            for (String permission : mPermissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    // After a denial, true means the system will still ask; false means it won't.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                        denied.add(permission);
                    } else {
                        neverAsk.add(permission);
                    }
                }
            }
            PermissionListener listener = mListener;
            // Cleared before calling out, so a listener that starts a new request keeps the
            // listener that request sets.
            mListener = null;
            if (!neverAsk.isEmpty()) {
                listener.onShouldShowRationale(neverAsk);
            } else if (!denied.isEmpty()) {
                listener.onDenied(denied);
            } else {
                listener.onGranted();
            }
        }
    }
}
