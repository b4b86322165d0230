/*
 * Helpers shared by the app's tests launch the game with a chosen GLES version and read the native
 * log. That log is the file named by GAME_NATIVE_LOG, where each call the game receives is written
 * as a line like name(args). mark records the log's current byte size, and nativeLinesSinceMark
 * and awaitNative read only what was written after it. A test therefore marks before the action it
 * checks.
 */
package com.dalredex.woc.google;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.android.controller.ActivityController;

import standin.Host;

/** Starts the app as the launcher does and reads what reached the native game stand-in. */
public final class TestSupport {
    private static final Path NATIVE_LOG = Paths.get(System.getenv("GAME_NATIVE_LOG"));
    private static long mark;

    private TestSupport() {
    }

    /** Launches the manifest's launcher activity on a GLES 2.0 device and returns the game screen. */
    public static RocActivity startGame() {
        // The version value passed here is the one for GLES 2.0.
        return launch(0x20000).get();
    }

    /** The same on a device reporting the given GLES version; the controller drives its lifecycle. */
    public static ActivityController<RocActivity> launch(int glEsVersion) {
        return Host.launch(glEsVersion);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void mark() {
        mark = size();
    }

    public static String awaitNative(String name) {
        // Polls for up to 10 seconds, running the main looper each round so that posted work can
        // call the game. Matching the name plus an opening bracket keeps onLeaveServer from
        // matching a longer name that starts the same way. fail throws, so the null return is
        // never reached.
        long end = System.currentTimeMillis() + 10000;
        do {
            idle();
            for (String line : nativeLinesSinceMark()) {
                if (line.startsWith(name + "(")) {
                    return line;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        fail("the game got no " + name + "; since the mark: " + nativeLinesSinceMark());
        return null;
    }

    public static List<String> nativeLinesSinceMark() {
        List<String> lines = new ArrayList<>();
        try {
            byte[] all = Files.exists(NATIVE_LOG) ? Files.readAllBytes(NATIVE_LOG) : new byte[0];
            // Clamping keeps a log shorter than the mark from throwing: with 100 bytes and a mark
            // of 120, decoding starts at 100 with length 0 and gives no lines.
            String text = new String(all, (int) Math.min(mark, all.length), (int) Math.max(0, all.length - mark),
                    StandardCharsets.UTF_8);
            for (String line : text.split("\n")) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return lines;
    }

    private static long size() {
        try {
            return Files.exists(NATIVE_LOG) ? Files.size(NATIVE_LOG) : 0;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
