/*
 * Records app and device details as small JSON files and uploads them to an analytics endpoint.
 * onResume and onPause each start a SendDataTask. On a background thread, the task first writes a
 * new record with collectTermInfo. Then, if a network is up, it posts every pending .log file in
 * the app's files directory and deletes it. The files act as a queue: records written while
 * offline stay until a later call finds a connection. The record's logType is 1 on a resume while
 * the first_time flag is unset, 0 on other resumes and 2 on pause.
 */
package net.solradex.analytics.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LogAgent {
	private static final String TAG = LogAgent.class.getSimpleName();
	private static final String EXTENSION = ".log";

	/**
	 * While true, every DEBUG-guarded log line is printed, including the device id and the request
	 * URL.
	 */
	private static boolean DEBUG = true;

	private Context mContext;
	/**
	 * Static, and reassigned from mContext each time a resume task runs.
	 */
	private static SharedPreferences mSettings;
	private static String PREFS_NAME = "Analytics";

	public LogAgent(Context ctx) {
		this.mContext = ctx;
	}

	public void onResume() {
		if (DEBUG)
			Log.d(TAG, "onResume()");

		new SendDataTask(0).execute();
	}

	public void onPause() {
		if (DEBUG)
			Log.d(TAG, "onPause()");

		new SendDataTask(1).execute();
	}

	private class SendDataTask extends AsyncTask<Void, Void, Void> {

		private int mType = 0;
		/**
		 * mType selects the path: 0 from onResume, 1 from onPause. mLogType stays 0 unless one of
		 * the branches below changes it.
		 */
		private int mLogType = 0;

		public SendDataTask(int type) {
			this.mType = type;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 启动日志
			if (mType == 0) {
				mSettings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				// A missing key reads as true, so that resume gets logType 1. The flag is then
				// stored as false, and later resumes keep 0. commit writes synchronously, which is
				// acceptable here because this runs in doInBackground.
				boolean firstTime = mSettings.getBoolean("first_time", true);
				if (firstTime) {
					mLogType = 1;
					// the first record
					SharedPreferences.Editor editor = mSettings.edit();
					editor.putBoolean("first_time", false);
					// Commit the edits!
					editor.commit();
				}
			}
			// 关闭日志
			else {
				mLogType = 2;
			}

			// Writing before sending means the record just made is uploaded in the same run when a
			// network is available.
			collectTermInfo(mContext, mLogType);
			sendAllRequestToServer(mContext);
			return null;
		}
	}

	/**
	 * 收集终端信息
	 * 
	 * @param ctx
	 * @param logType
	 */
	private void collectTermInfo(Context ctx, int logType) {
		if (DEBUG)
			Log.d(TAG, "collectTermInfo()");

		try {
			// 常用对象
			final PackageManager pm = ctx.getPackageManager();
			final ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);

			// 客户端
			String appKey = ai.metaData.getString("app_key");
			if (DEBUG) {
				Log.d(TAG, "appKey:" + appKey);
			}

			// 应用版本:
			PackageInfo packInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			String version = packInfo.versionName;
			if (DEBUG) {
				Log.d(TAG, "version name:" + version + ", version code:" + packInfo.versionCode);
			}

			// 设备号
			TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telManager.getDeviceId();
			if (DEBUG) {
				Log.d(TAG, "deviceId:" + deviceId);
			}

			// 手机型号:
			String model = Build.MODEL;
			if (DEBUG) {
				Log.d(TAG, "model:" + model);
			}

			// 系统版本:
			String release = Build.VERSION.RELEASE;
			if (DEBUG) {
				Log.d(TAG, "release:" + release);
			}

			saveTermInfoToFile(appKey, version, deviceId, model, release, logType);

		} catch (PackageManager.NameNotFoundException e) {
			if (DEBUG)
				Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			if (DEBUG)
				Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
	}

	/**
	 * Writes the fields as one JSON object on a single line and returns the file name, or null if
	 * building or writing failed.
	 */
	private String saveTermInfoToFile(String appKey, String version, String deviceId, String model,
			String release, int logType) {
		if (DEBUG)
			Log.d(TAG, "saveTermInfoToFile()");

		FileOutputStream trace = null;

		try {
			final JSONObject root = new JSONObject();

			root.put("appKey", appKey);
			root.put("version", version);
			root.put("deviceId", deviceId);
			root.put("model", model);
			root.put("release", release);
			root.put("logType", logType);

			// 以精确到毫秒的当前时间为文件名
			long timestamp = System.currentTimeMillis();
			// The millisecond timestamp keeps names distinct between writes; MODE_PRIVATE would
			// replace an existing file of the same name.
			final String fileName = "terminfo_" + timestamp + EXTENSION;

			if (DEBUG)
				Log.d(TAG, "save log file, name is " + fileName);

			trace = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			trace.write(root.toString().getBytes());

			// for test...
			if (DEBUG) {
				Log.d(TAG, "content of file:" + root.toString());
			}

			trace.flush();
			trace.close();
			return fileName;

		} catch (Exception e) {
			if (DEBUG)
				Log.e(TAG, "an error occured while writing report file...", e);
			try {
				if (trace != null)
					trace.close();
			} catch (Exception closeError) {
			}
		}
		return null;
	}

	private void sendAllRequestToServer(Context ctx) {
		if (DEBUG)
			Log.d(TAG, "sendAllRequestToServer()");

		// 判断是否有网络
		if (HttpUtil.isNetWorkConnected(ctx)) {
			File filesDir = ctx.getFilesDir();
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Matches any file in the files directory ending in .log, not only terminfo_
					// ones.
					return name.endsWith(EXTENSION);
				}
			};

			String[] files = filesDir.list(filter);
			if (files != null && files.length > 0) {
				for (String fileName : files) {
					File file = new File(ctx.getFilesDir(), fileName);
					if (DEBUG) {
						Log.d(TAG, "sending file:" + file.getName());
					}

					postReport(file);
				}
			}
		}
	}

	private void postReport(File file) {
		if (DEBUG)
			Log.d(TAG, "postReport()");

		try {
			// read all file content
			InputStreamReader inReader = new InputStreamReader(new FileInputStream(file));
			BufferedReader reader = new BufferedReader(inReader);
			String line = null;
			final StringBuffer sb = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				if (DEBUG) {
					Log.d(TAG, "line:" + line);
				}
				sb.append(line);
			}
			reader.close();

			if (DEBUG) {
				Log.d(TAG, sb.toString());
			}
			// send request to server
			final JSONObject root = new JSONObject(sb.toString());
			sendRequestToServer(root.getString("appKey"), root.getString("version"),
					root.getString("deviceId"), root.getString("model"), root.getString("release"),
					root.getInt("logType"));

		} catch (Exception e) {
			if (DEBUG)
				Log.e(TAG, "an error occured while posting report file...", e);
		} finally {
			// delete file
			if (DEBUG) {
				Log.d(TAG, "delete file:" + file.getName());
			}
			// Runs whether the upload succeeded or not, so a file that fails to parse or send is
			// dropped rather than retried.
			file.delete();
		}
	}

	/**
	 * 
	 * 向服务器发送请求
	 * 
	 * @param appKey
	 * @param version
	 * @param deviceId
	 * @param model
	 * @param release
	 * @param logType
	 */
	private void sendRequestToServer(String appKey, String version, String deviceId, String model,
			String release, int logType) throws Exception {
		if (DEBUG)
			Log.d(TAG, "sendRequestToServer()");

		// 发送方式为Get
		final StringBuffer url = new StringBuffer("http://203.0.113.10:8092/analyticsApi/dailyLog.do?method=save");
		// The single-argument URLEncoder.encode uses the platform default charset; log_type is an
		// int and needs no encoding.
		url.append("&app_key=").append(URLEncoder.encode(appKey));
		url.append("&user_id=").append(URLEncoder.encode(deviceId));
		url.append("&term_version=").append(URLEncoder.encode(version));
		url.append("&term_model=").append(URLEncoder.encode(model));
		url.append("&term_sdk=").append(URLEncoder.encode(release));
		url.append("&log_type=").append(logType);
		if (DEBUG) {
			Log.d(TAG, "url:" + url);
		}

		final ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean cmwap = false;
		// The cmwap flag covers only a connected mobile network whose extra info contains "cmwap";
		// it is passed on to HttpUtil. A device without a mobile radio has no mobile network info.
		if (info != null && info.isConnected() && info.getExtraInfo().contains("cmwap")) {
			cmwap = true;
		}
		// Not guarded by DEBUG, so this line is always logged.
		Log.d(TAG, "network connected:" + (info != null && info.isConnected()) + ", network name:"
				+ (info != null ? info.getExtraInfo() : null) + ", cmwap:" + cmwap);

		// The response is only logged; it has no effect on whether the caller deletes the file.
		final String content = HttpUtil.getContentByGetMethod(url.toString(), cmwap);
		if (DEBUG) {
			Log.d(TAG, "get value from api:" + content);
		}
	}
}
