package com.welnomex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Captures the probe log (standard output) around each test: {@code @ExtendWith(ProbeLog.class)}. */
public class ProbeLog implements BeforeEachCallback, AfterEachCallback {

    /**
     * Static, so every test using the extension writes to this one buffer. records() reads it from
     * any test.
     */
    private static final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private static PrintStream original;

    public void beforeEach(ExtensionContext context) {
        // Saved on each test so afterEach restores whatever stream was in place.
        original = System.out;
        clear();
        // Autoflush makes each println reach the buffer before the test reads it.
        System.setOut(new PrintStream(captured, true));
    }

    public void afterEach(ExtensionContext context) {
        System.setOut(original);
    }

    public static void clear() {
        captured.reset();
    }

    /** The arguments of every record written under the key so far, e.g. "url=..., user=..., ...". */
    public static List<String> records(String key) {
        List<String> found = new ArrayList<String>();
        for (String line : captured.toString().split("\n")) {
            // The key matches only after a space and before a colon. For the line "x PROBE_A:
            // a=1", at is 1 and the substring starts at 1 + 7 + 2 = 10; trim drops the space that
            // follows.
            int at = line.indexOf(" " + key + ":");
            if (at >= 0)
                found.add(line.substring(at + key.length() + 2).trim());
        }
        return found;
    }

    /** The records under the key with their measured times (", duration=N ms", ", elapsed=N ms") left out. */
    public static List<String> timeless(String key) {
        List<String> found = new ArrayList<String>();
        for (String record : records(key))
            found.add(record.replaceAll(", (duration|elapsed)=\\d+ ms", ""));
        return found;
    }
}
