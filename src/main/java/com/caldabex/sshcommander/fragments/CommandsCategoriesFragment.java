/*
 * Shows command categories as tabs over a ViewPager, and zooms a tapped command card out into a
 * full-size detail container that shows a copy of the card's console output. Categories are read
 * from the database, ordered by "order", on every resume; showCategories hides the tab strip when
 * there are none and hands the list to the pager adapter. Cards are reported through the event bus
 * as CommandViewEvent, with registration in onCreate and removal in onDestroy. expandItem stores
 * originalBounds and scaleFactor, and collapseItem animates back to those same values, so it only
 * makes sense after an expand. currentAnimator is shared by both, and each new animation cancels
 * the running one.
 */
package com.caldabex.sshcommander.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.activities.FarCommanderActivity;
import com.caldabex.sshcommander.adapter.CategoryPagerAdapter;
import com.caldabex.sshcommander.adapters.views.CommandItemView;
import com.caldabex.sshcommander.base.BaseFragment;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.events.CommandViewEvent;
import com.caldabex.sshcommander.utils.views.ConsoleView;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

public class CommandsCategoriesFragment extends BaseFragment {

	/** Scale of the item view relative to the detail container */
	private float scaleFactor;
	/**
	 * Set in initViews from the platform's short animation time and used by both the expand and
	 * collapse animations.
	 */
	private int animationDuration;
	private CategoryPagerAdapter categoriesAdapter;
	/**
	 * Card that was last expanded; collapse makes it visible again, and while it is null
	 * collapseItem only restores the action bar.
	 */
	private CommandItemView selectedItem;
	PagerSlidingTabStrip tabStrip;
	ViewPager viewPager;
	ConsoleView console;
	RelativeLayout detailContainer;
	View scrim;
	/** Hold a reference to the current animator, so that it can be canceled mid-way **/
	private Animator currentAnimator;
	/**The original bounds of the item view. The animation will animate from this bound rect to the full-screen
	 * bounds rect and back, depending on user interaction */
	private final Rect originalBounds = new Rect();

    @Override
    public void onDestroy()
    {
        // Matches the register call in onCreate, so no events reach a destroyed fragment.
        listener.unregister(this);
        super.onDestroy();
    }

	@Override
	public void onResume()
	{
		super.onResume();
		loadCategories();
		// Forces onPrepareOptionsMenu to run again so the search items match the current
		// connection and search state.
		getSshActivity().supportInvalidateOptionsMenu();
	}

    public void expandItem(CommandItemView item) {
        // Cancelling first stops two animator sets from driving the same properties; the old set's
        // cancel callback then clears currentAnimator.
        if (currentAnimator != null)
		{
			currentAnimator.cancel();
		}
		selectedItem = item;
		final View mini = item;
		final View full = detailContainer;
		final View scrim = this.scrim;
		console.clearOutput();
		// The detail console starts empty and then gets a copy of the selected card's buffer as
		// text.
		console.setTextToDisplay(selectedItem.getConsole().getConsoleBuffer().toString());

		final Rect fullBounds = new Rect();


		final Point globalOffset = new Point();

		// The card's bounds in window coordinates; the field is overwritten on each expand and
		// reused by collapseItem.
		mini.getGlobalVisibleRect(originalBounds);

		// Fills globalOffset with the scrim's top-left offset, which is subtracted from both rects
		// below so they share the scrim as their origin.
		scrim.getGlobalVisibleRect(fullBounds, globalOffset);

		originalBounds.offset(-globalOffset.x, -globalOffset.y);
		fullBounds.offset(-globalOffset.x, -globalOffset.y);

		// Extend the start bounds to the aspect ratio of the final bounds
		if ((float) fullBounds.width() / fullBounds.height()
				> (float)originalBounds.width() / originalBounds.height())
		{
			scaleFactor = (float) originalBounds.height() / fullBounds.height();
			float startWidth = scaleFactor * fullBounds.width();
			float deltaWidth = (startWidth - originalBounds.width()) / 2;
			originalBounds.left -= deltaWidth;
			originalBounds.right += deltaWidth;
		} else
		{
			scaleFactor = (float)originalBounds.width() / fullBounds.width();
			float startHeight = scaleFactor * fullBounds.height();
			float deltaHeight = (startHeight - originalBounds.height()) / 2;
			originalBounds.top -= deltaHeight;
			originalBounds.bottom += deltaHeight;
		}

		// The card is hidden so that only the growing container is seen; collapseItem sets its
		// alpha back to 1.
		mini.setAlpha(0f);
		full.setVisibility(View.VISIBLE);

		// Pivot point for scaling
		full.setPivotX(0f);
		// With the pivot at the top-left corner, scaling leaves the animated X and Y as the
		// container's top-left edge, which is what lets the start rect line up with the card.
		full.setPivotY(0f);

		// Scale mini up
		AnimatorSet set = new AnimatorSet();
		// Each property runs from the card's state to the full state: X and Y from originalBounds
		// to fullBounds, and scale from scaleFactor to 1.
		set.play(ObjectAnimator.ofFloat(full, View.X, originalBounds.left,
						fullBounds.left))
				.with(ObjectAnimator.ofFloat(full, View.Y, originalBounds.top,
						fullBounds.top))
				.with(ObjectAnimator.ofFloat(full, View.SCALE_X, scaleFactor, 1f))
				.with(ObjectAnimator.ofFloat(full, View.SCALE_Y, scaleFactor, 1f));

		set.setDuration(animationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		// The end and cancel callbacks both clear currentAnimator, so a later expand or collapse
		// never cancels a finished set.
		set.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationCancel(Animator a)
			{
				currentAnimator = null;
			}

			@Override
			public void onAnimationEnd(Animator a)
			{
				currentAnimator = null;
			}
		});
		set.start();
		currentAnimator = set;

