package com.telvitia.contract;

import android.content.Context;

/**
 * 
 * @package com.telvitia.contract
 * 
 * This interface defines the contract used by Data Managers. It requires implementers to have a Context
 * <code>{@link #getContext}, {@link #setContext(Context) }</code> in order to have access to resources
 * and services the framework
 * 
 * 
 */
public interface IDataManager {
	Context getContext();
	/**
	 * The setter lets the context be supplied after construction rather than only at creation.
	 */
	void setContext(Context context);
}
