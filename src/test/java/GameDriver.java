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

    /** Presses and releases a key, holding it for two frames. */
    public static void press(int keyCode) {
        GameView view = HarryBuster.game;
        view.keyPressed(keyCode);
        sleep(150);
        view.keyReleased(keyCode);
        sleep(150);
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
