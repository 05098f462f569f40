/*
 * Holds one billing outcome; its message is built once in the constructor, and success means
 * exactly code 0.
 */
package com.cymemex.template.google.iab;

/**
 * The outcome of an in-app billing operation: a response code (the billing service's, 0 and up, or
 * IabHelper's own, -1000 and below) and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// A null or blank message is replaced by the code's own text; otherwise that text is
		// appended, so code -1005 with "User canceled." gives "User canceled. (response:
		// -1005:User cancelled)".
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
