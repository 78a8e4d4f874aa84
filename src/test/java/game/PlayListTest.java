/*
 * Exercises PlayList on a two-slot table. addEntry fills the first empty slot and returns its
 * index, or -1 with a message on System.err when none is free. removeEntry frees a slot, clear
 * empties both tables, and a freed slot is reused.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PlayListTest
{
    @Test
    public void addRemoveClearAndFullTable() throws Exception
    {
        PlayList list = new PlayList();
        list.slots = new short[2][];
        list.slotFlags = new byte[2][];

        assertEquals(0, list.addEntry((short)7, (short)1, (short)2, (short)3, (short)4));
        assertEquals(1, list.addEntry((short)8, (short)0, (short)0, (short)0, (short)0));
        // The fifth argument lands at index 4 of the entry and the first at index 0, as checked
        // below.
        assertEquals(4, list.slots[0][4]);

        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // stderr is captured so the full-table message can be checked, and restored in finally
        // even if the assert fails.
        System.setErr(new PrintStream(out, true, "UTF-8"));

        try
        {
            assertEquals(-1, list.addEntry((short)9, (short)0, (short)0, (short)0, (short)0));
        }
        finally
        {
            System.setErr(err);
        }

        assertTrue(out.toString("UTF-8").contains("playList 已满"));

        // Index 5 is outside the two-slot table; the call must return without throwing.
        list.removeEntry(5);
        list.removeEntry(0);
        assertNull(list.slots[0]);
        assertEquals(0, list.addEntry((short)9, (short)0, (short)0, (short)0, (short)0));
        assertEquals(9, list.slots[0][0]);

        list.clear();
        assertNull(list.slots[1]);
        assertNull(list.slotFlags[0]);
    }
}
