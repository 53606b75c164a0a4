// Stand-in for the Facebook SDK's Graph request error.
package com.facebook;

public final class FacebookRequestError {
	private final int errorCode;
	private final String errorType, errorMessage;

	public FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		// Unlike the SDK's string, this one leaves out subErrorCode.
		return "{HttpStatus: -1, errorCode: " + errorCode + ", errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
	}
}
