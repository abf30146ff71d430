// Stand-in for the native token library, for running the SDK on the host JVM. It implements the
// native methods that SdkNative and OtpSdk declare over JNI and Crypto++, and keeps its data through
// OtpSdk's static facade; only the time step and the temporary raw password live in memory.
#include <jni.h>
#include <cctype>
#include <cstdio>
#include <ctime>
#include <string>
#include <cryptopp/hex.h>
#include <cryptopp/hmac.h>
#include <cryptopp/sha.h>

static int timeStep = 60;
static std::string rawPassword;

static std::string str(JNIEnv *env, jstring s) {
	if (s == nullptr) return "";
	const char *c = env->GetStringUTFChars(s, nullptr);
	std::string r(c);
	env->ReleaseStringUTFChars(s, c);
	return r;
}

static jbyteArray bytes(JNIEnv *env, const std::string &s) {
	if (env->ExceptionCheck()) return nullptr;
	jbyteArray a = env->NewByteArray(s.size());
	env->SetByteArrayRegion(a, 0, s.size(), (const jbyte *) s.data());
	return a;
}

static jclass otpSdk(JNIEnv *env) { return env->FindClass("vn/mk/otp/OtpSdk"); }

static std::string get(JNIEnv *env, const char *name) {
	jclass c = otpSdk(env);
	return str(env, (jstring) env->CallStaticObjectMethod(c, env->GetStaticMethodID(c, name, "()Ljava/lang/String;")));
}

static void save(JNIEnv *env, const char *name, const std::string &value) {
	jclass c = otpSdk(env);
	env->CallStaticVoidMethod(c, env->GetStaticMethodID(c, name, "(Ljava/lang/String;)V"), env->NewStringUTF(value.c_str()));
}

static bool activated(JNIEnv *env) { return !get(env, "getTokenSn").empty() && !get(env, "getKey_v3").empty(); }

// T: device epoch seconds plus the stored offset, in time steps.
static long long movingValue(JNIEnv *env) {
	jclass c = otpSdk(env);
	jlong offset = env->CallStaticLongMethod(c, env->GetStaticMethodID(c, "getTimeoffset", "()J"));
	return (time(nullptr) + offset) / timeStep;
}

static std::string hmacSha1(const std::string &key, const std::string &msg) {
	CryptoPP::HMAC<CryptoPP::SHA1> mac((const CryptoPP::byte *) key.data(), key.size());
	std::string digest(CryptoPP::SHA1::DIGESTSIZE, '\0');
	mac.CalculateDigest((CryptoPP::byte *) &digest[0], (const CryptoPP::byte *) msg.data(), msg.size());
	return digest;
}

// RFC 4226 dynamic truncation of HMAC-SHA1(hex-decoded key, T's 8 bytes + suffix) to 6 digits.
static std::string otp(JNIEnv *env, const std::string &suffix) {
	std::string hex = get(env, "getKey_v3"), key, msg(8, '\0');
	if (hex.empty() || get(env, "getTokenSn").empty()) return "";
	CryptoPP::StringSource(hex, true, new CryptoPP::HexDecoder(new CryptoPP::StringSink(key)));
	long long t = movingValue(env);
	for (int i = 7; i >= 0; i--, t >>= 8) msg[i] = (char) (t & 0xff);
	std::string d = hmacSha1(key, msg + suffix);
	int o = d[19] & 0xf;
	long bin = ((d[o] & 0x7f) << 24) | ((d[o + 1] & 0xff) << 16) | ((d[o + 2] & 0xff) << 8) | (d[o + 3] & 0xff);
	char out[7];
	snprintf(out, sizeof out, "%06ld", bin % 1000000);
	return out;
}

static std::string encryptPin(const std::string &pin) {
	std::string hex;
	CryptoPP::StringSource(hmacSha1(rawPassword, pin), true, new CryptoPP::HexEncoder(new CryptoPP::StringSink(hex), false));
	return hex;
}

