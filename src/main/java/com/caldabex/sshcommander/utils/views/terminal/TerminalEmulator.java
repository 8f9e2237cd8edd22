/*
 * Holds the screen as a grid of chars, plus the parser state that turns the shell's output into
 * changes to it. A reader thread started by setInputStream feeds process, which runs processChar
 * under the object's lock and then calls the listener outside it. The synchronized getters let the
 * view read rows and the cursor from the UI thread. Outgoing text is appended to a shared byte
 * buffer and sent by a single writer thread, which tries again whenever a stream is set, more text
 * comes or output arrives. resize and reset take the same lock as parsing.
 */
package com.caldabex.sshcommander.utils.views.terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sits between the shell channel and the EmulatorView. The shell's output is read on a background
 * thread and played onto a screen of rows x columns as a vt100 would (C0 controls, ESC and CSI
 * sequences; SGR attributes are parsed and dropped, unknown sequences are swallowed). Text for the
 * shell goes through write(String); it is kept until the shell's stream takes it.
 * Plain Java, so that the screen model can be tested without Android.
 */
public class TerminalEmulator {

    public interface ChangeListener {
        void onTerminalChanged();
    }

    /**
     * Both directions use UTF-8: typed text is encoded with it and the shell's output is decoded
     * with it.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int TAB_WIDTH = 8;
    /**
     * Parameters past this many are counted but not stored.
     */
    private static final int MAX_PARAMS = 16;

    /**
     * The parser states are: plain text, after ESC, inside ESC [, inside ESC ] up to BEL or ESC \,
     * after an ESC inside that string, and one character to drop.
     */
    private static final int STATE_TEXT = 0;
    private static final int STATE_ESCAPE = 1;
    private static final int STATE_CSI = 2;
    private static final int STATE_OSC = 3;
    private static final int STATE_OSC_ESCAPE = 4;
    private static final int STATE_SKIP_ONE = 5;

    /**
     * The size is 80 by 24 until resize is called.
     */
    private int columns = 80;
    private int rows = 24;
    /**
     * Indexed [row][column]. Scrolling moves whole row arrays rather than copying chars.
     */
    private char[][] screen;

    private int cursorRow;
    private int cursorColumn;
    // set when a character was put in the last column: the next one goes to a new line first
    private boolean wrapPending;
    /**
     * Cleared by ESC [ ? 7 l, and set by ESC [ ? 7 h and by every reset.
     */
    private boolean autoWrap;
    /**
     * Inclusive row indexes of the region that line feed and reverse index scroll. It is the whole
     * screen unless DECSTBM has set one.
     */
    private int scrollTop;
    private int scrollBottom;
    /**
     * The cursor kept by ESC 7 and put back by ESC 8; resize keeps it inside the screen.
     */
    private int savedRow;
    private int savedColumn;

    private int state;
    /**
     * Numeric parameters of the CSI sequence being read. paramCount may grow past MAX_PARAMS, but
     * only the first MAX_PARAMS values are stored.
     */
    private final int[] params = new int[MAX_PARAMS];
    private int paramCount;
    /**
     * Set by any character from '<' to '?' in the sequence; such sequences act only on mode 7.
     */
    private boolean privateMode;
    /**
     * Set by any character from ' ' to '/' in the sequence; such sequences are read to their end
     * and dropped.
     */
    private boolean intermediate;

    /**
     * Set on one thread and read on the reader thread and by the callers of resize and reset.
     */
    private volatile ChangeListener changeListener;

