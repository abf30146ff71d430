/*
 * Keeps token and app settings as key-value pairs in two private SharedPreferences files. The
 * password and password_v2 keys live in the file named by pinPrefFileName, and every other key
 * lives in the file named by prefFileName. Each getter and setter looks up its file through the
 * View's context on every call, so no value is cached in the object. When a key is missing,
 * getters return a default: "" for strings, 0 for numbers, and 60 for the OTP time step.
 */
package vn.mk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

/**
 * Extends View so that getContext() provides the Context that every accessor below uses.
 */
public class SaveConfig extends View {

    /**
     * Both fields are public and non-final, so reassigning one sends all later reads and writes
     * for its keys to a different file.
     */
    public String prefFileName, pinPrefFileName;

    public SaveConfig(Context context) {
        super(context);
        prefFileName = "vn.vib.token.e.h";
        pinPrefFileName = "vn.vib.token.pswview.PinPwdView";
        // A null context is only logged; the constructor still finishes, and the problem surfaces
        // only when an accessor calls getContext().
        if (context == null)
            Log.e("SaveConfigJava", "context null");
    }

    public void setOtpTimeStep(int s) {
        // commit() writes synchronously and blocks the caller
        // until the write finishes; every setter in this class does the same.
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putInt("otp_timestep", s);
        editor.commit();
    }

    /**
     * Returns 60 until setOtpTimeStep has stored a value, so a fresh install starts with a step of
     * 60.
     */
    public int getOtpTimeStep() {
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getInt("otp_timestep", 60);
    }

    public void setTokenSn(String s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("tokenSn", s);
        editor.commit();
    }

    public String getTokenSn() {
        // Returns "" until setTokenSn has run, so callers can treat the empty string as meaning
        // that no serial has been saved.
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("tokenSn", "");
    }

    public void setTokenInfo(String s) {
        // The log records that the call happened but not the stored value.
        Log.d("OtpSdk", "setTokenInfo");
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        // tokenInfo, tokenInfo_v3 and tokenInfo1 are three separate keys, so writing one never
        // changes the other two.
        editor.putString("tokenInfo", s);
        editor.commit();
    }

    public void setTokenInfoV3(String s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("tokenInfo_v3", s);
        editor.commit();
    }

    public void setTokenInfo1(String s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("tokenInfo1", s);
        editor.commit();
    }

    public String getTokenInfo() {
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("tokenInfo", "");
    }

    public String getTokenInfo1() {
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("tokenInfo1", "");
    }

    /**
     * Reads only "tokenInfo_v3"; it gets no fallback from "tokenInfo" when this key is missing.
     */
    public String getTokenInfoV3() {
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("tokenInfo_v3", "");
    }

    public void setActiveFlag(String s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("activeFlag", s);
        editor.commit();
    }

    public String getActiveFlag() {
        // The flag is stored as a String, so callers compare text, and an absent flag reads as "".
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("activeFlag", "");
    }

    public void setEmpNumber(String s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("empNumber", s);
        editor.commit();
    }

    public String getEmpNumber() {
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("empNumber", "");
    }

    public void setRefreshFlag(String s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("refreshFlag", s);
        editor.commit();
    }

    public String getRefreshFlag() {
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("refreshFlag", "");
    }

    public void setLanguage(String s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("language", s);
        editor.commit();
    }

    public String getLanguage() {
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("language", "");
    }


    public void setUrl(String s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("url", s);
        editor.commit();
    }

    public String getUrl() {
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("url", "");
    }

    /**
     * Stores a count as an int; getErrorNum returns 0 when no count has been stored.
     */
    public void setErrorNum(int s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putInt("errorNum", s);
        editor.commit();
    }

    public int getErrorNum() {
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getInt("errorNum", 0);
    }

    /**
     * The Long parameter is auto-unboxed by putLong, so a null argument throws
     * NullPointerException and nothing is written.
     */
    public void setErrorDate(Long s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putLong("errorDate", s);
        editor.commit();
    }

    public Long getErrorDate() {
        // Returns a boxed 0 when the key is absent, so a missing date cannot be told apart from a
        // stored 0 here; getErrorDateString makes that distinction.
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getLong("errorDate", 0);
    }

