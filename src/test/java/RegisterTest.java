import static org.junit.Assert.*;

import java.net.URL;

import org.junit.Test;

public class RegisterTest {

    @Test
    public void registerGivesTheCodeAndRefusesTakenNumbersAndEmptyFields() throws Exception {
        Phone.start();
        new URL("http://messenger.example/script/register.php?numar=4900&pass=x").openStream().close();
        Phone.dismiss();
        Phone.awaitTitle("Register:");
        Phone.go("REGISTER", "Error");
        assertEquals("Sorry, the number or the password are empty !!!", Phone.text());
        Phone.dismiss();
        Phone.awaitTitle("Register:");
        // The leading + is expected to be dropped, so +4900 collides with 4900.
        Phone.type("+4900", "pw");
        Phone.request("REGISTER");
        Phone.await(() -> Phone.text().startsWith("Sorry, an user with the same phone number [4900]"));
        Phone.dismiss();
        Phone.awaitTitle("Register:");
        Phone.type("4901", "pw");
        Phone.request("REGISTER");
        Phone.awaitTitle("ACTIVATING");
        assertTrue(Phone.text().endsWith("Your security number : " + Phone.server.users.get("4901").code));
    }

    @Test
    public void activateShowsTheSplashThenTheMenuAndANewStartLoadsTheAccount() throws Exception {
        Phone.register("4901");
        assertTrue(Phone.server.users.get("4901").active);
        Phone.fire("EXIT");
        Phone.restart();
        // A restart skips registration, and here the menu rows carry number prefixes.
        assertEquals("1.Write|2.Receive|3.Check Status|4.Contacts List|5.Archive|6.Options|7.TOS|8.About|", Phone.text());
        Phone.menu(5, "Options");
        Phone.choose(0, "OK");
        Phone.awaitTitle("My Info");
        assertEquals("You number is: 4901\nYou password is: pw", Phone.text());
    }
}
