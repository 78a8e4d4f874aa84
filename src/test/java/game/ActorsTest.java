/*
 * Runs the play screen over scene 0 frame by frame through CGame.update and checks what actors do:
 * paths, contact damage, death drops, HP and path changes, scene switching, scroll triggers,
 * effects and shake. Each test first calls Emulator.start and Emulator.play(0).
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.Actor;
import unnamed.Player;

/**
 * The actors of the shipped scene 0 as the play screen runs them: slot 4 the scroll trigger, 5 the
 * boss on a path, 6 the chasing boss, 7 the patrol.
 */
public class ActorsTest
{
    Player player;

    @Before
    public void play() throws Exception
    {
        Emulator.start();
        Emulator.play(0);
        player = CGame.player;
        // Invincibility is cleared so contact damage counts, since Player.changeHp drops damage
        // while time is left.
        player.setInvincibleTime((short)0);
    }

    /**
     * An identity search: true while the actor still has a slot, false once CGame has emptied it.
     */
    static boolean inPlay(Actor actor)
    {
        for(int i = 0; i < CGame.actors.length; i++)
        {
            if(CGame.actors[i] == actor)
            {
                return true;
            }
        }

        return false;
    }

    static Actor spawned(int type)
    {
        // Searches only spawned slots, from actorTotal on, and gives the first actor of that type
        // or null.
        for(int i = CGame.actorTotal; i < CGame.actors.length; i++)
        {
            if(CGame.actors[i] != null && CGame.actors[i].spriteId == type)
            {
                return CGame.actors[i];
            }
        }

        return null;
    }

    @Test
    public void bossWalksItsPathPhasesRepeatsThenFinishes()
    {
        Actor boss = CGame.actors[5];
        int[] x = new int[90];
        int ticks = 0;

        // x[t] holds the boss's x after t updates; the cap of 89 stops the loop for a boss that
        // never leaves.
        while(inPlay(boss) && ticks < 89)
        {
            CGame.update();
            x[++ticks] = boss.posX;
        }

        // Path 0 walks 40 right in 20 ticks, path 1 back, path 2 is none: the repeat walks both
        // again, then the boss finishes and is dropped.
        assertEquals(100, x[20]);
        // x[41] back at the start and x[42] two pixels on show that the repeat has begun.
        assertEquals(60, x[41]);
        assertEquals(62, x[42]);
        assertEquals(100, x[61]);
        assertEquals(60, x[82]);
        // The loop stopped after 83 updates because the boss left its slot.
        assertEquals(83, ticks);
        // y never changed, as both paths move only sideways.
        assertEquals(80, boss.posY);
        assertFalse(boss.hasFlag(1024));
    }

    @Test
    public void chasingBossHitsThePlayerDiesAndDropsItsValue()
    {
        Actor boss = CGame.actors[6];
        int hp = player.stats[0];
        int score = player.score;
        int ticks = 0;

        // Runs until the boss leaves state 0, for at most 300 updates.
        while(boss.state == 0 && ticks++ < 300)
        {
            CGame.update();
        }

        // Contact costs the player half of the boss's attack of 20.
        assertEquals(120, boss.posX);
        assertEquals(hp - 10, player.stats[0]);

        // The shared counter caps both waits at 400 updates in all.
        while(inPlay(boss) && ticks++ < 400)
        {
            CGame.update();
        }

        assertFalse(inPlay(boss));
        assertEquals(score + 100, player.score);
        // The drop is the spawned type 8 actor; its value, group and visible flag 16 are checked.
        Actor drop = spawned(8);
        assertNotNull(drop);
        assertEquals(30, drop.extraParams[0]);
        assertEquals(1, drop.groupId);
        assertTrue(drop.hasFlag(16));
    }

