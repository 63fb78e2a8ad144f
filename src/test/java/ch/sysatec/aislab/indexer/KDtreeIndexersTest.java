/*
 * Runs the same fluent and instance tests on KDtreeIndexer and KDtreeIndexer2, which are loaded by
 * name and called through Calls.ask. Each test starts from one red period of p1 from 100 to 200
 * and one Patient instance i1 from 10 to 30, each stored as separate start and end points. Boolean
 * answers compare as "true" or "false", points by their toString, and lists as sorted text.
 */
package ch.sysatec.aislab.indexer;

import static ch.sysatec.aislab.indexer.Calls.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * KDtreeIndexer and KDtreeIndexer2 keep fluents and instances as start and end points; both answer
 * these tests alike.
 */
@RunWith(Parameterized.class)
public class KDtreeIndexersTest {

	@Parameters(name = "{0}")
	public static List<Object[]> indexers() {
		return Arrays.asList(new Object[][] { { "KDtreeIndexer" }, { "KDtreeIndexer2" } });
	}

	@Parameter
	public String name;
	private Object indexer;

	@Before
	public void fill() throws Exception {
		indexer = Class.forName("ch.sysatec.aislab.indexer." + name).getConstructor().newInstance();
		ask(indexer, "produceStartPoint", "p1", "color", "red", 100L);
		ask(indexer, "produceEndPoint", "p1", "color", "red", 200L);
		ask(indexer, "produceInstanceStartPoint", "i1", "Patient", 10L);
		ask(indexer, "produceInstanceEndPoint", "i1", "Patient", 30L);
	}

	@Test
	public void fluentHoldsFromItsStartUntilItsEnd() throws Exception {
		// 150 lies between the start at 100 and the end at 200; 50 is before the start and 250 is
		// after the end.
		assertEquals("true", ask(indexer, "holds_at_4", "p1", "color", "red", 150L));
		assertEquals("false", ask(indexer, "holds_at_4", "p1", "color", "red", 50L));
		assertEquals("false", ask(indexer, "holds_at_4", "p1", "color", "red", 250L));
		assertEquals("false", ask(indexer, "holds_at_4", "p1", "color", "blue", 150L));
		assertEquals("false", ask(indexer, "holds_at_4", "p2", "color", "red", 150L));
		// holds_at_3 returns the start point of the value that holds, or null when none does, as
		// at 250 after the end.
		assertEquals("[p1, color, red, 100, start]", ask(indexer, "holds_at_3", "p1", "color", 150L));
		assertNull(ask(indexer, "holds_at_3", "p1", "color", 250L));
		assertNull(ask(indexer, "holds_at_3", "p1", "color", 50L));
		assertNull(ask(indexer, "holds_at_3", "p1", "size", 150L));
	}

	@Test
	public void onlyAnEndOfTheSameValueClosesTheLatestStart() throws Exception {
		// An end of blue does not close the red start at 100, so red still holds at 150.
		ask(indexer, "produceEndPoint", "p1", "color", "blue", 120L);
		assertEquals("[p1, color, red, 100, start]", ask(indexer, "holds_at_3", "p1", "color", 150L));
		assertEquals("true", ask(indexer, "holds_at_4", "p1", "color", "red", 150L));
		// A later start of green becomes the latest start and is returned at 350.
		ask(indexer, "produceStartPoint", "p1", "color", "green", 300L);
		assertEquals("[p1, color, green, 300, start]", ask(indexer, "holds_at_3", "p1", "color", 350L));
		assertEquals("true", ask(indexer, "holds_at_4", "p1", "color", "green", 350L));
	}

	@Test
	public void nearestPointInTheFutureIsTheEarliestAtOrAfterTime() throws Exception {
		String end = "[p1, color, red, 200, end]";
		assertEquals(end, ask(indexer, "nearest_point_in_the_future", "end", "p1", "color", "red", 120L));
		// An end at exactly the query time counts as in the future.
		assertEquals(end, ask(indexer, "nearest_point_in_the_future", "end", "p1", "color", "red", 200L));
		assertNull(ask(indexer, "nearest_point_in_the_future", "end", "p1", "color", "red", 250L));
		assertEquals(end, ask(indexer, "nearest_point_in_the_future", "end", "p1", "color", 120L));
		assertNull(ask(indexer, "nearest_point_in_the_future", "end", "p1", "color", 250L));
		assertEquals("[p1, color, red, 100, start]",
				ask(indexer, "nearest_point_in_the_future", "start", "p1", "color", 50L));
		assertNull(ask(indexer, "nearest_point_in_the_future", "end", "p2", "color", 120L));
	}

	@Test
	public void instanceIsOfItsClassFromItsStartUntilItsEnd() throws Exception {
		assertEquals("true", ask(indexer, "instance_of_3", "i1", "Patient", 20L));
		assertEquals("false", ask(indexer, "instance_of_3", "i1", "Patient", 40L));
		assertEquals("false", ask(indexer, "instance_of_3", "i1", "Patient", 5L));
		assertEquals("false", ask(indexer, "instance_of_3", "i1", "Doctor", 20L));
		// instance_of_2 still lists the start at 10 at time 40, after the end at 30, but gives
		// nothing at 5, before the start.
		assertEquals("[[i1, Patient, 10, start]]", ask(indexer, "instance_of_2", "Patient", 40L));
		assertEquals("[]", ask(indexer, "instance_of_2", "Patient", 5L));
		// The answer is true for 10..40, which contains the end at 30, and false for 10..20, which
		// does not.
		assertEquals("true", ask(indexer, "isInstanceEnded", "i1", "Patient", 10L, 40L));
		assertEquals("false", ask(indexer, "isInstanceEnded", "i1", "Patient", 10L, 20L));
	}

	@Test
	public void rangeQueriesFindPointsOfOneTypeInTime() throws Exception {
		ask(indexer, "produceStartPoint", "p1", "color", "blue", 300L);
		assertEquals("[[p1, color, red, 100, start]]",
				ask(indexer, "range_query", "start", "p1", "color", "red", 0L, 1000L));
		// Without a value, both start points in 100..300 are listed with the bounds included,
		// while 101..299 holds neither.
		assertEquals("[[p1, color, blue, 300, start], [p1, color, red, 100, start]]",
				ask(indexer, "range_query", "start", "p1", "color", 100L, 300L));
		// The end type finds only the end point.
		assertEquals("[[p1, color, red, 200, end]]", ask(indexer, "range_query", "end", "p1", "color", 0L, 1000L));
		assertEquals("[]", ask(indexer, "range_query", "start", "p1", "color", 101L, 299L));
	}

	@Test
	public void optimizeKeepsTheAnswers() throws Exception {
		// Fifty more red starts, q0 to q49 at times 0 to 49, enlarge the tree before rebalancing.
		for (int t = 0; t < 50; t++)
			ask(indexer, "produceStartPoint", "q" + t, "color", "red", (long) t);
		ask(indexer, "optimize");
		assertEquals("true", ask(indexer, "holds_at_4", "p1", "color", "red", 150L));
		assertEquals("[p1, color, red, 100, start]", ask(indexer, "holds_at_3", "p1", "color", 150L));
		// q7 started at 7, the latest start at or before 8 for q7.
		assertEquals("[q7, color, red, 7, start]", ask(indexer, "holds_at_3", "q7", "color", 8L));
		assertEquals("true", ask(indexer, "instance_of_3", "i1", "Patient", 20L));
	}
}
