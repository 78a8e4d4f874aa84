/*
 * Shared fixture for the game tests: start() boots the MIDlet once and keeps its canvas in the
 * static game, which press() and paint() then use. press() and play() drive frames and scenes,
 * paint() renders into an off-screen 240 by 400 image, and pixel() reads it back. Every test must
 * call start() first.
 */
package game;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game headless in MicroEmulator as the README does, once per test JVM, with the
 * system class loader so that the test sees the game's own classes; then stops its frame loop so
 * that a test runs the frames itself with CGame.update().
 */
final class Emulator
{
    static CGame game = null;

    static CGame start() throws Exception
    {
        if(game == null)
        {
            Headless.main(new String[] { "--resizableDevice", "240", "400", "--rms", "memory",
                                         "--appclassloader", "system", "game.GameMIDlet" });
            // Polls every 20 ms, for at most 30 s, until CGame.screen is no longer negative; after
            // the timeout the code below runs anyway.
            long end = System.currentTimeMillis() + 30000;

            while(CGame.screen < 0 && System.currentTimeMillis() < end)
            {
                Thread.sleep(20);
            }

            game = ((GameMIDlet)MIDletBridge.getCurrentMIDlet()).canvas;
            game.running = false;
            // join() blocks until the loop thread has exited, so no frame runs at the same time as
            // a test's own update() call.
            game.thread.join();
        }

        return game;
    }

    /** One frame with the key pressed before it. */
    static void press(int keyCode)
    {
        game.keyPressed(keyCode);
        CGame.update();
    }

    static Image paint()
    {
        Image image = Image.createImage(240, 400);
        game.paint(image.getGraphics());
        return image;
    }

    /** Play from the start of scene i, with its actors fresh. */
    static void play(int i)
    {
        // Leaving to screen 0 first makes the switch to 1 set up scene i again, even when play is
        // already on it.
        CGame.changeScene((byte)0);
        CGame.sceneIndex = (byte)i;
        CGame.changeScene((byte)1);
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        // Reads back one ARGB value, so opaque colours come with alpha ff, as the tests compare
        // them.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
