/*
 * Tests the Categories tab against a test database, covering listing, adding, renaming, deleting
 * and drag reordering. setUp binds the SSH service and opens the database, and tearDown closes it.
 * category seeds rows directly, and openCategories launches the app and switches tabs. rows reads
 * what the list shows, and storedLabels reads what the database holds. Because rows load in the
 * background, most checks go through waitForRows or waitFor. The activity field is set only by
 * openCategories, so count and the gesture helpers work only after it has run.
 */
package com.caldabex.sshcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.activities.FarCommanderActivity;
import com.caldabex.sshcommander.adapter.CategoryListAdapter;
import com.caldabex.sshcommander.database.objects.OrganizerCategoryCommand;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest
{
	private DatabaseHelper db;
	private FarCommanderActivity activity;

	@Before
	public void setUp() throws Exception
	{
		AppRunner.startSshService();
		// Each test gets its own database handle from TestData, which tearDown closes.
		db = TestData.database();
	}

	@After
	public void tearDown()
	{
		db.close();
	}

	private SshCommandCategory category(String label, int order, String... commands) throws Exception
	{
		// The order value, not the insertion order, decides where the category is listed.
		SshCommandCategory category = new SshCommandCategory(label, order);
		category.save(db);
		for (String text : commands)
		{
			SshCommand command = new SshCommand(text, null, text, false);
			command.save(db);
			// Each command is linked with link order 0, so the category's count equals the number
			// of command texts passed.
			new OrganizerCategoryCommand(category, command, 0).save(db);
		}
		return category;
	}

	/** Launches the app and opens the Categories tab from the drawer's button. */
	private RecyclerView openCategories() throws Exception
	{
		activity = (FarCommanderActivity) AppRunner.launch().get();
		// The tab switch posts work; idle lets it run before the list is looked up.
		activity.findViewById(R.id.btnCategories).performClick();
		AppRunner.idle();
		return ((SuperRecyclerView) activity.findViewById(R.id.recyclerViewCmds)).getRecyclerView();
	}

	/** The labels and count texts of the rows on screen, as "label|count". */
	private List<String> rows(RecyclerView list)
	{
		// Measuring at a fixed 480 by 800 lays the rows out without a drawn frame. Only rows that
		// fit in 800 pixels are reported.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.txtCategoryLabel)).getText() + "|" + ((TextView) row.findViewById(R.id.txtNumberOfCommands)).getText());
		}
		return rows;
	}

	private List<String> waitForRows(RecyclerView list, int count) throws Exception
	{
		// The row count must match exactly; fewer or more rows keep the wait going until the 20
		// second deadline.
		AppRunner.waitFor(() -> rows(list).size() == count);
		return rows(list);
	}

	private String count(int n)
	{
		// For example, count(2) formats the category_command_count pattern with 2, exactly as the
		// adapter's text is expected to read.
		return MessageFormat.format(activity.getString(R.string.category_command_count), n);
	}

	private List<String> storedLabels() throws Exception
	{
		List<String> labels = new ArrayList<>();
		// Sorted by the order column, ascending, to match the order of the list.
		for (SshCommandCategory category : db.getSshCommandCategoryDao().queryBuilder().orderBy("order", true).query())
		{
			labels.add(category.getLabel());
		}
		return labels;
	}

	@Test
	public void listsCategoriesWithCountsInStoredOrder() throws Exception
	{
		category("Second", 1, "ls", "df");
		// First is saved after Second but has the lower order, so it must be listed first.
		category("First", 0);
		RecyclerView list = openCategories();

		assertEquals(List.of("First|" + count(0), "Second|" + count(2)), waitForRows(list, 2));
	}

	private MaterialDialog dialog()
	{
		// Idling first lets a dialog whose show was posted appear before it is looked up.
		AppRunner.idle();
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	private void press(MaterialDialog dialog, DialogAction action)
	{
		dialog.getActionButton(action).performClick();
		AppRunner.idle();
	}

	@Test
	public void addsFromTheAddTargetAtTheEndAndAsAPage() throws Exception
	{
		category("First", 0);
		RecyclerView list = openCategories();
		waitForRows(list, 1);

		// A click on the coordinator layout opens the add dialog.
		activity.findViewById(R.id.coordinatorLayout).performClick();
		MaterialDialog dialog = dialog();
		TextView name = dialog.getCustomView().findViewById(R.id.et);
		// An empty name and a name of only spaces are both refused: the dialog stays open and the
		// count stays at 1.
		for (String blank : new String[] {"", "   "})
		{
			name.setText(blank);
			press(dialog, DialogAction.POSITIVE);
			assertTrue(dialog.isShowing());
			assertEquals(1, db.getSshCommandCategoryDao().countOf());
		}
		// The surrounding spaces are trimmed, so the category is stored and shown as "Work".
		name.setText(" Work ");
		press(dialog, DialogAction.POSITIVE);

		assertTrue(!dialog.isShowing());
		// The new category goes after First, at the end.
		assertEquals(List.of("First|" + count(0), "Work|" + count(0)), waitForRows(list, 2));
		assertEquals(List.of("First", "Work"), storedLabels());

		activity.findViewById(R.id.btnCommandList).performClick();
		AppRunner.idle();
		ViewPager pager = activity.findViewById(R.id.view_pager);
		// Waits for the pager to reach three pages, then expects the Work page at index 1 and a
		// tab labelled Work.
		AppRunner.waitFor(() -> pager.getAdapter().getCount() == 3);
		assertEquals("Work", pager.getAdapter().getPageTitle(1).toString());
		assertTrue(AppRunner.texts(activity.findViewById(R.id.tabs)).contains("Work"));
	}

	/** Swipes a row from right to left, as a user uncovers its buttons, and waits for it to open. */
	private View swipeOpen(View row) throws Exception
	{
		// the window lays the row out again at its own width (rows() measured the list wider)
		row.requestLayout();
		AppRunner.layOut(activity);
		// Twelve points move from 0.9 to 0.13 of the row width, in 0.07 steps; on a 480 pixel row
		// that is 432 down to about 62 pixels.
		float[][] points = new float[12][];
		for (int i = 0; i < points.length; i++)
		{
			points[i] = AppRunner.at(row, 0.9f - i * 0.07f);
		}
		AppRunner.touch(activity, points);
		SwipeLayout swipe = row.findViewById(R.id.swipeLayoutCategory);
		// touch has already drawn the settle frames; this waits until the swipe layout reports
		// that it is open.
		AppRunner.waitFor(() -> swipe.getOpenStatus() == SwipeLayout.Status.Open);
		return row;
	}

	/** A finger's tap on the middle of a view. */
	private void tap(View view)
	{
		// Two identical points give a DOWN and then an UP at the centre.
		AppRunner.touch(activity, AppRunner.at(view, 0.5f), AppRunner.at(view, 0.5f));
	}

	@Test
	public void renamesFromTheRowsRenameButton() throws Exception
	{
		SshCommandCategory category = category("Old", 0, "ls");
		RecyclerView list = openCategories();
		waitForRows(list, 1);

		// The button with id btnDeleteCategory opens the rename dialog, filled in with the current
		// label.
		tap(swipeOpen(list.getChildAt(0)).findViewById(R.id.btnDeleteCategory));
		MaterialDialog dialog = dialog();
		TextView name = dialog.getCustomView().findViewById(R.id.et);
		assertEquals("Old", name.getText().toString());
		name.setText("New");
		press(dialog, DialogAction.POSITIVE);

		// This read needs no wait: the renamed row and its unchanged count of 1 already show after
		// the dialog's idle.
		assertEquals(List.of("New|" + count(1)), rows(list));
		assertEquals("New", db.getSshCommandCategoryDao().queryForId(category.getId()).getLabel());
	}

	@Test
	public void deletesFromTheRowsDeleteButtonAfterAsking() throws Exception
	{
		SshCommandCategory doomed = category("Doomed", 0, "ls", "df");
		category("Kept", 1);
		RecyclerView list = openCategories();
		waitForRows(list, 2);

		View row = swipeOpen(list.getChildAt(0));
		// The button with id btnRunCategory opens the delete confirmation, whose text names the
		// category.
		tap(row.findViewById(R.id.btnRunCategory));
		MaterialDialog dialog = dialog();
		assertEquals(activity.getString(R.string.delete_category_are_you_sure_you_want_to_delete, "Doomed"), dialog.getContentView().getText().toString());
		// NEGATIVE leaves both categories stored.
		press(dialog, DialogAction.NEGATIVE);
		assertEquals(2, db.getSshCommandCategoryDao().countOf());
		// The button with id btnCancelChanges swipes the row shut again.
		tap(row.findViewById(R.id.btnCancelChanges));
		assertEquals(SwipeLayout.Status.Close, ((SwipeLayout) row.findViewById(R.id.swipeLayoutCategory)).getOpenStatus());

		// The same row is swiped open again and deleted, this time with POSITIVE.
		tap(swipeOpen(row).findViewById(R.id.btnRunCategory));
		press(dialog(), DialogAction.POSITIVE);

		assertEquals(List.of("Kept|" + count(0)), rows(list));
		assertNull(db.getSshCommandCategoryDao().queryForId(doomed.getId()));
		// The category's command links are removed, but both commands remain stored.
		assertEquals(0, db.getOrganizerCategoryCommandDao().countOf());
		assertEquals(2, db.getSshCommandDao().countOf());
	}

	private void drag(CategoryListAdapter adapter, RecyclerView list, int action, float x, float y, Object state)
	{
		// Hands the adapter's onDrag the kind of event the list's drag listener would get from the
		// platform. It carries the action, the coordinates, the local state, an empty clip
		// description and a result of true.
		adapter.onDrag(list, DragEvent.obtain(action, x, y, 0, 0, 0, state, new ClipDescription("", new String[0]), null, null, null, true));
	}

	@Test
	public void reordersByTheRowHandleAndKeepsTheOrder() throws Exception
	{
		category("A", 0);
		category("B", 1);
		category("C", 2);
		RecyclerView list = openCategories();
		waitForRows(list, 3);
		CategoryListAdapter adapter = (CategoryListAdapter) list.getAdapter();

		// A long press on the handle starts the drag; the platform then hands the list's drag
		// listener the drag's events with the holder's local state: A over C's row, dropped.
		assertTrue(list.getChildAt(0).findViewById(R.id.imgReorderCategory).performLongClick());
		// The nested DragState type is built by reflection; setAccessible lets this test call its
		// constructor.
		Constructor<?> stateType = Class.forName("com.caldabex.sshcommander.adapter.drag.DragReorderAdapter$DragState").getDeclaredConstructor(long.class, Point.class, Point.class);
		stateType.setAccessible(true);
		// The first argument is the item id of row A, the row being dragged.
		Object state = stateType.newInstance(adapter.getItemId(0), new Point(480, 64), new Point(10, 10));
		View target = list.getChildAt(2);
		drag(adapter, list, DragEvent.ACTION_DRAG_STARTED, 10, 10, state);
		// Five pixels below the top of C's row puts the drag inside that row.
		drag(adapter, list, DragEvent.ACTION_DRAG_LOCATION, 10, target.getY() + 5, state);
		drag(adapter, list, DragEvent.ACTION_DROP, 10, target.getY() + 5, state);
		// STARTED, LOCATION, DROP and ENDED are sent in the order in which the platform delivers
		// them.
		drag(adapter, list, DragEvent.ACTION_DRAG_ENDED, 10, target.getY() + 5, state);
		AppRunner.idle();

		// A dropped on C is stored as B, C, A; the wait covers a save that may finish later.
		AppRunner.waitFor(() -> storedLabels().equals(List.of("B", "C", "A")));
		activity.finish();
		// Finishing and reopening rebuilds the list from the database, so this checks that the new
		// order was stored.
		assertEquals(List.of("B|" + count(0), "C|" + count(0), "A|" + count(0)), waitForRows(openCategories(), 3));
	}
}
