/*
 * Reads a value for key through ChannelReader with the application context, returning an empty
 * string instead of null.
 */
package com.weldalor.readmi.common;

import android.content.Context;

public final class StringLookup {

    public static String lookupString(Context context, String key){
        String str = (context == null) ? "" : com.b.a.channel.ChannelReader.getChannel(context.getApplicationContext(), key);
		if(str == null){
		    str = "";
		}
        return str;
	}
}
