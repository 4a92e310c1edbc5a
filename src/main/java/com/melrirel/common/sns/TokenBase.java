/*
 * Base for token types that parse an ampersand-separated token string and hand the parts to a
 * subclass.
 */
package com.melrirel.common.sns;

public abstract class TokenBase {

	private String snsUID;

	protected abstract void generateSnsToken(String[] tokenParts);

	public abstract int getSnsType();

	public abstract String toTokenStr();

	/**
	 * Null or empty input is ignored; otherwise the parts go to generateSnsToken.
	 */
	public void fromTokenStr(String tokenStr) {
		if (tokenStr == null || tokenStr.equals(""))
			return;
		
		if (tokenStr == null || tokenStr.equals(""))
			return;

		String[] arrytoken = tokenStr.split("&");

		generateSnsToken(arrytoken);

		return;

	}

	public String getSnsUID() {
		return snsUID;
	}

	public void setSnsUID(String snsUID) {
		this.snsUID = snsUID;
	}

	/**
	 * Returns the trimmed text between the first '=' and any second '=' of the last part starting
	 * with param=. For param access_token, a part such as access_token_secret=x is skipped.
	 */
	protected String getParameter(String[] tokenParts, String param) {
		String returnValue = null;
		if (param == null || tokenParts == null)
			return returnValue;

		for (String tokenValue : tokenParts) {
			if (tokenValue != null
					&& tokenValue.startsWith(param + "=")) {
				String[] tempToken = tokenValue.split("=");
				if (tempToken.length > 1 && tempToken[1] != null) {
					returnValue = tokenValue.split("=")[1].trim();
				}
			}
		}
		return returnValue;
	}
}
