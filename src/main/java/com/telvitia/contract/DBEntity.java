/*
 * Serializable entity base whose subclasses must accept a creation time and id.
 */
package com.telvitia.contract;

import java.io.Serializable;

public abstract class DBEntity implements Serializable {

	public abstract void setCreated_at(String now);
	public abstract void set_id(int i);

}
