/*
 * Boots the app under Robolectric and drives it the way a user and the platform would, through
 * static helpers only. startSshService must run before launch or start, because the launched
 * activity binds to the service while it is being set up. Every step that posts work is followed
 * by idle, or by waitFor where background threads or SSH need real time. touch sends MotionEvents
 * to the decor view and then draws frames so that scrolls finish. screenshot hands the window its
 * insets, lays it out with layOut, and draws it to a PNG.
 */
package com.caldabex.sshcommander;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.caldabex.sshcommander.ssh.services.SshNetworkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app under Robolectric the way Android does, and plays the part of the host that
 * Robolectric leaves out: running the bound SshNetworkService.
 */
public final class AppRunner
{
	private AppRunner()
	{
	}

	/** Runs SshNetworkService and hands its binder to every bindService of the app. */
	public static SshNetworkService startSshService()
	{
		// setupService creates the service through its lifecycle, so onBind is answered by a fully
		// created instance.
		SshNetworkService service = Robolectric.setupService(SshNetworkService.class);
		Application app = RuntimeEnvironment.getApplication();
		// Registers one binder for this component, so every bindService the app makes for it
		// connects to this same service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SshNetworkService.class), service.onBind(null));
		return service;
	}

	/** Starts the launcher activity that the manifest declares, from the launcher intent. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the MAIN/LAUNCHER activity declared in the manifest; if the package has none,
		// this is null and start fails on getComponent.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Starts the activity that an intent names, as Android would. */
	public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException
	{
		// The class is looked up from the intent, so callers need not know the activity type;
		// asSubclass throws ClassCastException if it is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		// Runs what the lifecycle callbacks posted to the main looper before the controller is
		// handed back.
		idle();
		return controller;
	}

	/** Lets the main looper run what background work has posted to it. */
	public static void idle()
	{
		// Runs only the tasks due at the current looper clock; delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks and SSH take real time). */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// A 20 second wall-clock deadline, not looper time.
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			// Idling before each check lets results that background threads posted reach the main
			// thread first; the condition is always checked at least once.
			idle();
			if (condition.call())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("condition not met in time");
			}
			// The real-time sleep gives background threads time to run between polls.
			Thread.sleep(20);
		}
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts)
	{
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The first view of a type under a view, depth first. */
	public static <T> T find(View view, Class<T> type)
	{
		// The starting view itself can match; null means no view of the type is in the tree.
		if (type.isInstance(view))
		{
			return type.cast(view);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** A finger's moves over the window at the given points, one every 10 ms, then lifted. */
	public static void touch(Activity activity, float[]... points)
	{
		View window = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++)
		{
			// The first point is DOWN, the last is UP and the rest are MOVE. With two points this
			// is a tap; with one point only DOWN is sent.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points[i][0], points[i][1], 0));
			// Advancing the looper clock by 10 ms gives each event a later time than the one
			// before, so the gesture has a speed.
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// the frames that the screen draws while a swiped or dragged view settles (scrolls run in draw)
		Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 frames at 16 ms each give roughly 960 ms for a view to settle.
		for (int frame = 0; frame < 60; frame++)
		{
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(screen);
		}
	}

	/** The point of a view at a fraction of its width, halfway down, in window coordinates. */
	public static float[] at(View view, float across)
	{
		int[] corner = new int[2];
		view.getLocationInWindow(corner);
		// For example, a view at (0, 100), 480 wide and 64 high, with across 0.9 gives (432, 132).
		return new float[] {corner[0] + view.getWidth() * across, corner[1] + view.getHeight() / 2f};
	}

	/** Measures and lays out the activity's window at its own size, as a frame on screen does. */
	public static void layOut(Activity activity)
	{
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs keep the current size; a window that was never laid out measures as 0 by
		// 0.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	/**
	 * Draws the activity's window into a PNG file, after handing it the status bar inset that
	 * Android's window manager gives a window with a translucent status bar.
	 */
	public static void screenshot(Activity activity, File png) throws IOException
	{
		View root = activity.getWindow().getDecorView();
		// The platform's status_bar_height dimension is looked up by name.
		int statusBar = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
		// The insets must be applied before layOut so that views fitting system windows are
		// measured with the padding.
		root.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, statusBar, 0, 0)).build());
		layOut(activity);
		// Math.max keeps both sides at least 1 pixel, because createBitmap rejects a width or
		// height of zero.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
