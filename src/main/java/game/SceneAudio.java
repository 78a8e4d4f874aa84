/*
 * Keeps at most one looping music player and closes the old one before starting the next.
 */
package game;

import javax.microedition.media.Player;

import unnamed.Sound;

/**
 * The music of a scene, /snd/m<scene>.wav, looped while the scene is loaded.
 */
public final class SceneAudio
{
    private static Player music = null;

    public static void load(byte scene)
    {
        unload(scene);
        // Sound.start gives null when playback fails, so music may stay null, which unload allows.
        music = Sound.start("/snd/m" + scene + ".wav", -1);
    }

    public static void unload(byte scene)
    {
        if(music != null)
        {
            music.close();
            music = null;
        }
    }
}
