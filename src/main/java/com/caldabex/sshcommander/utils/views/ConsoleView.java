/*
 * Shows the output of one SSH command in a TextView and keeps the same text in consoleBuffer.
 * runCommand clears both, may echo the command and passes it to SshConnection with a callback. The
 * callback appends lines, a confirmation or an error, then nulls the command's runnable text and
 * may schedule the attached CommandItemView to collapse. Touches are swallowed until unblockTouch;
 * after that a GestureDetector toggles the item's expansion on a single tap. outputView,
 * preferences and the detector are set by ConsoleView_.
 */
package com.caldabex.sshcommander.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.adapters.views.CommandItemView;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.d.SshTextUtils;
import com.caldabex.sshcommander.connection.CommandCallback;
import com.caldabex.sshcommander.connection.SshConnection;
import com.caldabex.sshcommander.database.objects.SshCommand;

public class ConsoleView extends FrameLayout implements GestureDetector.OnGestureListener {

    TextView outputView;

    AppSettings preferences;

    private GestureDetector gestureDetector;
    private boolean touchBlocked = true;

    /**
     * Replaced rather than emptied on each clear or run, so a reference taken earlier from
     * getConsoleBuffer keeps the old text.
     */
    private StringBuffer consoleBuffer = new StringBuffer();
    private CommandItemView activeItem = null;

    public ConsoleView(Context context){
        super(context);
    }

    public ConsoleView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ConsoleView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * Acts only when auto card flip is on and the item has a handler, i.e. is attached to a
     * window. After 4000 ms it collapses whatever activeItem is at that moment, if it is still
     * expanded.
     */
    private void scheduleHide() {
        if (preferences.autoCardFlip().get()){
            if (activeItem != null && activeItem.getHandler() != null){
                // scheduling task
                activeItem.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activeItem != null && activeItem.isExpanded()) {
                            activeItem.toggleExpanded();
                        }
                    }
                }, 4000);
            }
        }
    }

    void initGestures() {
        gestureDetector = new GestureDetector(getContext(), this);
    }

    // Makes this console usable on its own (full-screen detail): gestures ready, touches let through.
    public void init() {
        // Gestures are created before touches are let through, because onInterceptTouchEvent uses
        // gestureDetector once touches are unblocked.
        initGestures();
        unblockTouch();
    }
    public void clearOutput() {
        consoleBuffer = new StringBuffer();
        outputView.setText("");
    }

    public void runCommand(SshConnection runner, final SshCommand command) {

        consoleBuffer = new StringBuffer();
        outputView.setText("");

        // A command containing the line-break marker is not echoed, and its completion gets no
        // confirmation line either.
        final boolean echo = !SshTextUtils.hasLineBreakMarker(command.getRunnableCommand());

        if (echo) {
            appendOutput("> " + command.getRunnableCommand() + "\r\n");
        }
        // With no connection the error is shown and the hide is still scheduled, so the card
        // collapses just as after a run.
        if (runner == null){
            appendOutput("<< " + getResources().getString(R.string.error_not_connected) + "\r\n");
            scheduleHide();
            return;
        }
        // The callbacks can come from a non-UI thread; ConsoleView_ routes appendOutput to the
        // main thread.
        runner.runCommand(command.getRunnableCommand(), new CommandCallback() {
            @Override
            public void onComplete() {
                if (echo) {
                    appendOutput("<< " + getResources().getString(R.string.confirm_sent) + "\r\n");
                }
                /** removing volatile command **/
                command.setRunnableCommand(null);
                scheduleHide();
            }

            @Override
            public void onError(Exception e) {
                appendOutput("<< " + getResources().getString(R.string.error_ssh_runtime) + " " + e + "\r\n");
                /** removing volatile command **/
                command.setRunnableCommand(null);
                scheduleHide();
            }

            @Override
            public void onLine(String data) {
                appendOutput(data + "\r\n");
            }
        });
    }

    protected void appendOutput(String msg) {
        outputView.append(msg);
        consoleBuffer.append(msg);
    }

    public void unblockTouch() {
        touchBlocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // all touches are swallowed until unblockTouch() is called
        if (touchBlocked) {
            // Returning true takes the event away from the children and sends it to this view's
            // own onTouchEvent.
            return true;
        }
        // The detector returns false for down, scroll and fling and true for a single tap. For all
        // but taps the parent is told not to intercept, so scrolling inside the console is not
        // taken by an outer list.
        boolean consumed = !gestureDetector.onTouchEvent(ev);
        getParent().requestDisallowInterceptTouchEvent(consumed);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent p1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent p1) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent p1) {
        // Returns true even with no attached item, so the tap counts as handled.
        if (activeItem != null) {
            activeItem.toggleExpanded();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent p1, MotionEvent p2, float p3, float p4) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent p1) {
    }

    @Override
    public boolean onFling(MotionEvent p1, MotionEvent p2, float p3, float p4) {
        return false;
    }

    public StringBuffer getConsoleBuffer() {
        return consoleBuffer;
    }

    public void setCommandItemView(CommandItemView view) {
        this.activeItem = view;
    }

    public void setTextToDisplay( String text ) {
        appendOutput(text);
    }
}
