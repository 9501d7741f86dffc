/*
 * Stand-in for the BuzzMe messenger server at messenger.example, which cannot be had here.
 * It serves the eight /script/*.php calls the MIDlet makes, on loopback, keeping users and
 * messages in memory while it runs. There is no mail server: mail and invitations are printed.
 * Run: java stubs/MessengerServer.java PORT, then start the emulator with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT so the MIDlet's requests reach it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessengerServer {

    static final String NO_DATA = "nu*exista*date";

    static final class User {
        String password;
        String code;
        boolean active;
    }

    static final class Message {
        String from, to, text;
        String readAt; // null while unread
    }

    final Map<String, User> users = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    /** The lines printed for mail and invitations, in order. */
    final List<String> outbox = new ArrayList<>();
    final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    public MessengerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/script/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        String form = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String body = answer(script, p);
        byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 403 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The reply body for a script call, or null for 403. */
    private String answer(String script, Map<String, String> p) {
        if (script.equals("register.php")) {
            if (users.containsKey(p.get("numar"))) {
                return "exist";
            }
            User u = new User();
            u.password = p.get("pass");
            u.code = String.valueOf(100000 + random.nextInt(900000));
            users.put(p.get("numar"), u);
            return u.code;
        }
        if (script.equals("activate.php")) {
            User u = users.get(p.get("numar"));
            if (u == null || !u.code.equals(p.get("random"))) {
                return null;
            }
            u.active = true;
            return "activat";
        }
        String caller = p.get(script.equals("receive.php") ? "ton" : "fromn");
        User u = users.get(caller);
        if (u == null || !u.active || !u.password.equals(p.get("pass"))) {
            return null;
        }
        switch (script) {
            case "send.php": {
                Message m = new Message();
                m.from = caller;
                m.to = p.get("ton");
                m.text = p.get("text");
                messages.add(m);
                return "";
            }
            case "receive.php":
                for (Message m : messages) {
                    if (m.readAt == null && m.to.equals(caller) && m.from.equals(p.get("fromn"))) {
                        m.readAt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                        return m.text;
                    }
                }
                return NO_DATA;
            case "check.php":
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (m.from.equals(caller) && m.to.equals(p.get("ton"))) {
                        return m.readAt == null ? "0" : "read:" + m.readAt;
                    }
                }
                return NO_DATA;
            case "sendmail.php":
                print("mail from " + caller + " to " + p.get("email") + ": " + p.get("text"));
                return "";
            case "change.php":
                u.password = p.get("passnew");
                return "";
            case "invite.php":
                for (int i = 1; i <= 5; i++) {
                    String email = p.get("email" + i);
                    if (email != null && !email.equals("gol")) {
                        print("invitation from " + caller + " to " + email);
                    }
                }
                return "";
            default:
                return null;
        }
    }

    private void print(String line) {
        outbox.add(line);
        System.out.println(line);
    }

    public static void main(String[] args) throws IOException {
        MessengerServer s = new MessengerServer(Integer.parseInt(args[0]));
        System.out.println("messenger stand-in on 127.0.0.1:" + s.port());
    }
}
