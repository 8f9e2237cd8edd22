/*
 * Typed access to the private preferences file "SettingsSharedPreferences". Each getter returns a
 * field bound to one key with its default, read with get or getOr. edit() returns an Editor whose
 * same-named methods write those keys; a chain of puts ends with apply, as the application does
 * for secureKey. Each key string is written out in both the getter and the Editor, so renaming it
 * on one side alone makes reads and writes use different entries. NetworkedActivity reads
 * idDefaultServer and secureKey, and SshCommanderActivity reads isLockScreenEnabled and passes the
 * whole object to ThemeUtils.
 */
package com.caldabex.sshcommander.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppSettings extends SharedPreferencesHelper
{
	
	public AppSettings(Context context)
	{
		// MODE_PRIVATE keeps the file readable only by this app.
		super(context.getSharedPreferences("SettingsSharedPreferences", Context.MODE_PRIVATE));
	}
	
	public BooleanPrefField autoCardFlip()
	{
		return booleanField("autoCardFlip", true);
	}
	
	public StringPrefField defaultApplicationTheme()
	{
		return stringField("defaultApplicationTheme", "Theme.Teal.Light");
	}
	
	public Editor edit()
	{
		// A new Editor is built on every call, and its puts take effect only once the chain ends
		// with apply.
		return new Editor(getSharedPreferences());
	}
	
	public BooleanPrefField forcePwdEachTime()
	{
		return booleanField("forcePwdEachTime", false);
	}
	
	public IntPrefField idDefaultServer()
	{
		// The default -1 means no default server: NetworkedActivity.connectById returns at once
		// for -1.
		return intField("idDefaultServer", -1);
	}
	
	public StringPrefField idPurchased()
	{
		return stringField("idPurchased", "");
	}
	
	public BooleanPrefField isLockScreenEnabled()
	{
		// Read with getOr(false) in SshCommanderActivity.onCreate; true turns on the app lock for
		// that activity.
		return booleanField("isLockScreenEnabled", false);
	}
	
	public BooleanPrefField launchButtonCard()
	{
		return booleanField("launchButtonCard", true);
	}
	
	public IntPrefField previousColorBackground()
	{
		return intField("previousColorBackground", -1);
	}
	
	public IntPrefField previousColorIcon()
	{
		return intField("previousColorIcon", -1);
	}
	
	public StringPrefField secureKey()
	{
		// Empty until the application's onCreate finds it empty and stores a new key;
		// NetworkedActivity hands this value to the SSH service on every connect.
		return stringField("secureKey", "");
	}
	
	public BooleanPrefField shouldCheckHostFingerprint()
	{
		return booleanField("shouldCheckHostFingerprint", true);
	}
	
	public BooleanPrefField showAllTabAtEnd()
	{
		return booleanField("showAllTabAtEnd", true);
	}
	
	public BooleanPrefField showCommandOnCard()
	{
		return booleanField("showCommandOnCard", true);
	}
	
	public IntPrefField terminalTextSize()
	{
		return intField("terminalTextSize", 10);
	}
	
	/**
	 * Write side of the same keys; every field it returns hands this Editor back from put, so
	 * several writes can be chained before one apply.
	 */
	public static final class Editor extends EditorHelper<Editor>
	{
		
		/**
		 * Package-private, so code outside this package gets an Editor only through edit().
		 */
		Editor(SharedPreferences preferences)
		{
			super(preferences);
		}
		
		public BooleanPrefEditorField<Editor> autoCardFlip()
		{
			return booleanField("autoCardFlip");
		}
		
		public StringPrefEditorField<Editor> defaultApplicationTheme()
		{
			return stringField("defaultApplicationTheme");
		}
		
		public BooleanPrefEditorField<Editor> forcePwdEachTime()
		{
			return booleanField("forcePwdEachTime");
		}
		
		public IntPrefEditorField<Editor> idDefaultServer()
		{
			return intField("idDefaultServer");
		}
		
		public BooleanPrefEditorField<Editor> isLockScreenEnabled()
		{
			return booleanField("isLockScreenEnabled");
		}
		
		public BooleanPrefEditorField<Editor> launchButtonCard()
		{
			return booleanField("launchButtonCard");
		}
		
		public IntPrefEditorField<Editor> previousColorBackground()
		{
			return intField("previousColorBackground");
		}
		
		public IntPrefEditorField<Editor> previousColorIcon()
		{
			return intField("previousColorIcon");
		}
		
		public StringPrefEditorField<Editor> secureKey()
		{
			return stringField("secureKey");
		}
		
		public BooleanPrefEditorField<Editor> shouldCheckHostFingerprint()
		{
			return booleanField("shouldCheckHostFingerprint");
		}
		
		public BooleanPrefEditorField<Editor> showAllTabAtEnd()
		{
			return booleanField("showAllTabAtEnd");
		}
		
		public BooleanPrefEditorField<Editor> showCommandOnCard()
		{
			return booleanField("showCommandOnCard");
		}
		
		/**
		 * Key must equal the one used by the getter above, or the value written here is never read
		 * back.
		 */
		public IntPrefEditorField<Editor> terminalTextSize()
		{
			return intField("terminalTextSize");
		}
	}
	
}
