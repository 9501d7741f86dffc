/*
 * Checks the Write form's Actions list: a smiley adds an image item, rows 2 and 3 take items back
 * off, and a message past 2500 characters brings a Warning.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ComposeTest {

    @Test
    public void actionsChangeTheMessageAndWarnPastTheLimit() throws Exception {
        Phone.register("4910");
        Phone.compose("Hi ");
        assertEquals("MESSAGE:Hi ", Phone.text());
        Phone.action(1, "Smiles");
        Phone.choose(2, "OK");
        Phone.awaitTitle("Write");
        assertEquals("MESSAGE:Hi [img]", Phone.text());
        Phone.action(2, "Write");
        assertEquals("MESSAGE:Hi ", Phone.text());
        Phone.action(3, "Write");
        assertEquals("MESSAGE:", Phone.text());
        Phone.action(0, "Insert");
        Phone.type("x".repeat(2500));
        Phone.go("INSERT", "Write");
        Phone.action(1, "Smiles");
        Phone.choose(0, "OK");
        Phone.awaitTitle("Warning");
        // 2504 is the 2500 typed characters plus the four of the row-0 smiley, which MessagingTest
        // shows is sent as *00*.
        assertTrue(Phone.text().contains("you have typed :  2504 characters, the maximum is 2500"));
    }
}
