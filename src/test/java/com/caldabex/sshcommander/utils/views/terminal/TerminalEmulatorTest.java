package com.caldabex.sshcommander.utils.views.terminal;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The vt100 controls that a shell and its line editor send, played on a 10 x 4 screen.
 */
public class TerminalEmulatorTest {

    private static final String ESC = "\u001b";

    private TerminalEmulator terminal;

    @Before
    public void setUp() {
        terminal = new TerminalEmulator();
        terminal.resize(10, 4);
    }

    /** The rows without trailing blanks, each ended by '|'. */
    private String screen() {
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < terminal.getRows(); row++) {
            text.append(terminal.getRowText(row).replaceAll(" +$", "")).append('|');
        }
        return text.toString();
    }

    private String cursor() {
        return terminal.getCursorRow() + "," + terminal.getCursorColumn();
    }

    @Test
    public void cursorMovesStayOnScreen() {
        terminal.process(ESC + "[2;3Hab" + ESC + "[Ac" + ESC + "[9B" + ESC + "[2Dd");
        assertEquals("    c|  ab||   d|", screen());

        terminal.process(ESC + "[20C" + ESC + "[1;80f");
        assertEquals("0,9", cursor());

        // tab stops every 8 columns, the last one at the margin; CR and BS only move the cursor
        terminal.process(ESC + "[H\t1\t2\rX\b\bZ");
        assertEquals("Z   c   12", terminal.getRowText(0));

        terminal.process(ESC + "[3;5H" + ESC + "7" + ESC + "[H" + ESC + "8*");
        assertEquals("Z   c   12|  ab|    *|   d|", screen());
    }

    @Test
    public void eraseInLineAndDisplay() {
        String full = "0123456789";
        terminal.process(ESC + "[1;1H" + full + ESC + "[2;1H" + full + ESC + "[3;1H" + full + ESC + "[4;1H" + full);

        terminal.process(ESC + "[2;4H" + ESC + "[K" + ESC + "[3;4H" + ESC + "[1K" + ESC + "[4;5H" + ESC + "[2K");
        assertEquals("0123456789|012|    456789||", screen());

        terminal.process(ESC + "[2;2H" + ESC + "[J");
        assertEquals("0123456789|0|||", screen());
        terminal.process(ESC + "[1;5H" + ESC + "[1J");
        assertEquals("     56789|0|||", screen());
        terminal.process(ESC + "[2J");
        assertEquals("||||", screen());
    }

    @Test
    public void lineWrapsAtTheRightMargin() {
        // a full line followed by CR LF leaves no blank line between
        terminal.process("0123456789\r\n0123456789AB");
        assertEquals("0123456789|0123456789|AB||", screen());
        assertEquals("2,2", cursor());

        terminal.process(ESC + "[?7l" + ESC + "[4;1H0123456789XY");
        assertEquals("012345678Y", terminal.getRowText(3));
    }

    @Test
    public void scrollsTheScreenAndTheScrollRegion() {
        terminal.process("1\r\n2\r\n3\r\n4\r\n5");
        assertEquals("2|3|4|5|", screen());

        // region rows 2-3: a line feed on its last row scrolls only the region
        terminal.process(ESC + "[2;3r" + ESC + "[3;1H\nX");
        assertEquals("2|4|X|5|", screen());

        // reverse index on the region's first row scrolls the region down
        terminal.process(ESC + "[2;1H" + ESC + "M");
        assertEquals("2||4|5|", screen());
    }

    @Test
    public void swallowsAttributesUnknownAndSplitSequences() {
        terminal.process(ESC + "[1;3");
        terminal.process("1mA" + ESC + "]0;title\u0007B" + ESC + "[?1049hC" + ESC + "(0D" + ESC + "=E\u0007");
        assertEquals("ABCDE|||", screen().substring(0, 8));
        assertEquals("0,5", cursor());
    }

    @Test
    public void textWrittenBeforeTheStreamIsSetIsSentOnceSet() throws Exception {
        terminal.write("ls\n");
        Thread.sleep(100);
        ByteArrayOutputStream toShell = new ByteArrayOutputStream();
        terminal.setOutputStream(toShell);
        waitForSize(toShell, 3);
        assertEquals("ls\n", toShell.toString("UTF-8"));
        terminal.write("pwd\n");
        waitForSize(toShell, 7);
        assertEquals("ls\npwd\n", toShell.toString("UTF-8"));
    }

    @Test
    public void textRefusedByAChannelNotYetOpenIsSentWhenTheShellSpeaks() throws Exception {
        // like an SSH channel's stream before the channel is connected
        final ByteArrayOutputStream accepted = new ByteArrayOutputStream();
        final AtomicBoolean open = new AtomicBoolean();
        terminal.setOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                if (!open.get()) {
                    throw new IOException("failed to initialize the channel.");
                }
                accepted.write(b);
            }
        });
        terminal.write("echo é\r");
        Thread.sleep(200);
        assertEquals(0, accepted.size());

        open.set(true);
        PipedOutputStream fromShell = new PipedOutputStream();
        terminal.setInputStream(new PipedInputStream(fromShell));
        fromShell.write("$ ".getBytes("UTF-8"));
        fromShell.flush();
        waitForSize(accepted, 8);
        assertEquals("echo é\r", accepted.toString("UTF-8"));
        assertEquals("$", terminal.getRowText(0).trim());
    }

    private static void waitForSize(ByteArrayOutputStream stream, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (stream.size() < size && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
