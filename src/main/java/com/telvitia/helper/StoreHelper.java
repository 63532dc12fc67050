/*
 * Formats an amount as money, prefixed with the currency symbol stored in the "payporte_store"
 * preferences.
 */
package com.telvitia.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvitia.payporte.Application;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class StoreHelper {

	public static String formatCurrency(double amount) {

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);// two digits after decimal
		df.setMinimumFractionDigits(2);
		df.setDecimalSeparatorAlwaysShown(true);
		// UP rounds away from zero, so 12.341 becomes 12.35; grouping follows the default locale,
		// giving for example "1,234.50".
		df.setRoundingMode(RoundingMode.UP);

		SharedPreferences preferences = Application.getINSTANCE().getSharedPreferences("payporte_store", Context.MODE_PRIVATE);

		String currency = preferences.getString("currency_symbol", "N");

		return currency + df.format(amount);
	}

}
