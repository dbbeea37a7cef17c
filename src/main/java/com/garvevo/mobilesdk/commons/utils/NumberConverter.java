package com.garvevo.mobilesdk.commons.utils;

import java.math.BigDecimal;

/**
 * Converts numbers to the strings sent to the server.
 */
public final class NumberConverter {

	private NumberConverter() {
		// nothing to do here
	}

	/**
	 * @param number
	 *            Number to convert.
	 * @return The number in plain decimal notation with a dot, whatever the device's locale (no
	 *         exponent: 10000000 rather than 1.0E7).
	 */
	public static String convert(double number) {
		return BigDecimal.valueOf(number).toPlainString();
	}
}
