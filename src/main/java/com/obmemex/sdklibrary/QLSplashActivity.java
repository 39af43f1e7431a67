/*
 * Startup activity that gates the game on runtime permissions. onCreate asks PermissionUtil for
 * the missing permissions. When they are granted it sets SDKParams.PERMISSION_FLAG, which
 * QLGameSDK.init requires, and shows an optional splash image for 1.5 seconds before calling
 * onSplashStop. A denial repeats the request, and a rationale case shows a dialog whose buttons
 * either exit or open the app's settings page and then exit.
 */
package com.obmemex.sdklibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobads.action.BaiduAction;
import com.obmemex.sdklibrary.adapter.listener.PermissionListener;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.PermissionUtil;
import com.obmemex.sdklibrary.util.SYSDiaLogUtils;

import java.util.List;

public class QLSplashActivity extends Activity {
    private LinearLayout linearLayout;
    /**
     * Created with the activity on the main thread; used only to post the delayed end of the
     * splash.
     */
    private Handler handler = new Handler();
    private static Activity mActivity;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView, which splashStart calls later once permissions are
        // granted.
        requestWindowFeature(Window.FEATURE_NO_TITLE);



        startPermission();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    private void splashStart() {
        // SDK_SPLASH selects the layout: "landscape" or "portrait" shows the matching drawable,
        // while any other value, for example "none", skips the image and calls onSplashStop at
        // once.
        if (!(GameParams.SDK_SPLASH.equals("landscape")) && !(GameParams.SDK_SPLASH.equals("portrait"))) {
            onSplashStop();
        } else {
            linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(params_layout);
            linearLayout.setBackgroundColor(Color.WHITE);
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.FILL;
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The drawable is found by name at runtime, so the image must exist under that name in
            // the app's resources.
            imageView.setImageResource(getResources().getIdentifier(GameParams.SDK_SPLASH.equals("landscape") ? "ht_splash_landscape" : "ht_splash_portrait", "drawable", getPackageName()));

            linearLayout.addView(imageView);
            setContentView(linearLayout);

            // onSplashStop runs 1500 ms after the image is shown; the posted runnable keeps a
            // reference to this activity until then.
            handler.postDelayed(new Runnable() {
                public void run() {
                    onSplashStop();
                }
            }, 1500);


        }
    }

    public void onSplashStop() {

    }

    public void checkPermission() {
        PermissionUtil permissionUtil = PermissionUtil.instance(this);
        // The floating-window permission is handled before the runtime permissions, and only when
        // the float flag is set.
        if (SDKParams.SHOW_FLOAT_FLAG) {
            permissionUtil.applyOrShowFloatWindow();
        }

        String[] normPermission = permissionUtil.getNeedPermissions();
        // Only permissions not yet granted are passed on, so a relaunch asks just for what is
        // still missing.
        String[] permissions = permissionUtil.getNotGrantPermissions(normPermission);
        permissionUtil.requestPermissions(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                HTLog.i("权限已授权,初始化");
                SDKParams.PERMISSION_FLAG = true;
                splashStart();


            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                // A denial restarts the whole check, so the request repeats until everything is
                // granted or the rationale dialog ends the process.
                startPermission();

            }

            @Override
            public void onShouldShowRationale(List<String> permission) {
                // The message is chosen from the first permission in the list only; a permission
                // not matched below leaves the dialog text empty.
                String msg = "";
                if (permission.get(0).equals(Manifest.permission.READ_PHONE_STATE)) {
                    msg = "请允许游戏开启[获取手机信息]权限，否则游戏无法正常运行，请到[设置]>[应用]>找到本游戏>进行授权！";

                } else if (permission.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    msg = "请允许游戏开启[读写手机存储]权限，否则游戏无法正常运行，请到[设置]>[应用]>找到本游戏>进行授权！";

                } else if (permission.get(0).equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                    msg = "请允许游戏安装未知来源程序，这是游戏自动更新所需，请到系统设置开启该权限";

                } else if (permission.get(0).equals(Manifest.permission.ACCESS_NETWORK_STATE) || permission.get(0).equals(Manifest.permission.INTERNET)) {
                    msg = "网络权限被禁，这是游戏运行必需的权限，请到系统设置开启该权限";

                } else if (permission.get(0).equals(Manifest.permission.ACCESS_WIFI_STATE) || permission.get(0).equals(Manifest.permission.CHANGE_WIFI_STATE)) {
                    msg = "WIFI权限被禁，可能会影响游戏运行，请到系统设置开启该权限";

                }
                SYSDiaLogUtils.showConfirmDialog(QLSplashActivity.this, "权限设置提醒", msg, "跳转到授权设置", "退出", new SYSDiaLogUtils.ConfirmDialogListener() {
                    @Override
                    public void onClickButton(boolean isLeft, boolean isRight) {
                        // Both buttons end the process; the right one first opens the app settings
                        // page so the user can grant access there.
                        if (isLeft) {
                            System.exit(0);
                        }
                        if (isRight) {
                            getAppDetailSettingIntent();
                            System.exit(0);
                        }
                    }
                });

            }


        });
    }


    private void startPermission() {
        checkPermission();

    }

    private void getAppDetailSettingIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above open the application details settings screen for this package; older
        // versions launch the settings app's details component directly, and the new-task flag is
        // added for both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed to BaiduAction once, and only when the flag is set and
        // READ_PHONE_STATE was among the requested permissions.
        if (SDKParams.BD_FLAG) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                }
            }
        }

    }

}
