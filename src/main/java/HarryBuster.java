/*
 * Starts one game thread on the first startApp; that thread builds the GameView, blocks in
 * MainGame.runGame, then shuts the view down and ends the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public final class HarryBuster extends MIDlet implements Runnable {

    private Thread thread;

    public static HarryBuster instance;

    private static boolean started;

    public static GameView game;

    static {
        started = false;
    }

    public HarryBuster() {
        instance = this;
    }

    public void startApp() {
        try {
            // The platform may call startApp again after pauseApp, and this flag stops a second
            // game thread from starting.
            if (started) {
                return;
            }

            started = true;

            thread = new Thread(this);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void run() {
        game = new GameView(this);

        MainGame.runGame();

        game.shutdown();

        game = null;

        destroyApp(false);
        notifyDestroyed();
    }

}
