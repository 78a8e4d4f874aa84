/*
 * Loads one level from packed resources. load seeks to the scene's block in scenes.bin and reads
 * its header and per-actor short records, then loads the dialogue strings and the tile map.
 * spawnActors turns those records into the background, a trigger index, a focus NPC, the player
 * and other actors in CGame, then drops actorData, so it can run only once per load.
 * drawBackground tiles the background vertically, scrolled by tick, and release drops the
 * references and unloads the scene audio.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.GameTables;
import unnamed.ImageUtil;
import unnamed.TileMap;

public final class Scene
{
    /**
     * If opening the resource throws, the result is null. A later failure returns a Scene that is
     * only partly filled.
     */
    public static Scene load(byte i)
    {
        Scene s = null;
        
        try
        {
            // 从包中读此场景的数据
            DataInputStream stream = GameTables.openStream("/bin/scenes.bin");
                        
            s = new Scene();
            s.sceneIndex = i;
            // Offsets are measured from the start of scenes.bin. The header's two unnamed shorts
            // are read and discarded.
            stream.skip(GameTables.sceneOffsets[i]);
            
            s.sceneId = stream.readShort();
            stream.readShort();
            s.flags = stream.readInt();
            stream.readShort();
            s.actorCount = stream.readShort();            
                
            // actorCount + 1 offsets bound actorCount records, and record j holds
            // (offsets[j+1] - offsets[j]) >> 1 shorts; offsets 40 and 76 give 18 shorts. Records are
            // read back to back, so they must be stored contiguously and in order.
            int[] offsets = new int[s.actorCount + 1];
            
            for(int j = 0; j < offsets.length; j++)
            {
                offsets[j] = stream.readInt();
            }
            
            s.actorData = new short[s.actorCount][];
            
            for(int j = 0; j < s.actorData.length; j++)
            {
                s.actorData[j] = new short[(offsets[j + 1] - offsets[j]) >> 1];
                
                for(int k = 0; k < s.actorData[j].length; k++)
                {
                    s.actorData[j][k] = stream.readShort();
                }
            }
            
            stream.close();
            
            // 读此场景的对话
            s.strings = readStrings(s.sceneId);
            
            // 读此场景的元素地图
            s.map = TileMap.load(i);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return s;
    }
    
    /**
     * The file begins with a short count and count + 1 int offsets, each measured from the end of
     * that table. A negative index reads the first block in place. Each block is a short count
     * followed by UTF strings.
     */
    private static String[] readStrings(int i)
    {
        String[] as = null;
        
        try
        {
            DataInputStream stream = GameTables.openStream("/bin/string.bin");
            int[] offs = new int[stream.readShort() + 1];
            
            for(int j = 0; j < offs.length; j++)
            {
                offs[j] = stream.readInt();
            }
            
            if(i >= 0)
            {
                stream.skip(offs[i]);
            }
            
            as = new String[stream.readShort()];
            
            for(int j = 0; j < as.length; j++)
            {
                as[j] = stream.readUTF();
            }
            
            stream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return as;
    }
    
    public final void spawnActors()
    {
        CGame.actorTotal = actorCount;
        // Leaves 15 spare slots beyond the scene's own actors.
        CGame.actors = new Actor[actorCount + 15];
        
        focusIndex = -1;
        triggerIndex = -1;
        
        // 从actorData取得一个原始类型
        for(short i = 0; i < actorCount; i++)
        {
            // The branch order matters. Flag 2 marks the background, 8 the scene-change trigger
            // and 16 the focus NPC. Any other record spawns an actor only when bit 1 of field 2 is
            // set.
            short actorId = actorData[i][0];
            
            if(GameTables.testFlag(actorId, 2))
            {
                // 背景数据
                CGame.bgParam = actorData[i][16];
                background = ImageUtil.loadImage(String.valueOf(actorData[i][15]));
                
                imageWidth = (short)background.getWidth();
                imageHeight = (short)background.getHeight();
                
                // Centres the background on the map; for example, a 480-wide map and a 240-wide
                // image give 120.
                CGame.backgroundX = (map.pixelWidth - imageWidth) >> 1;
                
                fadeState = (byte)actorData[i][17];
                layerIndex = (byte)actorData[i][18];
                
                SceneAudio.load(sceneIndex);
            }
            else if(GameTables.testFlag(actorId, 8))
            {
                // 切景事件激活点
                triggerIndex = (byte)actorData[i][6];
            }
            else if(GameTables.testFlag(actorId, 16))
            {
                // NPC聚焦点
                
                if(actor == null)
                {
                    actor = CGame.createActor(actorId);
                    actor.init(actorData[i]);
                }                
            }
            else if((actorData[i][2] & 2) == 2)
            {
                // 生产普通角色
                
                if(GameTables.actorCounts[actorId] == 0)
                {
                    // 这是只出现在一处的角色，只有1个
                    
                    lastActorIndex = (byte)actorData[i][1];
                    
                    // Field 6 of the player record is replaced with the animation that matches the
                    // player's moveSpeed before init.
                    actorData[i][6] = CGame.playerAnimations[CGame.player.moveSpeed];
                    CGame.player.init(actorData[i]);
                    CGame.actors[i] = CGame.player;
                    CGame.player.subType = lastActorIndex;
                }
                else
                {
                    // 这是在多个地方都有出现，有多个
                    CGame.actors[i] = CGame.createActor(actorId);
                    
                    if(CGame.actors[i] != null)
                    {
                        // 更新活动物件计数
                        if(GameTables.testFlag(actorId, 1))
                        {
                            // Only flag-1 types are counted, and the count is not reset here.
                            activeCount++;
                        }
                        
                        CGame.actors[i].load(actorData[i]);
                    }
                }
            }
        }
        
        actorData = null;
    }
    
    public final void drawBackground(Graphics g)
    {
        // A negative tick gives a negative remainder, so imageHeight is added to it.
        short yOffset = (short)(CGame.tick % 400);
        
        if(yOffset < 0)
        {
            yOffset = (short)(yOffset + imageHeight);
        }
        
        // Copies are drawn every imageHeight pixels, shifted up by yOffset and centred at x 120.
        // With yOffset 50 and height 200, j takes 0, 200 and 400, so images are drawn at -50, 150
        // and 350.
        for(short j = 0; j <= yOffset + 400; j = (short)(j + imageHeight))
        {
            g.drawImage(background, 120, (j - yOffset), Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    public final void release()
    {
        background = null;
        actor = null;
        map = null;
        actorData = null;
        SceneAudio.unload(sceneIndex);
    }
    
    /**
     * Tests a single bit; for example, flagIdx 3 tests the value 8.
     */
    public final boolean hasFlag(byte flagIdx)
    {
        return (flags & (1 << flagIdx)) != 0;
    }
    
    private int flags;
    
    public short actorCount;
    
    public short activeCount;
    
    private short sceneId;
    
    public String[] strings = null;
    
    private short[][] actorData = null;
    
    public TileMap map = null;
    
    private byte sceneIndex = (byte)-1;
    
    public byte fadeState = 0;
    
    public byte layerIndex = 0;
    
    public byte triggerIndex = 0;
    
    public byte focusIndex = 0;
    
    private byte lastActorIndex = 0;
    
    public Actor actor = null;
    
    private Image background = null;
    
    private short imageWidth = 0;
    
    private short imageHeight = 0;
}
