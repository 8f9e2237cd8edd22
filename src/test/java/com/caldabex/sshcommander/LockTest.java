/*
 * Exercises the PIN lock through the real settings screen and lock activity. Flipping the switch
 * starts the lock activity for a result with a "type" extra. The test starts that intent itself,
 * types on the lock keyboard by finding keys through their content description, and hands the
 * lock's result back to settings. Locking after absence is driven by pausing the main activity,
 * moving the looper clock past the timeout and resuming. lockOn sets the enabled state up
 * directly.
 */
package com.caldabex.sshcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldabex.sshcommander.activities.CommanderLockActivity;
import com.caldabex.sshcommander.activities.SettingsActivity;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.ssh.services.SshNetworkService;
import com.caldabex.sshcommander.utils.security.AppLockHelper;
import com.caldabex.sshcommander.utils.security.AppLockManager;
import com.caldabex.sshcommander.utils.security.CompatAppLock;
import com.github.omadahealth.lollipin.lib.views.PinCodeRoundView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The PIN lock: turned on and off from Settings, asked for when the app comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest
{
	/**
	 * Six digits, matching the length 6 that every step title is formatted with.
	 */
	private static final String PIN = "123456";

	private final Application app = RuntimeEnvironment.getApplication();
	private SshNetworkService service;

	@Before
	public void setUp()
	{
		service = AppRunner.startSshService();
	}

	@After
	public void tearDown()
	{
		service.onDestroy();
		// the lock lives in statics that outlast the test
		AppLockHelper.disableLock();
	}

	@Test
	public void switchOnAsksForANewPinTwice() throws Exception
	{
		// Switching on starts the lock with type 0 and the create-step title.
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.switchLock).performClick();
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(0, request.intent.getIntExtra("type", -1));
		CommanderLockActivity lock = (CommanderLockActivity) AppRunner.start(request.intent).get();
		assertEquals(lock.getString(R.string.pin_code_step_create, 6), title(lock));

		// "125" and then clear removes one digit, leaving two dots. "3456" completes "123456".
		type(lock, "125");
		assertTrue(find(lock.findViewById(R.id.pin_code_keyboard_view), "clear").performClick());
		assertEquals(2, dots(lock));
		type(lock, "3456");
		assertEquals(lock.getString(R.string.pin_code_step_confirm, 6), title(lock));
		// A confirmation that does not match shakes the keyboard (an animation is set), empties
		// the dots and goes back to the create step.
		type(lock, "654321");
		assertNotNull(lock.findViewById(R.id.pin_code_keyboard_view).getAnimation());
		assertEquals(0, dots(lock));
		assertEquals(lock.getString(R.string.pin_code_step_create, 6), title(lock));
		assertFalse(lock.isFinishing());

		// The PIN is typed once to create it and once to confirm it, and the lock then finishes
		// with RESULT_OK.
		type(lock, PIN);
		type(lock, PIN);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		// Robolectric does not deliver results between activities, so receiveResult passes the
		// lock's result to settings. Settings then stores the setting and checks the switch.
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(new AppSettings(app).isLockScreenEnabled().get());
		assertTrue(((SwitchCompat) settings.findViewById(R.id.switchLock)).isChecked());
		assertTrue(AppLockManager.getInstance().getAppLock().checkPasscode(PIN));
		assertFalse(AppLockManager.getInstance().getAppLock().checkPasscode("654321"));
	}

	@Test
	public void comingBackAfterTheTimeoutAsksForThePin() throws Exception
	{
		lockOn();
		// A pause followed at once by a resume stays within the timeout, so nothing is started.
		ActivityController<? extends Activity> main = AppRunner.launch();
		main.pause().resume();
		assertNull("no lock within the timeout", shadowOf(main.get()).getNextStartedActivity());

		CommanderLockActivity lock = lockAfterTimeout(main);
		// A wrong PIN shakes the keyboard, empties the dots and keeps the lock open.
		type(lock, "111111");
		assertNotNull(lock.findViewById(R.id.pin_code_keyboard_view).getAnimation());
		assertEquals(0, dots(lock));
		assertFalse(lock.isFinishing());
		type(lock, PIN);
		assertTrue(lock.isFinishing());
		// Right after unlocking, a quick pause and resume starts nothing.
		main.pause().resume();
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		lock = lockAfterTimeout(main);
		// Back leaves the lock without unlocking, so the next resume asks again even without
		// waiting.
		lock.onBackPressed();
		assertTrue(lock.isFinishing());
		main.pause().resume();
		Intent again = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(CommanderLockActivity.class.getName(), again.getComponent().getClassName());
	}

	@Test
	public void switchOffAsksForThePin() throws Exception
	{
		lockOn();
		SettingsActivity settings = openSettings();
		SwitchCompat lockSwitch = settings.findViewById(R.id.switchLock);
		assertTrue(lockSwitch.isChecked());

		lockSwitch.performClick();
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		// Switching off uses type 1 and the remove-step title.
		assertEquals(1, request.intent.getIntExtra("type", -1));
		CommanderLockActivity lock = (CommanderLockActivity) AppRunner.start(request.intent).get();
		assertEquals(lock.getString(R.string.pin_code_step_remove, 6), title(lock));
		// Back cancels the removal. Its result, fed back to settings, leaves the switch and the
		// setting on.
		lock.onBackPressed();
		shadowOf(settings).receiveResult(request.intent, shadowOf(lock).getResultCode(), null);
		assertTrue(lockSwitch.isChecked());
		assertTrue(new AppSettings(app).isLockScreenEnabled().get());

		lockSwitch.performClick();
		request = shadowOf(settings).getNextStartedActivityForResult();
		lock = (CommanderLockActivity) AppRunner.start(request.intent).get();
		// A wrong PIN keeps the lock open, and the right one finishes it.
		type(lock, "000000");
		assertFalse(lock.isFinishing());
		type(lock, PIN);
		assertTrue(lock.isFinishing());
		shadowOf(settings).receiveResult(request.intent, shadowOf(lock).getResultCode(), null);
		assertFalse(lockSwitch.isChecked());
		assertFalse(new AppSettings(app).isLockScreenEnabled().get());
		// After removal there is no lock object, and a newly created CompatAppLock does not accept
		// the old PIN.
		assertNull(AppLockManager.getInstance().getAppLock());
		assertFalse(CompatAppLock.create(app, CommanderLockActivity.class).checkPasscode(PIN));
	}

	/** The lock as turning it on leaves it: the setting, the PIN and a recent activity. */
	private void lockOn()
	{
		new AppSettings(app).edit().isLockScreenEnabled().put(true).apply();
		AppLockHelper.enableLock(app);
		AppLockManager.getInstance().getAppLock().setPasscode(PIN);
		// Marks the app as just active, so a resume right away falls inside the timeout.
		AppLockManager.getInstance().getAppLock().setLastActiveMillis();
	}

	/** Settings, from the drawer of the main screen. */
	private SettingsActivity openSettings() throws Exception
	{
		// btnSettings only records an intent, so it is started here to get the settings activity.
		Activity main = AppRunner.launch().get();
		main.findViewById(R.id.btnSettings).performClick();
		return (SettingsActivity) AppRunner.start(shadowOf(main).getNextStartedActivity()).get();
	}

	/** Leaves the app for longer than the timeout, comes back and takes the lock screen started. */
	private static CommanderLockActivity lockAfterTimeout(ActivityController<? extends Activity> main) throws Exception
	{
		main.pause();
		// 2000 ms of looper time counts as longer than the timeout. The resume then starts the
		// lock with type 4.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		main.resume();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(CommanderLockActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(4, started.getIntExtra("type", -1));
		CommanderLockActivity lock = (CommanderLockActivity) AppRunner.start(started).get();
		assertEquals(lock.getString(R.string.pin_code_step_unlock, 6), title(lock));
		return lock;
	}

	private static String title(Activity lock)
	{
		return ((TextView) lock.findViewById(R.id.pin_code_step_textview)).getText().toString();
	}

	/** Types digits on the lock screen's keyboard, whose keys are described by their digit. */
	private static void type(Activity lock, String digits)
	{
		// Each key's click must be handled; performClick returns false when there is no click
		// listener, which fails the test.
		View keyboard = lock.findViewById(R.id.pin_code_keyboard_view);
		for (char digit : digits.toCharArray())
		{
			View key = find(keyboard, String.valueOf(digit));
			assertTrue(key.performClick());
		}
	}

	/**
	 * Counts activated dots, which equals the number of digits typed so far.
	 */
	private static int dots(Activity lock)
	{
		PinCodeRoundView dots = lock.findViewById(R.id.pin_code_round_view);
		int full = 0;
		for (int i = 0; i < dots.getChildCount(); i++)
		{
			full += dots.getChildAt(i).isActivated() ? 1 : 0;
		}
		return full;
	}

	/**
	 * Depth-first search that returns null when nothing matches. String.valueOf turns a missing
	 * description into "null", which matches neither a digit nor "clear".
	 */
	private static View find(View view, String description)
	{
		if (description.equals(String.valueOf(view.getContentDescription())))
		{
			return view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), description);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
