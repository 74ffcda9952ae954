/*
 * Wraps one search keyword string, which starts empty rather than null.
 */
package com.melsanix.main.pojo;

public class SearchKeyWord {

	private String kw = "";

	public String getKw() {
		return kw;
	}

	public void setKw(String value) {
		kw = value;
	}

	@Override
	public String toString() {
		return "SearchKeyWord [kw=" + kw + "]";
	}

}
