/*
 * Captures what each indexer's printTrees writes to System.out and what it logs through
 * android.util.Log, which Robolectric's ShadowLog records. It then checks the layout: an optional
 * header line, then for each tree the logged root followed by its child lines. Lines are taken
 * from the head of one shared list, so the assertions must run in print order, and each printing
 * test ends by checking that nothing is left over.
 */
package ch.sysatec.aislab.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.sysatec.aislab.indexer.strategy.PlatformStrategyFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * printTrees logs each tree's root through android.util.Log and prints the rest through the
 * platform strategy, here System.out.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTreesTest {

	private final List<String> lines = new ArrayList<String>();

	/**
	 * Swaps System.out for an autoflushing buffer only while printTrees runs, and restores it in
	 * finally so that a failing print cannot leave later output captured. The output is then split
	 * on any line break.
	 */
	private void print(Runnable printTrees) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			printTrees.run();
		} finally {
			System.setOut(out);
		}
		lines.addAll(Arrays.asList(bytes.toString().split("\\R")));
	}

	/**
	 * Reads one printed tree from the head of lines: the logged root as "Level 0", then each child
	 * as "Level <path> <level> <value>", and checks that it holds every value once.
	 */
	private void assertTree(String root, String... values) {
		assertEquals("Level 0" + root, lines.remove(0));
		Set<String> printed = new HashSet<String>(List.of(root));
		// Child lines are read until the first line that does not match, which leaves a following
		// header or tree for the next assertion. The path of 0s and 1s must be as long as the
		// stated level, and a repeated value makes the add fail.
		while (!lines.isEmpty() && lines.get(0).matches("Level [01]+ \\d+ .*")) {
			String[] parts = lines.remove(0).split(" ", 4);
			assertEquals(parts[1].length(), Integer.parseInt(parts[2]));
			assertTrue(printed.add(parts[3]));
		}
		assertEquals(Set.of(values), printed);
	}

	private static String root(int index) {
		// ShadowLog keeps messages per tag in logging order, so index 1 is the root of the second
		// tree.
		return ShadowLog.getLogsForTag("TAG").get(index).msg;
	}

	@Test
	public void plainIndexerPrintsItsEventTree() {
		PlainECKDTreeIndexer indexer = new PlainECKDTreeIndexer();
		for (int t = 0; t < 7; t++)
			indexer.store5DPoint("e" + t, "move", 2, 1, "robot", 100 + t);
		indexer.optimize();
		print(indexer::printTrees);
		assertEquals("Low Level Events Indexed 4 dim*****", lines.remove(0));
		List<String> values = new ArrayList<String>();
		for (int t = 0; t < 7; t++)
			values.add("[move, 2, 1, robot, " + (100 + t) + ", e" + t + "]");
		assertTree(root(0), values.toArray(new String[0]));
		assertTrue(lines.isEmpty());
	}

	@Test
	public void plainIndexer2PrintsItsInstantiatedPeriods() {
		PlainECKDTreeIndexer2 indexer = new PlainECKDTreeIndexer2();
		indexer.storeMDPeriod("loc(r1)", "loc", 1, "r1", "kitchen", 10L, 20L);
		// The open end "inf" prints as Long.MAX_VALUE, and this indexer prints no header line.
		indexer.storeMDPeriod("loc(r2)", "loc", 1, "r2", "hall", 5L, "inf");
		print(indexer::printTrees);
		assertTree(root(0), "[loc(r1), kitchen, 10, 20]", "[loc(r2), hall, 5, 9223372036854775807]");
		assertTrue(lines.isEmpty());
	}

	@Test
	public void stringIndexerPrintsEventsThenPeriods() {
		StringECKDTreeIndexer indexer = new StringECKDTreeIndexer();
		indexer.store5DPoint("e1", "move", 2, 1, "robot", 100);
		indexer.store5DPoint("e2", "move", 2, 1, "box", 120);
		indexer.storePeriod("temp", "high", 10, 20);
		print(indexer::printTrees);
		assertEquals("Low Level Events Indexed 5 dim*******", lines.remove(0));
		assertTree(root(0), "[move, 2, 1, robot, 100, e1]", "[move, 2, 1, box, 120, e2]");
		assertEquals("Periods Indexed*********", lines.remove(0));
		assertTree(root(1), "[temp, high, 10, 20]");
		assertTrue(lines.isEmpty());
	}

	@Test
	public void onAndroidTheStrategyLogsUnderThePrintersClassName() {
		String vm = System.getProperty("java.vm.name");
		// Reporting a Dalvik VM makes the factory pick the strategy that logs under the indexer's
		// simple class name. The property is restored so that later tests see the real VM.
		System.setProperty("java.vm.name", "Dalvik");
		try {
			new PlatformStrategyFactory(new StringECKDTreeIndexer()).makePlatformStrategy().print("a line");
		} finally {
			System.setProperty("java.vm.name", vm);
		}
		assertEquals("a line", ShadowLog.getLogsForTag("StringECKDTreeIndexer").get(0).msg);
	}
}
