/*
 * Robolectric tests of OtpSdk's static storage helpers and of the SaveConfig they write through.
 * setUp hands the application context to OtpSdk.init before every test, which fills the static cfg
 * field each helper reads. Tests check save/get round trips, how far saveActivationData gets on a
 * bad offset, the offset arithmetic behind the server-time values, and which preferences file each
 * SaveConfig setter writes.
 */
package vn.mk.otp;

import static org.junit.Assert.*;

import android.content.Context;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import vn.mk.util.SaveConfig;

@RunWith(RobolectricTestRunner.class)
public class OtpSdkTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		OtpSdk.init(context);
	}

	@Test
	public void callsBeforeInitLogNullContext() throws Exception {
		// Clearing the static cfg by reflection reproduces calls made before init; setUp sets it
		// again for the next test.
		Field cfg = OtpSdk.class.getDeclaredField("cfg");
		cfg.setAccessible(true);
		cfg.set(null, null);
		// With cfg null, saves and gets do not throw: gets return "" and a "null context" line is
		// logged.
		OtpSdk.saveKey("k");
		assertEquals("", OtpSdk.getKey());
		assertEquals("", OtpSdk.getTokenSn());
		assertFalse(new OtpSdk().isTokenSnSet());
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("null context")));
		// getTimeoffset is expected to throw instead of falling back to a default.
		assertThrows(NullPointerException.class, OtpSdk::getTimeoffset);
	}

	@Test
	public void saveActivationDataStoresAllOrStopsAtTheOffset() {
		// The offset "x" fails to parse only after key, serial and URL are written, so those three
		// are kept while the offset stays 0 and the operate flag stays "".
		assertThrows(NumberFormatException.class, () -> OtpSdk.saveActivationData("x", "https://b", "SN2", "key2"));
		assertEquals("key2", OtpSdk.getKey_v3());
		assertEquals("SN2", OtpSdk.getTokenSn());
		assertEquals("https://b", OtpSdk.getActiveUrl());
		assertEquals(0, OtpSdk.getTimeoffset());
		assertEquals("", new SaveConfig(context).getPasswordOperate());

		// With a numeric offset every value is stored and the operate flag becomes "active".
		OtpSdk.saveActivationData("30", "https://a", "SN1", "key1");
		assertEquals("key1", OtpSdk.getKey_v3());
		assertEquals("SN1", OtpSdk.getTokenSn());
		assertEquals("https://a", OtpSdk.getActiveUrl());
		assertEquals(30, OtpSdk.getTimeoffset());
		assertEquals("active", new SaveConfig(context).getPasswordOperate());
	}

	@Test
	public void tokenSnIsSetOnlyWhenNotEmpty() {
		// An empty serial counts as not set.
		OtpSdk.saveTokenSN("");
		assertFalse(new OtpSdk().isTokenSnSet());
		OtpSdk.saveTokenSN("SN1");
		assertTrue(new OtpSdk().isTokenSnSet());
		assertEquals("SN1", OtpSdk.getTokenSn());
	}

	@Test
	public void threeKeysStaySeparate() {
		OtpSdk.saveKey("k1");
		OtpSdk.saveKey_v2("k2");
		OtpSdk.saveKey_v3("k3");
		assertEquals("k1", OtpSdk.getKey());
		assertEquals("k2", OtpSdk.getKey_v2());
		assertEquals("k3", OtpSdk.getKey_v3());
	}

	@Test
	public void activeUrlIsKept() {
		OtpSdk.saveActiveUrl("https://a");
		assertEquals("https://a", OtpSdk.getActiveUrl());
	}

	@Test
	public void updatedVersionIsKept() {
		OtpSdk.saveUpdatedVersion("2.0");
		assertEquals("2.0", OtpSdk.getUpdatedVersion());
	}

	@Test
	public void pinNumberIsKept() {
		OtpSdk.savePinNumber("abc");
		assertEquals("abc", OtpSdk.getPinNumber());
	}

	@Test
	public void serverTimeFollowsTheStoredOffset() throws Exception {
		OtpSdk.saveTimeOffset("120");
		// A non-numeric offset is ignored here and the earlier 120 is kept, unlike
		// saveActivationData, which throws.
		OtpSdk.saveTimeOffset("x");
		assertEquals(120, OtpSdk.getTimeoffset());
		// The clock is read before and after because every value depends on the current time.
		long before = System.currentTimeMillis();
		long moving = OtpSdk.getTotalMovingValueOfNow();
		long millis = new OtpSdk().getServerTimeMillis();
		String text = new OtpSdk().getServerTimeText();
		long after = System.currentTimeMillis();
		// The moving value is (seconds + offset) / 60: 1,700,000,000 s + 120 = 1,700,000,120,
		// divided by 60 gives 28,333,335.
		assertTrue(moving >= (before / 1000 + 120) / 60 && moving <= (after / 1000 + 120) / 60);
		assertTrue(millis >= before + 120_000 && millis <= after + 120_000);
		long parsed = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(text).getTime();
		// The text has whole-second precision, so the lower bound is truncated to a full second.
		assertTrue(parsed >= (before + 120_000) / 1000 * 1000 && parsed <= after + 120_000);
	}

	@Test
	public void saveConfigKeepsFilesAndDefaults() {
		SaveConfig cfg = new SaveConfig(context);
		// A fresh SaveConfig gives a time step of 60, zero counters and date, and empty strings.
		assertEquals(60, cfg.getOtpTimeStep());
		assertEquals(0, cfg.getErrorNum() + cfg.getMainOperate() + cfg.getLockAction());
		assertEquals(0L, (long) cfg.getErrorDate());
		assertEquals("", cfg.getLanguage());
		assertEquals("", cfg.getErrorDateString());
		cfg.setErrorDate(1700000000000L);
		// The stored long comes back as its decimal text, while the default is "" and not "0".
		assertEquals("1700000000000", cfg.getErrorDateString());
		cfg.setPassword("p1");
		cfg.setPasswordV2("p2");
		cfg.setPinNumber("n");
		// Mode 0 is MODE_PRIVATE; passwords go to the PIN file, and the PIN number goes to the
		// main file.
		assertEquals("p1", context.getSharedPreferences(cfg.pinPrefFileName, 0).getString("password", ""));
		assertEquals("p2", context.getSharedPreferences(cfg.pinPrefFileName, 0).getString("password_v2", ""));
		assertFalse(context.getSharedPreferences(cfg.prefFileName, 0).contains("password"));
		assertEquals("n", context.getSharedPreferences(cfg.prefFileName, 0).getString("pinNumber", ""));
	}
}
