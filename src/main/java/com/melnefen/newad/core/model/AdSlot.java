/*
 * One tab of the offer wall, as the server's slot list gives it.
 */
package com.melnefen.newad.core.model;

import java.io.Serializable;

public class AdSlot implements Serializable {

	public int aid;
	public String title;
}
