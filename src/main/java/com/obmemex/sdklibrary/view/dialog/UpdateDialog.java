/*
 * Shows an update offer built from the server's full-package data, then drives the download, the
 * integrity check and the install. Confirm either starts or pauses a DownloadService job, or runs
 * an MD5 check on a worker thread when the package file is already present. Progress arrives
 * through the ACTION_UPDATE receiver registered in initData. The check result returns to the
 * Handler as message 0 (bad file) or 1 (good file, then install). isAlive is set in onCreate and
 * cleared in onStop, so late results never touch the views, and a type of 2 makes cancel and back
 * end the process.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmemex.sdklibrary.download.bean.FileInfo;
import com.obmemex.sdklibrary.download.service.DownloadService;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.Md5Util;
import com.obmemex.sdklibrary.util.SelfLog;

import java.io.File;

/**
 * 更新对话框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {


    /**
     * 界面对象
     */
    private View rootView;
    private ProgressBar mProgressBar;
    private TextView mTvwDownloadProgress;
    //更新信息
    private TextView mUpdateVersion;
    private TextView mUpdateSize;
    private TextView mUpdateState;
    private TextView mUpdateContent;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    //上下文对象
    private Context mContext;
    //更新内容
    private InitResponse.DataBean.UpdateBean.FullBean mFullData;
    //下载文件路径
    private String mFilePath;
    //下载文件名
    private String mFileName;
    //下载文件夹
    private String mDirPath;
    /**
     * Created in initData and bound to the Looper of the thread running onCreate, so the MD5
     * thread reaches the views only through this Handler.
     */
    private Handler mHandler;
    //文件下载状态标识
    private boolean isFileDownload = false;
    /**
     * isFileDownload means a finished package file was found. isFileDownning is true after a start
     * command and false after a pause, and it picks the next command sent to the service.
     */
    private boolean isFileDownning = false;
    /**
     * Request code passed with the storage permission request in checkPermission.
     */
    private final static int REQ_PERMISSION_CODE_SDCARD = 0x111;

    //强制更新时的取消按钮监听
    private OnForceStateCancelListener mListener;
    /**
     * Static, so once storage permission is seen as granted it stays true for every later dialog
     * in the same process; until then installApk goes through checkPermission first.
     */
    private static boolean installCheck;
    private String updateFilePath;
    /**
     * Guards views and Handler messages; it is true between onCreate and onStop.
     */
    private boolean isAlive = false;
    private FileInfo fileInfo;

    public UpdateDialog(@NonNull Context context, InitResponse.DataBean.UpdateBean.FullBean data, String dirPath, String fileName, OnForceStateCancelListener listener) {
        super(context, GetResIdUtil.getId(context, "style", "MyDialogStyle"));
        mContext = context;
        mFullData = data;
        mDirPath = dirPath;
        mFileName = fileName;
        // Plain concatenation, so dirPath must end with a separator; for example "/sdcard/dl/"
        // plus "a.apk" gives "/sdcard/dl/a.apk".
        mFilePath = dirPath + fileName;
        mListener = listener;
        // Folder searched by checkUpdateFileEnable, with a trailing slash added so a file name can
        // be appended directly.
        updateFilePath = DevicesUtil.getFilePath(mContext, "/QLGAME/downloads/") + "/";
        SelfLog.e("updateFilePath = " + updateFilePath);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
        // initData must run before initView, because initView reads the isFileDownload value that
        // initData computes.
        rootView = LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext, "layout", setLayoutName()), null, false);
        initData();
        initView();
        initListener();
        setContentView(rootView);
    }

    protected void initData() {
        setCanceledOnTouchOutside(false);
        isFileDownload = checkUpdateFileEnable();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (isAlive) {
                            mTvwDownloadProgress.setText("文件出错，请重新下载");
                            isFileDownload = false;
                            // After a failed check the confirm label shows the current download
                            // state again, "pause" if running and "continue" otherwise.
                            mBtnConfirm.setText(isFileDownning ? "暂停下载" : "继续下载");
                        }
                        break;

                    case 1:
                        if (isAlive) {
                            mTvwDownloadProgress.setText("文件校验成功");
                            installApk(mContext, mFilePath);
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every message, re-enabling the buttons that checkMD5 disabled while it
                // worked.
                mBtnCancel.setEnabled(true);
                mBtnConfirm.setEnabled(true);
                super.handleMessage(msg);
            }
        };

        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        // Registered on each onCreate and unregistered in onStop, so each show pairs with one
        // registration.
        mContext.registerReceiver(mReceiver, filter);
    }

    protected void initView() {
        mProgressBar = findView("progressBar");
        mTvwDownloadProgress = findView("tvw_download_progress");
        mUpdateVersion = findView("tvw_update_version");
        mUpdateSize = findView("tvw_update_size");
        mUpdateState = findView("tvw_update_state");
        mUpdateContent = findView("tvw_content");
        mBtnCancel = findView("tvw_cancel");
        mBtnConfirm = findView("tvw_confirm");

        // Type 2 marks a forced update: cancel reads "exit" and ends the process instead of
        // dismissing.
        mBtnCancel.setText(mFullData.getType() == 2 ? "退出" : "暂不更新");
        mUpdateContent.setText(mFullData.getDescription());
        mUpdateState.setText(isFileDownload ? "已下载" : "未下载");
        mUpdateVersion.setText("版本:" + mFullData.getSdk_version());
        mUpdateSize.setText("大小:" + mFullData.getPackage_size());
        mProgressBar.setProgress(isFileDownload ? 100 : 0);
    }

    protected void initListener() {
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime through GetResIdUtil rather than through R
        // constants.
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_cancel")) {
            if (mFullData.getType() == 2) {
                System.exit(0);
            } else {
                this.dismiss();
                if (mListener != null) {
                    mListener.onNormal();
                }
            }
        } else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_confirm")) {
            // With no finished file, confirm toggles the download, asking first when not on WiFi;
            // with a file, it checks the MD5.
            if (!isFileDownload) {
                if (DevicesUtil.isWifi(mContext)) {
                    // Integer.parseInt throws NumberFormatException if package_version is not a
                    // decimal integer.
                    toggleDownLoadService(mContext, Integer.parseInt(mFullData.getPackage_version()), mFullData.getDownload(), mFullData.getSdk_version());
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle("下载提示")
                            .setMessage("您当前网络环境并不是WiFi环境，下载会产生流量费用，确认下载么？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toggleDownLoadService(mContext, Integer.parseInt(mFullData.getPackage_version()), mFullData.getDownload(), mFullData.getSdk_version());
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            } else {
                checkMD5(mContext, mFilePath);
            }
        }
    }

    //判断下载的文件是否有效
    private boolean checkUpdateFileEnable() {
        // The name is built from sdk_version; for example "2.1" gives updateFilePath plus
        // "QLGAME2.1.apk".
        String apkName = "QLGAME" + mFullData.getSdk_version() + ".apk";
        // apkName always starts with "QLGAME", so the empty checks pass and the result rests on
        // File.exists.
        return !TextUtils.isEmpty(apkName) && new File(updateFilePath + apkName).exists() && !TextUtils.isEmpty(apkName);
    }

    protected <T extends View> T findView(String id) {
        // Finds a child of rootView by resource name, so it only works after onCreate has inflated
        // rootView.
        return rootView.findViewById(GetResIdUtil.getId(getContext(), "id", id));
    }

    /**
     * Disables both buttons and hashes the file off the main thread; the Handler re-enables them
     * when the result arrives.
     */
    private void checkMD5(final Context context, final String filePath) {
        SelfLog.e("mFullData = " + mFullData.toString());
        mTvwDownloadProgress.setText("正在检测文件完整性");
        mBtnCancel.setEnabled(false);
        mBtnConfirm.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SelfLog.e("isAlive = " + isAlive);
                // The check fails with message 0 if the data is null, the expected hash is empty,
                // or the hashes differ; only an exact match sends 1.
                if (mFullData == null || TextUtils.isEmpty(mFullData.getPackage_md5()) || !TextUtils.equals(Md5Util.getFileMD5(new File(filePath)), mFullData.getPackage_md5())) {
                    if (isAlive) {
                        // Nothing is sent once onStop has cleared isAlive, so a dismissed dialog
                        // gets no result.
                        mHandler.sendEmptyMessage(0);
                    }
                } else {
                    SelfLog.e("isAlive 2 = " + isAlive);
                    if (isAlive) {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }
        }).start();

    }

    private void installApk(Context context, String filePath) {
        // Without a recorded grant, the call is handed to checkPermission, which calls back here
        // once permission is confirmed. If permission must still be requested, no install happens
        // on this call.
        if (!installCheck) {
            checkPermission(context, filePath);
            return;
        }

        final File file = new File(filePath);
        // 跳转到新版本应用安装页面
        Intent goToInstall = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the install screen start even when context is not an Activity.
        goToInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0 及以上版本：通过 ContentProvider 打开安装界面。
            goToInstall.setDataAndType(QLFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
            // 授予目录临时读写权限。使用必须添加下面两行代码。
            goToInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            goToInstall.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            goToInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(goToInstall);
    }

    private void checkPermission(Context context, String filePath) {
        if (!installCheck) {
            // Queried only while the cached flag is still false.
            installCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        if (!installCheck) {
            SelfLog.e("安装权限检查 = " + installCheck);
            // 申请授权。
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_PERMISSION_CODE_SDCARD);
        } else {
            installApk(context, filePath);
        }
    }

    @Override
    public void onBackPressed() {
        // A forced update closes the process on back, matching the cancel button.
        if (mFullData.getType() == 2) {
            System.exit(0);
        } else {
            super.onBackPressed();
        }
    }

    //启动服务下载
    private void toggleDownLoadService(Context context, int packageVersion, String downUrl, String sdkVersion) {
        String fileName = "QLGAME" + sdkVersion;
        fileInfo = new FileInfo(packageVersion, sdkVersion, downUrl, fileName, 0L, 0L);
        Intent intent = new Intent(context, DownloadService.class);
        // The action follows the state before the flip: false sends ACTION_START, then the flag
        // becomes true and the label reads "pause".
        intent.setAction(isFileDownning ? "ACTION_PAUSE" : "ACTION_START");
        intent.putExtra("fileinfo", fileInfo);
        context.startService(intent);
        isFileDownning = !isFileDownning;
        mBtnConfirm.setText(isFileDownning ? "暂停下载" : "继续下载");
    }

    @Override
    protected void onStop() {
        // isAlive is cleared first so a running MD5 thread stops posting results before the
        // receiver goes away.
        isAlive = false;
        super.onStop();
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Subclasses may override this to inflate another layout found by name.
     */
    protected String setLayoutName() {
        return "dialog_update";
    }

    /**
     * 强制升级的时候点击取消监听
     */
    public interface OnForceStateCancelListener {

        void onForce();

        void onNormal();
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        //在onReceive()方法中更新UI
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE".equals(action)) {
                // finished is a percent, 0 when absent, fed to both the bar and the label.
                int finished = intent.getIntExtra("finished", 0);
                mProgressBar.setProgress(finished);
                mTvwDownloadProgress.setText("正在升级（" + finished + "%）");
                // Only at 100 percent with the file found is the download marked stopped and the
                // MD5 check started, which installs on success.
                if (finished == 100 && checkUpdateFileEnable()) {
                    isFileDownning = false;
                    checkMD5(mContext, mFilePath);
                }
            }
        }
    };
}
