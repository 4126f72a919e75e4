import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The one order the tests run in: they share the MIDlet and the game's statics, and the exit
 * job ends the MIDlet.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ JobsTest.class, RulesTest.class, ExitTest.class })
public class AllTests {
}
