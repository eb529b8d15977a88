/*
 * Carries one integer status code, set at construction and only read afterwards.
 */
package com.melvelia.ky.org.connect;

public class StatusCode {

	private int code;
	
	public StatusCode( int c ){
		this.code = c;
	}

	public int getCode() {
		return code;
	}

}
