/*
 * Drives the Settings screen through Robolectric the way a user would and checks each result
 * against the stored preferences, the database file or the started intent. Each test builds its
 * data, then opens Settings through the main activity's drawer button (openSettings), so the main
 * activity stays in the field main for later steps. Backup and restore go through the storage
 * permission request and the file picker dialog, with pick marking a file and pressing select.
 * setUp starts the SSH service, makes a preference reader and opens the test database, and
 * tearDown closes that database after each test.
 */
package com.caldabex.sshcommander;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.activities.FarCommanderActivity;
import com.caldabex.sshcommander.activities.FarCommanderActivity_;
import com.caldabex.sshcommander.activities.OpenSourceActivity_;
import com.caldabex.sshcommander.activities.SettingsActivity;
import com.caldabex.sshcommander.activities.SettingsActivity_;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.base.MainTab;
import com.caldabex.sshcommander.database.objects.OrganizerCategoryCommand;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.github.angads25.filepicker.model.FileListItem;
import com.github.angads25.filepicker.model.MarkedItemList;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.androidannotations.api.sharedpreferences.AbstractPrefField;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * Both storage permissions, in the order the permission answers below give their results.
	 */
	private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

	/**
	 * Gives each test a fresh folder for backup targets and backup files, deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads and writes the same preferences as the app, so a test can seed a value before a screen
	 * opens and check it after a click.
	 */
	private AppSettings settings;
	/**
	 * Test database shared with the app; the tests write rows through it before opening screens.
	 */
	private DatabaseHelper db;
	/**
	 * Main activity from the last launch; openSettings and the themes test set it, and the
	 * feedback test reuses it to reach the support button.
	 */
	private Activity main;

	@Before
	public void setUp()
	{
		AppRunner.startSshService();
		settings = new AppSettings(RuntimeEnvironment.getApplication());
		db = TestData.database();
	}

	@After
	public void tearDown()
	{
		db.close();
	}

	/** Launches the app and opens Settings from the drawer's settings button. */
	private SettingsActivity openSettings() throws Exception
	{
		// The settings button sits in the main activity, so Settings is reached only through the
		// started intent, not by launching it directly.
		main = AppRunner.launch().get();
		main.findViewById(R.id.btnSettings).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity_.class.getName(), intent.getComponent().getClassName());
		return (SettingsActivity) AppRunner.start(intent).get();
	}

	/** Picks a path in the open file picker as a user would: marks it, then presses select. */
	private void pick(File file)
	{
		// Expects the picker already on screen; a test that calls this before any picker exists
		// fails on the cast or the assertion.
		FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		FileListItem item = new FileListItem();
		item.setFilename(file.getName());
		item.setLocation(file.getAbsolutePath());
		item.setDirectory(file.isDirectory());
		// Marking goes through the picker library's static list, so select acts on this path even
		// though no such row is on screen.
		MarkedItemList.addSingleFile(item);
		picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
		// Runs the posted work from the select click so the backup or restore and its toast finish
		// before the caller asserts.
		AppRunner.idle();
	}

	/**
	 * Saves a category, a command whose label and text are both the given string, and the link
	 * that places the command in the category at position 0.
	 */
	private SshCommandCategory storeCategoryWithCommand(String category, String command)
	{
		SshCommandCategory saved = new SshCommandCategory(category, 0);
		saved.save(db);
		SshCommand cmd = new SshCommand(command, null, command, false);
		cmd.save(db);
		new OrganizerCategoryCommand(saved, cmd, 0).save(db);
		return saved;
	}

	@Test
	public void eachSwitchShowsAndStoresItsSetting() throws Exception
	{
		// Seeds values that differ from one another so the loop below checks each switch against
		// its own preference: on the first pass autoCardFlip is false, so its switch must be off
		// and must read true after one click.
		settings.edit().autoCardFlip().put(false).launchButtonCard().put(false).showAllTabAtEnd().put(false)
				.forcePwdEachTime().put(true).showCommandOnCard().put(false).shouldCheckHostFingerprint().put(true)
				.terminalTextSize().put(14).apply();
		// Stores one known host key so the test can see the fingerprint switch clear it.
		SharedPreferences knownHosts = RuntimeEnvironment.getApplication().getSharedPreferences("fc_known_host_pref", 0);
		knownHosts.edit().putString("fc_known_host_127.0.0.1", "key").apply();
		SettingsActivity activity = openSettings();

		assertEquals(activity.getString(R.string.lbl_version) + " 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
		int[] switches = {R.id.switchAutoCardFlip, R.id.switchLaunchButtonCard, R.id.switchShowAllTabAtEnd, R.id.switchForcePassword, R.id.switchShowCommandOnCard, R.id.switchCheckHostFingerprint};
		// Readers follow the same order as the switch ids above; reordering one list without the
		// other pairs a switch with the wrong preference.
		List<AbstractPrefField<Boolean>> readers = List.of(settings.autoCardFlip(), settings.launchButtonCard(), settings.showAllTabAtEnd(), settings.forcePwdEachTime(), settings.showCommandOnCard(), settings.shouldCheckHostFingerprint());
		for (int i = 0; i < switches.length; i++)
		{
			SwitchCompat toggle = activity.findViewById(switches[i]);
			boolean stored = readers.get(i).get();
			assertEquals(stored, toggle.isChecked());
			toggle.performClick();
			assertEquals(!stored, readers.get(i).get());
		}
		// The fingerprint check starts true and the loop turns it off, and the test expects that
		// to remove every stored host key.
		assertTrue(knownHosts.getAll().isEmpty());

		View picker = activity.findViewById(R.id.pickerTerminalTextSize);
		ArrayList<View> keys = new ArrayList<>();
		// The size picker's buttons are found by content description, since they have no ids.
		picker.findViewsWithText(keys, "increase", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertTrue(AppRunner.texts(picker).contains("14"));
		keys.get(0).performClick();
		// One increase click moves the stored size from the seeded 14 to 15.
		assertEquals(15, (int) settings.terminalTextSize().get());
	}

	@Test
	public void defaultServerSwitchAndSpinnerStoreTheServer() throws Exception
	{
		SshRemote first = new SshRemote("10.0.0.1", 22, "a");
		first.save(db);
		SshRemote second = new SshRemote("10.0.0.2", 22, "b");
		second.save(db);
		SettingsActivity activity = openSettings();
		// With no default server stored, the switch starts off and the spinner disabled.
		SwitchCompat toggle = activity.findViewById(R.id.switchDefaultServer);
		Spinner spinner = activity.findViewById(R.id.spinnerDefaultServer);
		assertFalse(toggle.isChecked());
		assertFalse(spinner.isEnabled());

		toggle.performClick();
		// Turning the switch on stores the first saved remote's id; moving the spinner to index 1
		// stores the second; turning it off stores -1.
		assertEquals(first.getId(), (int) settings.idDefaultServer().get());
		spinner.setSelection(1);
		AppRunner.idle();
		assertEquals(second.getId(), (int) settings.idDefaultServer().get());
		toggle.performClick();
		assertEquals(-1, (int) settings.idDefaultServer().get());
	}

	@Test
	public void backupAsksForStorageThenWritesACopyOfTheDatabase() throws Exception
	{
		storeCategoryWithCommand("Saved", "uptime");
		SettingsActivity activity = openSettings();
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.btnBackup).performClick();
		// The permission request comes first, with this request code, and no picker opens before
		// the answer.
		assertEquals(8465, shadow.getLastRequestedPermission().requestCode);
		assertNull(ShadowDialog.getLatestDialog());
		// the user allows reading but not writing: the answer comes back as Android delivers it
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, -1}));
		// One denied permission out of two is enough to show the toast and not open the picker.
		AppRunner.idle();
		assertEquals("Permission is Required for getting list of files", ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		// With both permissions granted, feeding the same request code back opens the picker.
		activity.onRequestPermissionsResult(8465, STORAGE, new int[] {0, 0});
		File target = folder.newFolder("backups");
		pick(target);

		File[] written = target.listFiles();
		assertEquals(1, written.length);
		// A name such as 20240101_120000_fc_backup.far passes: eight digits, underscore, six
		// digits, then the fixed suffix.
		assertTrue(written[0].getName(), written[0].getName().matches("\\d{8}_\\d{6}_fc_backup\\.far"));
		// The backup is compared byte for byte with the live database file, so it must be a plain
		// copy of that file.
		assertArrayEquals(Files.readAllBytes(new File(db.getWritableDatabase().getPath()).toPath()), Files.readAllBytes(written[0].toPath()));
		assertEquals(activity.getString(R.string.msg_backup_done, written[0].getAbsolutePath()), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btnBackup).performClick();
		// Choosing a file instead of a folder as the backup target ends in the error toast.
		pick(folder.newFile("not-a-folder"));
		assertEquals(activity.getString(R.string.error_backup_restore), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoreReplacesTheDatabaseAndTheAppShowsTheRestoredData() throws Exception
	{
		SshRemote remote = new SshRemote("10.0.0.9", 22, "backup");
		remote.setLabel("backup server");
		remote.setLastConnexion(1000);
		remote.save(db);
		storeCategoryWithCommand("Saved", "uptime");
		// The backup is taken while the remote and the "Saved" category exist; both are then
		// deleted and "Later" is added, so only a real restore can bring the first pair back and
		// drop the second.
		File backup = folder.newFile("old_fc_backup.far");
		db.exportDatabase(backup);
		db.getSshRemoteDao().delete(remote);
		db.getSshCommandCategoryDao().deleteBuilder().delete();
		storeCategoryWithCommand("Later", "reboot");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		SettingsActivity activity = openSettings();

		activity.findViewById(R.id.btnRestore).performClick();
		// The restore picker only lists files with the backup extension.
		assertArrayEquals(new String[] {".far"}, ((FilePickerDialog) ShadowDialog.getLatestDialog()).getProperties().extensions);
		pick(new File(folder.getRoot(), "missing_fc_backup.far"));
		assertEquals(activity.getString(R.string.error_backup_restore), ShadowToast.getTextOfLatestToast());
		// A failed restore shows the error toast and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.btnRestore).performClick();
		pick(backup);
		assertEquals(activity.getString(R.string.msg_restore_done, backup.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(FarCommanderActivity_.class.getName(), restart.getComponent().getClassName());
		// The restart clears the task, so no screen still holding the old database stays on the
		// back stack.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

		Activity restarted = AppRunner.start(restart).get();
		((DrawerLayout) restarted.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
		// The restored remote and category only show once the drawer's lists load, hence the wait
		// instead of an immediate check.
		AppRunner.waitFor(() -> AppRunner.texts(restarted.getWindow().getDecorView()).containsAll(List.of(remote.getDisplayableRemote(), "Saved", "uptime")));
		// The category added after the backup must be gone, which proves the database was replaced
		// rather than merged.
		assertFalse(AppRunner.texts(restarted.getWindow().getDecorView()).contains("Later"));
	}

	@Test
	public void licencesListTheAppsLibraries() throws Exception
	{
		SettingsActivity activity = openSettings();
		activity.findViewById(R.id.btnLicences).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OpenSourceActivity_.class.getName(), intent.getComponent().getClassName());

		Activity licences = AppRunner.start(intent).get();
		// The libraries list is laid out tall first, or only the rows that fit the default height
		// would be bound and the later names would never appear.
		AppRunner.waitFor(() -> AppRunner.texts(tall((RecyclerView) ((ViewGroup) licences.findViewById(R.id.libraries_container)).getChildAt(0)))
				.containsAll(List.of("JSch", "ORMLite", "EventBus", "AndroidAnnotations API", "AESCrypt-Android", "File Picker", "Apache Commons IO")));
	}

	@Test
	public void feedbackAndSupportSendAMail() throws Exception
	{
		SettingsActivity activity = openSettings();
		// Both the Settings feedback button and the main activity's send button must build this
		// same mailto address with subject.
		Uri mail = Uri.parse("mailto:" + activity.getString(R.string.support_email_address) + "?subject=" + activity.getString(R.string.support_email_subject));
		activity.findViewById(R.id.btnFeedback).performClick();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
		assertEquals(mail, feedback.getData());

		main.findViewById(R.id.btnContact).performClick();
		AppRunner.idle();
		main.findViewById(R.id.btnSendEmail).performClick();
		Intent support = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, support.getAction());
		assertEquals(mail, support.getData());
	}

	/** Lays a list out tall enough to hold all its rows. */
	private RecyclerView tall(RecyclerView list)
	{
		// The 8000 pixel height gives room for every row of the lists these tests read, so all
		// rows get bound and laid out at once.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list;
	}

	private int color(int resource)
	{
		// Resolves a colour resource to its ARGB value for comparison with views and drawables.
		return RuntimeEnvironment.getApplication().getResources().getColor(resource);
	}

	private int swatch(View row, int id)
	{
		// Reads the default colour of the swatch view's background, which must be a
		// GradientDrawable or the cast fails.
		return ((GradientDrawable) row.findViewById(id).getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void themesTabShowsTenThemesAndReopensInTheChosenOne() throws Exception
	{
		main = AppRunner.launch().get();
		main.findViewById(R.id.btnThemes).performClick();
		AppRunner.idle();
		// The grid is laid out tall so all ten theme rows exist as children.
		RecyclerView grid = tall(main.findViewById(R.id.container).findViewById(R.id.recyclerView));
		int[] names = {R.string.theme_name_teal, R.string.theme_name_amber, R.string.theme_name_blue, R.string.theme_name_red, R.string.theme_name_orange,
				R.string.theme_name_lime, R.string.theme_name_pink, R.string.theme_name_purple, R.string.theme_name_grey, R.string.theme_name_brown};
		int[] primary = {R.color.teal_500, R.color.amber_500, R.color.blue_500, R.color.red_500, R.color.orange_500,
				R.color.lime_500, R.color.pink_500, R.color.purple_500, R.color.grey_500, R.color.brown_500};
		int[] primaryDark = {R.color.teal_700, R.color.amber_700, R.color.blue_700, R.color.red_700, R.color.orange_700,
				R.color.lime_700, R.color.pink_700, R.color.purple_700, R.color.grey_700, R.color.brown_700};
		assertEquals(10, grid.getChildCount());
		for (int i = 0; i < 10; i++)
		{
			View row = grid.getChildAt(i);
			TextView title = row.findViewById(R.id.title);
			assertEquals(main.getString(names[i]), title.getText().toString());
			assertEquals(color(primary[i]), title.getCurrentTextColor());
			assertEquals(color(primary[i]), swatch(row, R.id.theme_color_primary));
			assertEquals(color(primaryDark[i]), swatch(row, R.id.theme_color_secondary));
			// Only the first row, the theme in use at launch, shows the badge.
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.theme_badge).getVisibility());
		}

		// Choosing the dark variant on the third row stores "Theme.Blue.Dark", finishes the
		// activity and restarts it on the Themes tab.
		grid.getChildAt(2).findViewById(R.id.btnThemeDark).performClick();
		assertEquals("Theme.Blue.Dark", settings.defaultApplicationTheme().get());
		assertTrue(main.isFinishing());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MainTab.THEMES, intent.getSerializableExtra("com.farcommander.EXTRA_INIT_VIEW"));

		FarCommanderActivity reopened = (FarCommanderActivity) AppRunner.start(intent).get();
		assertEquals(main.getString(R.string.lbl_themes), reopened.getSupportActionBar().getTitle());
		TypedValue value = new TypedValue();
		reopened.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		// The new theme applies from creation, so the reopened activity already resolves
		// colorPrimary to blue.
		assertEquals(color(R.color.blue_500), value.data);
		reopened.findViewById(R.id.btnCategories).performClick();
		AppRunner.idle();
		reopened.findViewById(R.id.coordinatorLayout).performClick();
		AppRunner.idle();
		// A dark dialog writes its title in a light colour.
		int titleColor = ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getCurrentTextColor();
		// Summing the channels means their average is above 160 out of 255, a light colour; the
		// hex value is the failure message.
		assertTrue(Integer.toHexString(titleColor), Color.red(titleColor) + Color.green(titleColor) + Color.blue(titleColor) > 3 * 160);
	}
}
