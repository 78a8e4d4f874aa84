/*
 * Checks three drawing paths by counting or sampling pixels of exact opaque colours in fresh
 * images. The first path is TextUtil.drawText's glyph cells and anchors. The second is UiData's
 * node and element drawing of the send panel's button. The third is AnimationData's frame
 * stepping, last-frame test and mirroring, for the animation read from a4.bin.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.AnimationData;
import unnamed.GameTables;
import unnamed.TextUtil;
import unnamed.UiData;

public class TextUiAnimationTest
{
    /**
     * Counts pixels equal to colour in the half-open box x0 to x1 - 1, y0 to y1 - 1, so the 12 by
     * 12 cell at 20, 10 is count(image, 20, 10, 32, 22, c).
     */
    static int count(Image image, int x0, int y0, int x1, int y1, int colour)
    {
        int n = 0;

        for(int y = y0; y < y1; y++)
        {
            for(int x = x0; x < x1; x++)
            {
                n += Emulator.pixel(image, x, y) == colour ? 1 : 0;
            }
        }

        return n;
    }

    @Test
    public void textSetsGlyphPixelsInItsColourAndCell() throws Exception
    {
        Emulator.start();
        Image image = Image.createImage(80, 40);
        // A colour without an alpha byte is drawn opaque; a CJK glyph is 12 wide, an ASCII one 6.
        TextUtil.drawText(image.getGraphics(), "得1", 20, 10, Graphics.TOP | Graphics.LEFT, 0x00ff00);

        // The CJK glyph's cell is x 20 to 31 and the ASCII one's x 32 to 37, both 12 high from y
        // 10.
        assertTrue(count(image, 20, 10, 32, 22, 0xff00ff00) > 10);
        assertTrue(count(image, 32, 10, 38, 22, 0xff00ff00) > 3);
        // Equal counts mean no green pixel falls outside the 18 by 12 box at 20, 10.
        assertEquals(count(image, 0, 0, 80, 40, 0xff00ff00), count(image, 20, 10, 38, 22, 0xff00ff00));

        // HCENTER and BOTTOM anchor the 18 by 12 text at its centre and bottom.
        Image centred = Image.createImage(80, 40);
        // Centre x 29 and bottom y 22 put the box back at 20, 10, since 29 - 18 / 2 = 20 and 22 -
        // 12 = 10; the same count there means the same placement.
        TextUtil.drawText(centred.getGraphics(), "得1", 29, 22, Graphics.BOTTOM | Graphics.HCENTER, 0x00ff00);
        assertEquals(count(image, 20, 10, 38, 22, 0xff00ff00), count(centred, 20, 10, 38, 22, 0xff00ff00));
    }

    @Test
    public void uiNodeDrawsInItsBoxMovedDownWithItsLabel() throws Exception
    {
        Emulator.start();
        Image image = Image.createImage(240, 400);
        // Element 3 of the send panel: the button, box 80, 270, 80 by 24 in the file.
        UiData.drawNode(image.getGraphics(), (short)5, (short)3);

        // 311 and 333 lie inside the fill while 290, inside the box as filed at 270 to 293, does
        // not, so only a drawn shift of 40 or 41 passes.
        assertEquals(0xff4080c0, Emulator.pixel(image, 81, 311));
        assertEquals(0xff4080c0, Emulator.pixel(image, 158, 333));
        assertNotEquals(0xff4080c0, Emulator.pixel(image, 81, 290));
        // Its label is centred in the box in the node's label colour.
        assertTrue(count(image, 108, 316, 132, 328, 0xff00bbff) > 10);

        // drawElement draws the same button from the same fields, its label in yellow.
        image = Image.createImage(240, 400);
        UiData.drawElement(image.getGraphics(), (short)5, 3);
        assertEquals(0xff4080c0, Emulator.pixel(image, 81, 311));
        assertTrue(count(image, 108, 316, 132, 328, 0xffffff00) > 10);
    }

    @Test
    public void animationAdvancesWrapsMirrorsAndEndsItsLoop() throws Exception
    {
        Emulator.start();
        AnimationData a = AnimationData.read(GameTables.openStream("/bin/a4.bin"));
        // Part 2: three frames of 2 ticks.
        byte[] state = new byte[2];

        for(int tick = 0; tick < 6; tick++)
        {
            // state[0] is the frame and state[1] the tick within it: tick t gives frame t >> 1 and
            // count t & 1, so t 5 is frame 2, second tick, the last of part 2.
            assertEquals(tick >> 1, state[0]);
            assertEquals(tick & 1, state[1]);
            assertEquals(tick == 5, a.isLastFrame(2, state));
            a.advance((short)2, state);
        }

        // Six advances take the three 2-tick frames back to frame 0, tick 0.
        assertEquals(0, state[0]);
        assertEquals(0, state[1]);

        // Part 1's piece lies right of the point; mirrored it lies left of it.
        Image image = Image.createImage(100, 100);
        a.drawFrame(image.getGraphics(), 1, 0, 50, 50, false);
        // Drawn at 50, 50, the plain piece covers 54, 50 but not 45, 50, and mirroring swaps the
        // two.
        assertEquals(0xffffd020, Emulator.pixel(image, 54, 50));
        assertNotEquals(0xffffd020, Emulator.pixel(image, 45, 50));

        image = Image.createImage(100, 100);
        a.drawFrame(image.getGraphics(), 1, 0, 50, 50, true);
        assertEquals(0xffffd020, Emulator.pixel(image, 45, 50));
        assertNotEquals(0xffffd020, Emulator.pixel(image, 54, 50));
    }
}
