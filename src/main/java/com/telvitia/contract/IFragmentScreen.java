package com.telvitia.contract;

/**
 * @file	IFragmentScreen.java
 * @package	com.telvitia.contract
 * 
 * This is a contract to identify strategies on how fragment titles
 * should be propagated across the application
 */

public interface IFragmentScreen {
	/**
	 * Implementers supply the title string that the screen reports for itself.
	 */
	String getFragmentTitle();
}
