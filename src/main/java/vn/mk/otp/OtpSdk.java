/*
 * Keeps one shared SaveConfig, created by init, and offers static save and get wrappers for the
 * token serial, three key strings, the activation URL, the PIN, an update version and a time
 * offset in seconds. init must run before any other call. Most wrappers catch the exception thrown
 * while cfg is still null, log it, and then do nothing or return "". The stored offset is added to
 * the device clock to derive server time and a count of 60-second steps.
 */
package vn.mk.otp;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import vn.mk.util.SaveConfig;

public class OtpSdk {

	private static String key = null;
	private static String key_v2 = null;
	private static String key_v3 = null;
	
	private static Context app_context=null;
	/**
	 * Sets both the context and the shared cfg. Every static wrapper depends on them, so calling
	 * init again replaces the store for all of them.
	 */
	public static void init(Context context) {
		app_context=context;
		cfg = new SaveConfig(app_context);
	}

	/**
	 * Returns false when the stored serial is empty or when reading it throws, such as before
	 * init.
	 */
	public Boolean isTokenSnSet() {
		try {
			String tokSn = cfg.getTokenSn();
			if (tokSn.equals("") || tokSn == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
			return false;
		}
	}

	public static Context getAppContext() {
		return app_context;
	}

	private static SaveConfig cfg=null;
	/**
	 * timeOffset must parse as a long. A non-numeric value throws NumberFormatException, which is
	 * not caught here, after the key, serial and URL have already been written.
	 */
	public static void saveActivationData(String timeOffset, String activeUrl, String token_sn, String token_info_v3) {
		if(cfg==null)
		{
			Log.e("libkeypassotp", "null context");
			return;
		}
		
		cfg.setTokenInfoV3(token_info_v3);
		cfg.setTokenSn(token_sn);
		cfg.setUrl(activeUrl);
		cfg.setTimeOffset(Long.valueOf(timeOffset));
		cfg.setPasswordOperate("active");
	}
	
	/**
	 * A non-numeric offset is caught and logged with the same message as a missing context.
	 */
	public static void saveTimeOffset(String timeOffset){
		try {
			cfg.setTimeOffset(Long.valueOf(timeOffset));
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
		}
	}

	public static void saveUpdatedVersion(String version) {
		try {
			cfg.setUpdatedVersion(version);
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
		}
	}

	public static String getUpdatedVersion() {
		try {
			return cfg.getUpdatedVersion();
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
			return "";
		}
	}

	public static void saveTokenSN(String tokenSn) {
		try {
			cfg.setTokenSn(tokenSn);
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
		}
	}

	public static void saveKey_v3(String key_v3) {
		try {
			cfg.setTokenInfoV3(key_v3);
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
		}
	}

	public static void saveKey_v2(String key_v2) {
		try {
			cfg.setTokenInfo1(key_v2);
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
		}
	}

	public static void saveKey(String key) {
		try {
			cfg.setTokenInfo(key);
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
		}
	}

	public static void saveActiveUrl(String activeUrl) {
		try {
			cfg.setUrl(activeUrl);
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
		}
	}

	public static String getKey() {
		try {
		return cfg.getTokenInfo();
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
			return "";
		}
	}

	public static String getKey_v2() {
		try {
		return cfg.getTokenInfo1();
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
			return "";
		}
	}

	public static String getKey_v3() {
		try {
		return cfg.getTokenInfoV3();
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
			return "";
		}
	}

	public static String getActiveUrl() {
		try {
		return cfg.getUrl();
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
			return "";
		}
	}

	/**
	 * Number of 60-second steps since the epoch, corrected by the stored time offset.
	 */
	public static long getTotalMovingValueOfNow() {
		try {
			int Tx = 60;
			SaveConfig scfg = new SaveConfig(app_context);

			long timeOffset = scfg
					.getTimeOffset();

			Date dt = new java.util.Date();
			long ltime = dt.getTime();

			Log.i("OtpSdkJava", "timeSince1970:" + ltime + ", "
					+ TimeZone.getDefault().getDisplayName());

			// Example: 1,700,000,000,123 ms becomes 1,700,000,000 s. An offset of 30 gives
			// 1,700,000,030, and dividing by 60 gives 28,333,333.
			ltime = ltime / 1000;
			ltime += timeOffset;
			long mv = ltime / Tx;
			Log.i("OtpSdkJava", "TotalMovingValue:" + mv);
			return mv;
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
			return 0;
		}
	}

	/**
	 * This getter has no catch, so it throws before init.
	 */
	public static long getTimeoffset() {
		return cfg.getTimeOffset();
	}

	public static String getTokenSn() {
		try {
		return cfg.getTokenSn();
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
			return "";
		}
	}

	public long getServerTimeMillis() {
		SaveConfig cfg = new SaveConfig(app_context);
		Date dt = new java.util.Date();
		long ltime = dt.getTime();
		long timeOffset = cfg.getTimeOffset();
		// The offset is stored in seconds, so it is scaled to milliseconds before being added.
		return ltime + timeOffset * 1000;
	}

	public String getServerTimeText() {
		long timeOffset = getTimeoffset();
		// The formatter uses the device's default time zone, so the shifted instant is shown in
		// local time.
		SimpleDateFormat dFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		Date now = new Date();
		long ltime = now.getTime();

		ltime += timeOffset * 1000;
		Date webTime = new Date(ltime);

		return dFormat.format(webTime);
	}

	public static void savePinNumber(String pinNumber) {
		try {
			cfg.setPinNumber(pinNumber);
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
		}
	}

	public static String getPinNumber() {
		try {
		return cfg.getPinNumber();
		} catch (Exception e) {
			Log.e("libkeypassotp", "null context");
			return "";
		}
	}

	public native void hello();

	private String pinNumber = "";
}
