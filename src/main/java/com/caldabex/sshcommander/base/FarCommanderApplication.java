package com.caldabex.sshcommander.base;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;

import com.caldabex.sshcommander.d.h.IconCache;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FarCommanderApplication extends Application
{
	
	AppSettings settings;
	
	IconCache iconCache;
	
	/**
	 * Returns 32 random AES key bytes as Base64 with no line breaks, 44 characters, or the
	 * constant string below if AES is unavailable.
	 */
	public static String generateKey()
	{
		SecureRandom random = new SecureRandom();
		try
		{
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(256, random);
			SecretKey key = keyGen.generateKey();
			return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
		}
		catch (NoSuchAlgorithmException e)
		{
			// fall back to a fixed key
		}
		return "Rc/Gh6UT<4G.X54Xm`JO0y55F9N;Hz";
	}
	
	@Override
	public void onCreate()
	{
		// settings and iconCache must already be set; FarCommanderApplication_ assigns them first. A
		// key is stored only while the stored value is empty, so an existing key survives
		// restarts.
		super.onCreate();
		
		//generate a unique password on first start
		if (TextUtils.isEmpty(settings.secureKey().get()))
		{
			//put some noise in front of the generated key
			settings.edit().secureKey().put("aP|6OaJS83)6l2`vkYd56A,[4-5>+rRc/Gh6UT<4G.X54Xm`JO0y55F9N;Hz" + generateKey()).apply();
		}
		iconCache.registerIconFonts();
	}
}
