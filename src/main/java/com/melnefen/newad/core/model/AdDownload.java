/*
 * The download of one offered app: its file, how far it has come, and the button state the wall
 * shows for it. installed means the file is complete and can be handed to the installer.
 */
package com.melnefen.newad.core.model;

import java.io.Serializable;

public class AdDownload implements Serializable {

	public String aid;
	public String packageName;
	public String filePath;
	public int slotId;
	public int state;
	public long progress;
	public long size;
	public boolean pending;
	public boolean installed;

	public AdDownload(AdTag tag) {
		aid = tag.aid;
		packageName = tag.packageName;
		slotId = tag.slotId;
	}
}
