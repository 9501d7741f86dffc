import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs BuzzMe in MicroEmulator's Headless mode (in-memory record stores) against the
 * stand-in server from stubs/, and drives it as a user would.
 */
final class Phone {

    /**
     * Replaced by each start; tests read its users, messages and outbox directly.
     */
    static MessengerServer server;

    /** Starts the stand-in and the MIDlet; returns when the MIDlet shows its first screen. */
    static void start() throws Exception {
        // Each start gets a new, empty MessengerServer on a new port.
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the system pick a free port.
        server = new MessengerServer(0);
        // Every HTTP request the MIDlet makes goes to this proxy, whatever host its URL names, and
        // so reaches MessengerServer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Headless.main(new String[] {"--usesystemclassloader", "BuzzMe"});
        awaitTitle("Register");
    }

    /** Starts the MIDlet again on the record stores the last one left. */
    static void restart() {
        // The old MIDlet's menu also has the title BuzzMe, so the wait also needs a new
        // displayable.
        Displayable before = current();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        await(() -> current() != before && title().equals("BuzzMe"));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        // Null until a MIDlet and its display are up, so waits can poll from the start.
        return MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
    }

    static String title() {
        Displayable d = current();
        return d == null || d.getTitle() == null ? "" : d.getTitle();
    }

    /** Waits up to ten seconds for a condition. */
    static void await(BooleanSupplier ok) {
        // Polls every 50 ms; on timeout the message names the screen it was stuck on.
        long end = System.currentTimeMillis() + 10000;
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on screen '" + title() + "': " + text());
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void awaitTitle(String title) {
        await(() -> title().equals(title));
    }

    /** Fires the command with this label on the current screen, as its soft key would. */
    static void fire(String label) {
        Displayable d = current();
        for (Object c : commands(d)) {
            // The first command with this label wins, so labels must differ on one screen.
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on '" + title() + "'");
    }

    /** Fires a command and waits for the screen with this title. */
    static void go(String label, String title) {
        fire(label);
        awaitTitle(title);
    }

    /**
     * Fires a command that sends a request. The stand-in answers only once the loading screen is
     * up: MicroEmulator queues a plain setCurrent but shows an alert at once, so a faster answer's
     * alert would be covered by the loading screen.
     */
    static void request(String label) {
        // The lock is held until the loading screen shows, because MessengerServer's handler is
        // synchronized on this same object.
        synchronized (server) {
            fire(label);
            await(() -> current() instanceof AnimationCanvas);
        }
    }

    static List<String> labels() {
        List<String> out = new ArrayList<>();
        for (Object c : commands(current())) {
            out.add(((Command) c).getLabel());
        }
        return out;
    }

    private static List<?> commands(Displayable d) {
        try {
            // getCommands is not public, hence reflection; the copy keeps the loop apart from
            // command changes made while firing.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return new ArrayList<Object>((java.util.Vector<?>) m.invoke(d));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Selects a row of the current list and fires the command with this label. */
    static void choose(int row, String label) {
        ((javax.microedition.lcdui.List) current()).setSelectedIndex(row, true);
        fire(label);
    }

    /** Fills the text fields of the current form in order. */
    static void type(String... texts) {
        // Texts go to text fields only, in form order; fewer texts than fields throws
        // ArrayIndexOutOfBoundsException, extra texts are ignored.
        Form f = (Form) current();
        int n = 0;
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof TextField) {
                ((TextField) f.get(i)).setString(texts[n++]);
            }
        }
    }

    /** What the current screen shows: an alert's text, a list's rows or a form's items. */
    static String text() {
        Displayable d = current();
        if (d instanceof Alert) {
            return ((Alert) d).getString();
        }
        // List rows each end in '|', so an empty list gives ""; form items are joined with no
        // separator, images as [img], other items as ?.
        StringBuilder s = new StringBuilder();
        if (d instanceof javax.microedition.lcdui.List) {
            javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) d;
            for (int i = 0; i < l.size(); i++) {
                s.append(l.getString(i)).append('|');
            }
        } else if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item it = f.get(i);
                s.append(it instanceof StringItem ? ((StringItem) it).getText()
                        : it instanceof TextField ? ((TextField) it).getString()
                        : it instanceof ImageItem ? "[img]" : "?");
            }
        }
        return s.toString();
    }

    /** Dismisses the alert on screen. */
    static void dismiss() {
        // Sends the alert's dismiss command as if its soft key were pressed.
        display().commandAction(Alert.DISMISS_COMMAND, current());
    }

    /** Starts a new phone, registers and activates a number with password pw; returns on the main menu. */
    static void register(String number) throws Exception {
        start();
        signUp(number);
    }

    /** From the Register alert, registers and activates a number with password pw; returns on the main menu. */
    static void signUp(String number) {
        dismiss();
        awaitTitle("Register:");
        // Fields are number then password; the password is always pw.
        type(number, "pw");
        request("REGISTER");
        awaitTitle("ACTIVATING");
        request("ACTIVATE");
        // Activation shows the splash screen, then the main menu.
        await(() -> current() instanceof SplashScreen);
        awaitTitle("BuzzMe");
    }

    /** Picks a row of the main menu, which shows the screen with this title. */
    static void menu(int row, String title) {
        choose(row, "OK");
        awaitTitle(title);
    }

    /** Picks a row of the Actions list of the Write form, which shows the screen with this title. */
    static void action(int row, String title) {
        awaitTitle("Write");
        go("ACTIONS", "Actions");
        choose(row, "OK");
        awaitTitle(title);
    }

    /** From the main menu, writes a message of this text; returns on the Write form. */
    static void compose(String text) {
        menu(0, "Write");
        action(0, "Insert");
        type(text);
        go("INSERT", "Write");
    }
}
