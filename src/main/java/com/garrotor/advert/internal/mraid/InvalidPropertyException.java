package com.garrotor.advert.internal.mraid;

import com.garrotor.advert.internal.MraidException;

import java.util.Arrays;

/**
 * An MRAID property whose value is not one of those allowed.
 */
public class InvalidPropertyException extends MraidException {
	private static final long serialVersionUID = 1L;

	public InvalidPropertyException(String property, String value, String[] allowed) {
		// The allowed values print as a bracketed list, such as [a, b]; a null array prints as
		// null.
		super("Invalid value '" + value + "' for " + property + "; allowed: " + Arrays.toString(allowed));
	}
}
