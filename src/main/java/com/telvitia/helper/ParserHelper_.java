/*
 * Subclass of which every getInstance_ call creates a new instance bound to the given context.
 */
package com.telvitia.helper;

import android.content.Context;

public final class ParserHelper_ extends ParserHelper {
	private Context	context_;

	private ParserHelper_(Context context) {
		super(context);
		context_ = context;
		init_();
	}

	/**
	 * Creates a new instance bound to the given context.
	 */
	public static ParserHelper_ getInstance_(Context context) {
		return new ParserHelper_(context);
	}

	private void init_() {
	}

	/**
	 * Replaces only context_; getContext still returns the context given at construction.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}

}
