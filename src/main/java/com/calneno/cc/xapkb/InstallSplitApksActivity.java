/*
 * Screen that installs one app from several split APK files in a single PackageInstaller session
 * and then shows the outcome. onCreate reads the package name and file paths from the extras and
 * schedules the work 500 ms later. install streams every split into the session and commits it
 * with a PendingIntent aimed back at this activity. The system's answer arrives in onNewIntent,
 * which maps the status through InstallErrorHelper and either launches the system confirmation or
 * calls showInstallResult. showInstallResult fills the result views and deletes the package's
 * temporary split directory. Back presses are swallowed throughout, so the buttons and dialogs are
 * the only ways out.
 */
package com.calneno.cc.xapkb;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.cc.BaseActivity;
import com.calneno.cc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InstallSplitApksActivity extends BaseActivity {
	public static final String TAG = "InstallSplitApks";
	/**
	 * Set as the action of the commit callback intent. onNewIntent ignores any intent whose action
	 * differs.
	 */
	public final static String PACKAGE_INSTALLED_ACTION = "com.calneno.cc.SESSION_API_PACKAGE_INSTALLED";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_install_split_apks);

		Bundle bundle = getIntent().getExtras();
		// Missing extras, an empty package name or an empty file list end the activity at once,
		// before any session is created.
		if (bundle == null) {
			finish();
			return;
		}

		final String packageName = bundle.getString("packageName", null);
		final String[] inputFiles = bundle.getStringArray("splitApks");
		if (packageName == null || packageName.isEmpty() || inputFiles == null || inputFiles.length <= 0) {
			finish();
			return;
		}

		// 延迟 500ms 开始安装
		new Handler(Looper.getMainLooper()).postDelayed(new InstallRunnable(this, packageName, inputFiles), 500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the user cannot leave mid-install; all other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 安装
	 * @param packageName 包名
	 * @param inputFiles 分包 APK 文件路径
	 */
	public void install(String packageName, String[] inputFiles){
		// Declared outside the try so that both catch blocks can abandon a session that was
		// already opened.
		PackageInstaller packageInstaller = null;
		PackageInstaller.Session session = null;
		try {
			packageInstaller = getPackageManager().getPackageInstaller();
			// A full install means the session must contain every split of the app, which is why
			// all input files go into this one session.
			PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);

			params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);
			
			// Android 14+ (API 34): 设置用户确认模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    // Asks the system to skip the user prompt where it allows that. Any exception
                    // is only logged, and the install continues, possibly ending in
                    // STATUS_PENDING_USER_ACTION.
                    params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
                } catch (Exception e) {
                    Log.w(TAG, "setRequireUserAction 不可用", e);
                }
            }
			
			// The session id is also used as the PendingIntent request code below, giving each
			// session its own PendingIntent.
			int sessionId = packageInstaller.createSession(params);
			session = packageInstaller.openSession(sessionId);
			// Each split is streamed under its file name. A split that cannot be opened or written
			// is logged and aborts the install, so the session is abandoned instead of committed.
			for(String inputFile : inputFiles){
				File apk = new File(inputFile);
				addApkFileToInstallSession(apk, session);
			}
			Intent intent = new Intent(InstallSplitApksActivity.this, InstallSplitApksActivity.class);
			intent.setAction(PACKAGE_INSTALLED_ACTION);
			intent.putExtra("pkgName", packageName);
			// From Android S on, the intent must be mutable because the system writes the status
			// extras into it when it fires. FLAG_UPDATE_CURRENT replaces the extras of an existing
			// PendingIntent with the same request code.
			PendingIntent pendingIntent = PendingIntent.getActivity(
				this,
				sessionId,
				intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
					? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
					: PendingIntent.FLAG_UPDATE_CURRENT
			);

			// Commit returns immediately; the outcome is delivered later through the PendingIntent
			// to onNewIntent. The session can no longer be written after this call.
			session.commit(pendingIntent.getIntentSender());
			Log.i(TAG, String.format("安装 Session 已提交: sessionId=%d, package=%s, splits=%d",
				sessionId, packageName, inputFiles.length));
		} catch (RuntimeException ex) {
			// RuntimeException 包括 IllegalStateException 等
			Log.e(TAG, "安装失败 (RuntimeException)", ex);
			
			// This is reached when a split could not be read or written, because the helpers turn
			// those IOExceptions into IllegalStateException. Abandoning discards the data already
			// written to the session.
			if (session != null) {
				session.abandon();
			}
			
			// 向用户显示错误信息
			showInstallError("安装失败", "运行时错误: " + ex.getMessage());
		} catch (IOException ex) {
			// This path covers IOExceptions from createSession or openSession. Abandon is wrapped
			// in its own try so that a failure while abandoning still lets the error dialog
			// appear.
			Log.e(TAG, "安装失败 (IOException)", ex);
			
			if (session != null) {
				try {
					session.abandon();
				} catch (Exception ignored) {}
			}
			
			// The activity stays open showing the dialog. The temporary split directory is not
			// deleted on this path; only showInstallResult does that.
			showInstallError("安装失败", "IO 错误: " + ex.getMessage());
		}
	}

	/**
	 * 显示安装错误对话框
	 * 
	 * @param title 错误标题
	 * @param message 错误消息
	 */
	private void showInstallError(String title, String message) {
		// The dialog is not cancelable and back is blocked, so pressing OK, which finishes the
		// activity, is the only way to close it.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}
	/**
	 * Errors are logged and rethrown as IllegalStateException so the caller abandons the session.
	 */
	private void addApkFileToInstallSession(File file, PackageInstaller.Session session){
		// The stream is closed by try-with-resources even when writing fails.
		// FileNotFoundException is caught before IOException because it is a subclass of it.
		try (InputStream inputStream = new FileInputStream(file)) {
			addInputStreamToInstallSession(file.getName(), inputStream, session);
		}catch (FileNotFoundException ex){
			Log.e(TAG, "APK 文件未找到: " + file.getPath(), ex);
			throw new IllegalStateException("APK 文件未找到: " + file.getPath(), ex);
		}catch (IOException ex){
			Log.e(TAG, "读取 APK 文件失败: " + file.getPath(), ex);
			throw new IllegalStateException("读取 APK 文件失败: " + file.getPath(), ex);
		}
	}

	private void addApkAssetToInstallSession(String assetPath, PackageInstaller.Session session) {
		try (InputStream inputStream = getAssets().open(assetPath)) {
			addInputStreamToInstallSession(assetPath, inputStream, session);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 从 InputStream 写入安装会话
	 * 
	 * @param inputName 输入名称（用于创建安装会话）
	 * @param inputStream 输入流
	 * @param session PackageInstaller 会话
	 */
	private void addInputStreamToInstallSession(String inputName, InputStream inputStream,
			PackageInstaller.Session session) {
		// The session entry is named after the file's base name, so two splits with the same file
		// name in different folders would target the same entry. An offset of 0 and a length of -1
		// tell the session the total size is unknown.
		try (
			OutputStream outputStream = session.openWrite(inputName, 0, -1)
		) {
			// Copies the input in 16 KiB chunks until read returns -1. A zero-length read simply
			// writes nothing and loops again.
			final byte[] buffer = new byte[16 * 1024];
			int length;
			while ((length = inputStream.read(buffer)) >= 0) {
				outputStream.write(buffer, 0, length);
			}
			// Flushes the written bytes to storage before the stream is closed, so the data is
			// complete when install later commits the session.
			session.fsync(outputStream);
		} catch (IOException ex) {
			Log.e(TAG, "写入 Session 失败: " + inputName, ex);
			throw new IllegalStateException("写入 Session 失败: " + inputName, ex);
		}
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if(!PACKAGE_INSTALLED_ACTION.equals(intent.getAction())) {
			return;
		}

		Bundle bundle = intent.getExtras();
		if (bundle == null) return;

		// 解析安装结果
		int status = bundle.getInt(PackageInstaller.EXTRA_STATUS, 65535);
		String statusMessage = bundle.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
		String packageName = bundle.getString(PackageInstaller.EXTRA_PACKAGE_NAME);
		
		// 获取错误信息并记录
		InstallErrorHelper.ErrorInfo errorInfo = InstallErrorHelper.getErrorInfo(status, statusMessage);
		Log.i(TAG, String.format("安装结果: status=%s(%d), package=%s, message=%s",
			InstallErrorHelper.getStatusName(status), status, packageName, statusMessage));

		switch (status) {
			case PackageInstaller.STATUS_SUCCESS:
				Log.i(TAG, "安装成功: " + packageName);
				showInstallResult(true, packageName, errorInfo);
				break;

			case PackageInstaller.STATUS_PENDING_USER_ACTION:
				// 需要用户确认
				Intent confirmIntent = (Intent) bundle.get(Intent.EXTRA_INTENT);
				if (confirmIntent != null) {
					startActivity(confirmIntent);
				} else {
					Log.e(TAG, "PENDING_USER_ACTION 但没有 Intent");
				}
				break;

			// All seven explicit failure statuses take the same path. The default branch behaves
			// identically but logs a warning instead of an error.
			case PackageInstaller.STATUS_FAILURE:
			case PackageInstaller.STATUS_FAILURE_ABORTED:
			case PackageInstaller.STATUS_FAILURE_BLOCKED:
			case PackageInstaller.STATUS_FAILURE_CONFLICT:
			case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
			case PackageInstaller.STATUS_FAILURE_INVALID:
			case PackageInstaller.STATUS_FAILURE_STORAGE:
				Log.e(TAG, String.format("安装失败: %s - %s", errorInfo.title, errorInfo.message));
				showInstallResult(false, packageName, errorInfo);
				break;

			default:
				Log.w(TAG, "未知的安装状态: " + status);
				showInstallResult(false, packageName, errorInfo);
				break;
		}
	}

	/**
	 * 显示安装结果
	 * 
	 * @param success 是否成功
	 * @param packageName 包名
	 * @param errorInfo 错误信息（失败时）
	 */
	private void showInstallResult(boolean success, String packageName, InstallErrorHelper.ErrorInfo errorInfo) {
		// Switches the screen from the progress state to the result state: hides the spinner and
		// reveals the status icon and the action row.
		findViewById(R.id.install_progress_bar).setVisibility(View.GONE);

		ImageView imageView = findViewById(R.id.install_status_image_view);
		imageView.setVisibility(View.VISIBLE);

		TextView statusTextView = findViewById(R.id.install_status_text_view);

		findViewById(R.id.install_action_view).setVisibility(View.VISIBLE);
		// The done button finishes the activity regardless of the result.
		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button openButton = findViewById(R.id.open_button);
		// Both outcomes then delete the package's temporary split directory. This runs only when a
		// final status arrives, not on the pending-confirmation path.
		if (success) {
			imageView.setImageResource(R.drawable.install_split_apks_success);
			statusTextView.setText(R.string.app_installed);

			openButton.setVisibility(View.VISIBLE);
			openButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.openApp(InstallSplitApksActivity.this, packageName);
					finish();
				}
			});
		} else {
			// 安装失败，显示错误图标和错误信息
			imageView.setImageResource(R.drawable.install_split_apks_failure);
			// The screen shows only the short title. The description and advice appear in the
			// dialog opened next.
			statusTextView.setText(errorInfo.title);
			openButton.setVisibility(View.INVISIBLE);
			
			// 显示详细错误信息对话框
			showErrorDialog(errorInfo);
		}

		// 清理临时安装目录
		new AppUtils(InstallSplitApksActivity.this).deleteTempSplitApksDir(packageName);
	}

	/**
	 * 显示详细错误信息对话框
	 * 
	 * @param errorInfo 错误信息
	 */
	private void showErrorDialog(InstallErrorHelper.ErrorInfo errorInfo) {
		// Unlike showInstallError, this dialog can be cancelled and its OK button only dismisses
		// it, leaving the result screen open.
		new AlertDialog.Builder(this)
				.setTitle(errorInfo.title)
				.setMessage(errorInfo.getFullMessage())
				.setPositiveButton("确定", null)
				.setCancelable(true)
				.show();
	}

	public void onCloseClick(View view){
		finish();
	}
	public void onOpenAppClick(String packageName, View view){
		Utils.openApp(this, packageName);
		finish();
	}

}
