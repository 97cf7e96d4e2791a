/*
 * Runs the login screen. Pressing login first asks the server whether a newer build exists, and
 * only an empty download link leads to sending the credentials. A successful check stores the
 * user's profile fields in shared preferences and opens MainActivity, passing on the "index" extra
 * the screen was launched with. A non-empty link opens an update dialog instead; the APK is then
 * downloaded on a background thread, and the outcome is posted back through handler. Installation
 * starts only when the downloaded package has this app's package name and the same signing
 * certificates as the installed app. Auto-login at startup skips the version check.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.utils.Constants;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.bean.LoginBean;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.CustomerProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private CheckBox mSavePassword;
	private CheckBox mAutoLogin;
	/**
	 * Taken from the launch intent with a default of 1 and forwarded unchanged to MainActivity on
	 * success.
	 */
	private int index;
	private EditText mPassword;
	private EditText mUserName;
	private Dialog mProgressDialog;
	private String apkName = "Evtenix.apk";
	private String currentVersion = "";
	private String down_url = "";
	/**
	 * The installed version code, sent to the server by checkVersion.
	 */
	private int currentCode;
	/**
	 * Bound to the thread that creates the fragment, so the runnables the download thread posts
	 * run there and can touch the dialog and start activities.
	 */
	private Handler handler = new Handler() {
	};

	@Override
	protected int setLayoutId() {
		return R.layout.login;
	}

	@Override
	protected void findViews() {
		mHolder.findViewById(R.id.login).setOnClickListener(this);
		mSavePassword = (CheckBox) mHolder.findViewById(R.id.save_password);
		mAutoLogin = (CheckBox) mHolder.findViewById(R.id.auto_login);
		mPassword = (EditText) mHolder.findViewById(R.id.password);
		mUserName = (EditText) mHolder.findViewById(R.id.user_name);
		try {
			// Reading the version here sets currentCode before any version check. If the lookup
			// throws, currentCode stays 0.
			getCurrentVersion();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setOnClickListener() {
		mAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both checkbox listeners write their flag immediately. checkVersion reads
				// savePassword from preferences, not from the checkbox.
				SharedPreferenceUtils.setBoolean("autoLogin", isChecked);
			}
		});
		mSavePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferenceUtils.setBoolean("savePassword", isChecked);
			}
		});
	}

	@Override
	protected void dealBusinessLogic() {
		index = getActivity().getIntent().getIntExtra("index", 1);
		boolean autoLogin = SharedPreferenceUtils.getBoolean("autoLogin");
		String userName = SharedPreferenceUtils.getString("userName");
		String passWord = SharedPreferenceUtils.getString("passWord");
		// Auto-login sends the stored credentials straight to login, without the version check
		// that the button path performs.
		if (autoLogin) {
			mAutoLogin.setChecked(true);
			login(userName, passWord);
		}
		boolean savePasword = SharedPreferenceUtils.getBoolean("savePassword");
		mSavePassword.setChecked(savePasword);
		if (savePasword) {
			mPassword.setText(passWord);
			mUserName.setText(userName);
		}
	}

	private void login(String userName, String passWord) {
		// An empty user name or password does nothing at all: no dialog, no request and no
		// message.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
			showProgressDialog("正在登陆");
			// Stored before the server has confirmed the password.
			SharedPreferenceUtils.setString("oldPassWord", passWord);
			mPassword.setText(passWord);
			mUserName.setText(userName);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userName", userName);
			// The password goes in the request body, while the user name and osType go in the
			// query string.
			params.addBodyParameter("passWord", passWord);
			params.addQueryStringParameter("osType", "0");
			// The inherited request helper reports back through onLoadSuccess or onLoadFailure,
			// which close the dialog opened above.
			getDataFromServer(getActivity(), Constants.CHECK_USER, params);
		}
	}

	@Override
	protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
		super.onLoadSuccess(responseInfo);
		closeProgressDialog();
		String result = responseInfo.result;
		LogUtils.d(result);
		// The server signals bad credentials with the literal text "-1". Any other response is
		// parsed as LoginBean JSON.
		if (result.equals("-1")) {
			ToastUtil.showToast("用户名或密码不正确");
		} else {
			Gson gson = new Gson();
			LoginBean bean = gson.fromJson(result, LoginBean.class);
			SharedPreferenceUtils.setString("name", bean.name);
			SharedPreferenceUtils.setString("childId", bean.childId);
			SharedPreferenceUtils.setString("schoolId", bean.schoolId);
			SharedPreferenceUtils.setString("pRight", bean.pRight);
			SharedPreferenceUtils.setString("roles", bean.roles);
			// The bean's type field is stored as userType, the key LeftFragment reads when
			// choosing the attendance page.
			SharedPreferenceUtils.setString("userType", bean.type);
			SharedPreferenceUtils.setString("userId", bean.userId);
			SharedPreferenceUtils.setString("classId", bean.classId);
			SharedPreferenceUtils.setString("pic_head1", bean.pic);
			SharedPreferenceUtils.setString("pic_head2", bean.childPic);
			SharedPreferenceUtils.setString("schoolName", bean.schoolName);
			SharedPreferenceUtils.setString("schoolPic", bean.schoolPic);
			SharedPreferenceUtils.setString("childName", bean.childName);
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.putExtra("index", index);
			getActivity().startActivity(intent);
			// Finishing the activity removes the login screen, so pressing back from MainActivity
			// does not return to it.
			getActivity().finish();
			ToastUtil.showToast("登录成功");
		}
	}

	@Override
	protected void onLoadFailure(HttpException error, String msg) {
		super.onLoadFailure(error, msg);
		closeProgressDialog();
		ToastUtil.showToast("登录失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:

			checkVersion();
			break;

		}
	}

	private void checkVersion() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("device", "1");
		// The version code is sent as decimal text; for example, 12 becomes "12".
		params.addQueryStringParameter("version", currentCode + "");

		http.send(HttpRequest.HttpMethod.GET, Constants.CHECK_VERSION, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject result_json;
				try {
					result_json = new JSONObject(result);
					// A response without download_link makes get throw JSONException, which shows
					// the failure toast and stops the login.
					down_url = (String) result_json.get("download_link");
					if (!"".equals(down_url)) {
						doNewVersionUpdate(down_url);
					} else {
						String userName = mUserName.getEditableText().toString();
						String password = mPassword.getEditableText().toString();
						// Credentials are stored only when savePassword is set and both fields are
						// non-empty, and this happens before the server has checked them.
						boolean isChecked = SharedPreferenceUtils.getBoolean("savePassword");
						if (isChecked && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(userName)) {
							SharedPreferenceUtils.setString("userName", userName);
							SharedPreferenceUtils.setString("passWord", password);
						}

						login(userName, password);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("登录失败");
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// If the version check fails on the network, login is never attempted.
				ToastUtil.showToast("登录失败");
			}
		});
	}

	private void getCurrentVersion() throws PackageManager.NameNotFoundException {
		PackageManager pm = getActivity().getPackageManager();
		PackageInfo pinfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
		currentVersion = pinfo.versionName;
		currentCode = pinfo.versionCode;
	}

	/**
	 * 新版本更新
	 * 
	 * @param downloadUrl 下载地址
	 */
	private void doNewVersionUpdate(String downloadUrl) {
		// Kept in a field so that down and downFailed can dismiss it from the posted runnables.
		mProgressDialog = CustomerProgressDialog.showLoadingProcessDialog(getActivity());
		mProgressDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = mProgressDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Fixed sizes in pixels, so the dialog's physical size varies with screen density.
		lp.width = 500; // 宽度
		lp.height = 260; // 高度
		dialogWindow.setAttributes(lp);
		TextView bt = (TextView) mProgressDialog.findViewById(R.id.bt_textView);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the prompt for the progress view before the download starts, so the button
				// cannot be pressed twice.
				mProgressDialog.findViewById(R.id.bt_view).setVisibility(View.GONE);
				mProgressDialog.findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
				downFile(downloadUrl);

			}
		});
		mProgressDialog.show();
	}

	private void downFile(final String url) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {
							// Always writes to Evtenix.apk at the root of external storage,
							// replacing any earlier download. update opens the same path.
							File file = new File(Environment.getExternalStorageDirectory(), apkName);
							fileOutputStream = new FileOutputStream(file);
							// Copies in 1024-byte chunks until read returns -1 at end of stream,
							// writing only the len bytes actually read.
							byte[] buf = new byte[1024];
							int len = -1;
							while ((len = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, len);
							}
							is.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.flush();
							fileOutputStream.close();
						}
						down();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}
			}
		}.start();

	}

	private void down() {
		handler.post(new Runnable() {
			// Runs on the handler's thread, so update can start the installer and the dialog can
			// be dismissed.
			public void run() {
				update();
				mProgressDialog.dismiss();

			}
		});
	}

	private void downFailed() {
		handler.post(new Runnable() {
			public void run() {
				mProgressDialog.dismiss();
				ToastUtil.showToast("更新失败");
			}
		});
	}

	private void update() {
		File apk = new File(Environment.getExternalStorageDirectory(), apkName);
		// A file that fails the signature comparison is deleted, and no installer is started.
		if (!hasInstalledSignature(apk)) {
			apk.delete();
			ToastUtil.showToast("更新失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean hasInstalledSignature(File apk) {
		PackageManager pm = getActivity().getPackageManager();
		String packageName = getActivity().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Returns false when the archive cannot be parsed, carries no signatures, or declares a
		// different package name than this app.
		if (archive == null || archive.signatures == null || !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			Signature[] installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			// Arrays.equals compares the arrays element by element in order, so the certificates
			// must match in both count and order.
			return installed != null && Arrays.equals(installed, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Treats a failed lookup of the installed package as a mismatch.
			return false;
		}
	}
}
