/*
 * Asks the server whether a newer app version exists and keeps its answer in public static fields.
 * checkVersion builds a GET URL from the purl and app_id resources plus the installed version name
 * from getVersionName. It fetches that URL through DataNetUtils and copies msgstatus, msginfo and
 * apkurl into the shared fields, where other code reads them after the call returns.
 */
package com.talrezo.site1253722322;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetManager {

	/**
	 * Filled only by checkVersion, and only for keys present in the reply, so absent keys keep
	 * their earlier values.
	 */
	public static int msgstatus;
	public static String msginfo;
	public static String appurl;

	/**
	 * Returns the installed package's versionName, or null if the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			versionName = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns false when the reply is null, empty or not valid JSON, and true otherwise even if
	 * none of the keys are present; network I/O errors propagate.
	 */
	public static boolean checkVersion(Context mContext) throws IOException {
		boolean ret = true;
		StringBuilder requestUrl = new StringBuilder();
		requestUrl
				.append(mContext.getString(R.string.purl))
				.append("?action=checkversion&id=")
				.append(mContext.getString(R.string.app_id))
				.append("&version=")
				.append(getVersionName(mContext));
		DataLog.debug("checkVersion request: " + requestUrl.toString());
		String strResult = DataNetUtils.getJsonDataFromServerByGet(requestUrl
				.toString());
		DataLog.debug("checkVersion  response: " + strResult);

		if (strResult == null || strResult.length() == 0) {
			DataLog.error("checkVersion server error");
			ret = false;
		} else {
			String jsonString = strResult;
			// A leading byte order mark would make JSONObject reject the text, so one is stripped
			// first.
			if (jsonString.startsWith("\uFEFF")) {
				jsonString = jsonString.substring(1);
			}
			DataLog.debug(jsonString);

			// Fields are assigned one by one, so a type error on a later key returns false after
			// earlier fields were already updated.
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj.has("msgstatus")) {
					msgstatus = jsonObj.getInt("msgstatus");
					DataLog.info("msgstatus is " + msgstatus);
				}
				if (jsonObj.has("msginfo")) {
					msginfo = jsonObj.getString("msginfo");
					DataLog.info("msginfo is " + msginfo);
				}
				if (jsonObj.has("apkurl")) {
					appurl = jsonObj.getString("apkurl");
					DataLog.debug("apkurl is " + appurl);
				}
			} catch (JSONException e) {
				DataLog.error("NetManager:" + e.toString());
				ret = false;
			}
		}
		return ret;
	}
}
