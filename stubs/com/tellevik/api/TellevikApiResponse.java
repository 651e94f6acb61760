// Stand-in for the Tellevik SDK's TellevikApiResponse: the fields of a gateway answer.
package com.tellevik.api;

import java.io.Serializable;

public class TellevikApiResponse<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String msg;

	private T data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
