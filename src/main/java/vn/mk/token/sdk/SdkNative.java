/*
 * Gives Java access to a native one-time-password token library. A static initializer loads three
 * shared libraries when the class is first used. A single lazily created instance then forwards
 * calls for OTP generation, activation, time sync and PIN handling to native code, and each call
 * returns raw bytes, a boolean or an int.
 */
package vn.mk.token.sdk;

import android.util.Log;

public class SdkNative {
	private static SdkNative instance;

	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static SdkNative getInstance() {
		if (instance == null) {
			instance = new SdkNative();
		}
		return instance;
	}

	static {
		// The libraries load in this fixed order during class initialization, which finishes
		// before any native method below can run.
		try {
			Log.i("SdkNative", "Attempting to load library: ");
			System.loadLibrary("stlport_shared");
			System.loadLibrary("cryptopp_shared");
			System.loadLibrary("KeypassSoftTokenSdk-1.3.3");
		} catch (Exception e) {
			Log.i("tokendev", "Exception loading native library: " + e.toString());
		}
	}

	/**
	 * These methods have no Java body; each call goes to the matching native function loaded
	 * above.
	 */
	public native byte[] getOTP();
	public native byte[] getCRotp(String s1, String s2);
	public native byte[] getCurrentServerTime();
	public native byte[] getTokenSn();

	public native byte[] doSyncTime();
	public native byte[] doActive(String dsn, String seed);
	public native byte[] doUpdateVersion(String result);

	public native void setTempRawPassword(String password);
	public native void setPin(String pin);
	public native void setTimeStep(int i);
	public native boolean checkAppActivated();
	public native boolean checkUsingPin();
	public native byte[] encryptPinNumber(String pin);
	public native byte[] changePin(String pin, String newpin);
	public native byte[] loginPin(String pin);
	public native int getTimeStep();
}
