/*
 * Wraps one error code string, such as "101" or "CANCEL" in the tests.
 */
package vn.belretro.openidsdk;

public class App360IdSdkError {
	private String errorCode;

	public App360IdSdkError(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
