import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class MessagingTest {

    /** From the Write form, sends the message to a number; returns on the SENT alert. */
    static void sendTo(String number) {
        Phone.action(4, "To");
        Phone.type(number);
        Phone.request("SEND");
        Phone.awaitTitle("SENT");
    }

    /** From the SENT alert for a new number, goes back to the main menu. */
    static void backToMenu() {
        // For a number not yet saved, dismissing SENT opens a prefilled contact form, which BACK
        // leaves unsaved.
        Phone.dismiss();
        Phone.awaitTitle("CONTACT:");
        Phone.go("BACK", "Contact List");
        Phone.go("BACK", "BuzzMe");
    }

    /** From the main menu, asks for the next message from a number. */
    static void receiveFrom(String number) {
        Phone.menu(1, "From");
        Phone.type(number);
        Phone.request("RECEIVE");
    }

    /** From the main menu, checks the last message sent to a number; returns its alert's text. */
    static String check(String number) {
        Phone.menu(2, "CHECK");
        Phone.type(number);
        Phone.request("CHECK");
        Phone.awaitTitle("INFO");
        String text = Phone.text();
        Phone.dismiss();
        Phone.awaitTitle("BuzzMe");
        return text;
    }

    @Test
    public void sendKeepsTheMessageCountsItAndOffersANewNumberAsContact() throws Exception {
        Phone.register("4920");
        Phone.compose("Hi");
        Phone.action(1, "Smiles");
        Phone.choose(0, "OK");
        sendTo("4921");
        assertTrue(Phone.text().contains("the number  4921 is a new contact number"));
        MessengerServer.Message m = Phone.server.messages.get(0);
        assertEquals("4920 4921 Hi*00*", m.from + " " + m.to + " " + m.text);
        Phone.dismiss();
        Phone.awaitTitle("CONTACT:");
        assertEquals("[img][img]4921[img]", Phone.text());
        Phone.go("BACK", "Contact List");
        Phone.go("BACK", "BuzzMe");
        Phone.menu(5, "Options");
        Phone.choose(3, "OK");
        Phone.awaitTitle("Statistics");
        // One sent message is expected to show as 0,05$ saved.
        assertEquals("Number of sent messages: 1\nMoney SAVED: 0,05$", Phone.text());
    }

    @Test
    public void sendToAContactOffersToSaveItUnderSent() throws Exception {
        Phone.register("4920");
        ContactsTest.add("Amy", "4921", "amy@example.org");
        Phone.go("BACK", "BuzzMe");
        Phone.compose("Hello");
        Phone.action(4, "To");
        ContactsTest.pickFirstContact("To");
        Phone.request("SEND");
        Phone.awaitTitle("SENT");
        assertEquals("Message was SENT !!!", Phone.text());
        Phone.dismiss();
        // For a saved contact no contact form follows; an ImageCanvas with a SAVE command does,
        // and SAVE files the message under Outbox by number.
        Phone.await(() -> Phone.current() instanceof ImageCanvas);
        Phone.go("SAVE", "Outbox");
        assertEquals("4921|", Phone.text());
    }

    @Test
    public void emailSendsTheTextAndRefusesAnEmptyAddress() throws Exception {
        Phone.register("4920");
        Phone.compose("Hi");
        Phone.action(5, "To");
        Phone.go("Email It", "Error");
        assertEquals("Sorry, the email is empty....", Phone.text());
        Phone.dismiss();
        Phone.awaitTitle("To");
        Phone.type("bob@example.org");
        Phone.request("Email It");
        Phone.awaitTitle("SENT");
        assertEquals("Email was SENT !!!", Phone.text());
        assertEquals("mail from 4920 to bob@example.org: Hi", Phone.server.outbox.get(0));
    }

    @Test
    public void receiveShowsTheSmileysSavesUnderReceivedAndSaysWhenNothingWaits() throws Exception {
        Phone.register("4920");
        Phone.compose("Hi");
        Phone.action(1, "Smiles");
        Phone.choose(1, "OK");
        // The message is sent to the phone's own number so that the same account can receive it
        // next.
        sendTo("4920");
        backToMenu();
        receiveFrom("4920");
        Phone.awaitTitle("4920");
        assertEquals("Hi[img]", Phone.text());
        Phone.go("SAVE", "Inbox");
        assertEquals("4920|", Phone.text());
        Phone.go("BACK", "Archive");
        Phone.go("BACK", "BuzzMe");
        receiveFrom("4920");
        Phone.awaitTitle("Info");
        assertEquals("No Data !!!", Phone.text());
    }

    @Test
    public void checkTellsNotReadThenReadAtItsTime() throws Exception {
        Phone.register("4920");
        Phone.compose("Hi");
        sendTo("4920");
        backToMenu();
        assertTrue(check("4920").startsWith("The message was not read"));
        receiveFrom("4920");
        Phone.awaitTitle("4920");
        Phone.go("BACK", "BuzzMe");
        assertTrue(check("4920").endsWith("read by the BuzzMe user with phone number : 4920 at: "
                + Phone.server.messages.get(0).readAt));
    }

    @Test
    public void cancelOnTheLoadingScreenGivesAFreshMainMenu() throws Exception {
        Phone.register("4920");
        Phone.fire("EXIT");
        Phone.restart();
        // A server whose queue is full takes no connection, so Cancel cannot stop that request. A
        // new request waits for it, but the phone does not.
        String port = System.getProperty("http.proxyPort");
        InetAddress lo = InetAddress.getLoopbackAddress();
        try (ServerSocket full = new ServerSocket(0, 1, lo);
                Socket a = new Socket(lo, full.getLocalPort());
                Socket b = new Socket(lo, full.getLocalPort())) {
            System.setProperty("http.proxyPort", String.valueOf(full.getLocalPort()));
            receiveFrom("4920");
            Phone.fire("Cancel");
            System.setProperty("http.proxyPort", port);
            Phone.awaitTitle("BuzzMe");
            Phone.menu(1, "From");
            Phone.type("4920");
            // It is fired on its own thread so that a blocked UI call shows up as a thread still
            // alive after two seconds rather than as a hung test.
            Thread receive = new Thread(() -> Phone.fire("RECEIVE"));
            receive.start();
            receive.join(2000);
            assertFalse(receive.isAlive());
        }
        Phone.awaitTitle("Info");
        Phone.dismiss();
        Phone.awaitTitle("BuzzMe");
        synchronized (Phone.server) {
            receiveFrom("4920");
            Phone.fire("Cancel");
            // Closing the connection may end the request in a Connection Error alert over the menu.
            Thread.sleep(500);
            if (Phone.title().equals("ERORR")) {
                Phone.dismiss();
            }
            // The rows are expected without the number prefixes that the menu shows after a
            // restart in RegisterTest.
            Phone.await(() -> Phone.text().equals("Write|Receive|Check Status|Contacts List|Archive|Options|TOS|About|"));
        }
    }

    @Test
    public void refusedAndFailedRequestsEndInConnectionError() throws Exception {
        Phone.register("4920");
        Phone.server.users.get("4920").password = "other";
        Phone.compose("Hi");
        Phone.action(5, "To");
        Phone.type("bob@example.org");
        Phone.request("Email It");
        Phone.awaitTitle("ERORR");
        Phone.dismiss();
        Phone.awaitTitle("BuzzMe");
        receiveFrom("4920");
        Phone.awaitTitle("ERORR");
        assertEquals("Connection Error...", Phone.text());
        Phone.dismiss();
        Phone.awaitTitle("BuzzMe");
        // A server that never answers, then goes away while the request waits.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The proxy port is not put back here; the next test's Phone.start sets it again.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            receiveFrom("4920");
        }
        Phone.awaitTitle("ERORR");
        assertEquals("Connection Error...", Phone.text());
        Phone.dismiss();
        Phone.awaitTitle("BuzzMe");
        Phone.compose("Hi");
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            Phone.action(4, "To");
            Phone.type("4921");
            Phone.request("SEND");
        }
        Phone.awaitTitle("ERORR");
        // The send failure text has no trailing dots, unlike the receive one.
        assertEquals("Connection Error", Phone.text());
    }
}
