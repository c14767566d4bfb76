/*
 * Writes the table of banks below as rules.scr in the test classpath root, loads it through the
 * game's decoder and runs runScript on a linked Pest. The tests check counted loops, call and
 * return relative to scriptBase, grabbing and releasing a partner, and hit scoring. Two tests load
 * harry.scr instead and build their pests from its table. Each test starts from a reset Pest list
 * and a fresh flyer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * runScript on scripts of its own, loaded as the game loads harry.scr.
 */
public class ScriptTest {

    /**
     * Each row becomes one bank of rules.scr, in this order. The last row holds only 42, the frame
     * the second test expects to end on.
     */
    private static final int[][] BANKS = {
        // 0: 195 and 255 loops, then 192 over a frame to frame 40
        { 193, 3, 190, 1, 195, -3, 0xA2, 190, 1, 254, 255, -4, 192, 2, 50, 40 },
        // 1: call relative 1, add 10 after the return, then to relative 2 at offset 1
        { 204, 1, 190, 10, 203, 2, 1 },
        // 2: sets loopCount, which the return restores
        { 193, 5, 190, 1, 205 },
        // 3: the front cruise bank, offset 4 where 188 resumes; from offset 1 to relative 5
        { 99, 202, 5, 0, 12 },
        // 4: grab
        { 187, 10 },
        // 5: a hit bank: release to bank 28, else the kill path at 3
        { 188, 28, 99, 13 },
        { 42 },
    };

    /**
     * Built again before every test and linked into the freshly reset Pest list.
     */
    private Pest flyer;

    @Before
    public void load() throws Exception {
        // The file goes in the classpath root, so loadScript finds rules.scr by name just as it
        // finds harry.scr.
        File file = new File(new File(ScriptTest.class.getResource("/").toURI()), "rules.scr");
        FileOutputStream out = new FileOutputStream(file);
        // OutputStream.write keeps only the low 8 bits, so counts and lengths must stay under 256
        // and a negative entry such as -3 lands as 253.
        out.write(BANKS.length);
        for (int[] bank : BANKS) {
            out.write(bank.length);
            for (int b : bank) {
                out.write(b);
            }
        }
        // The stream is closed before loadScript so that every byte is in the file when it is
        // read.
        out.close();
        MainGame.initDecoder();
        MainGame.loadScript("rules.scr");
        // Clearing the list before linking means each test starts with only the pests it links
        // itself.
        Pest.resetAll();
        flyer = Pest.link(new Pest(17, 0, 100, 12, 267263, 0, 17));
    }

    @Test
    public void relativeJumpsAndLoopCountersRunAsWritten() {
        // With type and scriptBase both zero, the run starts in bank 0. The final scriptOffset 16
        // equals that bank's length.
        MainGame.runScript(flyer);
        assertEquals(6, flyer.hitCount);
        assertEquals(40, flyer.frame);
        assertEquals(0, flyer.type);
        assertEquals(16, flyer.scriptOffset);
    }

    @Test
    public void callReturnAndBankSwitchesAreRelativeToScriptBase() {
        // With base 1, the call and the jump count from bank 1. loopCount is given a known value
        // of 7 so the test can show the return handing it back.
        flyer.scriptBase = 1;
        flyer.loopCount = 7;
        MainGame.runScript(flyer);
        assertEquals(11, flyer.hitCount);
        assertEquals(7, flyer.loopCount);
        assertEquals(42, flyer.frame);
        assertEquals(5, flyer.type);
        assertEquals(1, flyer.scriptOffset);
    }

    @Test
    public void aGrabLinksBothAndAHitReleasesTheWalkerToTheBankThatFollows() throws Exception {
        // The walker is placed 10 to the right of the flyer: x 100 against 110.
        Pest walker = Pest.link(new Pest(98, -1, 0, 145, 267263, 512, 23));
        flyer.x = 100;
        walker.x = 110;
        flyer.type = 4;
        MainGame.runScript(flyer);
        assertSame(walker, flyer.partner);
        assertSame(flyer, walker.partner);
        assertEquals(44, walker.type);
        assertEquals(0x100, walker.flags & 0x100);
        assertEquals(-3584, flyer.speedY);
        assertEquals(1, capturedCount());

        // The pair linked by the grab is reused. Setting releaseReady makes the hit take the
        // release to bank 28 rather than the kill path.
        flyer.type = 5;
        flyer.scriptOffset = 0;
        MainGame.releaseReady = true;
        MainGame.runScript(flyer);
        assertNull(flyer.partner);
        assertNull(walker.partner);
        assertEquals(0, walker.flags & 0x100);
        assertEquals(28, walker.type);
        assertEquals(1792, walker.speedY);
        assertEquals(0, capturedCount());
        assertEquals(3, flyer.type);
        assertEquals(12, flyer.frame);
    }

    @Test
    public void aHitWithoutAPartnerScores100AndTakesTheKillPath() {
        // score is static, so it is zeroed here to make the 100 come from this hit alone.
        MainGame.score = 0;
        flyer.type = 5;
        MainGame.runScript(flyer);
        assertEquals(100, MainGame.score);
        assertEquals(13, flyer.frame);
        assertEquals(5, flyer.type);
    }

    @Test
    public void aMiddleFlyerOffItsStartLayerTurnsInBank19() {
        // This replaces the loaded rules.scr banks with harry.scr for this test.
        loadHarry();
        Pest front = Pest.createFromTable(17);
        Pest.setDepthFromIndex(front, (byte)1);
        front.type = 7;
        front.scriptOffset = 3;
        MainGame.runScript(front);
        assertEquals(19, front.type);
        assertEquals(61, front.frame);
    }

    @Test
    public void aDroppedBagThatLandsStopsItsScriptAndFreesTheNextRelease() {
        loadHarry();
        Pest bag = Pest.createFromTable(29);
        // yPos holds 164 shifted left by 8 bits, which is 41984.
        bag.yPos = 164 << 8;
        bag.type = 28;
        bag.scriptOffset = 2;
        // Cleared first, so the later assert shows that the landing set it.
        MainGame.releaseReady = false;
        MainGame.runScript(bag);
        assertEquals(-1, bag.type);
        assertTrue(MainGame.releaseReady);
    }

    private static void loadHarry() {
        MainGame.initDecoder();
        MainGame.loadScript("harry.scr");
    }

    /**
     * capturedCount is a static field of MainGame, read here by reflection as a short.
     */
    private static int capturedCount() throws Exception {
        Field field = MainGame.class.getDeclaredField("capturedCount");
        field.setAccessible(true);
        return field.getShort(null);
    }
}
