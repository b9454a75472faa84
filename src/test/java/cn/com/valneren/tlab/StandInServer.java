package cn.com.valneren.tlab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.valneren.tlab.ui.main.AeonApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stand-in API server (stubs/server) in its own JVM for the tests, on a free port, reads
 * its console (the SMS codes), and points the app at it.
 */
public final class StandInServer {

    private static Process process;
    private static String options = "";
    private static int port;
    private static final List<String> console = new ArrayList<>();

    private StandInServer() {
    }

    /** Starts a server with a fresh store (and the given -D options) and points the app at it. */
    public static synchronized void restart(String... javaOptions) throws Exception {
        stop();
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        for (String option : javaOptions) {
            cmd.add(option);
        }
        cmd.add("stubs/server/ApiServer.java");
        cmd.add("0");
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        options = String.join(" ", javaOptions);
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("ApiServer listening on port ")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("the stand-in server did not start");
        }
        port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
        Thread reader = new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null) {
                    synchronized (console) {
                        console.add(l);
                    }
                }
            } catch (Exception ignored) {
                // the server stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        pointApp();
    }

    /** Starts the server unless one with no options is running, and points the app at it. */
    public static synchronized void start() throws Exception {
        if (process == null || !process.isAlive() || !options.isEmpty()) {
            restart();
        } else {
            pointApp();
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    public static String rootUrl() {
        return "http://localhost:" + port + "/api/";
    }

    private static void pointApp() {
        ((AeonApplication) RuntimeEnvironment.getApplication()).setAPIRootURL(rootUrl());
    }

    /** The last SMS code the server printed for the mobile and type. */
    public static String smsCode(String mobile, int type) throws Exception {
        Pattern p = Pattern.compile("SMS code for " + mobile + " type " + type + ": (\\d+)");
        String code = waitFor(() -> {
            String found = null;
            synchronized (console) {
                for (String l : console) {
                    Matcher m = p.matcher(l);
                    if (m.find()) {
                        found = m.group(1);
                    }
                }
            }
            return found;
        });
        if (code == null) {
            throw new AssertionError("no SMS code for " + mobile);
        }
        return code;
    }

    /**
     * Runs the main looper (where Volley delivers its replies) until the condition gives a
     * non-null, non-false value, or 10 seconds pass; returns the last value.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        T value = null;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        return value;
    }

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
    }
}
