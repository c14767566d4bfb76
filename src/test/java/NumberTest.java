import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberTest {

    @Test
    public void aNegativeScoreIsDrawnAndMeasuredWithItsMinusSign() {
        // digits 1, 2, 5 are 6, 8 and 7 wide, the minus 7; each is followed by one pixel
        int left = MainGame.drawNumber(null, -125, 173, 173, 24, true);
        assertEquals(173 - (7 + 9 + 8 + 8), left);
        assertEquals(7 + 9 + 8 + 8, MainGame.measureNumber(-125, 173));
        assertEquals(MainGame.measureNumber(125, 173) + 8, MainGame.measureNumber(-125, 173));
    }
}
