/*
 * Orders records for RecordStore.enumerateRecords by the first UTF string in each, smallest first;
 * AddressBook uses it to sort its contact entries by their label.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

final class AscendingComparator implements RecordComparator {

    @Override
    public final int compare(byte[] rec1, byte[] rec2) {
        ByteArrayInputStream bais = new ByteArrayInputStream(rec1);
        ByteArrayInputStream bais1 = new ByteArrayInputStream(rec2);
        DataInputStream dis = new DataInputStream(bais);
        DataInputStream dis1 = new DataInputStream(bais1);
        String r1 = null, r2 = null;
        try {
            r1 = dis.readUTF();
            r2 = dis1.readUTF();
        } catch (IOException ioe) {
        }
        // String.compareTo compares UTF-16 code units, so case matters: "Zed" precedes "ann"
        // because 'Z' is 90 and 'a' is 97.
        int result = r1.compareTo(r2);
        if (result < 0) {
            return RecordComparator.PRECEDES;
        } else if (result == 0) {
            return RecordComparator.EQUIVALENT;
        } else {
            return RecordComparator.FOLLOWS;
        }
    }
}
