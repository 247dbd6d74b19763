/*
 * Stand-in for the app's obfuscated helper Sla2, whose code is hidden.
 * It decodes nothing: every hidden string comes out empty.
 */
package net.jayschwa.android.preference;

import android.content.Context;

public final class Sla2
{
	public static final String sg08krcb9744eu6tclr8s6ifb81 = "";

	public static String ovgbubev(String value, String fallback)
	{
		return value != null ? value : fallback;
	}

	public static boolean jos39vof(Context context, int code)
	{
		return false;
	}
}
