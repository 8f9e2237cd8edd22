/*
 * Drives the command cards of the main screen end to end under Robolectric. Each test seeds
 * categories and commands straight into the database and launches the main activity through
 * AppRunner. It then reads or clicks cards on the pager pages, running commands against a local
 * TestSshServer through the SshNetworkService started in setUp. Layout and delayed posts only
 * happen as the main looper clock moves, so every wait goes through until, which advances the
 * looper before each check. The page helpers reach pages through the pager adapter, so they only
 * see pages the pager has already created.
 */
package com.caldabex.sshcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.activities.CommandFormActivity_;
import com.caldabex.sshcommander.activities.FarCommanderActivity;
import com.caldabex.sshcommander.adapter.BaseItemAdapter;
import com.caldabex.sshcommander.adapter.CommandListAdapter;
import com.caldabex.sshcommander.adapters.views.CommandItemView;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.connection.CommandCallback;
import com.caldabex.sshcommander.database.objects.OrganizerCategoryCommand;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.caldabex.sshcommander.ssh.services.SshNetworkService;
import com.caldabex.sshcommander.utils.views.SshIconView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest
{
	/**
	 * A new server, service and database handle are made for every test, so no connection or
	 * stored row carries over between tests.
	 */
	private TestSshServer server;
	private SshNetworkService service;
	private DatabaseHelper db;

	@Before
	public void setUp() throws Exception
	{
		server = new TestSshServer();
		service = AppRunner.startSshService();
		db = TestData.database();
	}

	/**
	 * The service is destroyed first and the server closed after it.
	 */
	@After
	public void tearDown() throws Exception
	{
		service.onDestroy();
		server.close();
	}

	@Test
	public void cardsOnePagePerCategoryPlusAll() throws Exception
	{
		// The tab order follows the order values 0 and 1, with the All tab added. "disk" has no
		// category, so it appears only under All.
		SshCommandCategory web = category("Web", 0);
		category("Db", 1);
		command("uptime", "uptime", web);
		command("disk", "df -h");

		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.launch().get();
		// Waits until page 0 has laid out its one card before the tab strip is read.
		until(() -> labels(activity, 0).size() == 1);
		assertEquals(Arrays.asList("Web", "Db", "All"), AppRunner.texts(activity.findViewById(R.id.tabs)));
		assertEquals(Arrays.asList("uptime"), labels(activity, 0));
		// Page 2 is the All tab here. Making it current lets the pager create it, and it then
		// lists both uptime and disk.
		pager(activity).setCurrentItem(2);
		until(() -> labels(activity, 2).size() == 2);

		// With showAllTabAtEnd false, a new launch puts All first, so page 0 now holds both
		// commands.
		new AppSettings(activity).edit().showAllTabAtEnd().put(false).apply();
		FarCommanderActivity allFirst = (FarCommanderActivity) AppRunner.launch().get();
		until(() -> labels(allFirst, 0).size() == 2);
		assertEquals(Arrays.asList("All", "Web", "Db"), AppRunner.texts(allFirst.findViewById(R.id.tabs)));
	}

	@Test
	public void runFromTheCardConnectingFirst() throws Exception
	{
		// The remote is stored but not connected. The run click therefore first opens a chooser of
		// remotes, and its first row connects and then runs the command.
		TestData.remote(server, TestSshServer.PASSWORD);
		SshCommand hello = command("hello", "echo hello");
		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.launch().get();
		until(() -> labels(activity, 0).size() == 1);

		CommandItemView card = card(activity, 0, "hello");
		// viewColorEnd is the run target on a card, used the same way in every run below.
		card.findViewById(R.id.viewColorEnd).performClick();
		MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
		RecyclerView rows = chooser.getRecyclerView();
		// Robolectric does not lay out the dialog's list by itself, so the rows are measured and
		// laid out by hand before a child exists to click.
		rows.measure(0, 0);
		rows.layout(0, 0, 500, 500);
		rows.getChildAt(0).performClick();

		// The card output is "> " plus the command line, then the command's output, then "<< "
		// plus confirm_sent, each line ending in CRLF. The exact assertion expects confirm_sent to
		// read "Sent".
		until(() -> output(card).contains("<< " + activity.getString(R.string.confirm_sent)));
		assertEquals("> echo hello\r\nhello\r\n<< Sent\r\n", output(card));
		assertTrue(card.isExpanded());
		// A run stamps lastExecution on the stored command row.
		assertTrue(db.getSshCommandDao().queryForId(hello.getId()).getLastExecution() > 0);
		// autoCardFlip (on by default) turns the card back after its delay
		until(() -> !card.isExpanded());

		// a command that ends while another runs leaves the other's output whole
		List<String> lines = new CopyOnWriteArrayList<>();
		// Records every callback in arrival order. The list is copy-on-write because callbacks may
		// add to it from another thread while until reads its size.
		CommandCallback collect = new CommandCallback()
		{
			public void onLine(String line) { lines.add(line); }
			public void onError(Exception e) { lines.add("error"); }
			public void onComplete() { lines.add("done"); }
		};
		// Worked timing: "early" starts at 0 s and ends near 0.8 s, while "late" starts near 0.3 s
		// and ends near 2.3 s. So the first completion happens while the second command is still
		// running.
		service.getConnection().runCommand("sleep 0.8; echo early", collect);
		Thread.sleep(300);
		service.getConnection().runCommand("sleep 2; echo late", collect);
		// Four entries are two lines and two completions. Any failure would appear as "error" and
		// break the equality below.
		until(() -> lines.size() == 4);
		assertEquals(List.of("early", "done", "late", "done"), lines);
	}

	@Test
	public void runAsksFillsParametersUsesTheShellAndShowsErrors() throws Exception
	{
		// The remote's port is pointed at the relay, which forwards to the test server. This lets
		// the test stall and then cut the link under a live session.
		Relay relay = new Relay(server.getPort());
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		remote.setPort(relay.listener.getLocalPort());
		remote.save(db);
		SshCommand checked = command("checked", "echo checked");
		// With this flag set, the first click on the card shows a confirmation dialog instead of
		// running.
		checked.setNeedToChekBeforeLaunch(true);
		checked.save(db);
		// Each "[FC]" is a parameter marker, so this command asks for two values. "@fcnl@" below
		// separates the lines of a multi-line command.
		command("params", "echo [FC]-[FC]");
		command("lines", "cd /tmp@fcnl@pwd");
		command("slow", "echo late");
		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.launch().get();
		// Connecting ahead of time means the clicks below run directly instead of going through
		// the chooser.
		connect(activity, remote);
		until(() -> labels(activity, 0).size() == 4);

		CommandItemView card = card(activity, 0, "checked");
		card.findViewById(R.id.viewColorEnd).performClick();
		MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.are_you_sure_you_want_to_run_command, "checked"), ask.getContentView().getText().toString());
		// Nothing runs until the dialog is confirmed.
		assertEquals("", output(card));
		ask.getActionButton(DialogAction.POSITIVE).performClick();
		until(() -> output(card).contains("<< Sent"));
		assertTrue(output(card).contains("\nchecked\r\n"));

		CommandItemView params = card(activity, 0, "params");
		params.findViewById(R.id.viewColorEnd).performClick();
		MaterialDialog fill = (MaterialDialog) ShadowDialog.getLatestDialog();
		// The values typed into children 1 and 2 replace the markers from left to right. "echo
		// [FC]-[FC]" becomes "echo a-b".
		ViewGroup fields = (ViewGroup) fill.getCustomView();
		((TextView) fields.getChildAt(1)).setText("a");
		((TextView) fields.getChildAt(2)).setText("b");
		fill.getActionButton(DialogAction.POSITIVE).performClick();
		until(() -> output(params).contains("<< Sent"));
		assertTrue(output(params).startsWith("> echo a-b\r\na-b\r\n"));

		// several lines run in one shell: the second line sees the first line's cd
		CommandItemView lines = card(activity, 0, "lines");
		lines.findViewById(R.id.viewColorEnd).performClick();
		until(() -> output(lines).contains("\n/tmp\r\n"));
		// Unlike a single-line run, a multi-line run does not start its output with a "> " echo
		// line.
		assertFalse(output(lines).startsWith(">"));

		// the line to the server dies under a session that still looks connected
		relay.frozen = true;
		CommandItemView slow = card(activity, 0, "slow");
		slow.findViewById(R.id.viewColorEnd).performClick();
		// Closing the relay cuts both sockets. The card must end with "<< " plus error_ssh_runtime
		// and then a detail after a space.
		relay.close();
		until(() -> output(slow).contains("<<"));
		assertTrue(output(slow).contains("<< " + activity.getString(R.string.error_ssh_runtime) + " "));
	}

	@Test
	public void fullScreenOutputAndBack() throws Exception
	{
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		command("hello", "echo hello");
		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.launch().get();
		connect(activity, remote);
		until(() -> labels(activity, 0).size() == 1);
		CommandItemView card = card(activity, 0, "hello");
		card.findViewById(R.id.viewColorEnd).performClick();
		until(() -> output(card).contains("<< Sent"));

		// detail_container holds the full-screen console. launch_view on a card fills it with that
		// card's output and sets the command label as the action bar title.
		View detail = activity.findViewById(R.id.detail_container);
		TextView console = detail.findViewById(R.id.console).findViewById(R.id.consoleTextView);
		card.findViewById(R.id.launch_view).performClick();
		until(() -> console.getText().toString().equals(output(card)));
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals("hello", activity.getSupportActionBar().getTitle());

		ViewGroup toolbar = activity.findViewById(R.id.toolbar);
		// Clicks every ImageButton child of the toolbar, which here is only the up arrow.
		for (int i = 0; i < toolbar.getChildCount(); i++)
		{
			// the up arrow
			if (toolbar.getChildAt(i) instanceof ImageButton)
			{
				toolbar.getChildAt(i).performClick();
			}
		}
		until(() -> detail.getVisibility() == View.GONE);

		card.findViewById(R.id.launch_view).performClick();
		// This time visibility is checked at once after the click, with no wait.
		assertEquals(View.VISIBLE, detail.getVisibility());
		// Back closes only the detail view, and the activity stays open.
		activity.onBackPressed();
		until(() -> detail.getVisibility() == View.GONE);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void createCommandFromTheAddButton() throws Exception
	{
		SshCommandCategory web = category("Web", 0);
		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.launch().get();
		// A non-null card grid means the fragment of page 0 has created its view.
		until(() -> cards(activity, 0) != null);
		// instantiateItem hands back the fragment the pager already holds for position 0.
		Fragment page = (Fragment) pager(activity).getAdapter().instantiateItem(pager(activity), 0);
		page.getView().findViewById(R.id.add_command).performClick();
		// The add button only records an intent. AppRunner starts it so the form runs as its own
		// activity.
		Activity form = AppRunner.start(shadowOf(activity).getNextStartedActivity()).get();
		ViewGroup lines = form.findViewById(R.id.commandLinesContainer);
		// A new form starts with one empty command line.
		until(() -> lines.getChildCount() == 1);

		// blank label, then a blank line: the message, and nothing stored
		shadowOf(form).clickMenuItem(R.id.menu_save);
		AppRunner.idle();
		assertEquals(form.getString(R.string.msg_complete_all_fields), ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.editLabel)).setText("list");
		// Adds a second line that stays blank. The next save fails on that line even though the
		// label and "ls" are filled.
		form.findViewById(R.id.btnAddCommandLine).performClick();
		((TextView) lines.getChildAt(0).findViewById(R.id.commandInput)).setText("ls");
		// Resets the toast record so the next assertion sees only the second save's toast.
		ShadowToast.reset();
		shadowOf(form).clickMenuItem(R.id.menu_save);
		AppRunner.idle();
		assertEquals(form.getString(R.string.msg_complete_all_fields), ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getSshCommandDao().countOf());

		// lines: insert a parameter, remove a line, keep two
		lines.getChildAt(0).findViewById(R.id.insertHistory).performClick();
		lines.getChildAt(1).findViewById(R.id.submitCommand).performClick();
		form.findViewById(R.id.btnAddCommandLine).performClick();
		((TextView) lines.getChildAt(1).findViewById(R.id.commandInput)).setText("pwd");
		form.findViewById(R.id.switchCheckBeforeLaunch).performClick();

		// a new category, then both picked
		form.findViewById(R.id.btnAddCategory).performClick();
		// Confirming the input dialog creates the category "Db" next to "Web".
		MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
		((TextView) add.getCustomView().findViewById(R.id.et)).setText("Db");
		add.getActionButton(DialogAction.POSITIVE).performClick();
		form.findViewById(R.id.categoryWrapper).performClick();
		MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
		// Indices 0 and 1 select Web and Db. The summary lists the picked names one per line.
		pick.setSelectedIndices(new Integer[] {0, 1});
		pick.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals("Web\nDb", ((TextView) form.findViewById(R.id.txtCategories)).getText().toString());

		// icon and both colours from their pickers
		form.findViewById(R.id.iconPreview).performClick();
		AppRunner.idle();
		// The icon at adapter position 1 is read before its row is clicked, so the saved icon can
		// be compared with it.
		RecyclerView icons = ShadowDialog.getLatestDialog().findViewById(R.id.rvIcons);
		icons.measure(0, 0);
		icons.layout(0, 0, 500, 500);
		String icon = (String) ((BaseItemAdapter) icons.getAdapter()).getItem(1);
		icons.getChildAt(1).performClick();
		// Grid positions 0 and 60 give the background and icon colours asserted below.
		pickColour(form, R.id.imgIconBackgroundColor, 0);
		pickColour(form, R.id.imgIconColor, 60);

		shadowOf(form).clickMenuItem(R.id.menu_save);
		// A successful save finishes the form.
		until(form::isFinishing);
		SshCommand saved = db.getSshCommandDao().queryForAll().get(0);
		assertEquals("list", saved.getLabel());
		assertEquals("ls [FC]@fcnl@pwd", saved.getCommand());
		assertTrue(saved.isNeedToChekBeforeLaunch());
		assertEquals(icon, saved.getCommandIcon());
		assertEquals(Color.parseColor("#f44336"), saved.getCommandIconBackgroundColor());
		assertEquals(Color.BLACK, saved.getCommandIconColor());
		// One organizer row per picked category links the new command to both categories.
		assertEquals(2, db.getOrganizerCategoryCommandDao().queryForEq("command_id", saved).size());

		// the next new command starts with these colours
		Activity next = AppRunner.start(new Intent(activity, CommandFormActivity_.class)).get();
		until(() -> ((ViewGroup) next.findViewById(R.id.commandLinesContainer)).getChildCount() == 1);
		SshIconView preview = next.findViewById(R.id.iconPreview);
		assertEquals(Color.parseColor("#f44336"), preview.getIconBackgroundColor());
		assertEquals(Color.BLACK, preview.getIconColor());
	}

	@Test
	public void editAndDeleteFromTheCard() throws Exception
	{
		SshCommandCategory web = category("Web", 0);
		SshCommand listing = command("list", "ls", web);
		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.launch().get();
		until(() -> labels(activity, 0).size() == 1);
		// viewColorStart on a card starts the form for editing, with the command id in
		// extra_edit_id.
		card(activity, 0, "list").findViewById(R.id.viewColorStart).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(listing.getId(), edit.getIntExtra("extra_edit_id", -1));

		Activity form = AppRunner.start(edit).get();
		TextView label = form.findViewById(R.id.editLabel);
		until(() -> label.getText().toString().equals("list"));
		label.setText("listing");
		shadowOf(form).clickMenuItem(R.id.menu_save);
		until(form::isFinishing);
		assertEquals("listing", db.getSshCommandDao().queryForId(listing.getId()).getLabel());
		// Saving an edit keeps the single category link and adds no duplicate.
		assertEquals(1, db.getOrganizerCategoryCommandDao().countOf());

		Activity again = AppRunner.start(edit).get();
		until(() -> ((TextView) again.findViewById(R.id.editLabel)).getText().length() > 0);
		shadowOf(again).clickMenuItem(R.id.menu_delete);
		MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("Cancel", ask.getActionButton(DialogAction.NEGATIVE).getText().toString());
		// Cancel leaves the command stored.
		ask.getActionButton(DialogAction.NEGATIVE).performClick();
		assertEquals(1, db.getSshCommandDao().countOf());
		shadowOf(again).clickMenuItem(R.id.menu_delete);
		ask = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete", ask.getActionButton(DialogAction.POSITIVE).getText().toString());
		// Delete removes the command and its category link, then finishes the form.
		ask.getActionButton(DialogAction.POSITIVE).performClick();
		until(again::isFinishing);
		assertEquals(0, db.getSshCommandDao().countOf());
		assertEquals(0, db.getOrganizerCategoryCommandDao().countOf());
		// the edit link of the deleted command opens an empty form
		Activity gone = AppRunner.start(edit).get();
		until(() -> ((ViewGroup) gone.findViewById(R.id.commandLinesContainer)).getChildCount() == 1);
		assertEquals("", ((TextView) gone.findViewById(R.id.editLabel)).getText().toString());
	}

	@Test
	public void reorderKeptPerCategoryAndForAll() throws Exception
	{
		SshCommandCategory web = category("Web", 0);
		SshCommand a = command("a", "echo a", web);
		SshCommand b = command("b", "echo b", web);
		SshCommand c = command("c", "echo c", web);
		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.launch().get();
		// Page 0 is Web and page 1 is All, and both must be laid out before dragging.
		until(() -> labels(activity, 0).size() == 3 && labels(activity, 1).size() == 3);

		// long-press starts the drag; the moves and the drop go through the adapter as onDrag does
		assertTrue(card(activity, 0, "c").performLongClick());
		// Worked moves: c from 2 to 0 on Web turns a, b, c into c, a, b. Then a from 0 to 2 on All
		// turns a, b, c into b, c, a.
		drag(cards(activity, 0), 2, 0);
		drag(cards(activity, 1), 0, 2);
		// The wait checks both stored orders. Web's order lives in the organizer row (b at index
		// 2), and All's order lives on the command itself (a at index 2).
		until(() -> order(web, b) == 2 && db.getSshCommandDao().queryForId(a.getId()).getOrder() == 2);

		// A new launch must rebuild both pages from the stored orders.
		FarCommanderActivity reloaded = (FarCommanderActivity) AppRunner.launch().get();
		until(() -> labels(reloaded, 0).size() == 3 && labels(reloaded, 1).size() == 3);
		assertEquals(Arrays.asList("c", "a", "b"), labels(reloaded, 0));
		assertEquals(Arrays.asList("b", "c", "a"), labels(reloaded, 1));
	}

	@Test
	public void searchOnEveryPageAndClear() throws Exception
	{
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		SshCommandCategory web = category("Web", 0);
		command("uptime", "uptime", web);
		command("free space", "df -h", web);
		command("memory", "free -m");
		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.launch().get();
		until(() -> labels(activity, 0).size() == 2 && labels(activity, 1).size() == 3);
		// The search item stays hidden until a connection is made.
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).isVisible());
		connect(activity, remote);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).isVisible());

		// matches a label ("free space") or a command ("free -m"), in any case
		shadowOf(activity).clickMenuItem(R.id.action_search);
		MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
		ask.getInputEditText().setText("Free");
		ask.getActionButton(DialogAction.POSITIVE).performClick();
		// Before the search, Web holds uptime and "free space", and All holds all three. "Free"
		// keeps "free space" by its label and "memory" by its command "free -m".
		until(() -> labels(activity, 0).size() == 1 && labels(activity, 1).size() == 2);
		assertEquals(Arrays.asList("free space"), labels(activity, 0));
		assertEquals(Arrays.asList("free space", "memory"), labels(activity, 1));
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_clear_search).isVisible());

		// Clearing the search restores both full lists and hides the clear item.
		shadowOf(activity).clickMenuItem(R.id.action_clear_search);
		until(() -> labels(activity, 0).size() == 2 && labels(activity, 1).size() == 3);
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_clear_search).isVisible());
	}

	/**
	 * Repeats the adapter calls a drag makes. A move is announced only when canSwap accepts it,
	 * and onItemDropped runs either way. The test then waits for the new order to reach the
	 * database.
	 */
	private static void drag(RecyclerView cards, int from, int to)
	{
		CommandListAdapter adapter = (CommandListAdapter) cards.getAdapter();
		if (adapter.canSwap(from, to))
		{
			adapter.notifyItemMoved(from, to);
		}
		adapter.onItemDropped();
	}

	/**
	 * Reads the order field of the organizer row linking this category and command. If no such row
	 * exists, queryForFirst gives null and the call throws.
	 */
	private int order(SshCommandCategory category, SshCommand command) throws Exception
	{
		return db.getOrganizerCategoryCommandDao().queryBuilder().where().eq("category_id", category).and().eq("command_id", command).queryForFirst().getOrder();
	}

	/**
	 * Opens the swatch's colour dialog, clicks the grid item at the given position, and idles so
	 * the choice reaches the form.
	 */
	private static void pickColour(Activity form, int swatch, int position)
	{
		form.findViewById(swatch).performClick();
		AppRunner.idle();
		GridView colours = ShadowDialog.getLatestDialog().findViewById(R.id.color_gridview);
		colours.performItemClick(null, position, position);
		AppRunner.idle();
	}

	/**
	 * A one-element array holds the flag because the lambda may only capture effectively final
	 * locals. connect sets it through the callback.
	 */
	private void connect(FarCommanderActivity activity, SshRemote remote) throws Exception
	{
		boolean[] connected = {false};
		activity.connect(() -> connected[0] = true, remote);
		until(() -> connected[0]);
	}

	private static String output(CommandItemView card)
	{
		return ((TextView) card.findViewById(R.id.consoleTextView)).getText().toString();
	}

	/**
	 * Searches only cards that are currently laid out as children. An absent label fails the test
	 * with that label.
	 */
	private CommandItemView card(FarCommanderActivity activity, int position, String label)
	{
		RecyclerView cards = cards(activity, position);
		for (int i = 0; i < cards.getChildCount(); i++)
		{
			CommandItemView card = (CommandItemView) cards.getChildAt(i);
			if (card.getSshCommand().getLabel().equals(label))
			{
				return card;
			}
		}
		throw new AssertionError("no card " + label);
	}

	/**
	 * Saved at once so the category has an id before commands are linked to it.
	 */
	private SshCommandCategory category(String label, int order)
	{
		SshCommandCategory category = new SshCommandCategory(label, order);
		category.save(db);
		return category;
	}

	/**
	 * Every given category gets a link with order 0. A call with no categories leaves the command
	 * only under All.
	 */
	private SshCommand command(String label, String line, SshCommandCategory... categories)
	{
		SshCommand command = new SshCommand(label, null, line, false);
		command.save(db);
		for (SshCommandCategory category : categories)
		{
			new OrganizerCategoryCommand(category, command, 0).save(db);
		}
		return command;
	}

	private ViewPager pager(FarCommanderActivity activity)
	{
		return activity.findViewById(R.id.view_pager);
	}

	/** The card labels of the pager page at a position, in card order. */
	private List<String> labels(FarCommanderActivity activity, int position)
	{
		// Only laid-out children are counted, so an empty list can simply mean the page is not
		// laid out yet. Callers therefore wait for a size.
		List<String> labels = new ArrayList<>();
		RecyclerView cards = cards(activity, position);
		for (int i = 0; i < cards.getChildCount(); i++)
		{
			labels.add(((TextView) cards.getChildAt(i).findViewById(R.id.txtLabel)).getText().toString());
		}
		return labels;
	}

	/** The card grid of the pager page at a position (the page must exist: current page +-1). */
	private RecyclerView cards(FarCommanderActivity activity, int position)
	{
		ViewPager pager = pager(activity);
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		// SuperRecyclerView wraps the RecyclerView that actually holds the cards.
		return ((SuperRecyclerView) page.getView().findViewById(R.id.commands_list)).getRecyclerView();
	}

	/** Waits with the clock running, so that frames (layout) and delayed posts happen. */
	private static void until(Callable<Boolean> condition) throws Exception
	{
		AppRunner.waitFor(() -> {
			// Each poll moves the main looper clock 50 ms ahead, so a post delayed by, for
			// example, one second runs after about twenty polls.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return condition.call();
		});
	}

	/** A TCP relay to the test server for one connection: it can stop passing data, and be cut. */
	private static final class Relay
	{
		/**
		 * Port 0 takes any free port, with a backlog of one, bound to loopback. The test points
		 * the remote at listener.getLocalPort().
		 */
		final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final List<Socket> sockets = new CopyOnWriteArrayList<>();
		/**
		 * Volatile because the pump threads read it while the test thread sets it.
		 */
		volatile boolean frozen;

		Relay(int port) throws IOException
		{
			// The accept runs on a background thread so the constructor returns at once. The
			// server socket opens only after a client arrives, and then one pump runs in each
			// direction. Any IOException, such as from closing the listener, just ends the thread.
			new Thread(() -> {
				try
				{
					sockets.add(listener.accept());
					sockets.add(new Socket("127.0.0.1", port));
					pump(sockets.get(0), sockets.get(1));
					pump(sockets.get(1), sockets.get(0));
				}
				catch (IOException closed)
				{
				}
			}).start();
		}

		/**
		 * Copies until end of stream or a failure. While frozen, each read chunk is thrown away
		 * rather than kept for later.
		 */
		private void pump(Socket from, Socket to)
		{
			new Thread(() -> {
				byte[] buffer = new byte[8192];
				try
				{
					for (int n; (n = from.getInputStream().read(buffer)) > 0; )
					{
						if (!frozen)
						{
							to.getOutputStream().write(buffer, 0, n);
						}
					}
				}
				catch (IOException closed)
				{
				}
			}).start();
		}

		/**
		 * Closing the listener and both sockets makes the blocked reads fail, which ends the pump
		 * threads.
		 */
		void close() throws IOException
		{
			listener.close();
			for (Socket socket : sockets)
			{
				socket.close();
			}
		}
	}
}
