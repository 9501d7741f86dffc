/*
 * Checks the Archive screens of the MIDlet through the Phone helper. The first test writes
 * messages straight into the INBOX and OUTBOX record stores. It then expects each folder to list
 * them newest first by number, show one with its date and lose a row on Delete. The second test
 * swaps in a record store manager that refuses INBOX and expects that folder to open with only its
 * BACK command.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class ArchiveTest {

    /** Keeps a message in a folder's store as the MIDlet's SAVE does: date, number, text. */
    static void keep(String store, String date, String number, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Date goes first: DescendingComparator, as RulesTest exercises it, orders records by
        // their leading UTF string, which here is the date.
        out.writeUTF(date);
        out.writeUTF(number);
        out.writeUTF(text);
        RecordStore.openRecordStore(store, true).addRecord(bytes.toByteArray(), 0, bytes.size());
    }

    @Test
    public void foldersListNewestFirstViewAndDelete() throws Exception {
        Phone.register("4940");
        keep("INBOX", "[2026:01:02] [10:00]", "111", "old");
        // This one is added second but dated later, so 222 is expected above 111, and its *00* is
        // expected to show as an image item.
        keep("INBOX", "[2026:12:01] [09:30]", "222", "new *00*");
        keep("OUTBOX", "[2026:11:01] [08:00]", "333", "sent");
        Phone.menu(4, "Archive");
        Phone.choose(0, "OK");
        Phone.awaitTitle("Inbox");
        assertEquals("222|111|", Phone.text());
        Phone.choose(0, "View");
        Phone.awaitTitle("222");
        assertEquals("new [img]  RECEIVED AT : \n[2026:12:01] [09:30]\n", Phone.text());
        Phone.go("BACK", "Inbox");
        Phone.choose(0, "Delete");
        // Delete keeps the Inbox title, so only the list's rows show that it ran.
        Phone.await(() -> Phone.text().equals("111|"));
        Phone.go("BACK", "Archive");
        Phone.choose(1, "OK");
        Phone.awaitTitle("Outbox");
        Phone.choose(0, "View");
        Phone.awaitTitle("333");
        assertEquals("sent\nSent at: \n[2026:11:01] [08:00]\n", Phone.text());
        Phone.go("BACK", "Outbox");
        Phone.choose(0, "Delete");
        Phone.await(() -> Phone.text().isEmpty());
    }

    @Test
    public void foldersWhoseStoreWillNotOpenShowEmpty() throws Exception {
        Phone.start();
        Displayable first = Phone.current();
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        // It is installed before initMIDlet so that the restarted MIDlet opens its stores through
        // it, and only INBOX fails.
        phone.setRecordStoreManager(new MemoryRecordStoreManager() {
            public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                if (name.equals("INBOX")) {
                    throw new RecordStoreNotFoundException(name);
                }
                return super.openRecordStore(name, create);
            }
        });
        phone.initMIDlet(true);
        // Both the old and the new first screen are titled Register, hence the identity check.
        Phone.await(() -> Phone.current() != first && Phone.title().equals("Register"));
        Phone.signUp("4941");
        Phone.menu(4, "Archive");
        Phone.choose(0, "OK");
        Phone.awaitTitle("Inbox");
        assertEquals("[BACK]", Phone.labels().toString());
    }
}