    @Test
    public void patrolTakesAQuarterChangesPathByHpLostAndEndsTheScene()
    {
        Actor patrol = CGame.actors[7];
        // 120 damage costs only 30 hp, a quarter.
        patrol.changeHp(-120);
        assertEquals(80 - 30, patrol.stats[0]);

        // Its first path leads to path index 1 (path 4); with 30 of 80 hp lost the next is index
        // 2 (path 5).
        int ticks = 0;

        // Waits up to 100 updates for the path change.
        while(patrol.pathId != 5 && ticks++ < 100)
        {
            CGame.update();
        }

        assertEquals(5, patrol.pathId);

        int score = player.score;
        int exp = player.exp;
        // A quarter of 400 is 100, more than the 50 hp left, so the patrol enters state 1.
        patrol.changeHp(-400);
        assertEquals(1, patrol.state);

        // The scene switch happens at the end of a tick, so the loop waits for sceneIndex to
        // change.
        while(CGame.sceneIndex == 0 && ticks++ < 200)
        {
            CGame.update();
        }

        // Its score, four times its statId 2 in exp, invincibility, and the switch point's scene.
        assertEquals(score + 300, player.score);
        assertEquals(exp + 8, player.exp);
        assertEquals(1, CGame.sceneIndex);
        // Damage of 10 leaves hp unchanged, because the kill made the player invincible.
        hp(player, -10, 0);
        CGame.update();
        assertTrue(player.hasFlag(64));

        // Scene 1 names no next scene: play goes on with scene 0.
        CGame.onBossDefeated();
        // The switch waits for the end of this update.
        CGame.update();
        assertEquals(0, CGame.sceneIndex);
    }

    /**
     * Applies a change and asserts that hp moved by expected, not by change.
     */
    static void hp(Actor actor, int change, int expected)
    {
        int hp = actor.stats[0];
        actor.changeHp(change);
        assertEquals(hp + expected, actor.stats[0]);
    }

    @Test
    public void scrollTriggerStepsToItsSpeedThenFinishes()
    {
        Actor trigger = CGame.actors[4];
        // Speed starts 2 above the target of 1, so two updates step it down by one each.
        CGame.scrollSpeed = 3;
        trigger.update();
        assertEquals(2, CGame.scrollSpeed);
        trigger.update();
        assertEquals(1, CGame.scrollSpeed);
        assertFalse(trigger.hasFlag(128));
        // The third update finds the target reached and flags the trigger 128 for removal.
        trigger.update();
        assertEquals(1, CGame.scrollSpeed);
        assertTrue(trigger.hasFlag(128));
    }

    @Test
    public void keyFrameEffectsPlayOneLoopFollowAndShake()
    {
        // The boss's first frame spawns effect 2 where the boss stands.
        CGame.update();
        Actor effect = spawned(9);
        assertEquals(2, effect.groupId);
        assertEquals(60, effect.posX);
        assertEquals(80, effect.posY);

        // Three frames of 2 ticks, the first ticked as it spawned: gone after one loop.
        for(int i = 0; i < 4; i++)
        {
            CGame.update();
            assertTrue(inPlay(effect));
        }

        // The fifth update after the spawn removes it.
        CGame.update();
        assertFalse(inPlay(effect));

        // The patrol's second frame spawns its effect (stats[3], 3) on it, and it follows.
        Actor patrol = CGame.actors[7];
        Actor follower = null;

        // Looks for a new group 3 effect for up to 20 updates.
        for(int tick = 0; follower == null && tick < 20; tick++)
        {
            CGame.update();

            for(int i = CGame.actorTotal; i < CGame.actors.length; i++)
            {
                // A fresh one, in its first frame of 3 ticks.
                if(CGame.actors[i] != null && CGame.actors[i].groupId == 3 && CGame.actors[i].animState[0] == 0)
                {
                    follower = CGame.actors[i];
                }
            }
        }

        assertNotNull(follower);
        // Two more updates let the patrol move, and then the follower is checked at its position.
        CGame.update();
        CGame.update();
        assertEquals(patrol.posX, follower.posX);
        assertEquals(patrol.posY, follower.posY);

        // A shake event moves the play layers 2 pixels.
        CGame.postEvent(new int[] { 1, 0, 8, 0 });
        // The event is handled at the start of this update, so the next paint is shaken.
        CGame.update();
        Image image = Emulator.paint();
        int top = 0;

        // Scans column 120 down to the first pixel of the searched colour.
        while(Emulator.pixel(image, 120, top) != 0xff30c0ff)
        {
            top++;
        }

        // The found row differs from the unshaken one by exactly the 2 pixels of paint's dy.
        assertEquals(2, Math.abs(top - (340 - 8 + player.animState[0])));
    }
}
