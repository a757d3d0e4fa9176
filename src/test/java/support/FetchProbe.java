/*
 * Serves one fixed answer on a loopback socket from a daemon thread until close is called. await
 * turns the message a fetch thread posts into a return value by running the main looper through
 * AppHarness.waitUntil.
 */
package support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * For the fetchers' tests: the one message a fetch thread posts, and a local server that answers
 * every request with one status and body (a failing or malformed service) and counts the requests.
 */
public final class FetchProbe implements AutoCloseable {
    /**
     * Incremented once per request, after its headers are read and before the answer is written.
     */
    public final AtomicInteger hits = new AtomicInteger();
    private final ServerSocket socket;

    public FetchProbe(int status, String body) throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        Thread t = new Thread(() -> {
            // Closing the server socket makes accept throw. The catch swallows that, and the loop
            // then sees isClosed and ends.
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads up to the blank line that ends the headers; any request body is left
                    // unread.
                    for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                        // headers are not needed
                    }
                    hits.incrementAndGet();
                    OutputStream out = s.getOutputStream();
                    // Content-Length and Connection: close tell the client where the body ends,
                    // and the try block closes the connection after writing.
                    out.write(("HTTP/1.1 " + status + " X\r\nContent-Length: " + bytes.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(bytes);
                } catch (IOException ignored) {
                    // closed
                }
            }
        });
        // A daemon thread, so a probe that is never closed does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** Starts the fetch thread made for the given handler and returns the message it posts. */
    public static Message await(Function<Handler, Thread> fetch) {
        Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handled message is recycled after handleMessage returns, so a copy is kept.
                got[0] = Message.obtain(msg);
            }
        };
        fetch.apply(handler).start();
        // Returns the first message seen. The one-element array lets the handler store a value
        // that the lambda can read.
        AppHarness.waitUntil(() -> got[0] != null);
        return got[0];
    }
}
