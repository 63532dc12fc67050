/*
 * List fragment that meets the screen-title contract by reporting the fixed title "List Fragment".
 */
package com.telvitia.application;

import android.support.v4.app.ListFragment;

import com.telvitia.contract.IFragmentScreen;

/**
 * @file	BaseListFragment.java
 * @package	com.telvitia.application
 */

public class BaseListFragment extends ListFragment implements IFragmentScreen {
	
	@Override
	public String getFragmentTitle() {
		return "List Fragment";
	}
}
