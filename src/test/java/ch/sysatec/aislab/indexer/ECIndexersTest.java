/*
 * Runs one set of tests against each of three period-and-event indexers, which are loaded by class
 * name and called by method name through Calls.ask. Before every test the same three periods and
 * two events are stored, mixing int, Long and string arguments so that each overload is reached.
 * Answers are compared as text. Calls.text sorts wrapper values, so expected lists must be given
 * in sorted order, and a single point compares by its toString.
 */
package ch.sysatec.aislab.indexer;

import static ch.sysatec.aislab.indexer.Calls.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * The jobs that PlainECKDTreeIndexer, PlainECKDTreeIndexer2 and StringECKDTreeIndexer share:
 * periods of fluents and events of calls.
 */
@RunWith(Parameterized.class)
public class ECIndexersTest {

	/**
	 * Expected point texts. The open period shows its "inf" end as Long.MAX_VALUE, and each event
	 * key ends with its time and then its event id.
	 */
	private static final String TEMP_HIGH = "[temp, high, 10, 20]";
	private static final String TEMP_LOW = "[temp, low, 25, 9223372036854775807]";
	private static final String PRESSURE_HIGH = "[pressure, high, 5, 12]";
	private static final String E1 = "[move, 2, 1, robot, 100, e1]";
	private static final String E2 = "[move, 2, 1, box, 120, e2]";

	@Parameters(name = "{0}")
	public static List<Object[]> indexers() {
		return Arrays.asList(new Object[][] { { "PlainECKDTreeIndexer" }, { "PlainECKDTreeIndexer2" },
				{ "StringECKDTreeIndexer" } });
	}

	@Parameter
	public String name;
	private Object indexer;

	@Before
	public void fill() throws Exception {
		// A fresh indexer for each test keeps deletes and extra stores from leaking into other
		// tests.
		indexer = newIndexer();
		store(indexer);
	}

	private Object newIndexer() throws Exception {
		return Class.forName("ch.sysatec.aislab.indexer." + name).getConstructor().newInstance();
	}

	private static void store(Object indexer) throws Exception {
		// int, Long and String ends pick different overloads in Calls.fits, and all of them must
		// give the points that the constants describe.
		ask(indexer, "storePeriod", "temp", "high", 10, 20);
		ask(indexer, "storePeriod", "temp", "low", 25, "inf");
		ask(indexer, "storePeriod", "pressure", "high", 5L, 12L);
		ask(indexer, "store5DPoint", "e1", "move", 2, 1, "robot", 100L);
		ask(indexer, "store5DPoint", "e2", "move", 2, 1, "box", 120);
	}

	/**
	 * Joins the values without sorting, so callers pass them already in the order Calls.text sorts
	 * them, e.g. E2 before E1 because box sorts before robot.
	 */
	private static String list(String... values) {
		return Arrays.toString(values);
	}

	@Test
	public void storedPeriodsAreDeletedByTheirExactKey() throws Exception {
		assertEquals(list(TEMP_HIGH), ask(indexer, "range_query0", "temp", "high"));
		assertEquals(list(TEMP_LOW), ask(indexer, "range_query6", "temp", "low"));
		// A string end removes the open low period even though it is not "inf". The numeric end 19
		// below leaves 10..20 in place, and only the exact end 20 removes it.
		ask(indexer, "delete_point", "temp", "low", 25, "whatever");
		assertEquals("[]", ask(indexer, "range_query6", "temp", "low"));
		ask(indexer, "delete_point", "temp", "high", 10, 19);
		assertEquals(list(TEMP_HIGH), ask(indexer, "range_query0", "temp", "high"));
		ask(indexer, "delete_point", "temp", "high", 10L, 20L);
		assertEquals("[]", ask(indexer, "range_query0", "temp", "high"));
		// The untouched pressure period shows that a delete affects only its own key.
		assertEquals(list(PRESSURE_HIGH), ask(indexer, "range_query3"));
	}

