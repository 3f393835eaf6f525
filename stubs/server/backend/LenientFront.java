package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The server's public port. The JDK's HttpServer refuses (400) a request whose target holds
 * characters a URI may not hold raw, such as the braces and quotes of the JSON the app writes into
 * some addresses (".../childList.action?paramData={"userId":1}", which the app's servers take).
 * This front takes each connection, percent-encodes those characters in the request line, asks
 * for "Connection: close" so that every request comes through here on its own connection, and
 * pipes the bytes to the HttpServer on its inner port and back.
 */
final class LenientFront {
    /** Characters percent-encoded in a request target. */
    private static final String UNSAFE = "{}\"|\\^`<>";

    private final ServerSocket socket;
    private final int innerPort;

    LenientFront(String host, int port, int innerPort) throws IOException {
        this.innerPort = innerPort;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(host), port), 50);
    }

    void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "stub-front-conn").start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "stub-front-" + socket.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; Socket inner = new Socket(socket.getInetAddress(), innerPort)) {
            final InputStream in = c.getInputStream();
            byte[] head = readHead(in);
            if (head == null) {
                return;
            }
            final OutputStream toInner = inner.getOutputStream();
            toInner.write(rewrite(new String(head, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
            toInner.flush();
            Thread body = daemon(new Runnable() {
                @Override
                public void run() {
                    pipe(in, toInner);
                }
            }, "stub-front-body");
            body.start();
            InputStream fromInner = inner.getInputStream();
            byte[] replyHead = readHead(fromInner);
            if (replyHead == null) {
                return;
            }
            OutputStream out = c.getOutputStream();
            out.write(withClose(new String(replyHead, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
            pipe(fromInner, out);
        } catch (IOException e) {
            // the client or the server went away
        }
    }

    /** The bytes up to and including the blank line after the headers, or null at end of stream. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int last = 0;
        int ch;
        while ((ch = in.read()) >= 0) {
            b.write(ch);
            last = (last << 8) | ch;
            if (last == 0x0d0a0d0a) {
                return b.toByteArray();
            }
        }
        return null;
    }

    /** The request head with its target percent-encoded where needed and "Connection: close". */
    static String rewrite(String head) {
        int eol = head.indexOf("\r\n");
        String line = head.substring(0, eol);
        StringBuilder out = new StringBuilder();
        int sp1 = line.indexOf(' ');
        int sp2 = line.lastIndexOf(' ');
        if (sp1 > 0 && sp2 > sp1) {
            out.append(line, 0, sp1 + 1);
            for (char ch : line.substring(sp1 + 1, sp2).toCharArray()) {
                if (UNSAFE.indexOf(ch) >= 0) {
                    out.append('%').append(String.format("%02X", (int) ch));
                } else {
                    out.append(ch);
                }
            }
            out.append(line.substring(sp2));
        } else {
            out.append(line);
        }
        return withClose(out.append(head.substring(eol)).toString());
    }

    /** A request or reply head whose Connection header is "close". */
    static String withClose(String head) {
        StringBuilder out = new StringBuilder();
        for (String h : head.split("\r\n")) {
            if (!h.isEmpty() && !h.toLowerCase(java.util.Locale.ROOT).startsWith("connection:")) {
                out.append(h).append("\r\n");
            }
        }
        return out.append("Connection: close\r\n\r\n").toString();
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
