/*
 * Shared constant values; the naira sign is kept as a Unicode escape.
 */
package com.telvitia.payporte;

public class Constants {

	public static final String NAIRA_UNICODE_SYMBOL = "\u20A6";
}
