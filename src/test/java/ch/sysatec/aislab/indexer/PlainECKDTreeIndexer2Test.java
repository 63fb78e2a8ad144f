/*
 * Stores three loc periods for two arguments, one of them open-ended, and checks which periods the
 * two instantiated range queries return. It also checks that deleteMD_point removes a period only
 * when name, arity, argument, value, start and end all match.
 */
package ch.sysatec.aislab.indexer;

import static ch.sysatec.aislab.indexer.Calls.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlainECKDTreeIndexer2Test {

	@Test
	public void instantiatedPeriodsAreFoundAndDeletedByNameArityArgumentAndValue() {
		PlainECKDTreeIndexer2 indexer = new PlainECKDTreeIndexer2();
		indexer.storeMDPeriod("loc(r1)", "loc", 1, "r1", "kitchen", 10L, 20L);
		// The end "inf" is stored as Long.MAX_VALUE, as the expected open text shows.
		indexer.storeMDPeriod("loc(r1)", "loc", 1, "r1", "kitchen", 30L, "inf");
		indexer.storeMDPeriod("loc(r2)", "loc", 1, "r2", "kitchen", 5L, 8L);
		String closed = "[loc(r1), kitchen, 10, 20]";
		String open = "[loc(r1), kitchen, 30, 9223372036854775807]";

		assertEquals("[" + closed + ", " + open + "]", text(indexer.range_queryAllInstantiated1("loc", 1, "r1", "kitchen")));
		// The second query returns only the open-ended period, while the first returns both.
		assertEquals("[" + open + "]", text(indexer.range_queryAllInstantiated2("loc", 1, "r1", "kitchen")));
		assertEquals("[]", text(indexer.range_queryAllInstantiated1("loc", 2, "r1", "kitchen")));
		assertEquals("[]", text(indexer.range_queryAllInstantiated1("loc", 1, "r1", "hall")));

		indexer.deleteMD_point("loc", 1, "r1", "kitchen", 30, "inf");
		assertEquals("[]", text(indexer.range_queryAllInstantiated2("loc", 1, "r1", "kitchen")));
		// An end of 19 matches no stored period, so nothing is deleted and the closed period
		// stays.
		indexer.deleteMD_point("loc", 1, "r1", "kitchen", 10, 19);
		assertEquals("[" + closed + "]", text(indexer.range_queryAllInstantiated1("loc", 1, "r1", "kitchen")));
		indexer.deleteMD_point("loc", 1, "r1", "kitchen", 10, 20);
		assertEquals("[]", text(indexer.range_queryAllInstantiated1("loc", 1, "r1", "kitchen")));
		assertEquals("[[loc(r2), kitchen, 5, 8]]", text(indexer.range_queryAllInstantiated1("loc", 1, "r2", "kitchen")));
	}
}
