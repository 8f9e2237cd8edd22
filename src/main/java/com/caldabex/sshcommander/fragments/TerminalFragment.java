/*
 * Runs an interactive SSH shell screen: an EmulatorView attached to a TerminalEmulator, a sliding
 * panel holding a commands list, and a pager of shell keys. A subclass binds the view fields and
 * calls initTerminal, which sets up the panel, the emulator and the pager. The shell opens only
 * once EmulatorView has reported its size and the service has a connection; otherwise the parent
 * switcher is asked to choose its content again. Text arrives as a MessageEvent on the bus and is
 * written to the emulator line by line, and panel slide callbacks pass the pane position to the
 * commands list.
 */
package com.caldabex.sshcommander.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.adapter.ShellKeysPagerAdapter;
import com.caldabex.sshcommander.base.BaseFragment;
import com.caldabex.sshcommander.connection.SshConnection;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.events.MessageEvent;
import com.caldabex.sshcommander.helpers.OrientationHelper;
import com.caldabex.sshcommander.d.SshTextUtils;
import com.caldabex.sshcommander.utils.views.FarSlidingPanelLayout;
import com.caldabex.sshcommander.utils.views.terminal.EmulatorView;
import com.caldabex.sshcommander.utils.views.terminal.TerminalEmulator;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class TerminalFragment extends BaseFragment implements FarSlidingPanelLayout.PanelSlideListener, EmulatorView.SizeAcquireListener {

    /**
     * Child fragment looked up in initTerminal by R.id.fragmentCommands; it receives the slide
     * progress and direction.
     */
    private FarTerminalCommandsListFragment commandsFragment;
    /**
     * View fields assigned by a subclass before initTerminal runs; initTerminal and
     * setupSlidingPanel read them.
     */
    FarSlidingPanelLayout slidingPanel;
    LinearLayout infoPanel;
    FrameLayout sidePanel;
    EmulatorView terminalView;
    ViewPager pager;

    private TerminalEmulator emulator;
    /**
     * Set when the shell is opened; while it is non-null, tryApplySize ignores later size reports.
     */
    private SshConnection connection;
    private ShellKeysPagerAdapter adapter;

    /**
     * Last size reported by EmulatorView. -1 means not yet reported, and tryApplySize waits until
     * all four values are at least 0.
     */
    private int pendingColumns = -1;
    private int pendingRows = -1;
    private int pendingWidthPx = -1;
    private int pendingHeightPx = -1;

    private void sendCommand(String command) {
        // A null result writes nothing. Each piece is tracked and then written with its own
        // trailing newline, so the shell runs it as a separate command.
        String[] commands = SshTextUtils.splitLines(command);
        if (commands != null) {
            for (String singleCommand : commands) {
                trackEvent("Shell", "button_press", singleCommand);
                emulator.write(singleCommand+"\n");
            }
        }
    }

    private void updateSideMargins() {
        if (sidePanel != null) {
            // Acts as a flag: 1 keeps the side panel, and it drops to 0 only when the DAO reports
            // no stored commands.
            int commandsCount = 1;
            try {
                if (getDatabaseHelper().getSshCommandDao().countOf() <= 0L) {
                    commandsCount = 0;
                }
            } catch (Exception e) {
                // keep the side panel when the commands cannot be counted
            }

            FarSlidingPanelLayout.LayoutParams lp = (FarSlidingPanelLayout.LayoutParams) sidePanel.getLayoutParams();
            // The side panel starts touch_area_width pixels before the right edge of the display.
            // For example, a 1080 px wide display with a 48 px touch area gives a left margin of
            // 1032 px. The value changes with rotation, which is why onConfigurationChanged calls
            // this again.
            lp.setMargins(getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.touch_area_width), 0, 0, 0);

            if (commandsCount <= 0) {
                // With no commands the side panel gets zero width, and the info panel's margins
                // are cleared below.
                lp.width = 0;
            }
            sidePanel.setLayoutParams(lp);

            if (commandsCount <= 0) {
                lp = (FarSlidingPanelLayout.LayoutParams) infoPanel.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                infoPanel.setLayoutParams(lp);
            }
        }
    }

    private void setupSlidingPanel() {
        updateSideMargins();
        slidingPanel.setSliderFadeColor(getResources().getColor(android.R.color.transparent));
        slidingPanel.setPanelSlideListener(this);
        // The pane starts open, and slideOffset is set to 1.0 to match so that the first
        // onPanelSlide judges direction against the open position.
        slidingPanel.openPane();
        slideOffset = 1.0f;
    }

    @Override
    public String getTitle() {
        return "FarTerminalFragment";
    }

    void initTerminal() {
        commandsFragment = (FarTerminalCommandsListFragment) getChildFragmentManager().findFragmentById(R.id.fragmentCommands);
        setupSlidingPanel();

        // Text size falls back to 10 when no setting is stored.
        terminalView.setTextSize(settings.terminalTextSize().getOr(10));
        terminalView.setDensity(getResources().getDisplayMetrics());
        emulator = new TerminalEmulator();
        terminalView.attachTerminal(emulator);
        // The size listener is set after the emulator is created and attached, so the size report
        // that opens the shell finds emulator ready.
        terminalView.setSizeAcquireListener(this);

        adapter = new ShellKeysPagerAdapter(this);
        pager.setAdapter(adapter);
        pager.setClipToPadding(false);
        // 12 dp of right padding, with clipToPadding off, lets the next key page show at the right
        // edge; at density 2.0 this is 24 px.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        pager.setPadding(0, 0, margin, 0);

        // Called last, so the panel, emulator and pager are all set up before the extension point
        // runs.
        onInitTerminalHook();
    }

    /**
     * Empty by default; subclasses override it.
     */
    protected void onInitTerminalHook() {
    }

    public void restartTerminal() {
        terminalView.restart();
    }

    public void stopTerminal() {
        terminalView.stop();
    }

    @Override
    public void onDestroy() {
        listener.unregister(this);
        onTerminalReady();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The emulator view is paused and resumed in step with the fragment lifecycle.
        terminalView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        terminalView.resume();
    }

    private void tryApplySize() {
        // Opens the shell at most once, and only with no connection yet and a complete size. For
        // example, a report of 80x24 columns and rows in 960x720 px with a live connection opens a
        // terminal of that size. A later resize report updates the pending values but opens
        // nothing, because connection is now set.
        if (connection == null && pendingColumns > -1 && pendingRows > -1 && pendingWidthPx > -1 && pendingHeightPx > -1) {
            connection = getSshService().getConnection();
            if (connection != null) {
                connection.openTerminal(emulator, pendingColumns, pendingRows, pendingWidthPx, pendingHeightPx);
            } else {
                Fragment fragment = getParentFragment();
                if (fragment != null && fragment instanceof ContentSwitcherFragment) {
                    ((ContentSwitcherFragment)fragment).showContent();
                }
                Toast.makeText(getSshActivity(), R.string.shell_is_closed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSizeAcquired(int columns, int rows, int widthPx, int heightPx) {
        // All four values are stored before the attempt, so a size that arrives while no
        // connection exists is kept for the next try.
        pendingColumns = columns;
        pendingRows = rows;
        pendingWidthPx = widthPx;
        pendingHeightPx = heightPx;
        tryApplySize();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The icon is set only if the menu already holds the orientation item, which
        // TerminalSlidingFragment inflates before calling this.
        if (menu != null && menu.findItem(R.id.action_orientation) != null) {
            menu.findItem(R.id.action_orientation).setIcon(
                    new IconicsDrawable(getSshActivity(), GoogleMaterial.Icon.gmd_screen_lock_rotation).color(Color.WHITE).actionBar()
            );
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void toggleKeyboard() {
        trackEvent("Shell", "button_press", "KEYCODE_KEYBOARD");
        InputMethodManager inputMgr = (InputMethodManager) getSshActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the soft keyboard when it is hidden and hides it when it is shown.
        inputMgr.toggleSoftInput(0, 0);
    }

    @Override
    public void onPanelOpened(View panel) {
        // An open pane is reported as offset 1.0 with goesUp false, and a closed one as 0 with
        // true. These match the direction onPanelSlide computes when moving toward each end.
        slideOffset = 1.0f;
        commandsFragment.updateVisibleItems(slideOffset, false);
    }

    /**
     * Last known pane position, from 0 (closed) to 1 (open); onPanelSlide compares against it to
     * tell the direction.
     */
    private float slideOffset;

    @Override
    public void onPanelSlide(View panel, float progress) {
        if (commandsFragment != null) {
            // goesUp is true when progress falls: 0.8 to 0.5 gives true, 0.5 to 0.8 gives false,
            // and an unchanged value gives false.
            boolean goesUp = slideOffset > progress;
            slideOffset = progress;
            commandsFragment.updateVisibleItems(progress, goesUp);
        }
    }

    @Override
    public void onPanelClosed(View panel) {
        slideOffset = 0;
        commandsFragment.updateVisibleItems(slideOffset, true);
    }

    public void onTerminalReady() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate. onDestroy() unregisters before calling its super.
        listener.register(this);
    }

    public void sendKeyCode(int keyCode) {
        if (this.terminalView != null) {
            // Only a key-down event is fed to the view, with no matching key-up event, and nothing
            // happens once the view has been released.
            this.terminalView.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    void showCommandList() {
        getNetworkedActivity().showCommands();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the display width, so the side panel margin is recomputed.
        updateSideMargins();
    }

    public void onEvent(MessageEvent event) {
        // Null messages are dropped. Text with a command delimiter is wrapped in an SshCommand and
        // shown in a dialog, and only its runnable form is sent, when the dialog runs the
        // callback. Any other text goes straight to the shell.
        if (event.getMessage() != null) {
            if (SshTextUtils.hasCommandDelimiter(event.getMessage())) {
                final SshCommand command = new SshCommand();
                command.setCommand(event.getMessage());
                getSshActivity().showCommandDialog(command, new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(command.getRunnableCommand());
                    }
                });
            } else {
                sendCommand(event.getMessage());
            }
        }
    }

    void showOrientationDialog() {
        // The lock state is read once, when the dialog is built, so the button label and its
        // action refer to the same state.
        final boolean locked = OrientationHelper.isOrientationLocked(getSshActivity());

        // The button offers the opposite of the current state: unlock when locked, lock otherwise.
        int mode = locked? R.string.rotate_dialog_unlock: R.string.rotate_dialog_lock;

        new MaterialDialog.Builder(getSshActivity())
                .content(R.string.rotate_dialog_title)
                .positiveText(mode)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (locked) {
                            OrientationHelper.unlockOrientation(getSshActivity());
                        } else {
                            OrientationHelper.lockOrientation(getSshActivity());
                        }
                    }
                })
                .theme(getSshActivity().isDarkTheme()? Theme.DARK: Theme.LIGHT)
                .show();
    }
}
