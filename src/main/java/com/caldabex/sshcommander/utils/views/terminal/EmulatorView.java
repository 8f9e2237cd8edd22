package com.caldabex.sshcommander.utils.views.terminal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * Draws the screen of a TerminalEmulator in a monospaced font and sends what is typed (soft
 * keyboard or key events) to it. Once measured, it sizes the emulator to the columns and rows that
 * fit and reports them once through the SizeAcquireListener.
 */
public class EmulatorView extends View {

    public interface SizeAcquireListener {
        void onSizeAcquired(int columns, int rows, int widthPx, int heightPx);
    }

    private static final String ESC = "\u001b";

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint();
    private TerminalEmulator emulator;
    private SizeAcquireListener sizeAcquireListener;
    private boolean sizeAcquired;
    private boolean paused;

    private int textSize = 10;
    private float scaledDensity = 1f;
    private float charWidth;
    private int lineHeight;
    private int baseline;

    private final TerminalEmulator.ChangeListener changeListener = new TerminalEmulator.ChangeListener() {
        @Override
        public void onTerminalChanged() {
            if (!paused) {
                // called from the reading thread too: the redraw is posted to the UI thread
                postInvalidate();
            }
        }
    };

    public EmulatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setColor(0xffe0e0e0);
        cursorPaint.setColor(0x99e0e0e0);
        if (getBackground() == null) {
            setBackgroundColor(Color.BLACK);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        updateTextMetrics();
    }

    /**
     * Text size in sp; setDensity gives the scale.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTextMetrics();
    }

    public void setDensity(DisplayMetrics metrics) {
        scaledDensity = metrics.scaledDensity;
        updateTextMetrics();
    }

    private void updateTextMetrics() {
        textPaint.setTextSize(textSize * scaledDensity);
        charWidth = Math.max(1f, textPaint.measureText("M"));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        lineHeight = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        baseline = (int) Math.ceil(-metrics.ascent);
        invalidate();
    }

    public void attachTerminal(TerminalEmulator emulator) {
        this.emulator = emulator;
        emulator.setChangeListener(changeListener);
        requestFocus();
        acquireSize();
        invalidate();
    }

    public void setSizeAcquireListener(SizeAcquireListener listener) {
        sizeAcquireListener = listener;
        acquireSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        acquireSize();
    }

    /**
     * The first size is the terminal's size for good (the shell is opened with it); a later,
     * smaller view (soft keyboard shown) keeps the cursor row in sight when drawing.
     */
    private void acquireSize() {
        int width = getWidth();
        int height = getHeight();
        if (sizeAcquired || emulator == null || sizeAcquireListener == null || width <= 0 || height <= 0) {
            return;
        }
        sizeAcquired = true;
        int columns = Math.max(1, (int) ((width - getPaddingLeft() - getPaddingRight()) / charWidth));
        int rows = Math.max(1, (height - getPaddingTop() - getPaddingBottom()) / lineHeight);
        emulator.resize(columns, rows);
        sizeAcquireListener.onSizeAcquired(columns, rows, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (emulator == null) {
            return;
        }
        int rows = emulator.getRows();
        int cursorRow = emulator.getCursorRow();
        int visibleRows = Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight);
        int firstRow = Math.max(0, cursorRow - visibleRows + 1);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int row = firstRow; row < rows && row < firstRow + visibleRows; row++) {
            int y = top + (row - firstRow) * lineHeight;
            if (row == cursorRow) {
                float x = left + emulator.getCursorColumn() * charWidth;
                canvas.drawRect(x, y, x + charWidth, y + lineHeight, cursorPaint);
            }
            canvas.drawText(emulator.getRowText(row), left, y + baseline, textPaint);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        invalidate();
    }

    /**
     * The terminal starts afresh: blank screen, cursor home, modes and scroll region reset.
     */
    public void restart() {
        if (emulator != null) {
            emulator.reset();
        }
    }

    /**
     * Interrupts what runs in the shell (Ctrl-C).
     */
    public void stop() {
        send("\u0003");
    }

    private void send(String text) {
        if (emulator != null) {
            emulator.write(text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // no suggestions or composing: each typed character goes to the shell at once
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_ENTER_ACTION
                | EditorInfo.IME_ACTION_NONE;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                send(text.toString().replace('\n', '\r'));
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < beforeLength; i++) {
                    send("\u007f");
                }
                return true;
            }

            @Override
            public boolean performEditorAction(int editorAction) {
                send("\r");
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String text = keyText(keyCode, event);
        if (text == null) {
            return super.onKeyDown(keyCode, event);
        }
        send(text);
        return true;
    }

    /**
     * What a vt100 sends for the key, or null for a key it has nothing for.
     */
    private static String keyText(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return "\r";
            case KeyEvent.KEYCODE_TAB:
                return "\t";
            case KeyEvent.KEYCODE_DEL:
                return "\u007f";
            case KeyEvent.KEYCODE_DPAD_UP:
                return ESC + "[A";
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return ESC + "[B";
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return ESC + "[C";
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return ESC + "[D";
            case KeyEvent.KEYCODE_MOVE_HOME:
                return ESC + "[H";
            case KeyEvent.KEYCODE_MOVE_END:
                return ESC + "[F";
            default:
                int unicodeChar = event.getUnicodeChar();
                return unicodeChar > 0 ? new String(Character.toChars(unicodeChar)) : null;
        }
    }
}
