/*
 * Stand-in for the app's obfuscated helper SlaX, whose code is hidden.
 * It asks for no mode change and does nothing when called.
 */
package net.jayschwa.android.preference;

import android.app.Activity;
import android.content.Context;

public final class SlaX
{
	public static boolean b1mg49m2(Context context)
	{
		return false;
	}

	public static void xl5544rg(Activity activity)
	{
	}
}