extern "C" {

JNIEXPORT jbyteArray JNICALL Java_vn_mk_token_sdk_SdkNative_getOTP(JNIEnv *env, jobject) {
	return bytes(env, otp(env, ""));
}

JNIEXPORT jbyteArray JNICALL Java_vn_mk_token_sdk_SdkNative_getCRotp(JNIEnv *env, jobject, jstring s1, jstring s2) {
	return bytes(env, otp(env, str(env, s1) + str(env, s2)));
}

JNIEXPORT jbyteArray JNICALL Java_vn_mk_token_sdk_SdkNative_getCurrentServerTime(JNIEnv *env, jobject) {
	jclass c = otpSdk(env);
	jobject sdk = env->NewObject(c, env->GetMethodID(c, "<init>", "()V"));
	return bytes(env, str(env, (jstring) env->CallObjectMethod(sdk, env->GetMethodID(c, "getServerTimeText", "()Ljava/lang/String;"))));
}

JNIEXPORT jbyteArray JNICALL Java_vn_mk_token_sdk_SdkNative_getTokenSn(JNIEnv *env, jobject) {
	return bytes(env, get(env, "getTokenSn"));
}

JNIEXPORT jbyteArray JNICALL Java_vn_mk_token_sdk_SdkNative_doSyncTime(JNIEnv *env, jobject) {
	return bytes(env, std::to_string(movingValue(env)));
}

JNIEXPORT jbyteArray JNICALL Java_vn_mk_token_sdk_SdkNative_doActive(JNIEnv *env, jobject, jstring dsn, jstring seed) {
	std::string sn = str(env, dsn), key = str(env, seed);
	bool hex = !key.empty();
	for (char ch : key) hex = hex && isxdigit((unsigned char) ch);
	if (sn.empty() || !hex) return bytes(env, "91");
	save(env, "saveTokenSN", sn);
	save(env, "saveKey_v3", key);
	return bytes(env, "1");
}

JNIEXPORT jbyteArray JNICALL Java_vn_mk_token_sdk_SdkNative_doUpdateVersion(JNIEnv *env, jobject, jstring result) {
	std::string version = str(env, result);
	if (version.empty()) return bytes(env, "100");
	save(env, "saveUpdatedVersion", version);
	return bytes(env, "1");
}

JNIEXPORT void JNICALL Java_vn_mk_token_sdk_SdkNative_setTempRawPassword(JNIEnv *env, jobject, jstring password) {
	rawPassword = str(env, password);
}

JNIEXPORT void JNICALL Java_vn_mk_token_sdk_SdkNative_setPin(JNIEnv *env, jobject, jstring pin) {
	save(env, "savePinNumber", encryptPin(str(env, pin)));
}

JNIEXPORT void JNICALL Java_vn_mk_token_sdk_SdkNative_setTimeStep(JNIEnv *, jobject, jint i) {
	timeStep = i;
}

JNIEXPORT jboolean JNICALL Java_vn_mk_token_sdk_SdkNative_checkAppActivated(JNIEnv *env, jobject) {
	return activated(env);
}

JNIEXPORT jboolean JNICALL Java_vn_mk_token_sdk_SdkNative_checkUsingPin(JNIEnv *env, jobject) {
	return !get(env, "getPinNumber").empty();
}

JNIEXPORT jbyteArray JNICALL Java_vn_mk_token_sdk_SdkNative_encryptPinNumber(JNIEnv *env, jobject, jstring pin) {
	return bytes(env, encryptPin(str(env, pin)));
}

JNIEXPORT jbyteArray JNICALL Java_vn_mk_token_sdk_SdkNative_changePin(JNIEnv *env, jobject, jstring pin, jstring newpin) {
	if (encryptPin(str(env, pin)) != get(env, "getPinNumber")) return bytes(env, "-101");
	save(env, "savePinNumber", encryptPin(str(env, newpin)));
	return bytes(env, "1");
}

JNIEXPORT jbyteArray JNICALL Java_vn_mk_token_sdk_SdkNative_loginPin(JNIEnv *env, jobject, jstring pin) {
	return bytes(env, encryptPin(str(env, pin)) == get(env, "getPinNumber") ? "1" : "-101");
}

JNIEXPORT jint JNICALL Java_vn_mk_token_sdk_SdkNative_getTimeStep(JNIEnv *, jobject) {
	return timeStep;
}

JNIEXPORT void JNICALL Java_vn_mk_otp_OtpSdk_hello(JNIEnv *env, jobject) {
	jclass log = env->FindClass("android/util/Log");
	env->CallStaticIntMethod(log, env->GetStaticMethodID(log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
			env->NewStringUTF("OtpSdk"), env->NewStringUTF("hello"));
}

}
