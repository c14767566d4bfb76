/*
 * Plays into the first level and sets the countdown to 1 while the level is paused. It reads the
 * score at paintState 8 and expects exactly 250 more by paintState 7. The next level must then
 * start with a countdown of 90 and as many flyers (kinds 17 to 22) as levelCounts[1][0].
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountdownTest extends GameDriver {

    @Test
    public void theCountdownEndsTheLevelWith250AndLevelTwoFollowsWithItsOwnCounts() {
        startToMenu();
        press(SELECT);
        waitForLevel();
        // Left soft opens the pause menu, so the countdown is changed while the level stands
        // still; select then takes the first entry, which continues the level.
        press(LEFT_SOFT);
        MainGame.countdown = 1;
        press(SELECT);
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.paintState == 8;
            }
        }, 10000);
        int score = MainGame.score;
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.paintState == 7;
            }
        }, 6000);
        assertEquals(score + 250, MainGame.score);
        waitForLevel();
        assertEquals(90, MainGame.countdown);
        int flyers = 0;
        // The list is walked from head through nextNode, counting every live node of a flyer kind.
        for (Pest p = Pest.head; p != null; p = p.nextNode) {
            if (p.kind >= 17 && p.kind <= 22) {
                ++flyers;
            }
        }
        assertEquals(MainGame.levelCounts[1][0], flyers);
    }
}
