package com.caldabex.sshcommander.base;

import android.content.Context;
import android.content.SharedPreferences;

import d.a.a.d.i;
import d.a.a.d.j;
import d.a.a.d.k;

/**
 * Typed access to the SettingsSharedPreferences file; each getter's key must match its Editor
 * method's key.
 */
public final class AppSettings extends i
{
	
	public AppSettings(Context context)
	{
		// Mode 0 is Context.MODE_PRIVATE.
		super(context.getSharedPreferences("SettingsSharedPreferences", 0));
	}
	
	public d.a.a.d.d_2 autoCardFlip()
	{
		return a("autoCardFlip", true);
	}
	
	public k defaultApplicationTheme()
	{
		return a("defaultApplicationTheme", "Theme.Teal.Light");
	}
	
	public Editor edit()
	{
		return new Editor(a());
	}
	
	public d.a.a.d.d_2 forcePwdEachTime()
	{
		return a("forcePwdEachTime", false);
	}
	
	public d.a.a.d.g idDefaultServer()
	{
		// -1 means no default server, which connectById ignores.
		return a("idDefaultServer", -1);
	}
	
	public k idPurchased()
	{
		return a("idPurchased", "");
	}
	
	public d.a.a.d.d_2 isLockScreenEnabled()
	{
		return a("isLockScreenEnabled", false);
	}
	
	public d.a.a.d.d_2 launchButtonCard()
	{
		return a("launchButtonCard", true);
	}
	
	public d.a.a.d.g previousColorBackground()
	{
		return a("previousColorBackground", -1);
	}
	
	public d.a.a.d.g previousColorIcon()
	{
		return a("previousColorIcon", -1);
	}
	
	public k secureKey()
	{
		// The empty default makes FarCommanderApplication generate and store a key on first start.
		return a("secureKey", "");
	}
	
	public d.a.a.d.d_2 shouldCheckHostFingerprint()
	{
		return a("shouldCheckHostFingerprint", false);
	}
	
	public d.a.a.d.d_2 showAllTabAtEnd()
	{
		return a("showAllTabAtEnd", true);
	}
	
	public d.a.a.d.d_2 showCommandOnCard()
	{
		return a("showCommandOnCard", true);
	}
	
	public d.a.a.d.g terminalTextSize()
	{
		return a("terminalTextSize", 10);
	}
	
	/**
	 * Renaming a key string here loses the value stored under the old key.
	 */
	public static final class Editor extends d.a.a.d.e<Editor>
	{
		
		Editor(SharedPreferences preferences)
		{
			super(preferences);
		}
		
		public d.a.a.d.c_2<Editor> autoCardFlip()
		{
			return a("autoCardFlip");
		}
		
		public j<Editor> defaultApplicationTheme()
		{
			return c("defaultApplicationTheme");
		}
		
		public d.a.a.d.c_2<Editor> forcePwdEachTime()
		{
			return a("forcePwdEachTime");
		}
		
		public d.a.a.d.f<Editor> idDefaultServer()
		{
			return b("idDefaultServer");
		}
		
		public d.a.a.d.c_2<Editor> isLockScreenEnabled()
		{
			return a("isLockScreenEnabled");
		}
		
		public d.a.a.d.c_2<Editor> launchButtonCard()
		{
			return a("launchButtonCard");
		}
		
		public d.a.a.d.f<Editor> previousColorBackground()
		{
			return b("previousColorBackground");
		}
		
		public d.a.a.d.f<Editor> previousColorIcon()
		{
			return b("previousColorIcon");
		}
		
		public j<Editor> secureKey()
		{
			return c("secureKey");
		}
		
		public d.a.a.d.c_2<Editor> shouldCheckHostFingerprint()
		{
			return a("shouldCheckHostFingerprint");
		}
		
		public d.a.a.d.c_2<Editor> showAllTabAtEnd()
		{
			return a("showAllTabAtEnd");
		}
		
		public d.a.a.d.c_2<Editor> showCommandOnCard()
		{
			return a("showCommandOnCard");
		}
		
		public d.a.a.d.f<Editor> terminalTextSize()
		{
			return b("terminalTextSize");
		}
	}
	
}
