// Stand-in for the Tellevik SDK's SignItem: an answer's sign and the text that it signs.
package com.tellevik.api;

public class SignItem {

	private String sign;

	private String signSourceData;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSignSourceData() {
		return signSourceData;
	}

	public void setSignSourceData(String signSourceData) {
		this.signSourceData = signSourceData;
	}
}