    /**
     * The reader thread compares its own stream with this one to learn whether it has been
     * replaced.
     */
    private volatile InputStream inputStream;
    private volatile OutputStream outputStream;
    // text for the shell that its stream has not taken yet
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    // one writer thread at most, so that text reaches the shell in order; it ends when idle
    private final Executor writer = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "terminal-writer");
            thread.setDaemon(true);
            return thread;
        }
    });

    public TerminalEmulator() {
        // The screen must exist before reset, which blanks every row.
        screen = new char[rows][columns];
        reset();
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Starts reading the shell's output from the stream on a background thread.
     */
    public void setInputStream(final InputStream stream) {
        // Set before the thread starts, so the thread's first check sees its own stream.
        inputStream = stream;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readShell(stream);
            }
        }, "terminal-reader");
        // As a daemon thread, a read blocked on a silent channel does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    public void setOutputStream(OutputStream stream) {
        outputStream = stream;
        // Sends whatever was written before there was a stream.
        sendLater();
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Sends text to the shell. Text written before there is a stream, or before the stream can
     * take it (an SSH channel refuses data until it is open), is kept and sent in order later:
     * when the stream is set, with the next text, or when the shell's output arrives.
     */
    public void write(String text) {
        // Appended under the buffer's lock. Sending happens on the writer thread, so the caller
        // never waits on the stream.
        byte[] data = text.getBytes(UTF8);
        synchronized (pending) {
            pending.write(data, 0, data.length);
        }
        sendLater();
    }

    private void sendLater() {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                sendPending();
            }
        });
    }

    private void sendPending() {
        // Read once, so a stream swapped in meanwhile does not mix into this attempt.
        OutputStream stream = outputStream;
        byte[] data;
        synchronized (pending) {
            if (stream == null || pending.size() == 0) {
                return;
            }
            // A copy is sent outside the lock, so write keeps appending while the stream is busy.
            data = pending.toByteArray();
        }
        try {
            stream.write(data);
            stream.flush();
        } catch (IOException e) {
            // not open yet (or closed): the text stays for the next try
            return;
        }
        // Only the bytes just sent are dropped; for example, if 5 bytes were sent while 3 more
        // arrived, those 3 stay. Because there is only one writer thread, the bytes sent are still
        // the buffer's prefix at this point.
        synchronized (pending) {
            byte[] all = pending.toByteArray();
            pending.reset();
            pending.write(all, data.length, all.length - data.length);
        }
    }

    private boolean hasPending() {
        synchronized (pending) {
            return pending.size() > 0;
        }
    }

    private void readShell(InputStream stream) {
        // The reader holds a character split across two reads until the next one, so multi-byte
        // UTF-8 survives chunking.
        Reader reader = new InputStreamReader(stream, UTF8);
        char[] buffer = new char[4096];
        try {
            int count;
            while ((count = reader.read(buffer)) != -1) {
                // Data from an old stream after setInputStream has replaced it is thrown away, and
                // this thread ends.
                if (stream != inputStream) {
                    // a newer shell has taken over
                    return;
                }
                process(new String(buffer, 0, count));
                if (hasPending()) {
                    // the shell is open now that it speaks
                    sendLater();
                }
            }
        } catch (IOException e) {
            // the channel was closed
        }
    }

    /**
     * Plays the shell's output onto the screen and tells the listener.
     */
    void process(String text) {
        // The lock is held for the whole chunk, so resize, reset and the getters never see the
        // screen in the middle of a chunk.
        synchronized (this) {
            for (int i = 0; i < text.length(); i++) {
                processChar(text.charAt(i));
            }
        }
        // Called after the lock is released, so the listener never runs while holding it.
        notifyChanged();
    }

    public synchronized int getRows() {
        return rows;
    }

    public synchronized int getColumns() {
        return columns;
    }

    /**
     * Always exactly columns characters long; blank cells are spaces.
     */
    public synchronized String getRowText(int row) {
        return new String(screen[row]);
    }

    public synchronized int getCursorRow() {
        return cursorRow;
    }

    public synchronized int getCursorColumn() {
        return cursorColumn;
    }

    /**
     * Gives the screen a new size. Rows are kept from the top, unless the cursor would fall off
     * the bottom: then the top rows go so that the cursor row stays on screen.
     */
    public void resize(int newColumns, int newRows) {
        synchronized (this) {
            // Sizes below 1, or the current size, change nothing and notify no one.
            if (newColumns < 1 || newRows < 1 || (newColumns == columns && newRows == rows)) {
                return;
            }
            // Example: with the cursor on row 20 and a new height of 15, the shift is 6. New row 0
            // is old row 6, and the cursor lands on row 14.
            int shift = Math.max(0, cursorRow - (newRows - 1));
            char[][] resized = new char[newRows][newColumns];
            for (int row = 0; row < newRows; row++) {
                Arrays.fill(resized[row], ' ');
                if (row + shift < rows) {
                    // A narrower screen cuts each row on the right; a wider one pads it with
                    // spaces.
                    System.arraycopy(screen[row + shift], 0, resized[row], 0, Math.min(columns, newColumns));
                }
            }
            screen = resized;
            columns = newColumns;
            rows = newRows;
            cursorRow -= shift;
            cursorColumn = Math.min(cursorColumn, columns - 1);
            savedRow = Math.min(savedRow, rows - 1);
            savedColumn = Math.min(savedColumn, columns - 1);
            wrapPending = false;
            // The scroll region does not survive a resize.
            scrollTop = 0;
            scrollBottom = rows - 1;
        }
        notifyChanged();
    }

    /**
     * Starts afresh: blank screen, cursor home, no scroll region, no half-read sequence.
     */
    public void reset() {
        synchronized (this) {
            resetScreen();
            // A half-read sequence is dropped here. resetScreen does not touch the state; ESC c
            // reaches it with the state already back at text.
            state = STATE_TEXT;
        }
        notifyChanged();
    }

    private void notifyChanged() {
        ChangeListener listener = changeListener;
        if (listener != null) {
            listener.onTerminalChanged();
        }
    }

    private void processChar(char c) {
        // CAN and SUB cancel a sequence, ESC starts a new one, other controls act inside one
        if (c == 24 || c == 26) {
            state = STATE_TEXT;
            return;
        }
        switch (state) {
            case STATE_ESCAPE:
                processEscape(c);
                return;
            case STATE_CSI:
                // A control character inside a CSI sequence acts at once and the sequence goes on.
                // ESC goes to processCsi, which starts a new escape.
                if (c < 32 && c != 27) {
                    processControl(c);
                } else {
                    processCsi(c);
                }
                return;
            case STATE_OSC:
                // BEL ends the string; every other character of it is ignored.
                if (c == 7) {
                    state = STATE_TEXT;
                } else if (c == 27) {
                    state = STATE_OSC_ESCAPE;
                }
                return;
            case STATE_OSC_ESCAPE:
                // ESC \ ends the string; anything else after ESC starts a new sequence
                state = STATE_TEXT;
                if (c != '\\') {
                    // Replayed from the text state: the ESC enters the escape state, and c is then
                    // read as its first character.
                    processChar((char) 27);
                    processChar(c);
                }
                return;
            case STATE_SKIP_ONE:
                state = STATE_TEXT;
                return;
            default:
                // DEL goes to processControl, where it does nothing.
                if (c < 32 || c == 127) {
                    processControl(c);
                } else {
                    putChar(c);
                }
        }
    }

    private void processControl(char c) {
        switch (c) {
            case 8: // BS
                wrapPending = false;
                if (cursorColumn > 0) {
                    cursorColumn--;
                }
                break;
            case 9: // HT
                wrapPending = false;
                // Moves to the next multiple of 8, but no further than the last column. For
                // example, column 3 goes to 8, and column 78 of 80 goes to 79.
                cursorColumn = Math.min(columns - 1, (cursorColumn / TAB_WIDTH + 1) * TAB_WIDTH);
                break;
            case 10: // LF
            case 11: // VT
            case 12: // FF
                // LF, VT and FF all move down without returning to column 0; CR does that.
                lineFeed();
                break;
            case 13: // CR
                wrapPending = false;
                cursorColumn = 0;
                break;
            case 27: // ESC
                state = STATE_ESCAPE;
                break;
            default:
                // NUL, BEL, SO, SI and the rest: nothing to show
                break;
        }
    }

    private void processEscape(char c) {
        // Every escape ends here unless a case below sets another state.
        state = STATE_TEXT;
        switch (c) {
            case '[':
                state = STATE_CSI;
                // A fresh CSI sequence starts with no parameters and no flags.
                paramCount = 0;
                params[0] = 0;
                privateMode = false;
                intermediate = false;
                break;
            case ']':
                state = STATE_OSC;
                break;
            case '(':
            case ')':
            case '#':
                // character set or line size: the next character belongs to it
                state = STATE_SKIP_ONE;
                break;
            case 'D': // IND
                lineFeed();
                break;
            case 'E': // NEL
                cursorColumn = 0;
                lineFeed();
                break;
            case 'M': // RI
                reverseIndex();
                break;
            case '7': // DECSC
                savedRow = cursorRow;
                savedColumn = cursorColumn;
                break;
            case '8': // DECRC
                cursorRow = savedRow;
                cursorColumn = savedColumn;
                wrapPending = false;
                break;
            case 'c': // RIS
                resetScreen();
                break;
            // With ESC ESC, the second ESC starts the sequence again.
            case 27:
                state = STATE_ESCAPE;
                break;
            default:
                // keypad modes, tab set and others: no effect here
                break;
        }
    }

    private void resetScreen() {
        for (char[] row : screen) {
            Arrays.fill(row, ' ');
        }
        cursorRow = 0;
        cursorColumn = 0;
        savedRow = 0;
        savedColumn = 0;
        wrapPending = false;
        // Autowrap is on after any reset.
        autoWrap = true;
        scrollTop = 0;
        scrollBottom = rows - 1;
    }

    private void processCsi(char c) {
        // Digits build the current parameter: ESC [ 1 2 ; 5 H gives 12 and 5. Accumulation stops
        // once a value reaches 10000, so the largest value is 99999 and an int cannot overflow.
        if (c >= '0' && c <= '9') {
            if (paramCount == 0) {
                paramCount = 1;
            }
            int index = paramCount - 1;
            if (index < MAX_PARAMS && params[index] < 10000) {
                params[index] = params[index] * 10 + (c - '0');
            }
            return;
        }
        if (c == ';') {
            // A leading ';' means an empty first parameter: ESC [ ; 5 H has parameters 0 and 5.
            if (paramCount == 0) {
                paramCount = 1;
            }
            if (paramCount < MAX_PARAMS) {
                params[paramCount] = 0;
            }
            paramCount++;
            return;
        }
        if (c >= '<' && c <= '?') {
            privateMode = true;
            return;
        }
        if (c >= ' ' && c <= '/') {
            intermediate = true;
            return;
        }
        // An ESC inside a CSI sequence abandons it and starts a new escape sequence.
        if (c == 27) {
            state = STATE_ESCAPE;
            return;
        }
        state = STATE_TEXT;
        // A character outside the final range ends the sequence with no effect, and so does any
        // sequence with an intermediate.
        if (c < '@' || c > '~' || intermediate) {
            return;
        }
        if (privateMode) {
            // Mode 7 anywhere in the list counts: ESC [ ? 1 ; 7 l turns autowrap off.
            if ((c == 'h' || c == 'l') && hasParam(7)) {
                autoWrap = c == 'h';
            }
            return;
        }
        switch (c) {
            case 'A': // CUU
                // From inside or below the region, CUU stops at the region's top; from above it,
                // CUU stops at row 0.
                cursorRow = Math.max(cursorRow >= scrollTop ? scrollTop : 0, cursorRow - param(0, 1));
                wrapPending = false;
                break;
            case 'B': // CUD
                // The mirror of CUU: from inside or above the region it stops at the region's
                // bottom; from below it, at the last row.
                cursorRow = Math.min(cursorRow <= scrollBottom ? scrollBottom : rows - 1, cursorRow + param(0, 1));
                wrapPending = false;
                break;
            case 'C': // CUF
                cursorColumn = Math.min(columns - 1, cursorColumn + param(0, 1));
                wrapPending = false;
                break;
            case 'D': // CUB
                cursorColumn = Math.max(0, cursorColumn - param(0, 1));
                wrapPending = false;
                break;
            case 'H': // CUP
            case 'f': // HVP
                // Parameters are one-based and clamped: ESC [ 99 ; 200 H on an 80 x 24 screen puts
                // the cursor at row 23, column 79.
                cursorRow = clamp(param(0, 1) - 1, rows);
                cursorColumn = clamp(param(1, 1) - 1, columns);
                wrapPending = false;
                break;
            case 'J': // ED
                eraseInDisplay(param(0, 0));
                break;
            case 'K': // EL
                eraseInLine(param(0, 0));
                break;
            case 'r': // DECSTBM
                int top = param(0, 1) - 1;
                // A missing bottom means the last row, and larger values are cut to it: ESC [ 5 ;
                // 20 r sets rows 4 to 19.
                int bottom = Math.min(param(1, rows), rows) - 1;
                // A region must span at least two rows, or the sequence is ignored and the cursor
                // stays. An accepted region homes the cursor.
                if (top < bottom) {
                    scrollTop = top;
                    scrollBottom = bottom;
                    cursorRow = 0;
                    cursorColumn = 0;
                    wrapPending = false;
                }
                break;
            default:
                // SGR (m) and everything else: parsed and dropped
                break;
        }
    }

    private boolean hasParam(int value) {
        for (int i = 0; i < Math.min(paramCount, MAX_PARAMS); i++) {
            if (params[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter at index, or the default when it is missing or 0 (as vt100 reads them).
     */
    private int param(int index, int defaultValue) {
        if (index >= paramCount || index >= MAX_PARAMS || params[index] == 0) {
            return defaultValue;
        }
        return params[index];
    }

    /**
     * Example: clamp(-1, 24) is 0 and clamp(30, 24) is 23.
     */
    private static int clamp(int value, int size) {
        return Math.max(0, Math.min(size - 1, value));
    }

    private void putChar(char c) {
        // A wrap held back from the previous character happens now. So a character in the last
        // column followed by CR LF gives no blank line.
        if (wrapPending) {
            wrapPending = false;
            cursorColumn = 0;
            lineFeed();
        }
        screen[cursorRow][cursorColumn] = c;
        // In the last column the cursor stays put; with autowrap off, later characters overwrite
        // that cell.
        if (cursorColumn < columns - 1) {
            cursorColumn++;
        } else if (autoWrap) {
            wrapPending = true;
        }
    }

    private void lineFeed() {
        wrapPending = false;
        // At the region's bottom the region scrolls. Below the region the cursor moves down to the
        // last row without scrolling.
        if (cursorRow == scrollBottom) {
            scrollUp();
        } else if (cursorRow < rows - 1) {
            cursorRow++;
        }
    }

    private void reverseIndex() {
        wrapPending = false;
        if (cursorRow == scrollTop) {
            scrollDown();
        } else if (cursorRow > 0) {
            cursorRow--;
        }
    }

    private void scrollUp() {
        // The top row's array is blanked and reused as the new bottom row, so no row is allocated.
        char[] first = screen[scrollTop];
        System.arraycopy(screen, scrollTop + 1, screen, scrollTop, scrollBottom - scrollTop);
        Arrays.fill(first, ' ');
        screen[scrollBottom] = first;
    }

    private void scrollDown() {
        char[] last = screen[scrollBottom];
        System.arraycopy(screen, scrollTop, screen, scrollTop + 1, scrollBottom - scrollTop);
        Arrays.fill(last, ' ');
        screen[scrollTop] = last;
    }

    private void eraseInLine(int mode) {
        // Mode 0 erases from the cursor to the end, mode 1 from the start through the cursor's own
        // cell, and mode 2 the whole row. Any other mode only clears wrapPending.
        char[] line = screen[cursorRow];
        wrapPending = false;
        if (mode == 0) {
            Arrays.fill(line, cursorColumn, columns, ' ');
        } else if (mode == 1) {
            Arrays.fill(line, 0, cursorColumn + 1, ' ');
        } else if (mode == 2) {
            Arrays.fill(line, ' ');
        }
    }

    private void eraseInDisplay(int mode) {
        // Modes work as in eraseInLine but reach over the screen: the cursor's row is erased
        // first, then every row after it (mode 0) or before it (mode 1).
        if (mode == 0) {
            eraseInLine(0);
            for (int row = cursorRow + 1; row < rows; row++) {
                Arrays.fill(screen[row], ' ');
            }
        } else if (mode == 1) {
            eraseInLine(1);
            for (int row = 0; row < cursorRow; row++) {
                Arrays.fill(screen[row], ' ');
            }
        } else if (mode == 2) {
            for (char[] row : screen) {
                Arrays.fill(row, ' ');
            }
        }
    }
}
