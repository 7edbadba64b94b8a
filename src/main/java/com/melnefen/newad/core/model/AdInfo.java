/*
 * One card ad: its image, the page it opens, and an optional deeplink that is tried first.
 */
package com.melnefen.newad.core.model;

import java.io.Serializable;

public class AdInfo implements Serializable {

	public String id;
	public int type;
	public String imageUrl;
	public String url;
	public String deeplink;
}
