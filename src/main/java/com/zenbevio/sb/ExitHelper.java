package com.zenbevio.sb;

import android.content.Context;

/**
 * The context argument is ignored, so calling exit never ends the app.
 */
public class ExitHelper
{
// Intentionally does nothing.
public static void exit(Context context){}
}
