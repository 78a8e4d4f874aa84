/*
 * Holds a fixed number of entry slots, each with five shorts and a two-byte flag array. The caller
 * must assign slots and slotFlags with equal lengths before any method is used, since all three
 * methods index both arrays by the length of slots.
 */
package game;

import unnamed.Log;

public final class PlayList
{
    public short[][] slots = null;
    public byte[][] slotFlags = null;
    
    /**
     * Fills the first null slot and returns its index. When every slot is taken, it logs a warning
     * and returns -1.
     */
    public final byte addEntry(short cmd, short param1, short param2, short param3, short param4)
    {
        byte idx = -1;
        
        for(int i = 0; i < slots.length; i++)
        {
            if(slots[i] == null)
            {
                slots[i] = new short[5];
                slotFlags[i] = new byte[2];
                slots[i][0] = cmd;
                slots[i][1] = param1;
                slots[i][2] = param2;
                slots[i][3] = param3;
                slots[i][4] = param4;                
                idx = (byte)i;
                break;
            }
        }
        
        if(idx == -1)
        {
            Log.warn("AniPlayer >> playList 已满!");
        }
        
        return idx;
    }
    
    public final void clear()
    {
        for(int i = 0; i < slots.length; i++)
        {
            slots[i] = null;
            slotFlags[i] = null;
        }
    }
    
    /**
     * An index out of range is ignored. A freed slot is reused by the next addEntry.
     */
    public final void removeEntry(int idx)
    {
        if((idx < 0) || (idx >= slots.length))
        {
            return;
        }
        
        slots[idx] = null;
        slotFlags[idx] = null;
    }
}
