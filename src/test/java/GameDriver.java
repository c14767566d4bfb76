import org.microemu.app.Headless;

/**
 * Starts HarryBuster in MicroEmulator without a window, and plays it through the GameView's keys.
 */
public abstract class GameDriver {

    public interface Condition {
        boolean holds();
    }

    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int SELECT = -5;
    public static final int LEFT_SOFT = -6;
    public static final int CLEAR = -8;
    public static final int STAR = '*';
    public static final int POUND = '#';

    /** Starts the game and waits for its main menu. */
    public static void startToMenu() {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "HarryBuster" });
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.stateId == 3 && MainGame.inLoop && MainGame.drawEnabled;
            }
        }, 20000);
    }

    /** Taps a key: it counts once, in the next frame. */
    public static void press(int keyCode) {
        GameView view = HarryBuster.game;
        view.keyPressed(keyCode);
        view.keyReleased(keyCode);
        sleep(200);
    }

    /** Holds a key about as long as a person does, across two or three frames. */
    public static void hold(int keyCode) {
        GameView view = HarryBuster.game;
        view.keyPressed(keyCode);
        sleep(150);
        view.keyReleased(keyCode);
        sleep(100);
    }

    public static void waitForLevel() {
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.stateId == 4 && MainGame.paintState == 4 && MainGame.inLoop;
            }
        }, 8000);
    }

    /**
     * Pauses the level, has each of count flyers grab a walker just past the right edge, flying
     * out, and continues: the next update carries them off.
     */
    public static void carryOff(int count) {
        press(LEFT_SOFT);
        Pest flyer = Pest.head;
        Pest walker = Pest.head;
        for (int i = 0; i < count; ++i) {
            while (flyer.kind < 17 || flyer.kind > 22) {
                flyer = flyer.nextNode;
            }
            while (walker.kind < 23 || walker.kind > 28) {
                walker = walker.nextNode;
            }
            flyer.partner = walker;
            walker.partner = flyer;
            flyer.xPos = (flyer.depth >> 1) + 12800 + 256;
            flyer.speedX = 1024;
            flyer.targetSpeedX = 1024;
            flyer = flyer.nextNode;
            walker = walker.nextNode;
        }
        press(SELECT);
    }

    public static void waitFor(Condition condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
