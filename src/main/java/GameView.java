import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas of the game. A frame timer sets frameReady; the game loops poll it and
 * take the frame with tickFrame, which latches the keys. Key indices: 0-9 the digit keys, 12 and
 * 13 the left and right soft keys, 14 select, 15-18 up, down, left and right, 19 the FIRE game
 * action, 20 clear, 21 star, 22 hash.
 */
public final class GameView extends Canvas implements Runnable {

    public static final int KEY_UP = 15;
    public static final int KEY_DOWN = 16;
    public static final int KEY_LEFT = 17;
    public static final int KEY_RIGHT = 18;
    public static final int KEY_FIRE = 19;
    public static final int KEY_RELOAD = 21;

    private static final int KEY_COUNT = 23;

    // one frame every 66 ms, about 15 a second
    private static final int FRAME_MS = 66;

    public static String deviceName = System.getProperty("microedition.platform");

    public static volatile boolean frameReady;

    public static int blink;

    public static int paintCount;

    // down: the key is down now; hit and lifted: it went down or up since the last tickFrame
    private static final boolean[] down = new boolean[KEY_COUNT];
    private static final boolean[] hit = new boolean[KEY_COUNT];
    private static final boolean[] lifted = new boolean[KEY_COUNT];
    private static final boolean[] held = new boolean[KEY_COUNT];
    private static final boolean[] pressed = new boolean[KEY_COUNT];
    private static final boolean[] released = new boolean[KEY_COUNT];

    public volatile boolean loading = true;

    public volatile long clock;

    private long frameStart;

    private final Timer timer = new Timer();

    public GameView(HarryBuster midlet) {
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                frameReady = true;
            }
        }, FRAME_MS, FRAME_MS);
    }

    public void shutdown() {
        timer.cancel();
    }

    /**
     * The loading screen: repainted until the game thread clears loading.
     */
    public void run() {
        while (loading) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
            }
        }
    }

    public void beginFrame() {
        frameStart = System.currentTimeMillis();
        clock = frameStart;
    }

    /**
     * Paints the frame and waits out the rest of the frame's time.
     */
    public void endFrame() {
        repaint();
        serviceRepaints();
        long rest = frameStart + FRAME_MS - System.currentTimeMillis();
        if (rest > 0) {
            try {
                Thread.sleep(rest);
            } catch (InterruptedException e) {
            }
        }
        clock = System.currentTimeMillis();
    }

    protected void paint(Graphics g) {
        ++paintCount;
        MainGame.paint(g);
    }

    /**
     * Restores the full-screen clip.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Takes the frame: the keys' state for this frame is latched, so a tap shorter than a frame
     * still counts once.
     */
    public static synchronized void tickFrame() {
        frameReady = false;
        ++blink;
        for (int i = 0; i < KEY_COUNT; ++i) {
            held[i] = down[i] || hit[i];
            pressed[i] = hit[i];
            released[i] = lifted[i];
            hit[i] = false;
            lifted[i] = false;
        }
    }

    // down in this frame
    public static boolean isHeld(int key) {
        return held[key];
    }

    // went down in this frame
    public static boolean isPressed(int key) {
        return pressed[key];
    }

    // came up in this frame: a whole press
    public static boolean wasPressed(int key) {
        return released[key];
    }

    protected void keyPressed(int keyCode) {
        setKey(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    private void setKey(int keyCode, boolean isDown) {
        boolean fire = false;
        try {
            fire = getGameAction(keyCode) == FIRE;
        } catch (IllegalArgumentException e) {
        }
        synchronized (GameView.class) {
            int index = keyIndex(keyCode);
            if (index >= 0) {
                setIndex(index, isDown);
            }
            if (fire) {
                setIndex(KEY_FIRE, isDown);
            }
        }
    }

    private static void setIndex(int index, boolean isDown) {
        if (isDown) {
            hit[index] = true;
        } else if (down[index]) {
            lifted[index] = true;
        }
        down[index] = isDown;
    }

    private static int keyIndex(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case -6: return 12;
            case -7: return 13;
            case -5: return 14;
            case -1: return KEY_UP;
            case -2: return KEY_DOWN;
            case -3: return KEY_LEFT;
            case -4: return KEY_RIGHT;
            case -8: return 20;
            case KEY_STAR: return KEY_RELOAD;
            case KEY_POUND: return 22;
            default: return -1;
        }
    }
}
