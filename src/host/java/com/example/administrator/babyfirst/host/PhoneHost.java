// The phone host that runs the app under Robolectric (not part of the app): reads the user's commands from standard input.
package com.example.administrator.babyfirst.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the phone session under JUnit and turns its outcome into the process exit code.
 */
public class PhoneHost {

    /**
     * Built with new String so it is an object of its own: the loop compares by reference, so a
     * typed line that reads end of input is still handled as a command, not as the end.
     */
    private static final String END = new String("end of input");

    public static void main(String[] args) {
        // The session runs as a test method so that RobolectricTestRunner sets up the Android
        // environment around it.
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 only when the session finished without a failure, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone's session: Robolectric runs it as a test method (the name keeps surefire away). */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static class Session {

        @Test
        public void run() throws IOException, InterruptedException {
            // Writes to the process's standard output in UTF-8 with autoflush, so each println
            // reaches the user at once.
            PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
            BlockingQueue<String> lines = readLines();
            Phone phone = Phone.boot(System.getProperty("backend.url"));
            phone.launch();
            String line;
            // Stops when the app has ended, when input ends (END, compared by identity) or on a
            // quit line, with surrounding spaces ignored.
            while (!phone.ended() && (line = nextLine(lines, phone)) != END && !line.trim().equals("quit")) {
                try {
                    command(phone, line.trim(), out);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    // Bad arguments, including a NumberFormatException from a number argument,
                    // print only their message, and nothing is printed if the command ended the
                    // app.
                    if (!phone.ended()) {
                        out.println("error: " + e.getMessage());
                    }
                } catch (RuntimeException e) {
                    // Any other runtime failure prints its stack trace and an error line, and the
                    // loop goes on to the next command.
                    if (!phone.ended()) {
                        e.printStackTrace();
                        out.println("error: " + e);
                    }
                }
            }
            if (phone.ended()) {
                out.println("app ended");
            }
        }

        // standard input, read on a thread of its own so that the phone's main thread runs between commands
        private static BlockingQueue<String> readLines() {
            // Unbounded, so the reader thread never waits on a slow command.
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (IOException e) {
                    // the input ended
                }
                // Added once, after end of input or a read error, so nextLine can hand the loop
                // its end marker.
                lines.add(END);
            });
            // A daemon, so a readLine still blocked on standard input does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            return lines;
        }

        // the next command; while none has come, the main thread runs what is due, as on a phone
        private static String nextLine(BlockingQueue<String> lines, Phone phone) throws InterruptedException {
            String line;
            // Waits at most 50 ms at a time and lets the phone idle between waits; if the app ends
            // before a line arrives, line stays null and END is returned so the loop stops.
            while ((line = lines.poll(50, TimeUnit.MILLISECONDS)) == null && !phone.ended()) {
                phone.idle();
            }
            return line == null ? END : line;
        }

        private static void command(Phone phone, String line, PrintStream out) {
            // Limit 3 keeps the third word whole: "type name hello world" gives type, name and
            // "hello world"; an empty line gives one empty word, which is a no-op.
            String[] words = line.split("\\s+", 3);
            String arg = words.length > 1 ? words[1] : null;
            switch (words[0]) {
                case "":
                    break;
                case "show":
                    out.print(phone.show());
                    break;
                case "tap":
                    phone.tap(need(arg));
                    break;
                case "type":
                    phone.type(need(arg), words.length > 2 ? words[2] : "");
                    break;
                case "item":
                    phone.item(need(arg), Integer.parseInt(need(words.length > 2 ? words[2] : null)));
                    break;
                case "date":
                    phone.date(need(arg), need(words.length > 2 ? words[2] : null));
                    break;
                case "back":
                    phone.back();
                    break;
                case "wait":
                    phone.waitMs(Long.parseLong(need(arg)));
                    break;
                case "bluetooth":
                    if (!"on".equals(arg) && !"off".equals(arg)) {
                        throw new IllegalArgumentException("bluetooth on|off");
                    }
                    phone.bluetooth("on".equals(arg));
                    break;
                case "seat":
                    // All words after seat, split at every run of spaces: "seat flags 0x01" gives
                    // [flags, 0x01].
                    phone.seat(wordsFrom(line, 1));
                    break;
                case "open":
                    // need(arg) is evaluated first, so a bare open fails with missing argument
                    // before wordsFrom runs.
                    phone.open(need(arg), wordsFrom(line, 2));
                    break;
                case "camera":
                    // The rest of the line after the word, inner spaces kept, empty when nothing
                    // follows.
                    phone.camera(line.substring("camera".length()).trim());
                    break;
                default:
                    throw new IllegalArgumentException("unknown command " + words[0]);
            }
        }

        // the line's words from the given one on
        private static String[] wordsFrom(String line, int from) {
            String[] words = line.split("\\s+");
            // Empty when the line has exactly from words, so a bare seat passes an empty array.
            return Arrays.copyOfRange(words, from, words.length);
        }

        private static String need(String arg) {
            // The session loop prints this as error: missing argument.
            if (arg == null) {
                throw new IllegalArgumentException("missing argument");
            }
            return arg;
        }
    }
}
