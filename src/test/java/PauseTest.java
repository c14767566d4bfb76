/*
 * Opens the pause menu in a level and checks that the pests and the countdown stay frozen while it
 * is open, and that continue returns to stateId 4 with the countdown unchanged. The pause menu's
 * fourth entry must then lead back to the main menu with the score at 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends GameDriver {

    @Test
    public void thePauseMenuContinuesTheLevelWhereItStoodAndQuitsToTheMainMenu() {
        startToMenu();
        press(SELECT);
        waitForLevel();
        press(LEFT_SOFT);
        assertTrue(MainGame.pauseMenuOpen);
        // The sum of the head's and the tail's xPos stands for movement, and 500 ms spans about
        // seven frames in which a running level would change it.
        int tick = Pest.head.xPos + Pest.tail.xPos;
        int countdown = MainGame.countdown;
        sleep(500);
        assertEquals(tick, Pest.head.xPos + Pest.tail.xPos);
        press(SELECT);
        assertFalse(MainGame.pauseMenuOpen);
        assertEquals(4, MainGame.stateId);
        assertEquals(countdown, MainGame.countdown);

        // Three downs reach the fourth entry; quitting from any menu other than mainMenu clears
        // only inLoop, so the game returns to the main menu rather than ending.
        press(LEFT_SOFT);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(SELECT);
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.stateId == 3 && MainGame.inLoop;
            }
        }, 3000);
        assertFalse(MainGame.pauseMenuOpen);
        assertEquals(0, MainGame.score);
    }
}
