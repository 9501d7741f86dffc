/*
 * Checks the contact list: adding, name order, viewing, editing and deleting, and picking a
 * contact to fill the number or email field of the To, From and CHECK forms. The two static
 * helpers are also used by MessagingTest.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContactsTest {

    /** From the main menu or the contact list, adds a contact; returns on the contact list. */
    static void add(String name, String number, String email) {
        // BuzzMe is the main menu's title; from the contact list the menu step is skipped.
        if (Phone.title().equals("BuzzMe")) {
            Phone.menu(3, "Contact List");
        }
        Phone.go("Add", "CONTACT:");
        Phone.type(name, number, email);
        Phone.go("SAVE", "Contact List");
    }

    @Test
    public void contactsAreAddedListedByNameViewedEditedAndDeleted() throws Exception {
        Phone.register("4930");
        Phone.menu(3, "Contact List");
        assertEquals("[Add, BACK]", Phone.labels().toString());
        Phone.go("Add", "CONTACT:");
        // SAVE with every field blank is refused with an Error alert, and dismissing it returns to
        // the form.
        Phone.go("SAVE", "Error");
        assertEquals("The fields are empty...", Phone.text());
        Phone.dismiss();
        Phone.awaitTitle("CONTACT:");
        Phone.go("BACK", "Contact List");
        add("Zed", "111", "zed@example.org");
        add("Amy", "222", "amy@example.org");
        // Zed was added first, yet the list is expected sorted by name.
        assertEquals("Amy|Zed|", Phone.text());
        Phone.choose(1, "View");
        Phone.awaitTitle("Zed");
        assertEquals("[img]Zed\n[img]111\n[img]zed@example.org\n", Phone.text());
        Phone.go("BACK", "Contact List");
        Phone.choose(0, "Edit");
        Phone.awaitTitle("Amy");
        // Editing row 0 replaces Amy in place, so the list then reads Bob|Zed rather than gaining
        // a row.
        Phone.type("Bob", "333", "bob@example.org");
        Phone.go("SAVE", "Contact List");
        assertEquals("Bob|Zed|", Phone.text());
        Phone.choose(1, "Delete");
        Phone.await(() -> Phone.text().equals("Bob|"));
    }

    @Test
    public void aContactPickedFillsToFromCheckAndEmail() throws Exception {
        Phone.register("4930");
        add("Amy", "222", "amy@example.org");
        Phone.go("BACK", "BuzzMe");
        Phone.compose("Hi");
        // Actions row 4 opens the number form and row 5 below opens the email form, so the same
        // contact fills 222 in one and its address in the other.
        Phone.action(4, "To");
        pickFirstContact("To");
        assertEquals("222[img]", Phone.text());
        Phone.go("BACK", "Actions");
        Phone.choose(5, "OK");
        Phone.awaitTitle("To");
        pickFirstContact("To");
        assertEquals("[img]amy@example.org", Phone.text());
        Phone.go("BACK", "Write");
        Phone.go("BACK", "BuzzMe");
        Phone.menu(1, "From");
        pickFirstContact("From");
        assertEquals("222[img]", Phone.text());
        Phone.go("BACK", "BuzzMe");
        Phone.menu(2, "CHECK");
        pickFirstContact("CHECK");
        assertEquals("222[img]", Phone.text());
    }

    /** From a recipient form, picks the first contact; returns on the form with this title. */
    static void pickFirstContact(String title) {
        Phone.go("Contacts List", "Contact List");
        Phone.choose(0, "OK");
        Phone.awaitTitle(title);
    }
}
