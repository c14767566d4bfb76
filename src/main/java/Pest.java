/*
 * Sprites that move in 8.8 fixed point with depth-based parallax, kept in one static doubly linked
 * list sorted by depth, so paintAll, walking head to tail, draws higher depths over lower ones.
 * create and createFromTable build a sprite from a SPEC_TABLE row and pass it to link, which also
 * hands out serials in creation order. Each frame updateAll unlinks dead sprites and updates the
 * rest (movement, script, screen projection), and then paintAll draws them. The hit and splat
 * tests walk from tail, so the sprite drawn on top is tested first.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public final class Pest
{
    /**
     * Shared by every sprite: only the serial 46 and 47 paint paths advance it, cycling 0 to 45
     * and back to 0, and the serial 27 path reads it.
     */
    private static int animTick = 0;

    /**
     * The same three depths appear in SPEC_TABLE's depth column for kinds 17 to 28;
     * setDepthFromIndex indexes this array with 0 to 2.
     */
    public static final int[] layerDepths = {267263, 200449, 183745};

    // frame, script type, x, y, depth, flags
    private static final int[][] SPEC_TABLE = {

        {0, -1, 0, 0, 162864, 128},

        {1, -1, 0, 0, 183744, 128}, {2, -1, 0, 0, 183744, 128}, {3, -1, 0, 0, 183744, 128}, {4, -1, 0, 0, 183744, 128}, {5, -1, 0, 0, 183744, 128}, {6, -1, 0, 0, 183744, 128}, {7, -1, 0, 0, 183744, 128},

        {8, -1, 0, 0, 183744, 128}, {9, -1, 0, 0, 183744, 128}, {10, -1, 0, 0, 183744, 128}, {11, -1, 0, 0, 183744, 128}, {12, -1, 0, 0, 183744, 128}, {13, -1, 0, 0, 183744, 128}, {14, -1, 0, 0, 183744, 128}, {15, -1, 0, 0, 183744, 128}, {16, -1, 0, 0, 183744, 128},

        {-1, 3, -40, 12, 267263, 520},{-1, 7, -40, 18, 200449, 520},{-1, 11, -40, 24, 183745, 520},

        {-1, 3, 1083, 12, 267263, 521},{-1, 7, 823, 18, 200449, 521},{-1, 11, 757, 24, 183745, 521},

        {-1, 27, 40, 145, 267263, 512},{-1, 31, 20, 135, 200449, 512},{-1, 35, 10, 120, 183745, 512},

        {-1, 27, 1053, 145, 267263, 513},{-1, 31, 803, 135, 200449, 513},{-1, 35, 757, 120, 183745, 513},

        {185, -1, 0, 145, 267263, 512}
    };

    public int x;

    public int y;

    /**
     * World position as pixels << 8. When flag 0x20 is clear, the constructor subtracts depth >> 9
     * pixels from the table X, so depth 267263 shifts X left by 521.
     */
    public int xPos;

    public int yPos;

    public int depth;

    public int startDepth;

    /**
     * Parallax factor (depth - 45056) / 868 with integer division: 267263 gives 255, 200449 gives
     * 179 and 183744 gives 159; update subtracts cameraX * perspective >> 16 from the screen X.
     */
    public int perspective;

    /**
     * Added to xPos/yPos each update and stepped toward targetSpeedX/targetSpeedY rather than set
     * to them.
     */
    public int speedX;

    public int speedY;

    public int targetSpeedX;

    public int targetSpeedY;

    public short offsetX;

    public short offsetY;

    /**
     * Edges relative to x and y as hitAt tests them; the hit2 box is only used by the debug
     * drawing in paint.
     */
    public short hitLeft;

    public short hitRight;

    public short hitTop;

    public short hitBottom;

    public short hit2Left;

    public short hit2Right;

    public short hit2Top;

    public short hit2Bottom;

    /**
     * Bits: 0x1 mirrors left/right, 0x8 enables debug boxes, hitAt sets 0x10, 0x20 draws
     * splatFrame as a number and links at the list end, 0x100 follows partner, 0x200 respawns from
     * SPEC_TABLE on remove, 0x800 starts hidden.
     */
    protected short flags;

    public byte animFrame;

    public byte state;

    public short frameRelX;

    public short frameRelY;

    public short width;

    public short height;

    public byte imageIndex;

    public int frame;

    public boolean active;

    public boolean visible;

    public boolean dead;

    public boolean onScreen;

    public boolean flashing;

    public byte hitCount;

    /**
     * Script number passed to MainGame.runScript each update; -1 means no script. hitAt swaps in
     * hitScript and keeps the old value in savedType.
     */
    public byte type;

    public byte scriptOffset;

    public byte loopCount;

    public byte savedType;

    public byte savedOffset;

    public byte savedLoopCount;

    public byte splatFrame;

    public byte hitScript;

    // added to relative script banks; harry.scr loads from bank 0
    public byte scriptBase;

    public byte altType;

    public boolean scriptActive;

    public byte tag;

    public Pest prevNode;

    public Pest nextNode;

    /**
     * With flag 0x100 this sprite copies the partner's position and depth each update; for kinds
     * 17 to 22, leaving the play area also marks the partner dead.
     */
    public Pest partner;

    public int kind;

    /**
     * Taken from nextSerial in link, so it counts creation order since resetAll; findById and the
     * effects in paint look sprites up by it.
     */
    public int serial;

    private int splatX;

    private int splatY;

    private int splatTimer;

    private int splatFrames;

    private int hitsToKill;

    private int hits;

    private int flashDuration;

    private int flashTimer;

    private static int clipHeight;

    private static int clipY;

    private static int clipSpriteX;

    private static int clipSpriteY;

    private static int columnX;

    private static int columnY;
  
    private static int column2X;

    private static int column2Y;

    /**
     * Cleared at the start of updateAll; if the update pass sets it together with deltaX and
     * deltaY, updateAll turns those deltas into clampX/clampY.
     */
    public static Pest target;

    public static int bestDistance;

    public static int deltaX;

    public static int deltaY;

    private static long lastTime;

    private static short retryCount;

    public static int nextSerial;

    public static Pest head;

    public static Pest tail;

    public static int clampX;

    public static int clampY;

    /**
     * Builds an unlinked sprite that callers hand to link. Kinds 23 to 28 ignore startX and take
     * Assets.randomRange(0, 1044). Example: kind 17 has X -40 and depth 267263, so xPos = (-40 -
     * 521) << 8 = -143616.
     */
    public Pest(int frame, int type, int startX, int startY, int depthValue, int flags, int id)
    {
        kind = id;

        int baseX;

        if ((kind >= 23) && (kind <= 28))
        {
            baseX = Assets.randomRange(0, 1044);
        }
        else
        {
            baseX = startX;
        }

        if ((flags & 0x20) == 0)
        {
            this.xPos = (baseX - (depthValue >> 9) << 8);
        }
        else
        {
            this.xPos = (baseX << 8);
        }

        this.yPos = (startY << 8);

        this.depth = depthValue;
        this.startDepth = this.depth;

        setFrame(frame);

        this.type = ((byte) (type & 0xFF));
        this.flags = ((short) (flags & 0xFFFF));

        // Runs after depth is set because it derives perspective from depth, and it turns visible
        // back on, which is why the 0x800 check follows it.
        resetState();

        if ((flags & 0x800) != 0)
        {
            this.visible = false;
        }
    }

    /**
     * Puts runtime state back to a fresh sprite: no motion, script progress, splat or partner.
     * startDepth, hits, hitsToKill and the flash timers are left as they were.
     */
    private void resetState()
    {
        this.perspective = ((this.depth - 45056) / 868);

        this.offsetX = 0;
        this.offsetY = 0;

        this.dead = false;
        this.hitCount = 0;
        this.scriptOffset = 0;
        this.loopCount = 0;

        this.visible = true;
        this.active = true;

        this.splatFrame = 0;
        this.flashing = false;

        this.animFrame = 0;
        this.state = 0;
        this.targetSpeedY = 0;
        this.targetSpeedX = 0;
        this.speedX = 0;
        this.speedY = 0;
        this.splatX = -1;
        this.splatY = -1;
        this.splatTimer = 0;
        this.splatFrames = 0;

        this.partner = null;
    }

    /**
     * Respawns the sprite at its SPEC_TABLE row. Unlike the constructor, it always applies the
     * depth shift and uses the table X even for kinds 23 to 28; the serial and list position stay
     * the same.
     */
    private void resetFromTable()
    {
        this.xPos = (SPEC_TABLE[this.kind][2] - (SPEC_TABLE[this.kind][4] >> 9) << 8);
        this.yPos = (SPEC_TABLE[this.kind][3] << 8);

        this.depth = SPEC_TABLE[this.kind][4];

        setFrame(SPEC_TABLE[this.kind][0]);

        this.type = ((byte) (SPEC_TABLE[this.kind][1] & 0xFF));
        this.flags = ((short) (SPEC_TABLE[this.kind][5] & 0xFFFF));

        resetState();

    }

    /**
     * Drops head and tail and restarts serials at 0 without unlinking nodes; clearAll does the
     * unlinking.
     */
    public static void resetAll()
    {
        retryCount = 0;
        lastTime = 0L;

        nextSerial = 0;

        head = null;
        tail = null;

        clampX = 0;
        clampY = 0;
    }

    /**
     * offsetX is relative to the sprite and offsetY is a screen Y; duration counts drawn frames.
     * With 40, paint shows base+4 once, then base+3 to base+1 for ten frames each and base+0 for
     * nine.
     */
    public void addSplat(int offsetX, int offsetY, int duration)
    {
        System.out.println("Add splat ");
        this.splatX = offsetX;
        this.splatY = offsetY;

        this.splatTimer = duration;
        this.splatFrames = 4;
    }

    /**
     * Speeds are given in facing direction: with flag 0x1 set, 512 becomes -512 (setSpeedX does
     * the same).
     */
    public void setTargetSpeedX(int speed)
    {
        if ((flags & 0x1) == 1)//flip left/right
        {
            targetSpeedX = -speed;
        }
        else
        {
            targetSpeedX = speed;
        }
    }

    public void setSpeedX(int speed)
    {
        if ((flags & 0x1) == 1)//flip left right
        {
            speedX = -speed;
        }
        else
        {
            speedX = speed;
        }
    }

    /**
     * Reads the 7-entry record at frame * 7 in GameAssets.frameData (frame 3 starts at entry 21):
     * image index, relative X and Y, width, height. Frame -1 falls back to 0.
     */
    public void setFrame(int frame)
    {
        if (frame == -1)
        {
            frame = 0;
        }

        this.frame = frame;

        int index = frame * 7;

        this.imageIndex = ((byte) (GameAssets.frameData[(index++)] & 0xFF));
        this.frameRelX = GameAssets.frameData[(index++)];
        this.frameRelY = GameAssets.frameData[(index++)];
        this.width = GameAssets.frameData[(index++)];
        this.height = GameAssets.frameData[index];
    }

    /**
     * Called by updateAll in list order. X speed steps 128 (half a pixel) and Y speed 256 per call
     * toward the target, never overshooting: speedX 0 with target 300 goes 128, 256, 300.
     */
    public void update()
    {
        if ((this.flags & 0x100) == 0)
        {
            if (speedX > targetSpeedX)
            {
                speedX -= 128;

                if (speedX < targetSpeedX)
                {
                    speedX = targetSpeedX;
                }
            }
            else if (speedX < targetSpeedX)
            {
                speedX += 128;

                if (speedX > targetSpeedX)
                {
                    speedX = targetSpeedX;
                }
            }

            if (speedY > targetSpeedY)
            {
                speedY -= 256;
                if (speedY < targetSpeedY)
                {
                    speedY = targetSpeedY;
                }
            }
            else if (speedY < targetSpeedY)
            {
                speedY += 256;
                if (speedY > targetSpeedY)
                {
                    speedY = targetSpeedY;
                }
            }
            this.xPos += speedX;
            this.yPos += speedY;
        }
        else
        {
            // attached: follow the partner
            int offX = 0;
            int offY = 0;

            // Offset is a fifth of this sprite's width and a quarter of its height in 8.8, so
            // width 40 gives 8 px, or 2048. partner must be non-null while flag 0x100 is set.
            offX = (this.width / 5 << 8);
            offY = (this.height >> 2 << 8);

            this.xPos = (this.partner.xPos + offX);
            this.yPos = (this.partner.yPos + offY);

            this.depth = this.partner.depth;
        }

        // moved out of the play area
        if (((this.yPos > 49152) && (speedY > 0)) || ((this.yPos + (this.height << 8) < 0) && (speedY < 0))
            || ((speedX < 0) && (this.xPos + 12800 < -(this.depth >> 1)))
            || ((speedX > 0) && (this.xPos - 12800 > (this.depth >> 1))))
        {
            // Leaving is only tested while moving outward: past row 192 (49152) going down, fully
            // above 0 going up, or more than 50 px (12800) beyond ±(depth >> 1) horizontally. Kind
            // 29 is never removed here.
            if (kind < 29)
            {
                // A partner below kind 29 counts as a loss before it is marked dead.
                if ((kind >= 17) && (kind <= 22) && (this.partner != null))
                {
                    if (this.partner.kind < 29)
                    {
                        MainGame.registerLoss();
                    }

                    this.partner.dead = true;
                    remove();
                    MainGame.releaseReady = true;
                }
                else
                {
                    remove();
                    MainGame.releaseReady = true;
                }
            }

            MainGame.releaseReady = true;
        }

        // The script runs after movement, so speed changes apply next frame, while offset changes
        // still reach this frame's projection.
        if (type != -1)
        {
            MainGame.runScript(this);
        }

        // 88 is half the 176-pixel width; onScreen then tests overlap with the 176x192 play area,
        // edges inclusive.
        this.x = (((this.xPos >> 8) - (MainGame.cameraX * this.perspective >> 16) + 88) - this.offsetX);
        this.y = ((this.yPos >> 8) - this.offsetY);

        if ((this.x <= 176) && (this.y <= 192) && (this.x + this.width >= 0) && (this.y +
            this.height >= 0))
        {
            this.onScreen = true;
            MainGame.releaseReady = true;
        }
        else
        {
            this.onScreen = false;
            MainGame.releaseReady = true;
        }
    }

    /**
     * Marks the sprite dead for updateAll to unlink, or with flag 0x200 respawns it in place.
     */
    public void remove()
    {
        clearLinks();

        if ((this.flags & 0x200) == 0)
        {
            this.dead = true;
            return;
        }

        resetFromTable();
    }

    /**
     * While hits is below hitsToKill, each call counts a hit and starts a flash of (hitsToKill -
     * hits) * 4 skipped paints. With hitsToKill 2, calls one and two return false and the third
     * returns true; with 0, the first call returns true.
     */
    public boolean isKilled()
    {
        System.out.println("Checking twatted - hits " + hits + " hits to kill " + hitsToKill);
        System.out.println("Hitscript " + hitScript);
        if (hits < hitsToKill)
        {
           System.out.println("Not this time");
            flashing = true;
            flashDuration = (hitsToKill - hits << 2);
             System.out.println("Flash time " +flashDuration);
            flashTimer = 0;
            hits++;
            return false;
        }
        System.out.println("Yup, he dead");
       flashing = false;

        return true;
    }

    /**
     * While flashing, paints on even paintCount skip drawing and advance flashTimer until it
     * reaches flashDuration. An inactive sprite returns at that point every frame, so its serial
     * effects are not drawn either.
     */
    public void paint(Graphics gr, DirectGraphics gd)
    {

        if ((!active) || ((flashing) && ((GameView.paintCount & 0x1) == 0)))
        {
            if(flashTimer < flashDuration)
                flashTimer ++;
            else
            {
                flashing = false;
            }
            return;
        }

        if ((visible) && (onScreen))
        {

            if ((this.flags & 0x20) != 0)
            {
                MainGame.drawNumber(gr, this.splatFrame, 173, this.x, this.y, true);
            }
            else
            {

                // The clip height is trimmed so the sprite never draws outside rows
                // 0–192.
                clipHeight = this.height;
                clipSpriteX = (this.x - this.frameRelX);
                clipSpriteY = (this.y - this.frameRelY);

                // Example: y -10 with height 40 gives clipY 0 and clipHeight 30; y 180 gives
                // clipHeight 12.
                clipY = this.y;
                if (clipY < 0)
                {
                    clipHeight -= -this.y;
                    clipY = 0;
                }

                if (clipY > 192 - clipHeight)
                {
                    clipHeight = (192 - clipY);
                }

                gr.setClip(this.x, clipY, this.width, clipHeight);

                if (kind == 29)
                {
                    frame = 185;
                }

                // Mirrored sprites go through DirectGraphics with the source origin and clipped
                // size.
                if ((this.flags & 0x1) == 0)
                {
                    GameAssets.drawFrame(gr, frame, this.x, clipY);
                }
                else
                {
                    GameAssets.drawFrameDirect(gr, gd, frame, this.x, clipY, clipSpriteX,clipSpriteY, this.width, clipHeight, this.imageIndex);
                }

                if (splatTimer > 0)
                {
                    int splatBase;
                    // splatTimer / 10 picks the frame, so a 40-tick splat counts down through five
                    // frames.
                    if (serial < 47)
                    {
                        splatBase = 148;
                    }
                    else
                    {
                        splatBase = 144;
                    }

                    GameAssets.drawFrame(gr, splatBase + splatTimer / 10, clipSpriteX + this.splatX - 10, this.splatY + 4);
                    splatTimer --;
                }

                // hit box debug drawing, switched off
                boolean drawBbox = false & ((flags & 8) != 0);

                if (drawBbox)
                {
                    gr.setClip(0, 0, 176, 208);
                    // green while the player point is inside the first box
                    if ((MainGame.playerX >= x + offsetX + hitLeft) && (MainGame.playerX <= x + offsetX + hitRight) && 
                        (MainGame.playerY >= y + offsetY + hitTop) && (MainGame.playerY <= y + offsetY + hitBottom))
                    {
                        gr.setColor(0x00FF00);
                    }
                    else
                    {
                        gr.setColor(0xFF0000);
                    }

                    gr.drawRect(x + offsetX + hitLeft, y + offsetY + hitTop, -hitLeft + hitRight, -hitTop + hitBottom);

                    if ((MainGame.playerX >= x + offsetX + hit2Left) && (MainGame.playerX <= x + offsetX + hit2Right) && 
                        (MainGame.playerY >= y + offsetY + hit2Top) && (MainGame.playerY <= y + offsetY + hit2Bottom))
                    {
                        gr.setColor(0xFF00FF);
                    }
                    else
                    {
                        gr.setColor(0x0000FF);
                    }

                    gr.drawRect(x + offsetX + hit2Left, y + offsetY + hit2Top, -hit2Left + hit2Right, -hit2Top + hit2Bottom);

                    gr.setColor(0);
                    gr.setColor(0xFFFFFF);
                    gr.drawString("XVEL : " + speedX, 5, 160, 0);
                }
            }
        }
        // Serial 27 draws a 7-by-2 grid at 12-pixel steps, placed relative to serial 16, which
        // must exist. Top tile i shows a random frame while animTick < 5i and then settles on 124
        // + i; even bottom tiles stay random while animTick < 7(10 - i), so tile 0 never settles,
        // since animTick stays at or below 45.
        if(serial == 27)
        {
            int baseX = findById(16).x;
            int baseY = findById(16).y;
            for(int i = 0; i < 7;i++)
            {   int frame = 124;
                 if(animTick < (5*i))
                    frame = 124 + Assets.randomRange(0, 10);
                else
                    frame = 124 + i;
                GameAssets.drawFrame(gr, frame, baseX + (12*i),baseY + 72);
                if(animTick < (7*(10 - i)) && (i % 2) == 0)
                    frame = 124 + Assets.randomRange(0, 10);
                else
                   frame = 124 + i;
                GameAssets.drawFrame(gr, frame, baseX + (12*i),baseY + 82);
            }
           
        }

        // Each frame shows in its own animTick window, e.g. 186 for ticks 11 to 19. Serials 46 and
        // 47 each advance animTick, so it steps twice in a frame where both are painted.
        if(serial == 46) //column splat fx
        {
            columnX = findById(46).x;
            columnY = findById(46).y;
                    if(animTick > 10 && animTick < 20)
                        GameAssets.drawFrame(gr,186,columnX + 9,columnY + 27);
                     if(animTick > 40 && animTick < 45)
                        GameAssets.drawFrame(gr,187,columnX + 9,columnY + 27);
                     if(animTick > 7 && animTick < 15)
                        GameAssets.drawFrame(gr,188,columnX + 39,columnY + 27);
                     if(animTick > 32 && animTick < 40)
                        GameAssets.drawFrame(gr,189,columnX + 39,columnY + 27);
                     if(animTick > 0 && animTick < 12)
                        GameAssets.drawFrame(gr,190,columnX + 69,columnY + 27);
                     if(animTick > 13 && animTick < 22)
                        GameAssets.drawFrame(gr,191,columnX + 69,columnY + 27);
                if(animTick < 45)
                    animTick ++;
                else
                    animTick = 0;
        }

         if(serial == 47) //column splat fx
        {
            column2X = findById(47).x;
            column2Y = findById(47).y;
                    if(animTick > 0 && animTick < 12)
                        GameAssets.drawFrame(gr,192,column2X + 13,column2Y + 37);
                     if(animTick > 13 && animTick < 34)
                        GameAssets.drawFrame(gr,193,column2X + 13,column2Y + 37);
                     if(animTick > 7 && animTick < 15)
                        GameAssets.drawFrame(gr,194,column2X + 13 + 40,column2Y + 36);
                     if(animTick > 17 && animTick < 20)
                        GameAssets.drawFrame(gr,195,column2X + 13 + 40,column2Y + 36);
                     if(animTick > 0 && animTick < 30)
                        GameAssets.drawFrame(gr,196,column2X + 13 + 40 + 43,column2Y + 38);
                     if(animTick > 35 && animTick < 43)
                        GameAssets.drawFrame(gr,197,column2X + 13 + 40 + 43,column2Y + 38);
                if(animTick < 45)
                    animTick ++;
                else
                    animTick = 0;
        }

    }

    /**
     * tail must be non-null. Serials 16 to 30 use a 48x96 box from their top-left, and the splat X
     * is capped 36 px inside it: x 100 with sx 145 records offset 36.
     */
    public static boolean splatAtPoint(int sx, int sy)
    {
        Pest current = tail;
        do
        {
            if ((current.serial >= 16) && (current.serial <= 30) && (sx >= current.x) && (sx <= current.x + 48) && (sy >= current.y) &&
                (sy <= current.y + 96))
            {

                if (sx > current.x + 36)
                {
                    sx = current.x + 36;
                }

                current.addSplat(sx - current.x, sy, 40);
                GameAssets.playSound(7);
                System.out.println("Splat offset " + (sx - current.x));
                return true;
            }
            current = current.prevNode;
        }
        while (current != null);

        return false;
    }

    /**
     * tail must be non-null. Boxes are a 26-pixel strip over 192 rows for serials 48 to 50, (x+14,
     * y+20) to (x+110, y+120) for 47, and (x+12, y+20) to (x+78, y+86) for 46; splat X is not
     * capped.
     */
    public static boolean splatColumnAt(int sx, int sy)
    {
        Pest current = tail;
  
        do
        {
            if((current.serial >= 48) && (current.serial <= 50))
            {
                 
                if ((sx >= current.x + 16) && (sx <= current.x + 42) && (sy >= current.y) && (sy <= current.y + 192)) {
                  current.addSplat(sx - current.x, sy, 40);
                  GameAssets.playSound(7);
                  System.out.println("Splat offset on column" + (sx - current.x));
                return true;
                

                }
     
            }
            else
            if(current.serial == 47)
            {
               if ((sx >= current.x + 14) && (sx <= current.x + 110) && (sy >= current.y + 20) && (sy <= current.y + 120))
                {
                   current.addSplat(sx - current.x, sy, 40);
                   GameAssets.playSound(7);
                   System.out.println("Splat offset on column" + (sx - current.x));
                  return true;
                }
            }
            else
           if(current.serial == 46)
                    {
               if ((sx >= current.x + 12) && (sx <= current.x + 78) && (sy >= current.y + 20) && (sy <= current.y + 86))
                {
                   
                   current.addSplat(sx - current.x, sy, 40);
                   GameAssets.playSound(7);
                   System.out.println("Splat offset on column" + (sx - current.x));
                   return true;
                }
                    }
                    current = current.prevNode;
            }while (current != null);
            return false;
    }

    /**
     * True only for kinds 17 to 22 running script 3, 7, 11, 15 or 16 to 22; hitAt passes over any
     * other sprite.
     */
    public static boolean isShootable(Pest pest)
    {
        if ((pest.kind > 16) && (pest.kind < 23))
        {
            if ((pest.type == 3) || (pest.type == 7) || (pest.type == 11) || (pest.type == 15))
            {
                return true;
            }
            if ((pest.type == 16) || (pest.type == 17) || (pest.type == 18) || (pest.type == 19))
            {
                return true;
            }
            if ((pest.type == 20) || (pest.type == 21) || (pest.type == 22))
            {
                 return true;
            }
        }
        return false;
    }

    public static boolean isIdle(Pest pest)
    {
        if ((pest.kind == 29) && (pest.partner == null))
        {
            return true;
        }

        return false;
    }

    /**
     * tail must be non-null. The script, offset and loop count are saved so the hit script can
     * later restore them, and flag 0x10 marks the switch. Hitting an idle kind 29 costs 60 points.
     */
    public static boolean hitAt(int sx, int sy, boolean leftCheck)
    {
        Pest current = tail;
        do
        {
            if (isShootable(current))
            {
                if ((sx >= current.x + current.hitLeft) && (sx <= current.x + current.hitRight) && (sy >= current.y + current.hitTop) &&
                    (sy <= current.y + current.hitBottom) && (current.hitScript != -1))
                {
                    current.savedType = current.type;
                    current.savedOffset = current.scriptOffset;
                    current.savedLoopCount = current.loopCount;

                    current.type = ((byte)(current.hitScript));
                    current.scriptOffset = 0;
                    current.flags = ((short)(current.flags | 0x10));
                    return true;
                }
            }
            else if (isIdle(current))
            {
                // Idle kind 29 uses a fixed 22x32 box instead of its hit box fields.
                if ((sx >= current.x) && (sx <= current.x + 22) && (sy >= current.y) && (sy <= current.y + 32))
                {
                    MainGame.score -= 60;
                    return true;
                }

            }
            current = current.prevNode;
        }
        while (current != null);

        retryCount = 0;
        return false;
    }

    /**
     * Takes current's centre x + width / 2 and returns the serial of the first other sprite that
     * has no partner, is of kind 23 to 29, has exactly the same depth and spans that X; -1 if
     * none.
     */
    public static int findOverlapping(Pest current)
    {
        for (Pest compare = head; compare != null; compare = compare.nextNode)
        {
            int otherCenter = current.x + (current.width >> 1);

            if ((compare.serial != current.serial) && (compare.partner == null) && (compare.kind >= 23) && (compare.kind <= 29) && (compare.depth == current.depth) && (otherCenter >= compare.x) &&
                (otherCenter <= compare.x + compare.width))
            {
                return compare.serial;
            }
        }

        return -1;
    }

    /**
     * Linear search from head; null once a dead sprite has been unlinked.
     */
    public static Pest findById(int id)
    {
        for (Pest node = head; node != null; node = node.nextNode)
        {
            if (node.serial == id)
            {
                return node;
            }
        }

        return null;
    }

    /**
     * Masking with 0xFEFF clears only 0x100, so update moves the sprite by its own speed again.
     */
    private void clearLinks()
    {
        this.flags = ((short) (this.flags & 0xFEFF));

        this.partner = null;

        if (this.partner != null)
        {
            if (this.partner.partner != null)
            {
                this.partner.partner = null;
            }

            this.partner = null;
        }

    }

    public static void resetLinks()
    {
        for (Pest node = head; node != null; node = node.nextNode)
        {

            node.flags = ((short) (node.flags & 0xFEFF));

            node.partner = null;

            if (node.partner != null)
            {
                if (node.partner.partner != null)
                {
                    node.partner.partner = null;
                }

                node.partner = null;
            }
        }
    }

    /**
     * Only depth changes; perspective keeps its old value until resetState runs.
     */
    public static void setDepthFromIndex(Pest pest, byte index)
    {
        pest.depth = layerDepths[index];
    }

    /**
     * Takes frame, script and flags from row id but uses the caller's position and depth.
     */
    public static Pest create(int id, short x, short y, int depth)
    {
        return link(new Pest(SPEC_TABLE[id][0], SPEC_TABLE[id][1], x, y, depth, SPEC_TABLE[id][5], id));
    }

    public static Pest createFromTable(int id)
    {
        return link(new Pest(SPEC_TABLE[id][0], SPEC_TABLE[id][1], SPEC_TABLE[id][2], SPEC_TABLE[id][3], SPEC_TABLE[id][4], SPEC_TABLE[id][5], id));
    }

    // inserts sorted by depth; nodes with flag 0x20 go to the end
    public static Pest link(Pest node)
    {
        if (head == null)
        {
            head = node;
            tail = node;
        }
        else
        {
            Pest current = head;
            Pest previous = current;

            if ((node.flags & 0x20) != 0)
            {
                do
                {
                    previous = current;
                    current = current.nextNode;
                }
                while (current != null);
            }
            else
            {
                // Stops at the first strictly greater depth, so a new node goes after equal
                // depths: 183744, 183744, 267263 plus 200449 puts it third.
                do
                {
                    if (current == null)
                    {
                        break;
                    }
                    if (current.depth > node.depth)
                    {
                        break;
                    }
                    previous = current;
                    current = current.nextNode;
                }
                while (true);
            }

            // current equal to head means the node becomes the new head; its prevNode stays null
            // from construction.
            if (current != head)
            {
                previous.nextNode = node;

                if (current != null)
                {
                    current.prevNode = node;
                }
                else
                {
                    tail = node;
                }
            }
            else
            {
                head = node;
                current.prevNode = node;
            }

            node.nextNode = current;

            if (head != node)
            {

                node.prevNode = previous;
            }
        }
        node.serial = nextSerial;
        nextSerial += 1;

        return node;
    }

    /**
     * Detaches nodes one by one from head until head is null.
     */
    public static void clearAll()
    {
        for (Pest current = head; current != null; current = head)
        {
            head = current.nextNode;
            current.prevNode = null;
            current.nextNode = null;
        }

        target = null;
    }

    public static void paintAll(Graphics gr, DirectGraphics gd, int px, int py)
    {
        gr.translate(px, py);

        for (Pest node = head; node != null; node = node.nextNode)
        {
            node.paint(gr, gd);
        }

        gr.translate(-px, -py);
    }

    /**
     * Levels 0–1 give 0, 2–3 give 1, 5–7 give 2 and 8–10 give 3; any other level, 4 included,
     * gives 4. Each kind 17 to 22 then gets hitsToKill = Assets.randomRange(0, mode) and zero
     * hits.
     */
    public static void setDifficulty(int level)
    {
        int mode = 4;
         Pest current = head;
        switch (level)
        {
            case 0:
            case 1:
                mode = 0;
                break;
            case 2:
            case 3:
                mode = 1;
                break;
            case 5:
            case 6:
            case 7:
                mode = 2;
                break;
            case 8:
            case 9:
            case 10:
                mode = 3;
                break;
            default:
                mode = 4;

        }

       for (; current != null; current = current.nextNode)
       {
        if((current.kind >= 17) && (current.kind <= 22))
        {
            current.hitsToKill = Assets.randomRange(0, mode);
            current.hits = 0;
           
        }
       }

    }

    /**
     * head must be non-null. Dead sprites are unlinked without updating; previous only moves past
     * live sprites, so runs of dead nodes are skipped and tail ends on the last live one.
     */
    public static void updateAll()
    {
        target = null;
        bestDistance = Integer.MAX_VALUE;

        clampX = 0;
        clampY = 0;

        Pest node = head;
        Pest previous = null;
        do
        {
            if (node.dead)
            {
                if (previous == null)
                {
                    head = node.nextNode;
                }
                else
                {
                    previous.nextNode = node.nextNode;
                }

                if (node.nextNode == null)
                {
                    tail = previous;
                }
                else
                {
                    node.nextNode.prevNode = previous;
                }

                node = node.nextNode;
            }
            else
            {
                node.update();
                previous = node;
                node = node.nextNode;
            }
        }
        while (node != null);

        // Each axis gets 64 - delta if delta > 0 and movingLeft (movingUp) is false, else -64 -
        // delta if movingRight (movingDown) is false. Then >> 5 rounds down, and the result is
        // capped at delta's size. Example: deltaX 20 gives 44 >> 5 = 1; deltaY -10 gives -54 >> 5
        // = -2.
        if ((target != null) && (deltaX > -64) && (deltaX < 64) && (deltaY > -64) && (deltaY < 64))
        {
            if ((deltaX > 0) && (!MainGame.movingLeft))
            {
                clampX = (64 - deltaX);
            }
            else if (!MainGame.movingRight)
            {
                clampX = (-64 - deltaX);
            }

            if ((deltaY > 0) && (!MainGame.movingUp))
            {
                clampY = (64 - deltaY);
            }
            else if (!MainGame.movingDown)
            {
                clampY = (-64 - deltaY);
            }

            clampX >>= 5;
            clampY >>= 5;

            if ((deltaX > 0) && (clampX > deltaX))
            {
                clampX = deltaX;
            }
            if ((deltaX < 0) && (clampX < deltaX))
            {
                clampX = deltaX;
            }

            if ((deltaY > 0) && (clampY > deltaY))
            {
                clampY = deltaY;
            }
            if ((deltaY < 0) && (clampY < deltaY))
            {
                clampY = deltaY;
            }
        }
    }
}
