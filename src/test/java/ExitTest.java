/*
 * Checks that start-up reaches the main menu with its image loaded and the logo drawn. It then
 * checks that the sixth entry of the main list clears HarryBuster.game and running and empties
 * every slot of GameAssets' image and sound arrays.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends GameDriver {

    @Test
    public void startReachesTheMainMenuAndExitEndsTheGame() {
        startToMenu();
        assertNotNull(MainGame.menuImage);
        assertTrue(Assets.logoState == 0);
        // Five taps move the choice from 0 to 5; updateMenu only steps down while choice <
        // menu.length - 2, so the list needs at least six entries.
        for (int i = 0; i < 5; ++i) {
            press(DOWN);
        }
        press(SELECT);
        waitFor(new Condition() {
            public boolean holds() {
                return HarryBuster.game == null;
            }
        }, 3000);
        assertFalse(MainGame.running);
        for (int i = 0; i < GameAssets.images.length; ++i) {
            assertNull(GameAssets.images[i]);
        }
        for (int i = 0; i < GameAssets.sounds.length; ++i) {
            assertNull(GameAssets.sounds[i]);
        }
    }
}
