/*
 * Runs an in-game SMS payment panel on top of the LTCharge plugin. loadConfig reads a binary
 * config resource into static tables, then setupPlatform prefixes the message contents,
 * loadRecords restores saved payment progress, and checkTexts fills placeholders in the prompt
 * texts; it finally sets the panel state to 0. Each frame, update polls the charger and keys, and
 * drawSendPanel draws by state: 0 prompt, 1 sending, 2 success, 3 failure. Payment flags and
 * counts persist through saveRecords and loadRecords, which share one field layout. loadConfig
 * must run before update or drawSendPanel, since both use charger, rect and texts that it sets.
 */
package game;

import com.letang.framework.plugin.cz.LTCharge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

import unnamed.GameVars;
import unnamed.ImageUtil;
import unnamed.KeyInput;
import unnamed.PlatformInfo;
import unnamed.TextUtil;
import unnamed.UiData;

public final class ChargeManager
{    
    /**
     * Each byte of s1 is XORed with every byte of s2 in turn, so in effect it is XORed once with
     * the XOR of all of s2's bytes; for example, s2 bytes 0x03 and 0x05 act as the single key
     * 0x06. Both strings are converted with the platform default charset.
     */
    private static final String xorStrings(String s1, String s2)
    {
        byte[] n1 = s1.getBytes();
        byte[] n2 = s2.getBytes();
        
        for(int i = 0; i < n1.length; i++)
        {
            for(int j = 0; j < n2.length; j++)
            {
                n1[i] = (byte)(n2[j] ^ n1[i]);
            }
        }
        
        String ss = new String(n1);
        return ss;
    }
    
