/*
 * One offered app of the offer wall. data is the URL of its APK.
 */
package com.melnefen.newad.core.model;

import java.io.Serializable;

public class AdTag implements Serializable {

	public String aid;
	public int slotId;
	public String title;
	public String subtitle;
	public String description;
	public String iconUrl;
	public String packageName;
	public String data;
	public int points;
	public int bonusPoints;
}
