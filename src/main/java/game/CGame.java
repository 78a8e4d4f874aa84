/*
 * Runs the game on its own thread: run loads the tables, art, ChargeManager's config, the player
 * and the stage, picks the first screen, then loops update, repaint and a 50 ms sleep until
 * running is cleared. The screen byte routes both update and paint: screen 0 goes to
 * ChargeManager, and screen 1 runs a play tick over the shared static actors array, event queue
 * and scene. A scene change asked for mid-tick through onBossDefeated waits in nextScene until the
 * tick ends. changeScene loads the scene on entering play and releases it on leaving.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Actor;
import unnamed.Boss;
import unnamed.EffectHandler;
import unnamed.GameTables;
import unnamed.GameVars;
import unnamed.ImageUtil;
import unnamed.KeyInput;
import unnamed.PatrolActor;
import unnamed.Player;
import unnamed.Sound;
import unnamed.TextUtil;
import unnamed.Trigger;
import unnamed.UiData;

/**
 * The game's canvas and frame loop. Screen 0 is the charge panel, screen 1 play.
 */
public final class CGame extends Canvas implements Runnable
{
    public CGame(MIDlet midlet)
    {
        this.midlet = midlet;
        // Full-screen mode is asked for before GameMIDlet shows the canvas, so the first paint
        // already gets the whole display.
        setFullScreenMode(true);
    }

