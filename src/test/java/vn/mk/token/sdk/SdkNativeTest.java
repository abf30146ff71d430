/*
 * Tests the SdkNative singleton against reference values computed here. The time OTP must equal
 * HOTP (HMAC-SHA1 with dynamic truncation) over the moving value, and the challenge OTP the same
 * with both challenges appended. Activation input checks, time sync, version saving and PIN
 * hashing are also covered. Each test re-inits OtpSdk so that SdkNative's stored state goes
 * through the application's preferences.
 */
package vn.mk.token.sdk;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import vn.mk.otp.OtpSdk;
import vn.mk.result.ResultCode;

@RunWith(RobolectricTestRunner.class)
public class SdkNativeTest {
	/**
	 * Hex text of the activation seed; decoded, it is the HMAC key for the reference OTP.
	 */
	private static final String SEED = "3132333435363738393031323334353637383930";
	private SdkNative sdk;

	@Before
	public void setUp() {
		OtpSdk.init(RuntimeEnvironment.getApplication());
		sdk = SdkNative.getInstance();
	}

	private static String text(byte[] b) {
		return new String(b, StandardCharsets.US_ASCII);
	}

	private static byte[] hmac(byte[] key, byte[] message) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(message);
	}

	/**
	 * For example, offset -4000 at 1,700,000,000 s with step 60 gives 1,699,996,000 / 60 =
	 * 28,333,266.
	 */
	private static long movingValue(int step) {
		return (System.currentTimeMillis() / 1000 + OtpSdk.getTimeoffset()) / step;
	}

	/** Calls otp until T is the same before and after it, and checks it against HOTP over that T. */
	private void assertOtp(java.util.function.Supplier<byte[]> otp, int step, String s1, String s2) throws Exception {
		long t;
		String answer;
		// Repeats the call whenever a step boundary passes during it, so t is the value the SDK
		// used.
		do {
			t = movingValue(step);
			answer = text(otp.get());
		} while (t != movingValue(step));
		// The message is t as 8 big-endian bytes followed by the UTF-8 challenges, which are empty
		// for the time OTP.
		byte[] message = (s1 + s2).getBytes(StandardCharsets.UTF_8);
		byte[] d = hmac(HexFormat.of().parseHex(SEED),
				ByteBuffer.allocate(8 + message.length).putLong(t).put(message).array());
		// The low 4 bits of the last SHA-1 byte give an offset from 0 to 15, so d[o + 3] never
		// passes index 18.
		int o = d[19] & 0xf;
		// Masking with 0x7f clears the sign bit, so bin is a non-negative 31-bit value.
		int bin = ((d[o] & 0x7f) << 24) | ((d[o + 1] & 0xff) << 16) | ((d[o + 2] & 0xff) << 8) | (d[o + 3] & 0xff);
		// Keeps the last six digits zero-padded, so bin 1,234,567 gives "234567" and bin 42 gives
		// "000042".
		assertEquals(String.format("%06d", bin % 1000000), answer);
	}

	@Test
	public void doActiveRejectsBadInputAndStoresGoodOne() {
		// An empty serial, an empty seed or a non-hex seed is rejected, nothing is stored, and OTP
		// calls return "" until activation.
		assertEquals(ResultCode.ACT_INCORRECT_ACTIVATION_CODE, text(sdk.doActive("", SEED)));
		assertEquals(ResultCode.ACT_INCORRECT_ACTIVATION_CODE, text(sdk.doActive("SN1", "")));
		assertEquals(ResultCode.ACT_INCORRECT_ACTIVATION_CODE, text(sdk.doActive("SN1", "12zz")));
		assertEquals("", OtpSdk.getTokenSn() + OtpSdk.getKey_v3());
		assertFalse(sdk.checkAppActivated());
		assertEquals("", text(sdk.getOTP()) + text(sdk.getCRotp("1", "2")));

		assertEquals(ResultCode.SUCCESS, text(sdk.doActive("SN1", SEED)));
		assertTrue(sdk.checkAppActivated());
		assertEquals("SN1", text(sdk.getTokenSn()));
		assertEquals(SEED, OtpSdk.getKey_v3());
	}

	@Test
	public void timeOtpIsHotpOverTheTimeStep() throws Exception {
		sdk.doActive("SN1", SEED);
		// A negative offset shows the OTP follows the stored offset and not the bare clock.
		OtpSdk.saveTimeOffset("-4000");
		assertEquals(60, sdk.getTimeStep());
		assertOtp(sdk::getOTP, 60, "", "");
		sdk.setTimeStep(30);
		try {
			assertEquals(30, sdk.getTimeStep());
			assertOtp(sdk::getOTP, 30, "", "");
		} finally {
			// Restored in finally so later tests on the singleton see the default step of 60
			// again.
			sdk.setTimeStep(60);
		}
	}

	@Test
	public void challengeOtpAddsBothChallenges() throws Exception {
		sdk.doActive("SN1", SEED);
		assertOtp(() -> sdk.getCRotp("123456", "9876"), 60, "123456", "9876");
	}

	@Test
	public void serverTimeAndSyncFollowTheOffset() {
		OtpSdk.saveTimeOffset("7200");
		long before = movingValue(60);
		// Sync returns the 60-second moving value as decimal text, which is checked against clock
		// reads on both sides.
		long synced = Long.parseLong(text(sdk.doSyncTime()));
		assertTrue(synced >= before && synced <= movingValue(60));
		String expected = new OtpSdk().getServerTimeText();
		String answer = text(sdk.getCurrentServerTime());
		// Either reading is accepted because a second may tick between the two.
		assertTrue(answer.equals(expected) || answer.equals(new OtpSdk().getServerTimeText()));
	}

	@Test
	public void doUpdateVersionSavesOnlyAResult() {
		// An empty version gives ERROR_100 and stores nothing.
		assertEquals(ResultCode.ERROR_100, text(sdk.doUpdateVersion("")));
		assertEquals("", OtpSdk.getUpdatedVersion());
		assertEquals(ResultCode.SUCCESS, text(sdk.doUpdateVersion("2.0")));
		assertEquals("2.0", OtpSdk.getUpdatedVersion());
	}

	@Test
	public void pinIsKeptAsHmacAndChecked() throws Exception {
		sdk.setTempRawPassword("raw");
		// The stored PIN is the hex HMAC-SHA1 of the PIN, keyed with the raw password.
		String hash = HexFormat.of().formatHex(hmac("raw".getBytes(), "1234".getBytes()));
		assertEquals(hash, text(sdk.encryptPinNumber("1234")));
		assertFalse(sdk.checkUsingPin());
		sdk.setPin("1234");
		assertTrue(sdk.checkUsingPin());
		assertEquals(hash, OtpSdk.getPinNumber());
		assertEquals(ResultCode.SUCCESS, text(sdk.loginPin("1234")));
		assertEquals(ResultCode.ERROR_MINUS_101, text(sdk.loginPin("0000")));
		// A wrong old PIN fails and leaves the stored hash unchanged.
		assertEquals(ResultCode.ERROR_MINUS_101, text(sdk.changePin("0000", "5678")));
		assertEquals(hash, OtpSdk.getPinNumber());
		assertEquals(ResultCode.SUCCESS, text(sdk.changePin("1234", "5678")));
		assertEquals(ResultCode.SUCCESS, text(sdk.loginPin("5678")));
	}

	@Test
	public void helloLogs() {
		new OtpSdk().hello();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("hello")));
	}
}
