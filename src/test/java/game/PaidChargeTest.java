/*
 * Buys the charge with the billing answering paid, then checks the sent flag, the unlocked game
 * value, the scene switch, and that the flag survives a reload from records.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.letang.framework.plugin.cz.LTCharge;

import unnamed.GameVars;

public class PaidChargeTest
{
    @Test
    public void paidChargeUnlocksSavesAndGoesOn() throws Exception
    {
        Emulator.start();
        LTCharge.getInstance().setPaid(true);
        Emulator.press(-6);

        assertTrue(ChargeManager.sentFlags[0]);
        assertEquals(1, GameVars.values[6]);
        assertEquals(CGame.pendingScene, CGame.screen);
        // Clearing it first shows that the true value read back comes from the saved record.
        ChargeManager.sentFlags[0] = false;
        ChargeManager.loadRecords();
        assertTrue(ChargeManager.sentFlags[0]);
    }
}
