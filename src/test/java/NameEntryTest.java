/*
 * Ends a game with score 2500, equal to DORA's, and expects the new row to go in above hers at
 * index 3. The rows below it move down one, so 1000 moves from index 6 to 7. A name is then typed
 * on the keypad and confirmed, and the table is reloaded from the RecordStore to check that the
 * typed name and the order were kept.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameEntryTest extends GameDriver {

    @Test
    public void aTieScoreGoesAboveTheOlderAndTheTypedNameIsKeptAcrossARestart() {
        startToMenu();
        press(SELECT);
        waitForLevel();
        MainGame.score = 2500;
        carryOff(3);
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.paintState == 9;
            }
        }, 3000);
        assertEquals(2500, Assets.hiScores[3]);
        assertEquals(2500, Assets.hiScores[4]);
        assertEquals("DORA", Assets.hiNames[4]);
        assertEquals(1000, Assets.hiScores[7]);
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.stateId == 5;
            }
        }, 6000);
        sleep(1000);

        // delete on an empty name does nothing
        hold(CLEAR);
        hold('2');
        sleep(1000);
        // J K L 5 and round to J
        for (int i = 0; i < 5; ++i) {
            hold('5');
        }
        // The 3 starts another letter, and the CLEAR after it deletes that letter, so the name
        // ends as AJ.
        hold('3');
        hold(CLEAR);
        assertEquals("AJ", Assets.hiNames[3]);
        press(SELECT);
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.stateId == 3 && MainGame.inLoop;
            }
        }, 3000);

        // Fresh empty arrays replace the table before load, so the asserted values can only come
        // back from the stored record; the in-memory store keeps it because the emulator runs in
        // this same process.
        Assets.hiScores = new short[8];
        Assets.hiNames = new String[8];
        Assets.load();
        assertEquals("AJ", Assets.hiNames[3]);
        assertEquals(2500, Assets.hiScores[3]);
        assertEquals("DORA", Assets.hiNames[4]);
    }
}
