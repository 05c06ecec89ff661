/*
 * Declares the custom JPush message permission name under the app's package.
 */
package com.jp.n7;

public final class Manifest 
{
   public static final class permission 
   {
	public static final String JPUSH_MESSAGE = "com.jp.n7.permission.JPUSH_MESSAGE";
   }
   
}
