/*
 * Static helpers that read the app's version name, convert dp to pixels and test whether a list
 * holds a string.
 */
package com.priririx.notify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Util {

    public static String getVersionName(Context context)
    {
        // Stays null when the package can't be found, because that exception is caught and
        // ignored.
        String res = null;
        try
        {
        PackageInfo info = context.getPackageManager().getPackageInfo
        	(context.getPackageName(), 0);
        res = info.versionName;
        }
        catch(PackageManager.NameNotFoundException e) {}
        
        return res;
    }

    public static int convertToPx(int dp, float scale)
    {
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number, for
        // example 3 dp at scale 1.33 → 3.99 + 0.5 = 4.49 → 4.
        return (int)(dp * scale + 0.5f);
    }
    
    public static boolean isString(ArrayList<String> stringGroup, String string)
    {
    	// An empty list returns false; otherwise the loop stops at the first equal entry.
    	boolean isCheck = false;
    	for( String refString : stringGroup )
    	{
    		if( refString.equals(string) ) 
    		{
    			isCheck = true;    			
    			break; 
    		}
    	}
    	
    	return isCheck;
    }
}
