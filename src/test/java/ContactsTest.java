import static org.junit.Assert.*;

import org.junit.Test;

public class ContactsTest {

    /** From the main menu or the contact list, adds a contact; returns on the contact list. */
    static void add(String name, String number, String email) {
        if (Phone.title().equals("BuzzMe")) {
            Phone.menu(3, "Contact List");
        }
        Phone.fire("Add");
        Phone.awaitTitle("CONTACT:");
        Phone.type(name, number, email);
        Phone.fire("SAVE");
        Phone.awaitTitle("Contact List");
    }

    @Test
    public void contactsAreAddedListedByNameViewedEditedAndDeleted() throws Exception {
        Phone.register("4930");
        Phone.menu(3, "Contact List");
        assertEquals("[Add, BACK]", Phone.labels().toString());
        Phone.fire("Add");
        Phone.awaitTitle("CONTACT:");
        Phone.fire("SAVE");
        Phone.awaitTitle("Error");
        assertEquals("The fields are empty...", Phone.text());
        Phone.dismiss();
        Phone.awaitTitle("CONTACT:");
        Phone.fire("BACK");
        Phone.awaitTitle("Contact List");
        add("Zed", "111", "zed@example.org");
        add("Amy", "222", "amy@example.org");
        assertEquals("Amy|Zed|", Phone.text());
        Phone.choose(1, "View");
        Phone.awaitTitle("Zed");
        assertEquals("[img]Zed\n[img]111\n[img]zed@example.org\n", Phone.text());
        Phone.fire("BACK");
        Phone.awaitTitle("Contact List");
        Phone.choose(0, "Edit");
        Phone.awaitTitle("Amy");
        Phone.type("Bob", "333", "bob@example.org");
        Phone.fire("SAVE");
        Phone.awaitTitle("Contact List");
        assertEquals("Bob|Zed|", Phone.text());
        Phone.choose(1, "Delete");
        Phone.await(() -> Phone.text().equals("Bob|"));
    }

    @Test
    public void aContactPickedFillsToFromCheckAndEmail() throws Exception {
        Phone.register("4930");
        add("Amy", "222", "amy@example.org");
        Phone.fire("BACK");
        Phone.awaitTitle("BuzzMe");
        Phone.compose("Hi");
        Phone.action(4, "To");
        pickFirstContact("To");
        assertEquals("222[img]", Phone.text());
        Phone.fire("BACK");
        Phone.awaitTitle("Actions");
        Phone.choose(5, "OK");
        Phone.awaitTitle("To");
        pickFirstContact("To");
        assertEquals("[img]amy@example.org", Phone.text());
        Phone.fire("BACK");
        Phone.awaitTitle("Write");
        Phone.fire("BACK");
        Phone.awaitTitle("BuzzMe");
        Phone.menu(1, "From");
        pickFirstContact("From");
        assertEquals("222[img]", Phone.text());
        Phone.fire("BACK");
        Phone.awaitTitle("BuzzMe");
        Phone.menu(2, "CHECK");
        pickFirstContact("CHECK");
        assertEquals("222[img]", Phone.text());
    }

    private static void pickFirstContact(String title) {
        Phone.fire("Contacts List");
        Phone.awaitTitle("Contact List");
        Phone.choose(0, "OK");
        Phone.awaitTitle(title);
    }
}
