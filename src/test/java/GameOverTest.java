/*
 * Carries one walker off and expects lostCount 1 with the level still running. It then carries two
 * more off and expects paintState 9 and a return to the main menu (stateId 3).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest extends GameDriver {

    @Test
    public void eachWalkerCarriedOffCostsAnIconAndTheThirdEndsTheGame() {
        startToMenu();
        press(SELECT);
        waitForLevel();
        carryOff(1);
        // 300 ms is several 66 ms frames, enough for the continued level to carry the pair off
        // before lostCount is read.
        sleep(300);
        assertEquals(1, MainGame.lostCount);
        assertTrue(MainGame.inLoop && MainGame.stateId == 4);
        carryOff(2);
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.paintState == 9;
            }
        }, 3000);
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.stateId == 3 && MainGame.inLoop;
            }
        }, 6000);
    }
}