    /**
     * isBind is written to the main file as a String.
     */
    public void setIsBind(String s) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("isBind", s);
        editor.commit();
    }

    public String getErrorDateString() {
        // setErrorDate stores a long, so it is read as one and given as text; "" when none is stored.
        SharedPreferences prefs = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // Example: a stored 42 gives "42" and a stored 0 gives "0", while a missing key gives "".
        return prefs.contains("errorDate") ? String.valueOf(prefs.getLong("errorDate", 0)) : "";
    }

    public void setPasswordV2(String s) {
        // This key goes to pinPrefFileName, not prefFileName, so it is read and written apart from
        // the general settings.
        SharedPreferences.Editor editor = getContext().getSharedPreferences(pinPrefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("password_v2", s);
        editor.commit();
    }

    public String getPasswordV2() {
        return getContext().getSharedPreferences(pinPrefFileName, Context.MODE_PRIVATE).getString("password_v2", "");
    }


    public void setPassword(String s) {
        // Stored under "password" in the PIN file, a separate key from "password_v2" in that same
        // file.
        SharedPreferences.Editor editor = getContext().getSharedPreferences(pinPrefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("password", s);
        editor.commit();
    }

    public String getPassword() {
        return getContext().getSharedPreferences(pinPrefFileName, Context.MODE_PRIVATE).getString("password", "");
    }

    public void setPasswordOperate(String s) {
        // Unlike the two password keys, passwordOperate is stored in the main settings file.
        SharedPreferences.Editor editor = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("passwordOperate", s);
        editor.commit();
    }

    public String getPasswordOperate() {
        return getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getString("passwordOperate", "");
    }

    public void setMainOperate(int s) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putInt("mainOperate", s);
        editor.commit();
    }

    public int getMainOperate() {
        // Returns 0 when no value has been stored; setMainOperate writes this same "mainOperate"
        // int key.
        return getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getInt("mainOperate", 0);
    }

    public void setHostTitle(String s) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        // Keys are case-sensitive, so the getter must read "HostTitle" with exactly this
        // capitalization.
        editor.putString("HostTitle", s);
        editor.commit();
    }

    public String getHostTitle() {
        return getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getString("HostTitle", "");
    }

    public void setSoftOtp(String s) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        // The key is spelled "SoftOTP" here and in getSoftOtp; a different spelling in either
        // place would read back "".
        editor.putString("SoftOTP", s);
        editor.commit();
    }

    public String getSoftOtp() {
        return getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getString("SoftOTP", "");
    }

    public void setUpdatedVersion(String s) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putString("updatedVersion", s);
        editor.commit();
    }

    public String getUpdatedVersion() {
        return getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getString("updatedVersion", "");
    }

    public void setTimeOffset(Long s) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        // Like setErrorDate, this unboxes its Long argument, so passing null throws
        // NullPointerException before the commit.
        editor.putLong("timeOffset", s);
        editor.commit();
    }

    public Long getTimeOffset() {
        // getLong returns a primitive that is then boxed, so this method never returns null, and
        // it gives 0L when the key is absent.
        return getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getLong("timeOffset", 0L);
    }

    /**
     * Takes a primitive long, unlike setTimeOffset, so null cannot reach putLong through this
     * setter.
     */
    public void setLastOtpTime(long s) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        editor.putLong("lastOtpTime", s);
        editor.commit();
    }

    public Long getLastOtpTime() {
        // The result is boxed from getLong's primitive return, so it is 0L when absent rather than
        // null.
        return getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getLong("lastOtpTime", 0L);
    }

    public void setLockAction(int s) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        // lockAction is an int key in the main file and reads back as 0 when it has never been
        // set.
        editor.putInt("lockAction", s);
        editor.commit();
    }

    public int getLockAction() {
        return getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getInt("lockAction", 0);
    }

    public void setPinNumber(String s) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        // pinNumber is kept in the main file named by prefFileName, not in the PIN file that holds
        // the passwords.
        editor.putString("pinNumber", s);
        editor.commit();
    }

    public String getPinNumber() {
        return getContext()
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getString("pinNumber", "");
    }
}