    /**
     * Writes 9 booleans from sentFlags, then 9 bytes from sentCounts, then the savedValue int,
     * into record 1. This is exactly the order loadRecords reads them back.
     */
    public static void saveRecords()
    {
        RecordStore record = null;
        
        try
        {
            record = RecordStore.openRecordStore(recordName, false);
        }
        catch(Exception e)
        {
        }
        
        // A newly created store gets a one-byte placeholder record, so record id 1 exists for the
        // setRecord call below.
        if(record == null)
        {
            try
            {
                record = RecordStore.openRecordStore(recordName, true);
                record.addRecord(new byte[] { 0 }, 0, 1);
            }
            catch(Exception e)
            {
            }
        }
        
        // If both opens failed, record is still null here, so setRecord throws and the outer catch
        // only prints the trace.
        try
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(output);
            
            try
            {
                // The loop bound of 9 matches the sizes of sentFlags and sentCounts.
                for(int i = 0; i < 9; i++)
                {
                    stream.writeBoolean(sentFlags[i]);
                }
                
                for(int i = 0; i < 9; i++)
                {
                    stream.writeByte(sentCounts[i]);
                }
                
                stream.writeInt(savedValue);
            }
            catch(IOException e)
            {
            }
            
            stream.close();
            
            byte[] x = output.toByteArray();
            
            record.setRecord(1, x, 0, x.length);
            record.closeRecordStore();
            output.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Draws the layer and panel frame first, then the content for the current state. rect holds x,
     * y, width and height, so rect[0] + rect[2] is the right edge.
     */
    public static void drawSendPanel(Graphics g)
    {
        CGame.drawLayer(g, 0);

        UiData.drawNode(g, (short)5, (short)1);

        // scrollOffset holds the text overflow height computed during the previous frame's state 0
        // draw, so a bar appears only when the prompt was taller than rect.
        if(scrollOffset != 0)
        {
            g.setColor(0xffffff);
            g.drawRect(rect[0] + rect[2], rect[1], 3, rect[3]);
            g.fillRect(rect[0] + rect[2], rect[1] + 0 / scrollOffset, 3, 12);
        }

        switch(state)
        {
            case 0:
                
                // feeTable[0][0] is the message count from checkTexts. Sent and remaining counts
                // are shown only when more than one message is needed; with 3 needed and 1 sent,
                // the remaining count is 2.
                if(feeTable[0][0] > 1)
                {
                    String s = "已经发送" + sentCounts[0] + "条";
                    TextUtil.drawText(g, s, rect[0] + (rect[2] >> 1), (rect[1] + rect[3]) + 5, 17, 0xffffff00);
                    s = "还需支付" + (feeTable[0][0] - sentCounts[0]) + "条";
                    TextUtil.drawText(g, s, rect[0] + (rect[2] >> 1), (rect[1] + rect[3]) + 10 + 12, 17, 0xffffff00);
                }

                // drawWrapped returns the text height, and only the part beyond the rect height is
                // kept; for example, 150 in a 100-high rect gives 50, and anything that fits gives
                // 0.
                scrollOffset = (short)ImageUtil.drawWrapped(g, texts[0], (short)0, rect, 17, 0xffffffff);
                scrollOffset = scrollOffset > rect[3] ? (short)(scrollOffset - rect[3]) : 0;

                g.drawRegion(CGame.panelImage, 0, 0, CGame.panelImage.getWidth(), CGame.panelImage.getHeight(), 5, 0, 0, 0);
                break;
                
            case 1:
                
                TextUtil.drawText(g, "发送中", rect[0] + (rect[2] >> 1), rect[1] + (rect[2] >> 1), 17, 0xffffffff);

                // Draws from 0 to 3 dots, cycling with animTick.
                for(int i = 0; i < (CGame.animTick % 4); i++)
                {
                    TextUtil.drawText(g, ".", ((rect[0] + (rect[2] >> 1)) + 25) + i * 6, rect[1] + (rect[2] >> 1), 17, 0x0);
                }
                break;
            
            case 2:
                
                // sentFlags[0] is set by update when a charge succeeds. In that case the
                // configured success text is shown; otherwise a fixed message is shown.
                if(sentFlags[0])
                {
                    ImageUtil.drawWrapped(g, successInfos[0], (short)25, rect, 17, 0xffffffff);
                }
                else 
                {
                    ImageUtil.drawWrapped(g, "发送成功!|感谢您的支持", (short)25, rect, 17, 0xffffffff);
                }
                
                UiData.drawNode(g, (short)5, (short)3);
                break;
                
            case 3:
                ImageUtil.drawWrapped(g, "发送失败了", (short)25, rect, 17, 0xffffffff);
                UiData.drawNode(g, (short)5, (short)3);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Fields are read in a fixed order, and each table is preceded by an int count, so the
     * resource must be written in exactly this sequence.
     */
    public static void loadConfig(MIDlet midlet)
    {
        DataInputStream stream = new DataInputStream(ImageUtil.openStream(configPath));
        
        // A read error stops all further reading, leaving later tables as they were. The steps
        // after the catch still run.
        try
        {        	
        	cpId = stream.readUTF();
        	System.out.println("CP_ID=" + cpId);
        	gameId = stream.readUTF();
        	System.out.println("GAME_ID=" + gameId);
        	channelId = stream.readUTF();
        	System.out.println("CHANNEL_ID=" + channelId);

            int k = stream.readInt();
            System.out.println("number len =" + k);

            numbers = new String[k];

            for(int i = 0; i < k; i++)
            {
                numbers[i] = stream.readUTF();
                System.out.println("number=" + numbers[i]);
            }

            k = stream.readInt();
            System.out.println("password len =" + k);

            passwords = new String[k];
            codes = new String[k];

            // Pairs numbers[i] with passwords[i], so numbers needs at least as many entries as
            // passwords.
            for(int i = 0; i < k; i++)
            {
                passwords[i] = stream.readUTF();
                System.out.println("password[" + i + "]=***");
                codes[i] = xorStrings(numbers[i], passwords[i]);
                System.out.println("number[" + i + "]=" + codes[i]);
            }

            k = stream.readInt();
            System.out.println("chanel len =" + k);

            channels = new String[k];

            for(int i = 0; i < k; i++)
            {
                channels[i] = stream.readUTF();
                System.out.println("chanel=" + channels[i]);
            }

            k = stream.readInt();
            contents = new String[k];
            System.out.println("contents len =" + k);

            for(int i = 0; i < contents.length; i++)
            {
                contents[i] = stream.readUTF();
                System.out.println("contents[" + i + "]=" + contents[i]);
            }

            k = stream.readInt();
            prices = new int[k];
            System.out.println("price len =" + k);

            for(int i = 0; i < prices.length; i++)
            {
                prices[i] = stream.readInt();
                System.out.println("price[" + i + "]" + " = " + prices[i] + " ");
            }

            k = stream.readInt();
            fees = new int[k];
            // Gives one row per fee, holding the message count and the per-message price;
            // checkTexts fills these rows.
            feeTable = new int[k][2];
            System.out.println("fee len =" + k);

            for(int i = 0; i < fees.length; i++)
            {
                fees[i] = stream.readInt();
                System.out.println("fee[" + i + "]" + " = " + fees[i] + " ");
            }

            k = stream.readInt();
            doIndexes = new int[k];
            System.out.println("doIndex len =" + k);

            for(int i = 0; i < doIndexes.length; i++)
            {
                doIndexes[i] = stream.readInt();
                System.out.println("doIndex[" + i + "]" + " = " + doIndexes[i] + " ");
            }

            k = stream.readInt();
            validFlags = new boolean[k];
            System.out.println("boolValid len = " + k);

            for(int i = 0; i < validFlags.length; i++)
            {
                validFlags[i] = stream.readBoolean();
                System.out.println("VALID[" + i + "]=" + validFlags[i]);
            }

            k = stream.readInt();
            // A jagged table. Each outer entry carries its own count, then each inner array
            // carries its own count followed by its ints.
            resultTable = new int[k][][];
            System.out.println("RESULT len =" + k);

            for(int i = 0; i < resultTable.length; i++)
            {
                k = stream.readInt();
                resultTable[i] = new int[k][];

                for(int j = 0; j < resultTable[i].length; j++)
                {
                    k = stream.readInt();
                    resultTable[i][j] = new int[k];

                    for(int kk = 0; kk < resultTable[i][j].length; kk++)
                    {
                        resultTable[i][j][kk] = stream.readInt();
                        System.out.print("RESULT[" + i + "]" + "[" + j + "]" + "[" + kk + "]" + " =" + resultTable[i][j][kk]);
                    }
                }
                System.out.println();
            }

            k = stream.readInt();
            services = new String[k];
            System.out.println("strServices len =" + k);

            for(int i = 0; i < services.length; i++)
            {
                services[i] = stream.readUTF();
                System.out.println("strServices[" + i + "]=" + services[i]);
            }

            k = stream.readInt();
            updates = new String[k];
            System.out.println("strUpdate len =" + k);

            for(int i = 0; i < updates.length; i++)
            {
                updates[i] = stream.readUTF();
                System.out.println("strUpdate[" + i + "]=" + updates[i]);
            }

            k = stream.readInt();
            texts = new String[k];
            System.out.println("texts len =" + k);

            for(int i = 0; i < texts.length; i++)
            {
                texts[i] = stream.readUTF();
                System.out.println("strTexts[" + i + "]=" + texts[i]);
            }
            
            k = stream.readInt();
            successInfos = new String[k];
            System.out.println("successInfo len =" + k);
            
            for(int i = 0; i < successInfos.length; i++)
            {
                successInfos[i] = stream.readUTF();
                System.out.println("successInfo[" + i + "]=" + successInfos[i]);
            }

            k = stream.readInt();
            recommends = new String[k];
            System.out.println("strRecommand len =" + k);

            for(int i = 0; i < recommends.length; i++)
            {
                recommends[i] = stream.readUTF();
                System.out.println("strRecommand[" + i + "]=" + recommends[i]);

                // Entries starting with '#' are set to null. An empty entry makes charAt(0) throw,
                // which ends the config read at that point.
                if(recommends[i].charAt(0) == '#')
                {
                    recommends[i] = null;
                }
            }

            channelFlag = stream.readInt();
            System.out.println("CHANNEL_FLAG=======" + channelFlag);
            
            stream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        // The order matters. setupPlatform needs contents, channels and channelFlag. checkTexts
        // needs prices, fees, texts and services, plus the isTrial value that setupPlatform sets.
        setupPlatform(midlet);
        
        loadRecords();
        checkTexts();
        
        charger = LTCharge.getInstance();
        rect = UiData.getBounds(5, 5);
        state = 0;
    }
    
    /**
     * Without an existing store it returns at once, and the default flags, counts and savedValue
     * stay as they are.
     */
    public static void loadRecords()
    {
        RecordStore record = null;
        
        try
        {
            record = RecordStore.openRecordStore(recordName, false);
        }
        catch(Exception e)
        {
        }
        
        if(record == null)
        {
            return;
        }
        
        try
        {
            // Reads the layout that saveRecords writes. If an error occurs partway, the fields
            // read so far keep their new values.
            byte[] buf = record.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(buf));
            
            for(int i = 0; i < 9; i++)
            {
                sentFlags[i] = stream.readBoolean();
            }
            
            for(int i = 0; i < 9; i++)
            {
                sentCounts[i] = stream.readByte();
            }
            
            savedValue = stream.readInt();
            stream.close();
            record.closeRecordStore();
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * With channelFlag 0 it builds a PlatformInfo and reads the trial flag. Outside trial mode,
     * each content is prefixed with channels[0] and device details. Any other flag prefixes only
     * channels[0]. Calling it again would add the prefix a second time.
     */
    private static void setupPlatform(MIDlet midlet)
    {
        switch(channelFlag)
        {
            case 0:
                
                platform = new PlatformInfo(midlet);
                isTrial = PlatformInfo.getTrialFlag() == 1 ? true : false;
                
                if(!isTrial)
                {
                    for(int i = 0; i < contents.length; i++)
                    {
                        contents[i] = channels[0] +  PlatformInfo.getSim() +  " " +  PlatformInfo.getModel() + " " 
                                + PlatformInfo.getVersion() + " " + PlatformInfo.getBrand() + " " + PlatformInfo.getRegion() + " " + contents[i];
                        System.out.println("strContents[" + i + "] " + contents[i]);
                    }
                }
                break;
                
            default:
                
                for(int i = 0; i < contents.length; i++)
                {
                    contents[i] = channels[0] + contents[i];
                    System.out.println("strContents[" + i + "] " + contents[i]);
                }
                break;
        }
    }
    
    public static void update()
    {
        boolean success = false;

        // A completed charge counts only when the charger reports both success and started.
        if(charger.chargeSuccess())
        {
            if(charger.isStarted())
            {
            	success = true;
            }
        }

        if(success)
        {
            sentFlags[0] = true;
            onChargeSuccess();
            saveRecords();
        }

        // Key code 4096 starts a charge if none is started and switches to the sending state. If
        // the charger is started but not running, the state becomes 3. A success reported at that
        // moment still runs onChargeSuccess, which changes the state to 2, so success overrides
        // failure. The started flag is then reset.
        if(KeyInput.isPressed(4096))
        {
        	if (!charger.isStarted()) {
        		charger.startCharge();
        		state = 1;
			}

            if(!charger.isRunning())
            {
            	if(charger.isStarted())
            	{
            		state = 3;
            		if(charger.chargeSuccess())
            		{
            			sentFlags[0] = true;
            			onChargeSuccess();
            			saveRecords();
            		}

            		charger.setStarted(false);
            	}
            	
            }
        }

        // Key code 8192 leaves the panel. It clears the paid flag, changes to the pending scene
        // and then to scene 1.
        if(KeyInput.isPressed(8192))
        {
            KeyInput.clear();
            sentFlags[0] = false;
            CGame.changeScene(CGame.pendingScene);
            CGame.changeScene((byte)1);
            KeyInput.clear();
        }

        // Key state is cleared every frame, so a single press is handled only once.
        KeyInput.clear();
    }
    
    /**
     * Runs only when prices[0] is positive. For each text, it replaces the letters S, N and P with
     * the fee, the message count and the per-message price, then appends services[0]. It indexes
     * fees by text index, so fees must be at least as long as texts.
     */
    private static void checkTexts()
    {
        if(prices[0] > 0)
        {
            for(int i = 0; i < texts.length; i++)
            {
                String s = fees[i] + "";
                texts[i] = texts[i].replace('S', s.charAt(0));

                // In trial mode n is 1. A fee below the price also gives 1; otherwise n is fee /
                // price. For example, fee 600 with price 200 gives 3.
                int n = isTrial ? 1 : (fees[i] < prices[0] ? 1 : fees[i] / prices[0]);
                s = n + "";
                texts[i] = texts[i].replace('N', s.charAt(0));

                feeTable[i][0] = n;

                // The per-message price is the whole fee when in trial mode or when the fee is
                // below the price; otherwise it is prices[0]. So fee 100 with price 200 gives 100.
                n = isTrial ? fees[i] : (fees[i] < prices[0] ? fees[i] : prices[0]);

                s = n + "";
                feeTable[i][1] = n;

                texts[i] = texts[i].replace('P', s.charAt(0));

                texts[i] = texts[i] + services[0];

                System.out.println("checkTextInfo:texts[" + i + "]=" + texts[i]);
            }
        }
    }
    
    /**
     * Sets state 2 so that drawSendPanel shows the success content. It also sets
     * GameVars.values[6] to 1 and returns to the pending scene.
     */
    private static void onChargeSuccess()
    {
        Dialog.show(null);
        state = 2;
        GameVars.values[6] = 1;    
        CGame.changeScene(CGame.pendingScene);
        KeyInput.clear();
    }
 
    private static int channelFlag;
    private static PlatformInfo platform;
    public static LTCharge charger;
    private static String cpId;
    
    private static int[] prices;
    private static String[] numbers;
    /**
     * Rows of message count and per-message price, one per fee, filled by checkTexts.
     */
    private static int[][] feeTable;
    private static int[][][] resultTable;
    
    private static String gameId;
    private static int[] fees;
    private static String[] passwords;
    
    private static boolean[] validFlags;
    private static String channelId;
    private static int[] doIndexes;
    
    /**
     * Each entry is xorStrings of numbers[i] with passwords[i], built in loadConfig.
     */
    private static String[] codes;
    private static String[] channels;
    
    private static String[] contents;
    private static String[] services;
    
    private static String[] updates;
    private static String[] texts;
    private static String[] successInfos;
    private static String[] recommends;
    
    private static String configPath = "/bin/l1.bin";
    
    private static boolean isTrial = false;
    private static byte fsmState = 0;
    
    /**
     * Persisted by saveRecords. Index 0 is set when a charge succeeds and cleared when the panel
     * is left.
     */
    public static boolean[] sentFlags = new boolean[9];
    private static byte[] sentCounts = new byte[9];
    private static String recordName = "ARP_FEE";
    
    private static int savedValue = 0;
    
    public static MessageConnection smsConnection = null;
    
    public static byte sendState = (byte)-1;
    
    /**
     * Panel state 0 to 3, which selects what drawSendPanel draws. It is -1 until loadConfig sets
     * it to 0.
     */
    private static byte state = (byte)-1;
    
    private static short[] rect = null;
    private static short scrollOffset = 0;
    private static short pendingCount = 0;  
}
