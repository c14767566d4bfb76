/*
 * Tests Pest's doubly linked list alone, without the emulator. It covers link keeping the nodes in
 * depth order with flag 0x20 held at the end, updateAll unlinking dead nodes from both directions,
 * and remove respawning only nodes with flag 0x200. resetAll before each test empties the list, so
 * head, tail and the serials start afresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PestListTest {

    @Before
    public void empty() {
        Pest.resetAll();
    }

    /**
     * Builds a node with only depth and flags chosen and links it at once.
     */
    private static Pest node(int depth, int flags) {
        return Pest.link(new Pest(0, -1, 0, 0, depth, flags, -1));
    }

    @Test
    public void linkKeepsDepthOrderAndPutsFlag0x20Last() {
        // Depths arrive out of order; the expected walk is 100, 200, 300, with the 0x20 node after
        // them even though its depth of 50 is the smallest.
        Pest far = node(300, 0);
        Pest popup = node(50, 0x20);
        Pest near = node(100, 0);
        assertSame(near, far.prevNode);
        Pest middle = node(200, 0);
        assertSame(near, Pest.head);
        assertSame(middle, near.nextNode);
        assertSame(far, middle.nextNode);
        assertSame(popup, far.nextNode);
        assertSame(popup, Pest.tail);
        assertSame(far, popup.prevNode);
    }

    @Test
    public void updateAllDropsDeadActorsFromBothWalksAndTheirSerialsStayUnused() {
        Pest first = node(100, 0);
        Pest dead = node(200, 0);
        Pest last = node(300, 0);
        dead.dead = true;
        Pest.updateAll();
        assertSame(last, first.nextNode);
        assertSame(first, last.prevNode);
        // The first three nodes took serials 0 to 2, and dropping one does not hand its serial
        // back, so the next node gets 3.
        assertEquals(3, node(400, 0).serial);

        // Dropping the tail must move Pest.tail back to the node before it and clear that node's
        // nextNode.
        Pest.tail.dead = true;
        Pest.updateAll();
        assertSame(last, Pest.tail);
        assertNull(last.nextNode);
    }

    @Test
    public void removeRespawnsFromTheTableOnlyWithFlag0x200() {
        Pest flyer = Pest.createFromTable(20);
        flyer.xPos = 0;
        flyer.type = 13;
        flyer.remove();
        assertFalse(flyer.dead);
        // The expected xPos is (1083 - (267263 >> 9)) << 8, since minus binds before shift: 267263
        // >> 9 is 521, and (1083 - 521) << 8 = 562 * 256 = 143872.
        assertEquals(1083 - (267263 >> 9) << 8, flyer.xPos);
        assertEquals(3, flyer.type);
        assertNull(flyer.partner);

        // Flags 8 lack the 0x200 bit, so remove marks this node dead instead of respawning it.
        Pest timer = node(267263, 8);
        timer.remove();
        assertTrue(timer.dead);
    }
}
