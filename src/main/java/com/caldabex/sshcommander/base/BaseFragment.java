/*
 * Base fragment that slides its root view off the bottom of the screen and back as a RecyclerView
 * scrolls, and passes title, tracking, database and SSH service requests to the host activity. The
 * listener from getScrollListener calls updateBarVisibility. That method picks a target state and
 * calls setBarVisible, which translates rootView, so subclasses must assign rootView before
 * anything moves. On each resume the subclass title from getTitle is sent to the activity, unless
 * disableLoadOnResume was called first. The activity accessors cast getActivity, so the host must
 * be both an SshCommanderActivity and a NetworkedActivity.
 */
package com.caldabex.sshcommander.base;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.caldabex.sshcommander.ssh.services.SshNetworkService;

public abstract class BaseFragment extends Fragment {
    protected EventBusWrapper listener;
    protected AppSettings settings;
    /**
     * Last visibility requested through setBarVisible; it is updated before any deferred pre-draw
     * retry runs.
     */
    protected boolean barShown;
    /**
     * When true, updateBarVisibility always hides the bar at once without animation, whatever the
     * scroll direction.
     */
    protected boolean keepBarHidden;
    /**
     * View that gets translated; while it is null, setBarVisible does nothing.
     */
    protected View rootView;
    /**
     * True by default, so the title is pushed on every resume until disableLoadOnResume turns it
     * off.
     */
    private boolean loadOnResume = true;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // small scroll distances are ignored; scrolling down hides the bar, scrolling up shows it
            if (dy < 0) {
                // Upward moves of 1 or 2 px are ignored; a dy of -3 or less shows the bar.
                if (dy >= -2) {
                    return;
                }
                updateBarVisibility(false);
            } else if (dy > 0) {
                // Downward moves of 1 to 4 px are ignored; a dy of 5 calls
                // updateBarVisibility(true), which hides the bar.
                if (dy <= 4) {
                    return;
                }
                updateBarVisibility(true);
            }
        }
    };

    private void setBarVisible(final boolean shown, final boolean animate, final boolean force) {
        if (rootView == null) {
            return;
        }
        // Repeat requests are skipped unless forced. updateBarVisibility always forces, so the
        // translation is re-applied on every qualifying scroll event.
        if (barShown == shown && !force) {
            return;
        }
        this.barShown = shown;
        int height = rootView.getHeight();
        // A zero height means the view is not laid out yet and the hidden offset would be wrong.
        // The call is retried once on the next pre-draw with force set, which skips both this
        // branch and the equality check.
        if (height == 0 && !force) {
            final ViewTreeObserver vto = rootView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewTreeObserver currentVto = rootView.getViewTreeObserver();
                        if (currentVto.isAlive()) {
                            // Removed first so the listener fires only once.
                            currentVto.removeOnPreDrawListener(this);
                        }
                        setBarVisible(shown, animate, true);
                        return true;
                    }
                });
                return;
            }
        }
        int translationY;
        if (shown) {
            translationY = 0;
        } else {
            // Moves the view down by its full height plus its bottom margin, e.g. 56 + 8 = 64 px,
            // so it leaves the screen entirely.
            translationY = height + getBottomMargin();
        }
        if (animate) {
            rootView.animate().setInterpolator(interpolator).setDuration(200).translationY(translationY);
        } else {
            rootView.setTranslationY(translationY);
        }
    }

    /**
     * Returns 0 when the layout params carry no margins.
     */
    private int getBottomMargin() {
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return 0;
    }


    public void onEvent(Object command) {
    }

    public void onResume() {
        super.onResume();
        if (loadOnResume) {
            setActivityTitle(getTitle());
        }
    }

    public abstract String getTitle();

    public void trackEvent(final String category, final String action, final String label) {
        // getActivity is null while the fragment is detached, so the call is dropped then.
        if (getSshActivity() != null) {
            getSshActivity().trackEvent(category, action, label);
        }
    }

    public void setActivityTitle(final String value) {
        if (getSshActivity() != null) {
            getSshActivity().showTitle(value);
        }
    }

    public void disableLoadOnResume() {
        loadOnResume = false;
    }

    /**
     * The cast throws ClassCastException if the host activity is of another type.
     */
    protected SshCommanderActivity getSshActivity() {
        return (SshCommanderActivity) getActivity();
    }

    /**
     * There is no null check here, so call this only while the fragment is attached.
     */
    protected DatabaseHelper getDatabaseHelper() {
        return getSshActivity().getDatabaseHelper();
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * A hide value of true slides the bar out and false slides it back, both animated over 200 ms.
     * Both pass force, so the cached barShown never blocks them.
     */
    public void updateBarVisibility(boolean hide) {
        if (keepBarHidden) {
            setBarVisible(false, false, true);
        } else if (hide) {
            setBarVisible(false, true, true);
        } else {
            setBarVisible(true, true, true);
        }
    }


    protected NetworkedActivity getNetworkedActivity() {
        return (NetworkedActivity) getActivity();
    }

    protected SshNetworkService getSshService() {
        // Needs an attached NetworkedActivity host.
        return getNetworkedActivity().getSshService();
    }


}
