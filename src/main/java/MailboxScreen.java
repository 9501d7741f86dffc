/*
 * Opens the INBOX and OUTBOX record stores and turns each into an implicit List, sorted descending
 * by the first UTF string of each record and labelled with the second. loadFolders rebuilds both
 * lists and the static inboxIds and outboxIds arrays, where entry i holds the record id behind
 * list index i. Each folder has its own Delete command, while View and BACK are shared. Callers
 * that reload must show the new List objects.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MailboxScreen {

    public RecordStore inboxStore, outboxStore;
    public List inboxList,
            outboxList;
    /**
     * Static, so every MailboxScreen shares them; they are replaced on each loadFolders call, so
     * an index taken from an older list may point at a different record.
     */
    public static int[] inboxIds,
            outboxIds;
    public Command viewCommand;
    public Command backCommand;
    public int inboxCount,
            outboxCount;
    private Image inboxIcon,
            outboxIcon;
    public Command inboxDeleteCommand,
            outboxDeleteCommand;

    public MailboxScreen() {
        try {
            // If opening INBOX fails, OUTBOX is never opened, and loadFolders shows both as empty.
            this.inboxStore = RecordStore.openRecordStore("INBOX", true);
            this.outboxStore = RecordStore.openRecordStore("OUTBOX", true);
        } catch (RecordStoreException recordStoreException) {
        }
        viewCommand = new Command("View", Command.OK, 1);

        this.inboxDeleteCommand = new Command("Delete", Command.OK, 1);
        backCommand = new Command("BACK", Command.BACK, 1);
        // This is a separate object from inboxDeleteCommand despite the same label, so the two
        // folders' deletes can be told apart.
        this.outboxDeleteCommand = new Command("Delete", Command.OK, 1);
        try {
            this.inboxIcon = Image.createImage("/emailin.png");
            // Both icons share one try, so if the inbox icon fails to load neither is set and
            // entries show text only.
            this.outboxIcon = Image.createImage("/emailgo.png");
        } catch (IOException ex) {
        }

        loadFolders();
    }

    public final void loadFolders() {
        this.inboxList = new List("Inbox", Choice.IMPLICIT);
        try {
            // A store that did not open is shown as an empty folder.
            this.inboxCount = this.inboxStore == null ? 0 : this.inboxStore.getNumRecords();
            this.inboxIds = new int[this.inboxCount];
            DescendingComparator comparator = new DescendingComparator();
            // Null when the store is missing; the loop below runs only when inboxCount > 0, which
            // needs the store.
            RecordEnumeration inboxEnum = this.inboxStore == null ? null : this.inboxStore.enumerateRecords(null, comparator, false);
            int inboxIndex = 0;
            if (this.inboxCount > 0) {
                this.inboxList.addCommand(this.viewCommand);
                this.inboxList.addCommand(this.inboxDeleteCommand);
                this.inboxList.addCommand(this.backCommand);
                while (inboxEnum.hasNextElement()) {
                    int id = inboxEnum.nextRecordId();
                    this.inboxIds[inboxIndex++] = id;
                    byte[] data = this.inboxStore.getRecord(id);
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    // The first UTF field serves only as the sort key; the second becomes the
                    // entry label.
                    dis.readUTF();
                    this.inboxList.append(dis.readUTF(), this.inboxIcon);
                }
            }
            // BACK is added even to an empty folder; adding it again to a filled folder has no
            // effect.
            this.inboxList.addCommand(this.backCommand);
        } catch (RecordStoreException recordStoreException) {
        } catch (IOException iOException) {
        }
        // This is a separate try, so an inbox read error still leaves the outbox list built.
        try {
            this.outboxList = new List("Outbox", Choice.IMPLICIT);
            this.outboxCount = this.outboxStore == null ? 0 : this.outboxStore.getNumRecords();
            this.outboxIds = new int[this.outboxCount];
            DescendingComparator comparator = new DescendingComparator();
            RecordEnumeration outboxEnum = this.outboxStore == null ? null : this.outboxStore.enumerateRecords(null, comparator, false);
            int outboxIndex = 0;
            if (this.outboxCount > 0) {
                this.outboxList.addCommand(this.viewCommand);
                this.outboxList.addCommand(this.outboxDeleteCommand);
                this.outboxList.addCommand(this.backCommand);
                while (outboxEnum.hasNextElement()) {
                    int id = outboxEnum.nextRecordId();
                    this.outboxIds[outboxIndex++] = id;
                    byte[] data = this.outboxStore.getRecord(id);
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    dis.readUTF();
                    // The outbox reads the same two-field layout as the inbox: sort key first,
                    // label second.
                    this.outboxList.append(dis.readUTF(), this.outboxIcon);
                }
            }
            this.outboxList.addCommand(this.backCommand);
        } catch (RecordStoreException recordStoreException) {
        } catch (IOException iOException) {
        }
    }
}
