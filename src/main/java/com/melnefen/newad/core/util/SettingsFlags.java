/*
 * Process-wide switches of the SDK: init turns enabled off, and the coin dialog's "don't prompt
 * again" button turns promptDisabled on.
 */
package com.melnefen.newad.core.util;

public class SettingsFlags {

	public static boolean enabled;

	public static boolean promptDisabled;
}
