package com.zenbevio.sb;

import android.content.Context;

/**
 * Ends the app by running ExitRunnable.
 */
public class ExitHelper
{
public static void exit(Context context){new ExitRunnable().run();}
}
