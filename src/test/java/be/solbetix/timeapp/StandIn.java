/*
 * Starts a Node process running an API server script on a port the OS picks, reads the port from
 * its first output line, and keeps each later output line in a synchronized list filled by a
 * daemon thread. Tests point the app at it through apiUrl(), find logged requests with logLines(),
 * and read or change its state with get() and put() over HTTP to the loopback address. close()
 * destroys the process.
 */
package be.solbetix.timeapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs stubs/api-server.js as a process on a free port, keeps its log lines, and reads its
 * state through its own endpoints.
 */
public class StandIn implements AutoCloseable {
    public static final String HOST = "timeapp.api.test";

    private final Process process;
    private final int port;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    public StandIn(String... dataFile) throws IOException {
        // The script path comes from the "stub.server" system property, else the default; the port
        // argument 0 lets the OS choose a free port, and any data files follow it.
        List<String> command = new ArrayList<>(List.of("node", System.getProperty("stub.server", "stubs/api-server.js"), "0"));
        command.addAll(List.of(dataFile));
        // Merging stderr into stdout sends start-up errors to the first-line check and later
        // errors to the log.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the process prints; a null here means it exited before printing anything.
        String first = reader.readLine();
        if (first == null || !first.startsWith("listening on "))
            throw new IOException("stand-in did not start: " + first);
        // "listening on 51234" gives port 51234.
        port = Integer.parseInt(first.substring("listening on ".length()).trim());
        // Daemon, so the reader never keeps the JVM alive; it ends when the stream closes after
        // close().
        Thread thread = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; )
                    log.add(line);
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The API URL setting that points the app at this stand-in. */
    public String apiUrl() {
        // Host and port with no scheme, for example "timeapp.api.test:51234".
        return HOST + ":" + port;
    }

    public int port() {
        return port;
    }

    /** The log lines so far that start with the given text. */
    public List<String> logLines(String prefix) {
        List<String> lines = new ArrayList<>();
        // Iterating a synchronized list needs its lock, since the reader thread adds lines
        // meanwhile.
        synchronized (log) {
            for (String line : log)
                if (line.startsWith(prefix))
                    lines.add(line);
        }
        return lines;
    }

    public String get(String path) throws IOException {
        return request("GET", path, null);
    }

    public String put(String path, String json) throws IOException {
        return request("PUT", path, json);
    }

    private String request(String method, String path, String json) throws IOException {
        // Goes straight to the loopback port rather than through HOST.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // For status 400 and above the error stream is read, which may be null and then gives an
        // empty body.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Errors come back as text, for example "HTTP 404 " plus the body, so callers see the
            // status in the string.
            return status < 400 ? body : "HTTP " + status + " " + body;
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
