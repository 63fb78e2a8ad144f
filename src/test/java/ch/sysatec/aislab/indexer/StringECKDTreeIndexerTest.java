/*
 * Checks the size limit of StringECKDTreeIndexer, which in this test takes effect only once events
 * are stored, and checks its time-only event range query.
 */
package ch.sysatec.aislab.indexer;

import static ch.sysatec.aislab.indexer.Calls.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringECKDTreeIndexerTest {

	@Test
	public void storesPastTheMaximumDropTheOldestButNotBlackListedPeriods() {
		StringECKDTreeIndexer indexer = new StringECKDTreeIndexer();
		indexer.setMaxSize(3);
		indexer.setWindow(2);
		for (int t = 0; t < 4; t++)
			indexer.storePeriod("temp", "v", t, t + 1);
		indexer.storePeriod("obs(x)", "v", 0, 1);
		indexer.storePeriod("obs(x)", "v", 1, 2);
		// Six periods are present before any event is stored, so storePeriod alone has trimmed
		// nothing.
		assertEquals(6, indexer.range_query3().nextMulti(10).split("\\], \\[").length);

		for (int t = 0; t < 4; t++)
			indexer.store5DPoint("e" + t, "tick", 1, 0, "clock", t);

		// After the event stores, only the two latest temp periods remain beside both obs(x)
		// periods, and of the events only e2 and e3 remain.
		assertEquals("[[obs(x), v, 0, 1], [obs(x), v, 1, 2], [temp, v, 2, 3], [temp, v, 3, 4]]",
				text(indexer.range_query3()));
		String kept = "[[tick, 1, 0, clock, 2, e2], [tick, 1, 0, clock, 3, e3]]";
		assertEquals(kept, text(indexer.range_query("tick", 1, 0, "clock", 0, 10)));
		assertEquals(kept, text(indexer.range_query("tick", 1, 0, 0, 10)));
	}

	@Test
	public void rangeQueryOverTimeAloneTakesEveryEvent() {
		StringECKDTreeIndexer indexer = new StringECKDTreeIndexer();
		indexer.store5DPoint("e1", "move", 2, 1, "robot", 100);
		indexer.store5DPoint("e2", "grab", 1, 0, true, 120L);
		indexer.store5DPoint("e3", "move", 2, 0, "box", 300);
		// Both bounds are inclusive, whatever the other coordinates are: 100 and 120 are taken,
		// and 300 is not.
		assertEquals("[[grab, 1, 0, true, 120, e2], [move, 2, 1, robot, 100, e1]]", text(indexer.range_query(100, 120)));
		assertEquals("[]", text(indexer.range_query(121L, 299L)));
	}
}
