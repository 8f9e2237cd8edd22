/*
 * Launches the app from its launcher intent and checks three things: the application class, the
 * activity class and the action bar title. It also saves a screenshot and prints the visible
 * texts.
 */
package com.caldabex.sshcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.caldabex.sshcommander.activities.FarCommanderActivity_;
import com.caldabex.sshcommander.base.FarCommanderApplication_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * Starts the app as Android does (README's start command): the launcher activity from the
 * manifest, in the application class the manifest names; writes target/app-start.png and prints
 * the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest
{
	@Test
	public void launcherOpensTheCommandsTab() throws Exception
	{
		// The service is bound before launch so that the activity's bindService connects.
		AppRunner.startSshService();
		Activity activity = AppRunner.launch().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof FarCommanderApplication_);
		assertTrue(activity instanceof FarCommanderActivity_);
		// The Commands tab shows because the action bar title equals the lbl_commands string.
		assertEquals(activity.getString(R.string.lbl_commands), ((AppCompatActivity) activity).getSupportActionBar().getTitle());

		AppRunner.screenshot(activity, new File("target/app-start.png"));
		List<String> texts = AppRunner.texts(activity.getWindow().getDecorView());
		// The texts are only printed; nothing is asserted about them.
		System.out.println("Texts on screen: " + texts);
	}
}
