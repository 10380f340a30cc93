package bump;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Bump's matching service, which is gone: it pairs two bumps made on this machine
 * within a short time of each other, and relays the payloads of the paired phones through a
 * long-poll URL on loopback. A post with "mypayload" queues it for "otherbumpid"; a poll of
 * "bumpid" waits up to a second and answers "AA", an 8-digit length, a separator, the header
 * "name,length;…", a separator and the bodies.
 */
public final class BumpServer {
    /** How long a bump waits for the other phone's. */
    public static final long WINDOW_MS = 700;

    private static BumpServer running;

    private final AtomicLong ids = new AtomicLong();
    private final Map<String, BlockingQueue<byte[]>> mailboxes = new ConcurrentHashMap<String, BlockingQueue<byte[]>>();
    private Match waiting;
    private HttpServer http;

    /** What a bump found: the other phone's bump id and name, and the session they share. */
    public static final class Match {
        public final String otherBumpId, otherName, sessionId;

        Match(String otherBumpId, String otherName, String sessionId) {
            this.otherBumpId = otherBumpId;
            this.otherName = otherName;
            this.sessionId = sessionId;
        }
    }

    public static synchronized BumpServer start() throws IOException {
        if (running == null) {
            BumpServer server = new BumpServer();
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.http.createContext("/poll", server::answer);
            server.http.setExecutor(Executors.newCachedThreadPool());
            server.http.start();
            running = server;
        }
        return running;
    }

    public String pollUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/poll";
    }

    /** A new phone's bump id and API session. */
    public String[] openSession() {
        String id = Long.toString(ids.incrementAndGet());
        mailboxes.put(id, new LinkedBlockingQueue<byte[]>());
        return new String[]{id, "s" + id};
    }

    public void closeSession(String bumpId) {
        mailboxes.remove(bumpId);
    }

    /**
     * A bump of the phone: the other phone's bump within the window pairs with it; alone, it
     * gives null.
     */
    public synchronized Match bump(String bumpId, String userName) throws InterruptedException {
        if (waiting != null && waiting.otherBumpId.equals(bumpId))
            return null; // the phone's own bump still waits
        if (waiting != null) {
            Match other = waiting;
            waiting = new Match(bumpId, userName, other.sessionId);
            notifyAll();
            return other;
        }
        Match mine = new Match(bumpId, userName, "m" + ids.incrementAndGet());
        waiting = mine;
        long end = System.currentTimeMillis() + WINDOW_MS;
        while (waiting == mine && System.currentTimeMillis() < end)
            wait(Math.max(1, end - System.currentTimeMillis()));
        Match found = waiting == mine ? null : waiting;
        waiting = null;
        return found;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = parts(exchange.getRequestBody().readAllBytes());
        byte[] reply = "OK".getBytes(StandardCharsets.US_ASCII);
        String bumpId = text(parts.get("bumpid"));
        if (parts.containsKey("mypayload")) {
            BlockingQueue<byte[]> box = mailboxes.get(text(parts.get("otherbumpid")));
            if (box != null)
                box.add(parts.get("mypayload"));
        } else if (bumpId != null && mailboxes.containsKey(bumpId)) {
            byte[] payload = null;
            try {
                payload = mailboxes.get(bumpId).poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            String header = payload == null ? "" : "otherpayload," + payload.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(("AA" + String.format("%08d", header.length() + 1) + "\n" + header + "\n")
                    .getBytes(StandardCharsets.US_ASCII));
            if (payload != null)
                out.write(payload);
            reply = out.toByteArray();
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(reply);
        }
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The named parts of a multipart body with the boundary "B879ah3wiuh". */
    private static Map<String, byte[]> parts(byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("\r\n--B879ah3wiuh(--)?\r\n")) {
            int nameAt = part.indexOf("name=\""), dataAt = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || dataAt < 0)
                continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            parts.put(name, part.substring(dataAt + 4).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
