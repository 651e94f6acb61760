// Stand-in for the Tellevik SDK's TellevikApiException: the checked error of a request.
package com.tellevik.api;

public class TellevikApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public TellevikApiException(String message) {
		super(message);
	}

	public TellevikApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