	@Test
	public void rangeQueriesSelectByFluentValueAndTimes() throws Exception {
		assertEquals(list(PRESSURE_HIGH, TEMP_HIGH), ask(indexer, "range_query1", "high"));
		assertEquals(list(TEMP_HIGH, TEMP_LOW), ask(indexer, "range_query2", "temp"));
		assertEquals(list(PRESSURE_HIGH, TEMP_HIGH, TEMP_LOW), ask(indexer, "range_query3"));
		assertEquals(list(TEMP_HIGH), ask(indexer, "range_query4", "temp", "high", 10));
		assertEquals("[]", ask(indexer, "range_query4", "temp", "high", 11L));
		// Looking up the end Long.MAX_VALUE finds the open period, which shows how "inf" is kept.
		assertEquals(list(TEMP_HIGH), ask(indexer, "range_query5", "temp", "high", 20L));
		assertEquals(list(TEMP_LOW), ask(indexer, "range_query5", "temp", "low", Long.MAX_VALUE));
		assertEquals(list(TEMP_LOW), ask(indexer, "range_query6", "low"));
		// range_query7 and range_query8 return only open periods, so high and pressure, whose
		// periods all end, give none.
		assertEquals(list(TEMP_LOW), ask(indexer, "range_query7", "low"));
		assertEquals("[]", ask(indexer, "range_query7", "high"));
		assertEquals(list(TEMP_LOW), ask(indexer, "range_query8", "temp"));
		assertEquals("[]", ask(indexer, "range_query8", "pressure"));
	}

	@Test
	public void windowQueriesTakePeriodsStartingInTheWindow() throws Exception {
		assertEquals(list(TEMP_HIGH), ask(indexer, "range_querySW1", "temp", "high", 4, 11));
		// Only the start counts: 10..20 overlaps 11..30 but starts at 10, outside the window.
		assertEquals("[]", ask(indexer, "range_querySW1", "temp", "high", 11L, 30L));
		assertEquals(list(PRESSURE_HIGH, TEMP_HIGH), ask(indexer, "range_querySW2", 4, 11));
		assertEquals(list(TEMP_HIGH, TEMP_LOW), ask(indexer, "range_querySW3", "temp", 4L, 30L));
		// pressure starts at 5, just outside 6..11, so only temp remains.
		assertEquals(list(TEMP_HIGH), ask(indexer, "range_querySW4", "high", 6, 11));
	}

	@Test
	public void intersectQueriesFindPeriodsContainingTime() throws Exception {
		assertEquals(list(TEMP_HIGH), ask(indexer, "intersect_query0", "temp", "high", 15L));
		assertEquals("[]", ask(indexer, "intersect_query0", "pressure", "high", 15L));
		assertEquals(list(TEMP_LOW), ask(indexer, "intersect_query1", "temp", 30L));
		// 11 lies in both 5..12 and 10..20.
		assertEquals(list(PRESSURE_HIGH, TEMP_HIGH), ask(indexer, "intersect_query2", "high", 11L));
		assertEquals(list(TEMP_LOW), ask(indexer, "intersect_query3", 30L));
		assertEquals(list(TEMP_HIGH), ask(indexer, "intersect_query3", 15L));
	}

	@Test
	public void nextMultiTakesAtMostTheCountAsked() throws Exception {
		assertEquals(3, count(ask(wrapper("range_query3"), "nextMulti", 5)));
		Object temp = wrapper("range_query2", "temp");
		// Calls made on one wrapper consume it: 0 takes nothing, 1 takes one of the two temp
		// periods, 3 takes the last one, and then nothing is left.
		assertEquals("[]", ask(temp, "nextMulti", 0));
		assertEquals(1, count(ask(temp, "nextMulti", 1)));
		assertEquals(1, count(ask(temp, "nextMulti", 3)));
		assertEquals("[]", ask(temp, "nextMulti", 3));
	}

	private Object wrapper(String query, String... args) throws Exception {
		// Only query methods whose parameters are all String fit. The raw wrapper is returned
		// instead of text, so that nextMulti can be called on it.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		return indexer.getClass().getMethod(query, types).invoke(indexer, (Object[]) args);
	}

	private static int count(String values) {
		// Splits between points. "[]" also counts as 1, so count is used only on non-empty
		// answers.
		return values.split("\\], \\[").length;
	}

	@Test
	public void eventsAreFoundByTimeRangeWithAndWithoutHead() throws Exception {
		assertEquals(list(E1), ask(indexer, "range_query", "move", 2, 1, "robot", 0L, 1000L));
		// 101 excludes e1 at 100, while 110..120 below still holds e2 at 120, so both time bounds
		// are inclusive.
		assertEquals("[]", ask(indexer, "range_query", "move", 2, 1, "robot", 101, 1000));
		assertEquals(list(E2, E1), ask(indexer, "range_query", "move", 2, 1, 0L, 1000L));
		assertEquals(list(E2), ask(indexer, "range_query", "move", 2, 1, 110, 120));
		assertEquals("[]", ask(indexer, "range_query", "move", 2, 2, 0L, 1000L));
	}

