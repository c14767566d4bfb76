/*
 * Drives the three screens reached from the main list: the instructions page, the high-score table
 * and the options list. It checks the Assets fields that startMenu and updateMenu set: logoState,
 * visibleRows and the scroll values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test starts and ends on the main list.
 */
public class MenuScreensTest extends GameDriver {

    /**
     * The emulator is started once for the class; since every screen returns through startMenu
     * with fromTop true, each test finds the choice back on the first entry.
     */
    @BeforeClass
    public static void start() {
        startToMenu();
    }

    @Test
    public void instructionsScrollAndASoftKeyGoesBack() {
        press(DOWN);
        press(DOWN);
        press(SELECT);
        assertEquals(1, Assets.logoState);
        // visibleRows is the smaller of the rows asked for and entries(), so 12 means the wrapped
        // instructions run to at least 12 lines.
        assertEquals(12, Assets.visibleRows);
        press(DOWN);
        press(DOWN);
        // On a page each down tap raises scrollTop by one, up to entries() - visibleRows, and
        // updateMenu copies it to scrollDraw.
        assertEquals(2, Assets.scrollDraw);
        press(UP);
        assertEquals(1, Assets.scrollDraw);
        press(LEFT_SOFT);
        assertEquals(0, Assets.logoState);
        assertEquals(4, Assets.visibleRows);
    }

    @Test
    public void highScoresShowSixRowsScrollToTheLastAndSelectGoesBack() {
        press(DOWN);
        press(SELECT);
        assertEquals(1, Assets.logoState);
        assertEquals(6, Assets.visibleRows);
        for (int i = 0; i < 4; ++i) {
            press(DOWN);
        }
        // The table has 8 rows and 6 show, so scrollTop stops at 8 - 6 = 2 and the fourth down
        // changes nothing.
        assertEquals(2, Assets.scrollTop);
        press(SELECT);
        assertEquals(0, Assets.logoState);
        assertEquals(4, Assets.visibleRows);
    }

    @Test
    public void optionsToggleSoundAndMusicAndMutingDropsThatKind() {
        for (int i = 0; i < 4; ++i) {
            press(DOWN);
        }
        press(SELECT);
        // 3 rather than the 4 rows asked for means the options list has three entries.
        assertEquals(3, Assets.visibleRows);
        // The sound and music entries only flip their flag and save; the options list stays open,
        // so the next down moves within it.
        press(SELECT);
        assertEquals(1, Assets.sfxMuted);
        press(DOWN);
        press(SELECT);
        assertEquals(1, Assets.musicMuted);
        GameAssets.playSound(4);
        assertEquals(-1, GameAssets.queuedMusic);
        press(SELECT);
        press(UP);
        press(SELECT);
        assertEquals(0, Assets.sfxMuted);
        assertEquals(0, Assets.musicMuted);
        // Two downs from the second entry reach the third, which returns to the main list with its
        // 4 rows.
        press(DOWN);
        press(DOWN);
        press(SELECT);
        assertEquals(4, Assets.visibleRows);
        assertTrue(MainGame.inLoop && MainGame.running);
    }
}
