/*
 * Supplies two pages of on-screen terminal keys to a ViewPager and routes each key press to the
 * TerminalFragment. instantiateItem inflates one of two layouts by page position, makes this
 * adapter the click listener of every button in it and adds the page to the pager; destroyItem
 * removes it again. onClick maps the button id to a fragment action, usually logging an event and
 * then sending the matching Android KeyEvent key code.
 */
package com.caldabex.sshcommander.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.fragments.TerminalFragment;

public class ShellKeysPagerAdapter extends PagerAdapter implements View.OnClickListener {
    TerminalFragment fragment;

    public ShellKeysPagerAdapter(TerminalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // The page count is fixed: position 0 holds the tab, ctrl, enter, stop and keyboard
        // buttons, and position 1 holds the arrow, home and end buttons.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getCount limits positions to 0 and 1, the two cases that assign root.
        View root = null;
        ViewPager viewPager = (ViewPager) container;
        switch (position) {
            case 0:
                // The page is inflated with no parent; the pager attaches it in addView below.
                root = LayoutInflater.from(container.getContext()).inflate(2131296314, null);
                root.findViewById(R.id.btn_tab).setOnClickListener(this);
                root.findViewById(R.id.btn_ctrl).setOnClickListener(this);
                root.findViewById(R.id.btn_enter).setOnClickListener(this);
                root.findViewById(R.id.btn_stop).setOnClickListener(this);
                root.findViewById(R.id.btn_keyboard).setOnClickListener(this);
                break;
            case 1:
                root = LayoutInflater.from(container.getContext()).inflate(2131296313, null);
                root.findViewById(R.id.btn_left).setOnClickListener(this);
                root.findViewById(R.id.btn_up).setOnClickListener(this);
                root.findViewById(R.id.btn_down).setOnClickListener(this);
                root.findViewById(R.id.btn_right).setOnClickListener(this);
                root.findViewById(R.id.btn_end).setOnClickListener(this);
                root.findViewById(R.id.btn_home).setOnClickListener(this);
                break;
        }
        // The page view itself is returned as the key object, which is why isViewFromObject
        // compares by identity and destroyItem casts it back to View.
        viewPager.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void onClick(View v) {
        // Clicks from ids not listed here are ignored.
        switch (v.getId()) {
            // Toggling the keyboard is the only action that logs no event.
            case R.id.btn_keyboard:
                fragment.toggleKeyboard();
                break;
            case R.id.btn_tab:
                fragment.trackEvent("Shell", "button_press", "KEYCODE_TAB");
                fragment.sendKeyCode(KeyEvent.KEYCODE_TAB);
                break;
            case R.id.btn_ctrl:
                // The ctrl and stop buttons send no key code: they restart and stop the terminal,
                // with the event labels KEYCODE_CTRL and KEYCODE_FN.
                fragment.trackEvent("Shell", "button_press", "KEYCODE_CTRL");
                fragment.restartTerminal();
                break;
            case R.id.btn_stop:
                fragment.trackEvent("Shell", "button_press", "KEYCODE_FN");
                fragment.stopTerminal();
                break;
            case R.id.btn_enter:
                // Each remaining button logs its key name and sends the matching KeyEvent constant
                // through sendKeyCode.
                fragment.trackEvent("Shell", "button_press", "KEYCODE_ENTER");
                fragment.sendKeyCode(KeyEvent.KEYCODE_ENTER);
                break;
            case R.id.btn_home:
                fragment.trackEvent("Shell", "button_press", "KEYCODE_MOVE_HOME");
                fragment.sendKeyCode(KeyEvent.KEYCODE_MOVE_HOME);
                break;
            case R.id.btn_end:
                fragment.trackEvent("Shell", "button_press", "KEYCODE_MOVE_END");
                fragment.sendKeyCode(KeyEvent.KEYCODE_MOVE_END);
                break;
            case R.id.btn_up:
                fragment.trackEvent("Shell", "button_press", "KEYCODE_DPAD_UP");
                fragment.sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case R.id.btn_down:
                fragment.trackEvent("Shell", "button_press", "KEYCODE_DPAD_DOWN");
                fragment.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case R.id.btn_left:
                fragment.trackEvent("Shell", "button_press", "KEYCODE_DPAD_LEFT");
                fragment.sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case R.id.btn_right:
                fragment.trackEvent("Shell", "button_press", "KEYCODE_DPAD_RIGHT");
                fragment.sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
        }

    }
}
