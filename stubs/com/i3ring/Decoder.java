package com.i3ring;

/**
 * Stand-in for the password decoder of the data sources (not available here). It decodes
 * nothing: every decode fails, so the data sources log the error and keep their earlier password.
 */
public class Decoder {

	public void initialize(String key) {
	}

	public String decode(String encrypted) throws Exception {
		throw new UnsupportedOperationException("com.i3ring.Decoder stand-in decodes nothing");
	}
}
