/*
 * Checks NearestNeighbors.get on a two-dimensional KD tree, using a distance that reaches only
 * keys sharing the query's second coordinate. Results must come nearest first, at most k of them,
 * never at infinite distance, and none from an empty tree.
 */
package com.sytevik.spatial;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class NearestNeighborsTest {

	/** Distance along the first coordinate; keys with another second coordinate are out of reach. */
	private static final Distance<Long, GenericPoint<Long>> LINE = new Distance<Long, GenericPoint<Long>>() {
		public double distance(GenericPoint<Long> query, GenericPoint<Long> point) {
			// Math.abs of the long difference is widened to double, and any other second
			// coordinate gives infinity.
			return point.getCoord(1).equals(query.getCoord(1)) ? Math.abs(point.getCoord(0) - query.getCoord(0))
					: Double.POSITIVE_INFINITY;
		}
	};

	private static GenericPoint<Long> point(long x, long y) {
		GenericPoint<Long> point = new GenericPoint<Long>(2);
		point.setCoord(0, x);
		point.setCoord(1, y);
		return point;
	}

	private static String keys(NearestNeighbors.Entry<Long, GenericPoint<Long>, String>[] found) {
		StringBuilder text = new StringBuilder();
		for (NearestNeighbors.Entry<Long, GenericPoint<Long>, String> entry : found)
			text.append(entry.getNeighbor().getValue()).append(' ');
		return text.toString().trim();
	}

	@Test
	public void getGivesTheNearestFirstAndNeverAnUnreachableKey() {
		KDTree<Long, GenericPoint<Long>, String> tree = new KDTree<Long, GenericPoint<Long>, String>(2);
		Random random = new Random(3);
		for (long x = 0; x < 100; x += 10)
			tree.put(point(x, 0), "" + x);
		tree.put(point(34, 0), "34");
		for (int i = 0; i < 50; i++)
			tree.put(point(random.nextInt(100), 1), "far");
		tree.optimize();
		NearestNeighbors<Long, GenericPoint<Long>, String> nn = new NearestNeighbors<Long, GenericPoint<Long>, String>();
		nn.setDistance(LINE);

		// From 33 the distances are 1, 3 and 7, which gives 34, 30, 40.
		assertEquals("34 30 40", keys(nn.get(tree, point(33, 0), 3, false)));
		assertEquals("30 34", keys(nn.get(tree, point(30, 0), 2, false)));
		// With the last flag true, the key equal to the query, at distance 0, is left out, so 34
		// at distance 4 comes first.
		assertEquals("34", keys(nn.get(tree, point(30, 0), 1, true)));
		// Only eleven keys lie on the query's line, so k = 20 returns those eleven, starting with
		// 90 at distance 910.
		assertEquals("90 80 70 60 50 40 34 30 20 10 0", keys(nn.get(tree, point(1000, 0), 20, false)));
		assertEquals("", keys(nn.get(tree, point(5, 2), 3, false)));
		assertEquals("", keys(nn.get(new KDTree<Long, GenericPoint<Long>, String>(2), point(5, 0), 1, false)));
	}
}
