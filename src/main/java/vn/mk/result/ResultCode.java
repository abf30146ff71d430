/*
 * String result codes held as constants, where "1" denotes success and "90" and "91" name expired
 * and incorrect activation codes.
 */
package vn.mk.result;

public class ResultCode {
	public final static String ACT_INCORRECT_ACTIVATION_CODE = "91";
	public final static String ACT_EXPIRED_ACTIVATION_CODE = "90";
	public final static String ACT_ERROR_89 = "89";
	public final static String SUCCESS = "1";
	public final static String ERROR_MINUS_101 = "-101";
	public final static String ERROR_100 = "100";
}
