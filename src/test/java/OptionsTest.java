import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {

    /** From the Options list, picks a row, which shows the screen with this title. */
    static void option(int row, String title) {
        Phone.awaitTitle("Options");
        Phone.choose(row, "OK");
        Phone.awaitTitle(title);
    }

    @Test
    public void myInfoChangePassInviteAndStatistics() throws Exception {
        Phone.register("4950");
        Phone.menu(5, "Options");
        option(0, "My Info");
        // My Info echoes the number and the password pw that Phone registered.
        assertEquals("You number is: 4950\nYou password is: pw", Phone.text());
        Phone.dismiss();
        option(3, "Statistics");
        // With nothing sent, the count is 0 and the saving 0,0$.
        assertEquals("Number of sent messages: 0\nMoney SAVED: 0,0$", Phone.text());
        Phone.dismiss();
        Phone.awaitTitle("Options");
        Phone.go("BACK", "BuzzMe");
        // A message sent before Change Pass stays counted after a new start.
        Phone.compose("Hi");
        MessagingTest.sendTo("4951");
        MessagingTest.backToMenu();
        Phone.menu(5, "Options");
        option(1, "Password");
        Phone.go("SAVE", "Error");
        assertEquals("The password is empty...", Phone.text());
        Phone.dismiss();
        option(1, "Password");
        Phone.type("pw2");
        Phone.request("SAVE");
        Phone.awaitTitle("INFO");
        assertEquals("The password was changed !!!", Phone.text());
        assertEquals("pw2", Phone.server.users.get("4950").password);
        Phone.dismiss();
        option(2, "Invite");
        Phone.go("INVITE", "Error");
        assertEquals("The email fields are empty...", Phone.text());
        Phone.dismiss();
        Phone.awaitTitle("Invite");
        Phone.type("", "ann@example.org", "", "", "");
        Phone.request("INVITE");
        Phone.awaitTitle("INFO");
        assertEquals("The invitation was sent !!!", Phone.text());
        assertEquals("[invitation from 4950 to ann@example.org]", Phone.server.outbox.toString());
        Phone.dismiss();
        Phone.awaitTitle("Options");
        Phone.go("BACK", "BuzzMe");
        MessagingTest.receiveFrom("4950");
        Phone.awaitTitle("Info");
        assertEquals("No Data !!!", Phone.text());
        Phone.dismiss();
        Phone.awaitTitle("BuzzMe");
        Phone.fire("EXIT");
        // Restarting reuses the record stores, so the count from before Change Pass is expected to
        // survive.
        Phone.restart();
        Phone.menu(5, "Options");
        option(3, "Statistics");
        assertEquals("Number of sent messages: 1\nMoney SAVED: 0,05$", Phone.text());
    }

    @Test
    public void tosShowsTheTermsAndAboutItsAlert() throws Exception {
        Phone.register("4950");
        Phone.menu(6, "TOS");
        assertTrue(Phone.text().startsWith("[img] \nBuzzMe terms of use\n"));
        Phone.go("BACK", "BuzzMe");
        Phone.menu(7, "ABOUT");
        assertEquals("www.messenger.example, © 2007", Phone.text());
    }
}
