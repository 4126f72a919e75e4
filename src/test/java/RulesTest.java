import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class RulesTest {

	@Test
	public void computeVelocityPointsAtTheTargetAtTheLargerSpeed() {
		assertArrayEquals(new int[] { 6, 2 }, SpriteGroup.computeVelocity(0, 0, 6, 6, 60, 20));
	}
}
