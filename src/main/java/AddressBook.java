/*
 * Opens the "Address-Book" record store and shows its records as an implicit List. Each record
 * gets one entry, labelled with the record's first UTF string and sorted ascending by that string
 * through AscendingComparator. The constructor builds the commands and the icon before calling
 * loadContacts, which needs them. loadContacts can be called again to rebuild the list; callers
 * must then show the new contactList object and use recordIds to turn a selected list index into
 * its record id.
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

public final class AddressBook {

    public RecordStore recordStore;
    public List contactList;
    /**
     * Static, so every AddressBook shares it: entry i of the latest list is record recordIds[i],
     * so selecting index 2 means getRecord(recordIds[2]).
     */
    public static int[] recordIds;
    public Command viewCommand;
    public Command backCommand;
    public Command okCommand;
    public int recordCount;
    private Image flapIcon;
    public Command addCommand;
    public Command editCommand;
    public Command deleteCommand;

    public AddressBook() {
        try {
            // true creates the store when it is missing; a failure leaves recordStore null.
            this.recordStore = RecordStore.openRecordStore("Address-Book", true);
        } catch (RecordStoreException ex) {
        }
        viewCommand = new Command("View", Command.OK, 1);
        this.okCommand = new Command("OK", Command.OK, 1);

        this.addCommand = new Command("Add", Command.OK, 1);
        this.editCommand = new Command("Edit", Command.OK, 1);
        this.deleteCommand = new Command("Delete", Command.OK, 1);
        backCommand = new Command("BACK", Command.BACK, 1);
        try {
            this.flapIcon = Image.createImage("/flap.png");
        } catch (IOException ex) {
        }
        loadContacts();
    }

    public final void loadContacts() {
        this.contactList = new List("Contact List", Choice.IMPLICIT);
        try {
            this.recordCount = this.recordStore.getNumRecords();
            this.recordIds = new int[this.recordCount];
            AscendingComparator ascendingComparator = new AscendingComparator();
            // With no filter and keepUpdated false, the enumeration is a snapshot sorted by the
            // comparator, and its order is what fills recordIds.
            RecordEnumeration addressRecordEnum = this.recordStore.enumerateRecords(null, ascendingComparator, false);
            int contactIndex = 0;
            if (this.recordCount > 0) {
                this.contactList.addCommand(this.viewCommand);
                this.contactList.addCommand(this.addCommand);
                this.contactList.addCommand(this.deleteCommand);
                this.contactList.addCommand(this.editCommand);
                this.contactList.addCommand(this.backCommand);
                while (addressRecordEnum.hasNextElement()) {
                    int id = addressRecordEnum.nextRecordId();
                    this.recordIds[contactIndex++] = id;
                    byte[] data = this.recordStore.getRecord(id);
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    // Only the first UTF field is read; any further fields in the record are
                    // ignored here.
                    this.contactList.append(dis.readUTF(), flapIcon);
                }
            }
            addressRecordEnum.destroy();
            // Add and Back are added again after the record branch; MIDP ignores a command already
            // on the screen, so an empty store ends with just Add and Back.
            this.contactList.addCommand(this.addCommand);
            this.contactList.addCommand(this.backCommand);
        } catch (RecordStoreException recordStoreException) {
        } catch (IOException iOException) {
        }
    }
}
