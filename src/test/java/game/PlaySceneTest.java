/*
 * Enters play on the shipped first scene with the charge panel's cancel key and checks the actor
 * table it builds. It then runs frames to see the dialog trigger open and close. A second test
 * paints the scrolling background at several ticks and checks its tiling row by row. Both share
 * the one emulator, so each test first resets the screen or scene it starts from.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Actor;
import unnamed.Boss;
import unnamed.GameVars;
import unnamed.PatrolActor;
import unnamed.Trigger;

public class PlaySceneTest
{
    /**
     * Compares the exact class, so a subclass of Actor fails an Actor.class check.
     */
    static void assertActor(Class<?> type, int x, int y, Actor actor)
    {
        assertSame(type, actor.getClass());
        assertEquals(x, actor.posX);
        assertEquals(y, actor.posY);
    }

    @Test
    public void cancelEntersPlayOnTheShippedScene() throws Exception
    {
        Emulator.start();
        // From the charge panel, where the game opens (the other test may have left it).
        CGame.changeScene((byte)0);
        Emulator.press(-7);

        Actor[] actors = CGame.actors;
        assertEquals(9, CGame.actorTotal);
        assertEquals(9 + 15, actors.length);
        // Rows 0 to 2 are the background, the switch point and the focus NPC: no slot.
        assertNull(actors[0]);
        assertNull(actors[1]);
        assertNull(actors[2]);
        // triggerIndex names row 1, the switch point, which has no slot in actors.
        assertEquals(1, CGame.scene.triggerIndex);
        assertActor(Actor.class, 120, 200, CGame.scene.actor);
        assertEquals(120, CGame.backgroundX);
        // The player is the one actor of its type, in its row's slot, with its animation from playerAnimations.
        assertSame(CGame.player, actors[3]);
        assertActor(unnamed.Player.class, 120, 340, actors[3]);
        assertEquals(2, actors[3].spriteIndex);
        assertActor(Trigger.class, 0, 0, actors[4]);
        assertActor(Boss.class, 60, 80, actors[5]);
        assertActor(Boss.class, 120, 150, actors[6]);
        assertActor(PatrolActor.class, 180, 120, actors[7]);
        assertActor(Trigger.class, 0, 0, actors[8]);
        assertEquals(3, CGame.scene.activeCount);

        // The first tick opens the dialog trigger's line and steps the scroll speed to 1.
        CGame.update();
        assertEquals("敌机来袭!按左软键关闭", Dialog.text);
        assertSame(actors[8], GameVars.current);
        assertEquals(1, CGame.scrollSpeed);
        assertEquals(62, actors[5].posX);

        // The left soft key closes it for good.
        Emulator.press(-6);
        assertNull(Dialog.text);
        assertNull(GameVars.current);
        CGame.update();
        assertNull(Dialog.text);
    }

    @Test
    public void backgroundTilesFollowTheTick() throws Exception
    {
        Emulator.start();
        Emulator.play(0);
        // The background is 100 high with its last 2 rows clear: copies are tiled from the tick's
        // offset in 0..399 down past the screen's bottom.
        int[] ticks = { 0, 1050, 399 };

        for(int i = 0; i < ticks.length; i++)
        {
            CGame.tick = ticks[i];
            Image image = Image.createImage(240, 400);
            Graphics g = image.getGraphics();
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 400);
            CGame.scene.drawBackground(g);

            for(int y = 0; y < 400; y++)
            {
                // Rows 98 and 99 of each 100-high copy stay white, for example y 98 and 99 at tick
                // 0, or y 48 and 49 at tick 1050.
                boolean clear = (y + ticks[i] % 400) % 100 >= 98;
                // Both edge columns are checked, so every copy must span the full 240 width.
                assertEquals(clear ? 0xffffffff : 0xff102040, Emulator.pixel(image, 0, y));
                assertEquals(clear ? 0xffffffff : 0xff102040, Emulator.pixel(image, 239, y));
            }
        }
    }
}
