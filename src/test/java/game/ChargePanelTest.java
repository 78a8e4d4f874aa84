/*
 * Drives the charge panel through Emulator and checks ChargeManager's private state by reflection,
 * and also checks that its records save and load.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ChargePanelTest
{
    static Object field(String name) throws Exception
    {
        // getDeclaredField reaches private fields, and get(null) reads them because they are
        // static.
        Field f = ChargeManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void offerThenFailedSendThenCancelIntoPlay() throws Exception
    {
        Emulator.start();

        // The game opens on the panel, with play pending, showing the offer with its numbers.
        assertEquals(0, CGame.screen);
        assertEquals(1, CGame.pendingScene);
        // State 0 is the offer.
        assertEquals(Byte.valueOf((byte)0), field("state"));
        assertEquals("开启全部关卡需6元,共发送3条短信,每条2元|客服电话:010-00000000", ((String[])field("texts"))[0]);
        Image image = Emulator.paint();
        // The frame's placeholder art, and white text in the text box.
        assertEquals(0xff203060, Emulator.pixel(image, 15, 200));
        int white = 0;

        // Counts white pixels in a 200 by 40 area of the text box; over 100 shows that text was
        // drawn.
        for(int y = 80; y < 120; y++)
        {
            for(int x = 20; x < 220; x++)
            {
                white += Emulator.pixel(image, x, y) == 0xffffffff ? 1 : 0;
            }
        }

        assertTrue(white > 100);

        // The stand-in answers unpaid: the send ends on the failure panel.
        Emulator.press(-6);
        // After -6, the left soft key code, the panel is in state 3 and the game stays unpaid on
        // screen 0.
        assertEquals(Byte.valueOf((byte)3), field("state"));
        assertFalse(ChargeManager.sentFlags[0]);
        assertEquals(0, CGame.screen);

        // The right soft key cancels and play begins.
        Emulator.press(-7);
        // Play starts with a loaded scene, as changeScene loads one on entering screen 1.
        assertEquals(1, CGame.screen);
        assertNotNull(CGame.scene);
    }

    @Test
    public void recordsRoundTrip() throws Exception
    {
        Emulator.start();
        // Flag 4 is set, saved, then cleared, so only loadRecords can bring it back.
        ChargeManager.sentFlags[4] = true;
        ChargeManager.saveRecords();
        ChargeManager.sentFlags[4] = false;
        ChargeManager.loadRecords();
        assertTrue(ChargeManager.sentFlags[4]);
    }
}
