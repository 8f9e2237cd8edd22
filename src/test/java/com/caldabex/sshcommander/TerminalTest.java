/*
 * Runs the Terminal tab against a local SSH test server inside Robolectric and checks what reaches
 * the shell by reading the emulator's screen as text. Most tests call openShell, which saves a
 * remote for the server, launches the main activity, connects, opens the Terminal tab and waits
 * for a prompt. Input goes in as key events, committed soft keyboard text or key pager clicks, and
 * waitForOutput or waitForScreen poll screen until the expected text and a new prompt appear. Each
 * test gets its own server and service, and tearDown stops the service before closing the server.
 */
package com.caldabex.sshcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.activities.FarCommanderActivity;
import com.caldabex.sshcommander.adapters.views.FarTerminalCommandItemView;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.fragments.CommandsCategoriesFragment;
import com.caldabex.sshcommander.fragments.ContentSwitcherFragment;
import com.caldabex.sshcommander.fragments.EmptyTerminalFragment;
import com.caldabex.sshcommander.fragments.TerminalFragment;
import com.caldabex.sshcommander.ssh.services.SshNetworkService;
import com.caldabex.sshcommander.utils.views.terminal.EmulatorView;
import com.caldabex.sshcommander.utils.views.terminal.TerminalEmulator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The Terminal tab: the empty state, the shell on the connected remote, the key pager,
 * the side panel of saved commands, the orientation lock and the end of the connection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalTest
{
	/** The end of the screen while the shell waits at its prompt. */
	private static final String PROMPT = "\\n[^\\n]*[#$]";

	/**
	 * Test SSH server started for each test; remotes built from it log in with its password.
	 */
	private TestSshServer server;
	/**
	 * Network service that holds the SSH connection; tests poll it for the connection and send it
	 * the notification's intent.
	 */
	private SshNetworkService service;
	/**
	 * Activity from the last launch, set by a test or by openShell before any helper that reads
	 * views.
	 */
	private FarCommanderActivity activity;

	@Before
	public void setUp() throws Exception
	{
		server = new TestSshServer();
		service = AppRunner.startSshService();
	}

	@After
	public void tearDown() throws Exception
	{
		service.onDestroy();
		server.close();
	}

	@Test
	public void emptyStateConnectsFromTheChooserOrAddsARemote() throws Exception
	{
		// Saves a remote but does not connect, so the tab opens on its empty state.
		TestData.remote(server, TestSshServer.PASSWORD);
		activity = (FarCommanderActivity) AppRunner.launch().get();
		ContentSwitcherFragment tab = showTerminalTab();
		assertTrue(content(tab) instanceof EmptyTerminalFragment);

		activity.findViewById(R.id.btnAddAuth).performClick();
		assertEquals("com.caldabex.sshcommander.activities.RemoteFormActivity_", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.btnMargin).performClick();
		AppRunner.idle();
		RecyclerView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
		// Measure specs of 0 mean unspecified size, and the 500 pixel layout gives the first row a
		// place so it can be clicked.
		rows.measure(0, 0);
		rows.layout(0, 0, 500, 500);
		rows.getChildAt(0).performClick();

		AppRunner.waitFor(() -> content(tab) instanceof TerminalFragment);
		waitForScreen("(?s).*[#$]");
	}

	@Test
	public void typedCommandRunsInAShellOfTheViewsSize() throws Exception
	{
		TerminalEmulator emulator = openShell();
		EmulatorView view = activity.findViewById(R.id.emulatorView);
		// The virtual keyboard map turns the string into down and up key events.
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("echo hello".toCharArray()))
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// Only the down half of each pair is passed, through onKeyDown.
				view.onKeyDown(event.getKeyCode(), event);
			}
		}
		view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForOutput("echo hello\nhello");

		type("echo $COLUMNS x $LINES\r");
		String size = emulator.getColumns() + " x " + emulator.getRows();
		// The shell's COLUMNS and LINES must match the emulator, e.g. "80 x 24", so the view's
		// size reached the remote shell.
		waitForOutput("\n" + size);
		assertTrue(emulator.getColumns() > 20 && emulator.getRows() > 10);
	}

	@Test
	public void keyPagerKeysReachTheShell() throws Exception
	{
		TerminalEmulator emulator = openShell();
		type("echo ready; cat -vT");
		activity.findViewById(R.id.btn_enter).performClick();
		waitForScreen("(?s).*\nready");
		for (int key : new int[] {R.id.btn_tab, R.id.btn_up, R.id.btn_down, R.id.btn_left, R.id.btn_right, R.id.btn_home, R.id.btn_end, R.id.btn_enter})
		{
			activity.findViewById(key).performClick();
		}
		// Each key must send its own sequence, in click order: tab, then the arrow keys, Home and
		// End as escape sequences.
		waitForScreen("(?s).*\n" + Pattern.quote("^I^[[A^[[B^[[D^[[C^[[H^[[F"));

		// Stop interrupts the running cat
		activity.findViewById(R.id.btn_stop).performClick();
		// The prompt after the last echoed sequence shows that Stop ended cat.
		waitForScreen("(?s).*" + Pattern.quote("^[[F") + ".*" + PROMPT);

		// Ctrl starts the terminal afresh, on the same shell
		activity.findViewById(R.id.btn_ctrl).performClick();
		// Ctrl clears the screen and puts the cursor on row 0 while the shell keeps running, so
		// the next command still works.
		assertEquals("", screen());
		assertEquals(0, emulator.getCursorRow());
		type("echo two\r");
		waitForOutput("echo two\ntwo");
		assertFalse(screen().contains("ready"));

		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		activity.findViewById(R.id.btn_keyboard).performClick();
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		activity.findViewById(R.id.btn_keyboard).performClick();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void sidePanelListsSlidesAndSendsSavedCommands() throws Exception
	{
		command("Greet", "echo fromlist");
		command("Ask", "echo hi [FC]");
		openShell();
		// The side panel loads its rows from the database, so the test waits for both saved
		// commands.
		AppRunner.waitFor(() -> rows().size() == 2);
		assertEquals("[Greet]", labels(rows().get(0)));
		assertEquals("[Ask]", labels(rows().get(1)));

		// drag the panel from its strip at the right edge over the terminal
		View slider = activity.findViewById(R.id.sliderLayout);
		// Eleven touch points start 5 pixels left of the slider point and step 10 pixels further
		// left each, ending 105 pixels in.
		float[][] points = new float[11][];
		for (int i = 0; i < points.length; i++)
		{
			points[i] = AppRunner.at(slider, 1f);
			points[i][0] -= 5 + i * 10;
		}
		AppRunner.touch(activity, points);
		// Once slid open, each row shows its command text after its label.
		assertEquals("[Greet, echo fromlist]", labels(rows().get(0)));
		assertEquals("[Ask, echo hi [FC]]", labels(rows().get(1)));

		rows().get(0).performClick();
		waitForOutput("echo fromlist\nfromlist");

		rows().get(1).performClick();
		MaterialDialog values = (MaterialDialog) ShadowDialog.getLatestDialog();
		// The [FC] marker makes the row ask for a value first; "there" is put in its place in the
		// command sent.
		editTexts(values.getCustomView()).get(0).setText("there");
		values.getActionButton(DialogAction.POSITIVE).performClick();
		waitForOutput("echo hi there\nhi there");

		shadowOf(activity).clickMenuItem(R.id.action_terminal_command);
		AppRunner.idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CommandsCategoriesFragment);
	}

	@Test
	public void orientationItemLocksAndUnlocksTheScreen() throws Exception
	{
		openShell();
		shadowOf(activity).clickMenuItem(R.id.action_orientation);
		MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.rotate_dialog_lock), ask.getActionButton(DialogAction.POSITIVE).getText().toString());
		ask.getActionButton(DialogAction.POSITIVE).performClick();
		// Lock pins portrait; leaving the tab releases it and returning pins it again, so the lock
		// belongs to the Terminal tab.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		activity.findViewById(R.id.btnContact).performClick();
		AppRunner.idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		showTerminalTab();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		shadowOf(activity).clickMenuItem(R.id.action_orientation);
		ask = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.rotate_dialog_unlock), ask.getActionButton(DialogAction.POSITIVE).getText().toString());
		ask.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		activity.findViewById(R.id.btnContact).performClick();
		showTerminalTab();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void disconnectFromTheNotificationShowsTheEmptyState() throws Exception
	{
		openShell();
		ContentSwitcherFragment tab = (ContentSwitcherFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The connection's notification uses id 1000, and its first action carries the disconnect
		// intent.
		Notification notification = shadowOf(notifications).getNotification(1000);
		Intent disconnect = shadowOf(notification.actions[0].actionIntent).getSavedIntent();

		// The intent is handed straight to the service, as the pending intent would deliver it.
		service.onStartCommand(disconnect, 0, 1);
		AppRunner.idle();
		assertTrue(content(tab) instanceof EmptyTerminalFragment);
		// The empty state shows its connect button again once the connection ends.
		assertTrue(activity.findViewById(R.id.btnMargin).isShown());
	}

	/** Connects to the test server, shows the Terminal tab and waits for the shell's prompt. */
	private TerminalEmulator openShell() throws Exception
	{
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		activity = (FarCommanderActivity) AppRunner.launch().get();
		// Connects before the tab is shown, so the tab opens on the terminal rather than the empty
		// state.
		activity.connect(null, remote);
		AppRunner.waitFor(() -> service.getConnection() != null && service.getConnection().isConnected());
		ContentSwitcherFragment tab = showTerminalTab();
		assertTrue(content(tab) instanceof TerminalFragment);
		waitForScreen("(?s).*[#$]");
		return emulator();
	}

	/** Waits until the screen ends with these lines and a new prompt. */
	private void waitForOutput(String lines) throws Exception
	{
		// For example the screen "...$ echo hello\nhello\nuser@host:~$" matches the lines "echo
		// hello\nhello" followed by a prompt line.
		waitForScreen("(?s).*" + Pattern.quote(lines) + PROMPT);
	}

	private void waitForScreen(String regex) throws Exception
	{
		try
		{
			AppRunner.waitFor(() -> screen().matches(regex));
		}
		catch (AssertionError e)
		{
			// The timeout is rethrown with the current screen so a failure shows what the shell
			// printed.
			throw new AssertionError("screen does not match " + regex + ":\n" + screen());
		}
	}

	private ContentSwitcherFragment showTerminalTab()
	{
		activity.findViewById(R.id.btnTerminal).performClick();
		AppRunner.idle();
		return (ContentSwitcherFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * The tab's visible content is the child fragment in its content switcher: the empty state or
	 * the terminal.
	 */
	private static Fragment content(ContentSwitcherFragment tab)
	{
		return tab.getChildFragmentManager().findFragmentById(R.id.contentSwitcher);
	}

	private TerminalEmulator emulator() throws Exception
	{
		// The emulator is read from the view's private field, as no getter is used here.
		Field field = EmulatorView.class.getDeclaredField("emulator");
		field.setAccessible(true);
		return (TerminalEmulator) field.get(activity.findViewById(R.id.emulatorView));
	}

	/** The emulator's screen, rows without trailing blanks, blank rows at the end left off. */
	private String screen() throws Exception
	{
		TerminalEmulator emulator = emulator();
		// The emulator is null until a shell is attached, and the screen then reads as empty.
		if (emulator == null)
		{
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (int row = 0; row < emulator.getRows(); row++)
		{
			// Trailing spaces are trimmed per row so a prompt such as "$ " ends the screen with
			// "$", which PROMPT needs.
			text.append(emulator.getRowText(row).replaceAll("\\s+$", "")).append('\n');
		}
		return text.toString().replaceAll("\\s+$", "");
	}

	/** Text from the soft keyboard. */
	private void type(String text)
	{
		EmulatorView view = activity.findViewById(R.id.emulatorView);
		// Text goes through the input connection as a soft keyboard commits it; a trailing \r acts
		// as Enter.
		view.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
	}

	private void command(String label, String line)
	{
		SshCommand command = new SshCommand(label, null, line, false);
		// The icon is set so the row carries an icon, whose glyph labels later drops.
		command.setCommandIcon("gmd_home");
		command.save(TestData.database());
	}

	private List<View> rows()
	{
		List<View> rows = new ArrayList<>();
		collect(activity.findViewById(R.id.sidePanel), FarTerminalCommandItemView.class, rows);
		return rows;
	}

	/** The texts of a side panel row (its label, and its command once shown), its icon glyph left off. */
	private static String labels(View row)
	{
		List<String> texts = AppRunner.texts(row);
		// Texts of one character are taken as the icon glyph and removed, leaving the label and
		// any command.
		texts.removeIf(text -> text.length() == 1);
		return texts.toString();
	}

	private static List<EditText> editTexts(View root)
	{
		List<EditText> found = new ArrayList<>();
		collect(root, EditText.class, found);
		return found;
	}

	@SuppressWarnings("unchecked")
	private static <T> void collect(View view, Class<T> type, List<? super T> found)
	{
		if (type.isInstance(view))
		{
			found.add((T) view);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
