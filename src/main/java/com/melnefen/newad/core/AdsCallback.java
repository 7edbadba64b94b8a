/*
 * Told when the offer-wall items have been fetched from the server.
 */
package com.melnefen.newad.core;

import java.util.ArrayList;

public interface AdsCallback {
	void onLoaded(ArrayList adTags);
}