	@Test
	public void retrievePointTakesTheLatestEventAtOrBeforeTheCall() throws Exception {
		assertEquals(E1, ask(indexer, "retrieve_point", "move", 2, 1, "robot", 150L));
		// An event at exactly the call time counts.
		assertEquals(E1, ask(indexer, "retrieve_point", "move", 2, 1, "robot", 100));
		assertNull(ask(indexer, "retrieve_point", "move", 2, 1, "robot", 50L));
		assertEquals(E2, ask(indexer, "retrieve_point", "move", 2, 1, 150L));
		// Without the head both events match, and at 110 only e1 counts, because e2 at 120 is
		// still in the future.
		assertEquals(E1, ask(indexer, "retrieve_point", "move", 2, 1, 110L));
		assertNull(ask(indexer, "retrieve_point", "move", 2, 1, 50L));
		// A difference in any one key coordinate gives null, not a near match.
		assertNull(ask(indexer, "retrieve_point", "jump", 2, 1, "robot", 150L));
		assertNull(ask(indexer, "retrieve_point", "move", 3, 1, "robot", 150L));
		assertNull(ask(indexer, "retrieve_point", "move", 2, 0, 150L));
		assertNull(ask(indexer, "retrieve_point", "move", 2, 1, "table", 150L));
	}

	@Test
	public void retrievePointFutureTakesTheEarliestEventAtOrAfterTheCall() throws Exception {
		assertEquals(E1, ask(indexer, "retrieve_point_future", "move", 2, 1, "robot", 50L));
		assertEquals(E1, ask(indexer, "retrieve_point_future", "move", 2, 1, "robot", 100));
		assertNull(ask(indexer, "retrieve_point_future", "move", 2, 1, "robot", 150L));
		assertNull(ask(indexer, "retrieve_point_future", "move", 2, 1, "table", 50L));
	}

	@Test
	public void timeGapsDoNotOverflowAtTheEndsOfLong() throws Exception {
		// e0 lies far enough below zero that gaps taken in long would wrap. Long.MAX_VALUE minus
		// e0's time, and 100 minus Long.MIN_VALUE, both exceed Long.MAX_VALUE, which could make
		// the farther event look nearer.
		ask(indexer, "store5DPoint", "e0", "move", 2, 1, "robot", -(1L << 62));
		assertEquals(E1, ask(indexer, "retrieve_point", "move", 2, 1, "robot", Long.MAX_VALUE));
		assertEquals("[move, 2, 1, robot, " + -(1L << 62) + ", e0]",
				ask(indexer, "retrieve_point_future", "move", 2, 1, "robot", Long.MIN_VALUE));
	}

	@Test
	public void optimizeKeepsTheAnswers() throws Exception {
		// Forty periods over three fluents give a tree worth rebalancing.
		for (int t = 0; t < 40; t++)
			ask(indexer, "storePeriod", "f" + t % 3, "v", t, t + 5);
		String periods = ask(indexer, "intersect_query3", 15L);
		ask(indexer, "optimize");
		// Text answers are sorted, so a different node order after rebalancing does not change
		// them.
		assertEquals(periods, ask(indexer, "intersect_query3", 15L));
		assertEquals(E1, ask(indexer, "retrieve_point", "move", 2, 1, "robot", 150L));
		assertEquals(list(E2, E1), ask(indexer, "range_query", "move", 2, 1, 0L, 1000L));

		// optimize on an empty indexer must leave it able to take and find new points.
		Object empty = newIndexer();
		ask(empty, "optimize");
		store(empty);
		assertEquals(list(TEMP_HIGH), ask(empty, "range_query0", "temp", "high"));
	}

	@Test
	public void aSerializedIndexerAnswersTheSame() throws Exception {
		// Events in time order chain the trees' nodes one below another.
		for (int t = 0; t < 2000; t++)
			ask(indexer, "store5DPoint", "e" + t, "tick", 1, 0, "clock", 1000L + t);
		// The indexer is written and read back through Java serialization. Each query, given as
		// its name followed by its arguments, is then asked of both the original and the copy.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(indexer);
		Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		for (Object[] query : new Object[][] { { "range_query3" }, { "retrieve_point", "move", 2, 1, "robot", 150L },
				{ "range_query", "tick", 1, 0, "clock", 1990L, 1999L }, { "retrieve_point_future", "tick", 1, 0, "clock", 0L } })
			assertEquals(ask(indexer, (String) query[0], Arrays.copyOfRange(query, 1, query.length)),
					ask(copy, (String) query[0], Arrays.copyOfRange(query, 1, query.length)));
		// Without the head, the latest tick at or before 5000 is t = 1999, at time 1000 + 1999 =
		// 2999.
		assertEquals("[tick, 1, 0, clock, 2999, e1999]", ask(copy, "retrieve_point", "tick", 1, 0, 5000L));
	}
}
