package com.garrotor.advert.internal;

/**
 * An MRAID call or property that cannot be carried out as given.
 */
public class MraidException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * JsonUtils puts the name of the missing property in the message.
	 */
	public MraidException(String message) {
		super(message);
	}
}
