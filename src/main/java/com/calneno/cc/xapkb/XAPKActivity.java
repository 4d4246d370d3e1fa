/*
 * Shows an install screen for a package file and installs it. Files of type "APK" go straight to
 * the system installer. Other files are validated on a background thread, then an Installer
 * runnable copies expansion files and extracts the APK or split APKs. It then either opens
 * InstallSplitApksActivity or installs one APK file. Worker threads report status text, progress
 * and the final result through InstallerHandler, which posts to the main looper so view updates
 * run on the UI thread. A package-added receiver is registered when installation starts and
 * unregistered in onDestroy.
 */
package com.calneno.cc.xapkb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cc.R;
import com.flyco.dialog.widget.MaterialDialog;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class XAPKActivity extends Activity {
    private PackageInstallReceiver packageInstallReceiver;
    public AppInfo appInfo;
    public CircleProgressBar progressBar;
    public TextView tv_status;
    public View view_info;
    public View view_progress;

    /**
     * Returned from every progressListener callback, so the extraction code receives this flag
     * each time it reports progress.
     */
    public boolean cancel = false;
    /**
     * Bound to the main looper so that messages posted from the Installer thread are handled on
     * the UI thread, where the views may be touched.
     */
    public InstallerHandler mHandler = new InstallerHandler(Looper.getMainLooper());

    /**
     * Carries three message kinds: status text, progress and the final result. setStatusText and
     * setProgress write the literals 0 and 2, which equal MSG_SET_TEXT and MSG_SET_PROGRESS.
     */
    public class InstallerHandler extends Handler {
        public static final int MSG_SET_TEXT = 0;
        public static final int MSG_SET_PROGRESS = 2;
        public static final int MSG_SET_FINISH = 3;

        public InstallerHandler(Looper mainLooper) {
            super(mainLooper);
        }

        /**
         * The text arrives at setTitle, and a null text hides the status line instead of showing
         * it.
         */
        public void setStatusText(String msg) {
            Message obtainMessage = obtainMessage();
            obtainMessage.what = 0;
            obtainMessage.obj = msg;
            sendMessage(obtainMessage);
        }

        /**
         * The int is boxed into obj and unboxed in handleMessage. setProgressValue ignores values
         * of zero or below, so posting -1 leaves the bar as it is.
         */
        public void setProgress(int progress) {
            Message obtainMessage = obtainMessage();
            obtainMessage.what = 2;
            obtainMessage.obj = progress;
            sendMessage(obtainMessage);
        }

        /**
         * Posts the outcome, and setFinish either closes the activity or shows an error dialog.
         */
        public void finish(XApk.InstallError intent) {
            Message msg = obtainMessage();
            msg.what = InstallerHandler.MSG_SET_FINISH;
            msg.obj = intent;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case InstallerHandler.MSG_SET_TEXT:
                    // This resolves to the activity's setTitle(String) overload, which updates
                    // tv_status rather than the window title.
                    setTitle((String) msg.obj);
                    break;
                case InstallerHandler.MSG_SET_PROGRESS:
                    setProgressValue((int) msg.obj);
                    break;
                case InstallerHandler.MSG_SET_FINISH:
                    setFinish((XApk.InstallError) msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Turns a fraction into a whole percent and posts only when the percent changes, so many small
     * steps don't flood the handler. For example, p=0.451 and then p=0.459 both give 45, so only
     * the first is posted.
     */
    public ProgressListener progressListener = new ProgressListener() {
        // Starts at -1, so the first callback is posted unless it also truncates to -1.
        public int lastProgress = -1;

        @Override
        public boolean OnProgress(float p) {
            int progress = (int) (p * 100);
            if (progress != lastProgress) {
                mHandler.setProgress(progress);
                lastProgress = progress;
            }

            return cancel;
        }
    };

    /**
     * Runs the whole XAPK pipeline on a worker thread. Each early exit posts its error through
     * mHandler.finish and closes the xapk before returning.
     */
    public class Installer implements Runnable {
        public Context context;
        public String appPath;

        public Installer(Context c, String p) {
            this.context = c;
            this.appPath = p;
        }

        @Override
        public void run() {
            registerReceiverMethod();
            mHandler.setStatusText(getString(R.string.parsing_xapk));
            // A value of -1 is ignored by setProgressValue, so the bar keeps its current value
            // while parsing.
            mHandler.setProgress(-1);
            XApk xapk = null;
            try {
                xapk = new XApkOreo(context, Uri.parse(appPath));

                // 提取清单文件，检查包名
                XApk.XApkManifest manifest = xapk.getManifest();
                // A null or blank package name counts as a format error, because the name is
                // needed for the temp directory and for the intent extras below.
                if (manifest.PackageName == null || manifest.PackageName.trim().equals("")) {
                    mHandler.finish(XApk.InstallError.FileFormatError);
                    xapk.close();
                    return;
                }

                mHandler.setStatusText(getString(R.string.installing_obb));
                // Expansion files are handled before any APK is extracted. Any result other than
                // NoError is passed straight to setFinish.
                XApk.InstallError ret = xapk.installExpansions(progressListener);
                if (ret != XApk.InstallError.NoError) {
                    mHandler.finish(ret);
                    xapk.close();
                    return;
                }

                // 解压APK
                mHandler.setStatusText(getString(R.string.extracting_apk));
                AppUtils au = new AppUtils(XAPKActivity.this);
                File d = au.newTempSplitApksDir(manifest.PackageName);
                List<String> filePaths = xapk.extractSplitApks(d, progressListener, XAPKActivity.this);
                // A null list means split extraction failed, and it is reported as
                // FileFormatError.
                if (filePaths == null) {
                    mHandler.finish(XApk.InstallError.FileFormatError);
                    xapk.close();
                    return;
                }

                // 安装APK
                if (xapk.useSplitApks() && filePaths.size() > 1) {
                    Intent intent = new Intent(context, InstallSplitApksActivity.class);
                    intent.putExtra("packageName", manifest.PackageName);
                    intent.putExtra("label", manifest.getLabel());
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    // The icon is PNG-encoded into bytes so it can travel as an intent extra. PNG
                    // is lossless, so the quality value of 100 has no effect.
                    xapk.getIcon(XAPKActivity.this.getResources()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, b);
                    intent.putExtra("icon", b.toByteArray());
                    intent.putExtra("splitApks", filePaths.toArray(new String[0]));
                    XAPKActivity.this.startActivity(intent);
                } else {
                    File apkFile = au.NewTempApkFile(manifest.PackageName);
                    ret = xapk.extractApk(apkFile, progressListener);
                    if (ret != XApk.InstallError.NoError) {
                        mHandler.finish(ret);
                        xapk.close();
                        return;
                    }

                    au.installApk(apkFile.getAbsolutePath(), false);
                }

                // 安装完成
                mHandler.finish(XApk.InstallError.NoError);
                xapk.close();

            } catch (Exception e) {
                e.printStackTrace();
                mHandler.finish(XApk.InstallError.IoError);
                if (xapk != null) {
                    try {
                        xapk.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress panel is visible, so the user cannot leave this
        // screen mid-install with the back key.
        if (view_progress.getVisibility() != View.VISIBLE)
            super.onBackPressed();
    }

    /**
     * There are three cases: with no app info the activity just closes; an APK goes to the system
     * installer; anything else goes through validation and then Installer.
     */
    private void beginInstall() {
        if (appInfo == null) {
            finish();

        } else if ("APK".equals(appInfo.type)) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri uri = FsUtils.getUriForFile(this, appInfo.filePath);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(install);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();

        } else {
            // The panels are swapped before validation starts, so the status and progress views
            // are showing when the first handler messages arrive.
            view_info.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
            mHandler.setStatusText(getString(R.string.parsing_xapk));
            mHandler.setProgress(-1);

            // Validation reads the file, so it runs off the UI thread, and its result is passed
            // back with runOnUiThread.
            new Thread(() -> {
                XApkValidator.ValidationResult result = XApkValidator.validate(new File(appInfo.filePath));

                runOnUiThread(() -> {
                    handleValidationResult(result);
                });
            }).start();
        }
    }

    /**
     * The checks run in order. An invalid file shows an error dialog. Warnings are only logged. If
     * OBB files are present but file access is missing, the screen returns to the info panel and
     * asks for access. Otherwise Installer starts on a new thread.
     */
    private void handleValidationResult(XApkValidator.ValidationResult result) {
        if (!result.isValid) {
            showValidationError(result);
            return;
        }

        if (result.hasWarnings()) {
            Log.w("XAPKActivity", "XAPK 校验警告: " + result.warnings);
        }

        // 检查文件访问权限
        if (result.hasObbFiles() && !hasRequiredFileAccess()) {
            view_progress.setVisibility(View.GONE);
            view_info.setVisibility(View.VISIBLE);
            showFileAccessRequiredDialog();
            return;
        }

        // 验证通过，继续安装
        new Thread(new Installer(this, appInfo.filePath)).start();
    }

    /**
     * 检查是否有读取文件的必需权限
     */
    private boolean hasRequiredFileAccess() {
        // Below Android 11 this returns true without checking any runtime storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return true; // Android 11以下不需要特殊权限
        }
        // From Android 11 on, this requires the all-files access grant, which the user can only
        // give through system settings.
        return Environment.isExternalStorageManager(); // Android 11+需要检查特殊权限
    }

    /**
     * 显示需要文件访问权限的对话框
     */
    private void showFileAccessRequiredDialog() {
        // The first button only closes the activity. The second opens the settings page, and the
        // activity stays open.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.title(getString(R.string.xapk_file_access_required_title));
        dialog.content(getString(R.string.xapk_file_access_required_message));
        dialog.btnText(getString(R.string.dialog_button_cancel), getString(R.string.xapk_file_access_settings));
        dialog.setOnBtnClickL(() -> {
            dialog.dismiss();
            finish();
        }, () -> {
            dialog.dismiss();
            openAllFilesAccessSettings();
        });
        dialog.show();
    }

    /**
     * 打开所有文件访问权限设置页面
     */
    private void openAllFilesAccessSettings() {
        // The all-files settings actions don't exist before Android 11, so on older versions this
        // returns without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            // 如果上面的Action不可用，使用通用的所有文件访问权限设置
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivity(intent);
        }
    }

    /**
     * Only result.errors is listed in the dialog, since warnings were already logged. Pressing OK
     * closes the activity.
     */
    private void showValidationError(XApkValidator.ValidationResult result) {
        StringBuilder message = new StringBuilder();
        message.append("文件校验失败\n\n");

        if (!result.errors.isEmpty()) {
            message.append("错误:\n");
            for (String error : result.errors) {
                message.append("• ").append(error).append("\n");
            }
        }

        MaterialDialog dialog = new MaterialDialog(this);
        dialog.btnNum(1);
        dialog.title("安装失败");
        dialog.content(message.toString());
        dialog.btnText(getString(R.string.btn_ok));
        dialog.setOnBtnClickL(() -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * First, the Uri's own path is returned if a file exists there. Otherwise the media DATA
     * column is queried. A null cursor gives null. If the query throws, the Uri's raw path is
     * returned unchanged.
     */
    private String getFilePathFromUri(Uri uri) {
        // 首先尝试直接获取路径
        String path = uri.getPath();
        if (new File(path).exists()) {
            return path;
        }

        // 如果直接路径不存在，尝试通过ContentResolver获取
        String[] filePathColumn = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            path = cursor.getString(columnIndex);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * This needs a non-null appInfo, which onCreate checks first. progressBar and tv_status must
     * be bound here before any handler message arrives, or setProgressValue and setTitle would use
     * null views.
     */
    private void setupViews() {
        view_info = findViewById(R.id.view_info);
        view_progress = findViewById(R.id.view_progress);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beginInstall();
            }
        });

        ImageView icon = findViewById(R.id.icon);
        icon.setImageDrawable(appInfo.getIcon());

        TextView tv_label = findViewById(R.id.tv_label);
        tv_label.setText(appInfo.name);

        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText(appInfo.getVersionStr());

        TextView tv_size = findViewById(R.id.tv_size);
        tv_size.setText(appInfo.getSizeStr());

        TextView tv_file_path = findViewById(R.id.tv_file_path);
        tv_file_path.setText(appInfo.filePath);

        progressBar = findViewById(R.id.progressBar);
        tv_status = findViewById(R.id.tv_status);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These window flags are set before super.onCreate and setContentView, so they apply when
        // the content is first laid out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xapk);

        Window window = getWindow();
        setFinishOnTouchOutside(false);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        Intent intent = getIntent();

        AppUtils au = new AppUtils(this);
        // The "app_path" extra is tried first, then the intent's data Uri. If neither gives app
        // info, the activity closes before any view is set up.
        String appPath = intent.getStringExtra("app_path");
        if (appPath != null) {
            appInfo = au.getAppInfo(new File(appPath));
        }

        // 路径无法解析时回退到 Intent 数据
        if (appInfo == null) {
            Uri data = intent.getData();
            appInfo = au.getAppInfo(data);
        }

        if (appInfo == null) {
            finish();
            return;
        }

        setupViews();

        // The "install" action starts installation at once, with no tap on the install button.
        String action = intent.getStringExtra("action");
        if ("install".equals(action))
            beginInstall();

    }

    public void setFinish(XApk.InstallError error) {
        setProgressValue(-1);

        // NoError closes silently, and UserCanceled shows a toast and closes. Other errors map to
        // a message, with unknown_err as the default, and show a dialog whose OK button closes the
        // activity.
        if (error == XApk.InstallError.NoError) {

            finish();

        } else if (error == XApk.InstallError.UserCanceled) {
            Toast.makeText(this, R.string.user_canceled, Toast.LENGTH_LONG).show();
            finish();

        } else {
            String err = getString(R.string.unknown_err);
            if (error == XApk.InstallError.FileFormatError)
                err = getString(R.string.xapk_format_err);
            else if (error == XApk.InstallError.IoError)
                err = getString(R.string.io_error);
            else if (error == XApk.InstallError.UnsupportedOperation)
                err = getString(R.string.unsupported_operation);


            final MaterialDialog dialog = new MaterialDialog(this);
            dialog.btnNum(1);
            dialog.title(getString(R.string.install_failed));
            dialog.content("" + err);
            dialog.btnText(getString(R.string.btn_ok));
            dialog.setOnBtnClickL(() -> {
                dialog.dismiss();
                finish();
            });
            dialog.show();
        }
    }

    /**
     * Only positive values are applied. For example, 0 or -1 leaves the bar unchanged, while 45
     * sets it to 45.
     */
    public void setProgressValue(int progress) {
        if (progress > 0)
            progressBar.setProgress(progress);
    }

    /**
     * A null text hides the status line, and any other text shows it.
     */
    public void setTitle(String txt) {
        if (txt == null) {
            tv_status.setVisibility(View.GONE);
        } else {
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText(txt);
        }
    }

    /**
     * 注册广播
     */
    public void registerReceiverMethod() {
        // The "package" data scheme is needed because package-added broadcasts carry package:
        // Uris, and a filter without it would not match them.
        packageInstallReceiver = new PackageInstallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        registerReceiver(packageInstallReceiver, intentFilter);
    }

    /**
     * 注销广播
     */
    public void unregisterReceiverMethod() {
        // The field stays null when installation never reached Installer, for example for a plain
        // APK or a failed validation. In that case nothing is unregistered.
        if (packageInstallReceiver != null) {
            unregisterReceiver(packageInstallReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the activity is destroyed, so it is not left
        // registered against a dead context.
        unregisterReceiverMethod();
        super.onDestroy();
    }
}
