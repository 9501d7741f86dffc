/*
 * Checks the record comparators on records holding one UTF string: names sort ascending and
 * bracketed dates sort descending.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

import org.junit.Test;

public class RulesTest {

    /**
     * Builds a record with writeUTF, as ArchiveTest's keep starts one.
     */
    static byte[] rec(String first) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(first);
        return bytes.toByteArray();
    }

    @Test
    public void contactsSortByNameAscendingAndMailByDateDescending() throws Exception {
        RecordComparator up = new AscendingComparator();
        RecordComparator down = new DescendingComparator();
        assertEquals(RecordComparator.PRECEDES, up.compare(rec("Amy"), rec("Bob")));
        assertEquals(RecordComparator.FOLLOWS, up.compare(rec("Bob"), rec("Amy")));
        assertEquals(RecordComparator.EQUIVALENT, up.compare(rec("Amy"), rec("Amy")));
        // [yyyy:mm:dd] strings compare as text in date order, so descending text order puts the
        // later date first: 12 beats 01 at the month.
        assertEquals(RecordComparator.PRECEDES, down.compare(rec("[2026:12:01]"), rec("[2026:01:02]")));
        assertEquals(RecordComparator.FOLLOWS, down.compare(rec("[2026:01:02]"), rec("[2026:12:01]")));
        assertEquals(RecordComparator.EQUIVALENT, down.compare(rec("[2026:01:02]"), rec("[2026:01:02]")));
    }
}
