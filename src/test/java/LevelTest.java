/*
 * Follows a new game through paintState 7 into the level. Holding right must move the player and
 * repaint, select must leave ammo 29 and score -25, star must bring ammo back to 30, and hash must
 * end the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest extends GameDriver {

    @Test
    public void newGameLeadsToTheLevelWhereFireThrowsAndStarReloadsAndHashQuits() {
        startToMenu();
        press(SELECT);
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.paintState == 7;
            }
        }, 2000);
        waitForLevel();
        int painted = GameView.paintCount;
        int x = MainGame.playerX;
        // -4 is the right key; holding it 400 ms spans about six frames of 66 ms, so playerX has
        // frames in which to grow.
        HarryBuster.game.keyPressed(-4);
        sleep(400);
        HarryBuster.game.keyReleased(-4);
        assertTrue(MainGame.playerX > x);
        assertTrue(GameView.paintCount > painted);

        // The expected -25 assumes a score of 0 before this first press.
        press(SELECT);
        assertEquals(29, MainGame.ammo);
        assertEquals(-25, MainGame.score);
        press(STAR);
        assertEquals(30, MainGame.ammo);

        press(POUND);
        waitFor(new Condition() {
            public boolean holds() {
                return HarryBuster.game == null;
            }
        }, 3000);
        assertFalse(MainGame.running);
    }
}