    public void run()
    {
        TextUtil.init();
        UiData.load("/bin/ui.bin");

        // Loads animations 2 up to the table's last index, 4; loading one also loads, once, every
        // module it draws from.
        for(short i = 2; i < GameTables.animations.length; i++)
        {
            GameTables.loadAnimation(i);
        }

        panelImage = ImageUtil.loadImage("panel");
        ChargeManager.loadConfig(midlet);
        // The player and stage must exist before the first changeScene, since entering play loads
        // and spawns the scene at once.
        player = new Player();
        stage = new Stage();

        // The charge panel comes first while the full game is not bought.
        if(!ChargeManager.sentFlags[0])
        {
            pendingScene = 1;
            // screen starts at -1, so this first changeScene always goes through and never
            // releases a scene.
            changeScene((byte)0);
        }
        else
        {
            changeScene((byte)1);
        }

        // serviceRepaints blocks until paint has run, so each frame is drawn before the sleep, and
        // 50 ms sleeps give at most 20 frames a second. destroyApp clears the volatile running
        // from another thread, and the loop ends after its current frame.
        while(running)
        {
            update();
            repaint();
            serviceRepaints();

            // An interrupt only cuts the sleep short; the loop carries on.
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException e)
            {
            }
        }
    }

    /**
     * One frame of the current screen.
     */
    static void update()
    {
        // animTick counts frames on every screen, tick only play frames.
        animTick++;

        // Before the first changeScene the screen is -1 and a frame does nothing.
        switch(screen)
        {
            case 0:
                ChargeManager.update();
                break;

            case 1:
                playTick();
                break;

            default:
                break;
        }
    }

    private static void playTick()
    {
        tick++;

        // Events posted during the last tick are handled before any actor moves. A type 1 event
        // replaces the shake count rather than adding to it, a type 2 event plays only while
        // Sound.enabled is set, and other types are ignored.
        for(int i = 0; i < eventCount; i++)
        {
            if(events[i][0] == 1)
            {
                shakeTicks = events[i][2];
            }
            else if(events[i][0] == 2 && Sound.enabled)
            {
                Sound.play((byte)events[i][1]);
            }
        }

        // The slots still hold the old arrays, but with eventCount at 0 postEvent overwrites them.
        eventCount = 0;

        // The first decrement falls in the tick that set the count, so e[2] of 8 gives 7 shaken
        // frames: only counts 7 down to 1 pass the check in paint.
        if(shakeTicks > 0)
        {
            shakeTicks--;
        }

        // Slots run in index order, so an actor spawned into a later slot during this loop is
        // updated in the same tick, and one spawned into an earlier slot only next tick. A slot is
        // emptied right after its actor's own update and tick if flag 128 is then set, so an actor
        // flagged by EffectHandler still runs one more update.
        for(int i = 0; i < actors.length; i++)
        {
            Actor a = actors[i];

            if(a != null)
            {
                a.update();

                if(a.animState != null)
                {
                    a.tick();
                }

                if(a.hasFlag(128))
                {
                    actors[i] = null;
                }
            }
        }

        // Effects update after the actors, so a following effect lands where its owner moved this
        // tick.
        EffectHandler.update();

        // Closing the dialog ends the actor's event.
        if(GameVars.current != null && KeyInput.isPressed(4096))
        {
            // The left soft key, bit 4096, closes the dialog only while an event runs; otherwise
            // the clear below drops the press.
            GameVars.current = null;
            Dialog.show(null);
        }

        // Keys are cleared at the end of every play tick, so a press is seen for one tick only;
        // presses between two ticks are ORed together.
        KeyInput.clear();

        // The scene is swapped only here, after every actor has run, so no actor updates against a
        // released scene; nextScene -1 means no change.
        if(nextScene >= 0)
        {
            scene.release();
            sceneIndex = nextScene;
            nextScene = -1;
            loadScene();
        }
    }

    private static void loadScene()
    {
        // Effects are forgotten before the new scene spawns, so EffectHandler never moves or ends
        // an actor of the released scene.
        EffectHandler.clear();
        scene = Scene.load(sceneIndex);
        scene.spawnActors();
    }

    /**
     * Switches screens; entering play loads the current scene and leaving it releases it.
     */
    public static void changeScene(byte s)
    {
        // Asking for the current screen does nothing, so entering play twice never reloads the
        // scene.
        if(s == screen)
        {
            return;
        }

        if(screen == 1)
        {
            // Leaving play releases the scene and nulls it, so drawLayer skips the background.
            scene.release();
            scene = null;
        }

        screen = s;

        if(screen == 1)
        {
            // sceneIndex survives leaving play, so play comes back in the scene last loaded.
            loadScene();
        }
    }

    protected void paint(Graphics g)
    {
        switch(screen)
        {
            case 0:
                ChargeManager.drawSendPanel(g);
                break;

            case 1:
                // A shake moves the play layers 2 pixels up and down in turn.
                int dy = shakeTicks > 0 ? ((tick & 1) << 2) - 2 : 0;
                // dy is +2 on odd ticks ((1 << 2) - 2) and -2 on even ticks; translating back
                // afterwards keeps the dialog and score still.
                g.translate(0, dy);
                drawLayer(g, 0);
                drawLayer(g, 1);
                g.translate(0, -dy);
                Dialog.draw(g);
                // The score is drawn last, at 4, 4, so it sits above the actors and the dialog.
                TextUtil.drawText(g, "得分 " + player.score, 4, 4, Graphics.TOP | Graphics.LEFT, 0xffffffff);
                break;

            default:
                // Screen -1 gets a black clear only, as no scene is loaded yet.
                drawLayer(g, 0);
                break;
        }
    }

    /**
     * Layer 0 clears the screen and draws the scene's background, layer 1 the actors.
     */
    public static void drawLayer(Graphics g, int layer)
    {
        // A fixed 240 by 400 area is painted black before the background, so nothing from the last
        // frame stays.
        if(layer == 0)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 400);

            if(scene != null)
            {
                scene.drawBackground(g);
            }
        }
        else
        {
            // Actors draw in slot order, so a higher slot paints over a lower one, each at its own
            // position.
            for(int i = 0; i < actors.length; i++)
            {
                if(actors[i] != null)
                {
                    actors[i].draw(g, actors[i].posX, actors[i].posY);
                }
            }
        }
    }

    protected void keyPressed(int keyCode)
    {
        // Only the soft keys are recorded; the play tick reads and clears them.
        KeyInput.press(keyCode);
    }

    /**
     * The class of an actor type follows GameTables.spriteTypes.
     */
    public static Actor createActor(short type)
    {
        // Type 6 maps to 104 and gets a Trigger, types 4 and 8 map to 2 and get a Boss, and type 5
        // gets a PatrolActor; the player's type 3 maps to 1 and falls to a plain Actor. A type
        // past the table's end throws.
        switch(GameTables.spriteTypes[type])
        {
            case 100:
            case 104:
                return new Trigger();

            case 2:
                return new Boss();

            case 3:
                return new PatrolActor();

            default:
                return new Actor();
        }
    }

    /**
     * Loads an actor from a params row into the first free slot past actorTotal, at x, y, with
     * kind as its sub type; null when every slot is taken.
     */
    public static Actor spawnActor(short[] template, short x, short y, byte kind)
    {
        // The search starts at actorTotal, so slots below it are never handed out here. load runs
        // before setPosition, so x and y are set after whatever the row gives.
        for(int i = actorTotal; i < actors.length; i++)
        {
            if(actors[i] == null)
            {
                actors[i] = createActor(template[0]);
                actors[i].load(template);
                actors[i].setPosition(x, y);
                actors[i].subType = kind;
                return actors[i];
            }
        }

        return null;
    }

    /**
     * Queued for the next play tick: type 1 shakes the play layers for e[2] ticks, type 2 plays
     * sound e[1].
     */
    public static void postEvent(int[] e)
    {
        // At most 8 events queue per tick, and more are dropped without notice. The array is kept,
        // not copied, so changing it before the tick changes the event.
        if(eventCount < events.length)
        {
            events[eventCount++] = e;
        }
    }

    /**
     * The scene is cleared: after this tick play goes on with the scene that its switch point
     * names, scene 0 when it names none.
     */
    public static void onBossDefeated()
    {
        // Only valid while a scene is loaded; a negative triggerIndex, as in scene 1, sends play
        // to scene 0.
        nextScene = scene.triggerIndex >= 0 ? scene.triggerIndex : 0;
    }

    private final MIDlet midlet;

    /**
     * Set by GameMIDlet when it starts the loop.
     */
    Thread thread = null;

    volatile boolean running = true;

    /**
     * -1 until the first changeScene, which therefore always takes effect.
     */
    static byte screen = -1;

    /**
     * run sets it to 1 when the panel opens first.
     */
    public static byte pendingScene = 1;

    public static int animTick = 0;

    public static int tick = 0;

    public static Image panelImage = null;

    public static Scene scene = null;

    static byte sceneIndex = 0;

    /**
     * -1 while no switch is waiting.
     */
    private static byte nextScene = -1;

    public static Stage stage = null;

    public static Player player = null;

    // The player's animation index by its moveSpeed.
    public static byte[] playerAnimations = { 2 };

    /**
     * Empty at start, so the play loops and drawLayer do nothing until a larger array is assigned.
     */
    public static Actor[] actors = new Actor[0];

    /**
     * Slots from here on are free for spawnActor.
     */
    public static int actorTotal = 0;

    public static short scrollSpeed = 0;

    public static short bgParam = 0;

    public static int backgroundX = 0;

    public static boolean effectToggle = false;

    public static int killCount = 0;

    public static int totalScore = 0;

    /**
     * Holds up to 8 queued events between ticks.
     */
    private static int[][] events = new int[8][];

    private static int eventCount = 0;

    /**
     * Frames of shake left; paint shakes while it is above 0.
     */
    private static int shakeTicks = 0;
}
