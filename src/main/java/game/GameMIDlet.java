/*
 * Starts the game: the first startApp builds the canvas, shows it and starts its loop thread, and
 * destroyApp stops that loop.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet
{
    public CGame canvas = null;

    protected void startApp()
    {
        // The null check keeps a resume after pauseApp from making a second canvas or thread.
        if(canvas == null)
        {
            canvas = new CGame(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.thread = new Thread(canvas);
            canvas.thread.start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        if(canvas != null)
        {
            canvas.running = false;
        }

        notifyDestroyed();
    }
}
