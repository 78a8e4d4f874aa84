package game;

/**
 * The current stage's settings.
 */
public final class Stage
{
    // The params row of the item a Boss drops: type 8 (a Boss that keeps still but for the
    // scroll), animation 4; the drop value goes into extraParams[0].
    public short[] itemTemplate = { 8, 0, 2, 0, 0, -1, 4, 0, 0, 0, 0, 0, 0, 0, 0,
                                    0, 0, -1, 0, 0, 0, -1, -1, -1, 0, 0, 0 };
}
