/*
 * Runs the SDK once in the order an app would: OtpSdk.init with the Robolectric application,
 * activation through the SdkNative singleton, password and PIN set-up, login, then time and
 * challenge OTPs, server time and the stored activation data. Results are only printed, not
 * checked.
 */
package vn.mk.example;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import vn.mk.otp.OtpSdk;
import vn.mk.token.sdk.SdkNative;

/** The SDK used the way an app uses it; Robolectric stands in for the app's context. */
@RunWith(RobolectricTestRunner.class)
public class OtpExample {
	@Test
	public void run() {
		OtpSdk.init(RuntimeEnvironment.getApplication());
		SdkNative sdk = SdkNative.getInstance();
		// The seed goes in as hex text; every byte[] result is read as US-ASCII text.
		System.out.println("doActive: " + new String(sdk.doActive("SN0001", "3132333435363738393031323334353637383930"), StandardCharsets.US_ASCII));
		System.out.println("checkAppActivated: " + sdk.checkAppActivated());
		System.out.println("getTokenSn: " + new String(sdk.getTokenSn(), StandardCharsets.US_ASCII));
		// The raw password keys the HMAC that stores the PIN, so it is set before setPin and
		// loginPin.
		sdk.setTempRawPassword("raw-password");
		sdk.setPin("1234");
		System.out.println("loginPin: " + new String(sdk.loginPin("1234"), StandardCharsets.US_ASCII));
		System.out.println("getOTP: " + new String(sdk.getOTP(), StandardCharsets.US_ASCII));
		System.out.println("getCRotp: " + new String(sdk.getCRotp("123456", "9876"), StandardCharsets.US_ASCII));
		System.out.println("getCurrentServerTime: " + new String(sdk.getCurrentServerTime(), StandardCharsets.US_ASCII));
		OtpSdk.saveTimeOffset("3600");
		System.out.println("getServerTimeText: " + new OtpSdk().getServerTimeText());
		// Arguments are time offset, activation URL, serial and key; the key is what getKey_v3
		// prints below.
		OtpSdk.saveActivationData("0", "https://token.example/activate", "SN0002", "4142434445");
		System.out.println("getActiveUrl: " + OtpSdk.getActiveUrl());
		System.out.println("getKey_v3: " + OtpSdk.getKey_v3());
	}
}
