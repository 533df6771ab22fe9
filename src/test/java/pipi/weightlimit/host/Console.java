package pipi.weightlimit.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app by hand: prints the screen, then runs commands (one a line, from standard input
 * or from the file named as the first argument) and prints the screen after each:
 * click ID [N] | long ID [N] | type ID TEXT | enter ID | item ID N | tap TEXT | hold ID SECONDS | link TEXT
 * | photo NAME | dialog TEXT | back | wait | screen | quit
 * Runs as a Robolectric test (one method) so the app gets its sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class Console {

    private static final String END = "\u0000end";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) System.setProperty("pipi.console.script", args[0]);
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost().start();
        host.waitIdle();
        System.out.print(host.screen());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String script = System.getProperty("pipi.console.script");
        BufferedReader in = new BufferedReader(script == null ? new InputStreamReader(System.in, "UTF-8") : new FileReader(script));
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null; ) lines.put(l);
            } catch (Exception ignored) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                host.tick(); // keeps messages and timers going while waiting for a command
                continue;
            }
            if (line == END || line.trim().equals("quit")) break;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "click": if (w.length > 2) host.click(w[1], Integer.parseInt(w[2])); else host.click(w[1]); break;
                    case "long": host.longClick(w[1], w.length > 2 ? Integer.parseInt(w[2]) : -1); break;
                    case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "enter": host.enter(w[1]); break;
                    case "item": host.item(w[1], Integer.parseInt(w[2])); break;
                    case "tap": host.tap(line.substring(3).trim()); break;
                    case "hold": host.hold(w[1], Double.parseDouble(w[2])); break;
                    case "link": host.link(line.substring(4).trim()); break;
                    case "photo": Gallery.photo(w[1]); break;
                    case "dialog": host.dialog(line.substring(6).trim()); break;
                    case "back": host.back(); break;
                    case "wait": host.waitIdle(); break;
                    case "screen": break;
                    default: System.out.println("commands: click ID [N] | long ID [N] | type ID TEXT | enter ID | item ID N | tap TEXT"
                            + " | hold ID SECONDS | link TEXT | photo NAME | dialog TEXT | back | wait | screen | quit");
                }
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
            System.out.print(host.screen());
        }
        AppHost.server.stop();
    }
}
