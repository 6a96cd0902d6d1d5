import static org.junit.Assert.*;

import org.junit.Test;

/** Coins (type 5) and stars (type 15) are gathered by walking over them: score and stars rise. */
public class CoinsAndStarsTest {
    @Test
    public void coinsAndStarsAreGathered() throws Exception {
        Play p = Play.stage(1);
        short[][] o = p.g.level.objects;
        p.go(1140); // on the ground, past the stars at 1128 (three)
        assertEquals(3, p.g.stars);
        assertEquals(-1000, o[14][1]);
        p.ladder(840, 147); // up to the ledge with the coins at 764, 828, 892
        p.go(760);
        p.go(900);
        assertEquals(150, p.g.score);
        for (int i = 7; i <= 9; i++) {
            assertEquals(-1000, o[i][1]);
        }
    }
}