		((FarCommanderActivity) getSshActivity()).getNavigationDrawer().getDrawerToggle().setDrawerIndicatorEnabled(false);
		// While the detail is open, the toolbar shows the command's label and an up arrow in place
		// of the drawer indicator.
		getSshActivity().getSupportActionBar().setTitle(item.getSshCommand().getLabel());
		getSshActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((FarCommanderActivity) getSshActivity()).getNavigationDrawer().getDrawerToggle().setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The up arrow collapses only while the detail container is showing; other presses
				// are ignored.
				if(detailContainer.getVisibility() == View.VISIBLE)
					collapseItem();
			}
		});
	}

	protected void showCategories(List<SshCommandCategory> categories) {

		// A null or empty list hides the tab strip entirely.
		tabStrip.setVisibility(categories != null && !categories.isEmpty() ? View.VISIBLE : View.GONE);
		// Passes the current value of the all-tab setting each time, so a change in settings takes
		// effect on the next load.
		categoriesAdapter.setCategories(categories, settings.showAllTabAtEnd().get().booleanValue());
		// The tab strip draws its tabs from the adapter only when told the pages changed.
		tabStrip.notifyDataSetChanged();

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Nothing is looked up when the menu is null; the parent still gets the call.
		if(menu != null) {
			// Counts as connected only when the service, its connection and its connected state
			// are all present.
			boolean connected = getSshService() != null && getSshService().getConnection() != null && getSshService().getConnection().isConnected();
			menu.findItem(R.id.action_search).setVisible(connected);
			// The clear action appears whenever any search text is set, even an empty string.
			menu.findItem(R.id.action_clear_search).setVisible(getNetworkedActivity().getSearchText() != null);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableLoadOnResume();
        // Registers with the event bus so onEvent can receive card taps.
        listener.register(this);
	}

	@Override
	public String getTitle() {
		return "CommandsCategoriesFragment";
	}

	protected void initViews() {


        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The adapter starts with the all-tab setting as read at this moment; showCategories
        // updates it later.
        categoriesAdapter = new CategoryPagerAdapter(getChildFragmentManager(), getSshActivity(), settings.showAllTabAtEnd().get(), false);

        viewPager.setAdapter(categoriesAdapter);

        // The tab strip reads its pages from the pager, so it is bound only after the pager has
        // its adapter.
        tabStrip.setViewPager(viewPager);

        console.init();
	}

	public boolean isDetailVisible()
	{
		return detailContainer.getVisibility() == View.VISIBLE;
	}

	void openSearch()
	{
		getNetworkedActivity().showSearch();
	}

    public void onEvent(CommandViewEvent event) {
        // Events without a view are ignored.
        if (event.getView() != null)
            expandItem(event.getView());
    }

	void clearSearch()
	{
		getNetworkedActivity().cancelSearch((Runnable) null);
	}

    protected void loadCategories() {
        try {
            // The category DAO is queried with an ascending sort on the "order" column.
            PreparedQuery<SshCommandCategory> query = getDatabaseHelper().getSshCommandCategoryDao().queryBuilder().orderBy("order", true).prepare();
            List<SshCommandCategory> categories = getDatabaseHelper().getSshCommandCategoryDao().query(query);
            showCategories(categories);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	public void collapseItem() {
		// Without a selected card there is nothing to animate, but the action bar is still reset
		// below.
		if (selectedItem != null)
		{
			if (currentAnimator != null)
			{
				currentAnimator.cancel();
			}

			// Animate the four positioning/sizing properties in parallel,
			// back to their original values.
			AnimatorSet set = new AnimatorSet();
			// Each animator is given only an end value, so it starts from the container's current
			// position and scale, and a collapse started partway through an expand reverses
			// smoothly.
			set.play(ObjectAnimator
							.ofFloat(detailContainer, View.X, originalBounds.left))
					.with(ObjectAnimator
							.ofFloat(detailContainer, View.Y, originalBounds.top))
					.with(ObjectAnimator
							.ofFloat(detailContainer, View.SCALE_X, scaleFactor))
					.with(ObjectAnimator
							.ofFloat(detailContainer, View.SCALE_Y, scaleFactor));
			set.setDuration(animationDuration);
			set.setInterpolator(new DecelerateInterpolator());
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator a) {
					// Cancel and end do the same cleanup so the card is never left invisible
					// behind a hidden container.
					selectedItem.setAlpha(1f);
					detailContainer.setVisibility(View.GONE);
					currentAnimator = null;
				}

				@Override
				public void onAnimationEnd(Animator a) {
					selectedItem.setAlpha(1f);
					detailContainer.setVisibility(View.GONE);
					currentAnimator = null;
				}
			});
			set.start();
			currentAnimator = set;
		}
		// Brings back the drawer indicator and the category title that expandItem replaced.
		getSshActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((FarCommanderActivity) getSshActivity()).getNavigationDrawer().getDrawerToggle().setDrawerIndicatorEnabled(true);
		getSshActivity().getSupportActionBar().setTitle(R.string.title_commands_categories);
	}

}
