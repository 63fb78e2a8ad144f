/*
 * Tests KDTree and MyKDTree range search against a brute-force scan of the same entries. The cases
 * cover extreme long coordinates, replacement of equal keys, removal, optimize partway through
 * removals, and optimize on an empty tree. found and expected must agree on every box, with both
 * bounds inclusive on each axis.
 */
package com.sytevik.spatial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class KDTreeTest {

	private static GenericPoint<Long> point(long... coordinates) {
		GenericPoint<Long> point = new GenericPoint<Long>(coordinates.length);
		for (int i = 0; i < coordinates.length; i++)
			point.setCoord(i, coordinates[i]);
		return point;
	}

	/**
	 * Collects the values that an iterator range query yields; assertTrue fails if the iterator
	 * returns the same value twice.
	 */
	private static Set<String> found(KDTree<Long, GenericPoint<Long>, String> tree, GenericPoint<Long> lower,
			GenericPoint<Long> upper) {
		Set<String> values = new HashSet<String>();
		for (Iterator<Map.Entry<GenericPoint<Long>, String>> it = tree.iterator(lower, upper); it.hasNext();)
			assertTrue(values.add(it.next().getValue()));
		return values;
	}

	/** What a range query must find, by looking at every entry. */
	private static Set<String> expected(Map<GenericPoint<Long>, String> entries, GenericPoint<Long> lower,
			GenericPoint<Long> upper) {
		Set<String> values = new HashSet<String>();
		for (Map.Entry<GenericPoint<Long>, String> entry : entries.entrySet()) {
			boolean inside = true;
			for (int i = 0; i < lower.getDimensions(); i++)
				inside &= lower.getCoord(i) <= entry.getKey().getCoord(i) && entry.getKey().getCoord(i) <= upper.getCoord(i);
			if (inside)
				values.add(entry.getValue());
		}
		return values;
	}

	@Test
	public void rangeBoundsAreInclusiveAndEqualKeysReplaceValues() {
		MyKDTree<Long, GenericPoint<Long>, String> tree = new MyKDTree<Long, GenericPoint<Long>, String>(2);
		long[] axis = { Long.MIN_VALUE, -3, 0, 3, Long.MAX_VALUE };
		for (long x : axis)
			for (long y : axis)
				tree.put(point(x, y), x + "," + y);
		// Putting an equal key returns the old value and keeps the count at 25.
		assertEquals("0,3", tree.put(point(0, 3), "again"));
		assertEquals(25, tree.size());

		// x in -3..0 and y in 0..3 match four grid points, and one of them now holds "again".
		Set<String> box = found(tree, point(-3, 0), point(0, 3));
		assertEquals(new HashSet<String>(List.of("-3,0", "-3,3", "0,0", "again")), box);
		assertEquals(25, found(tree, point(Long.MIN_VALUE, Long.MIN_VALUE), point(Long.MAX_VALUE, Long.MAX_VALUE)).size());
		// A box of one point at opposite extremes finds only that point.
		assertEquals(Set.of(Long.MAX_VALUE + "," + Long.MIN_VALUE),
				found(tree, point(Long.MAX_VALUE, Long.MIN_VALUE), point(Long.MAX_VALUE, Long.MIN_VALUE)));
		assertEquals(Set.of(), found(tree, point(1, 1), point(2, 2)));
	}

	@Test
	public void removeAndOptimizeKeepEveryOtherEntryFindable() {
		// A fixed seed makes the keys and boxes the same on every run.
		Random random = new Random(7);
		KDTree<Long, GenericPoint<Long>, String> plain = new KDTree<Long, GenericPoint<Long>, String>(3);
		MyKDTree<Long, GenericPoint<Long>, String> mine = new MyKDTree<Long, GenericPoint<Long>, String>(3);
		Map<GenericPoint<Long>, String> entries = new HashMap<GenericPoint<Long>, String>();
		// Few coordinate values, so that many keys tie on a coordinate.
		for (int i = 0; i < 400; i++) {
			GenericPoint<Long> key = point(random.nextInt(6), random.nextInt(6), random.nextInt(6));
			entries.put(key, key.toString());
			plain.put(key, key.toString());
			mine.put(key, key.toString());
		}
		List<GenericPoint<Long>> keys = new ArrayList<GenericPoint<Long>>(entries.keySet());
		for (int i = 0; i < keys.size(); i += 2) {
			// Every second key is removed, and plain.remove must return the value it removed.
			assertEquals(keys.get(i).toString(), plain.remove(keys.get(i)));
			mine.remove(keys.get(i));
			entries.remove(keys.get(i));
			// When i reaches half the key count, both trees are rebuilt between removals, so later
			// removals and queries run on an optimized tree.
			if (i == keys.size() / 2) {
				plain.optimize();
				mine.optimize();
			}
		}
		assertNull(plain.remove(point(9, 9, 9)));
		assertEquals(entries.size(), plain.size());
		assertEquals(entries.size(), mine.size());
		assertEquals(entries.size(), plain.entrySet().size());

		for (int i = 0; i < 200; i++) {
			long x = random.nextInt(7), y = random.nextInt(7), z = random.nextInt(7);
			GenericPoint<Long> lower = point(x, y, z);
			// Boxes span 0 to 2 along each axis from a lower corner of up to 6, so some boxes
			// reach past the largest stored coordinate, 5.
			GenericPoint<Long> upper = point(x + random.nextInt(3), y + random.nextInt(3), z + random.nextInt(3));
			assertEquals(expected(entries, lower, upper), found(plain, lower, upper));
			assertEquals(expected(entries, lower, upper), found(mine, lower, upper));
		}
	}

	@Test
	public void optimizeOnAnEmptyTreeLeavesItUsable() {
		for (KDTree<Long, GenericPoint<Long>, String> tree : List.of(new KDTree<Long, GenericPoint<Long>, String>(2),
				new MyKDTree<Long, GenericPoint<Long>, String>(2))) {
			// Optimize must leave an empty tree empty, and the tree must still accept puts and
			// point queries.
			tree.optimize();
			assertTrue(tree.isEmpty());
			tree.put(point(1, 2), "a");
			assertEquals(Set.of("a"), found(tree, point(1, 2), point(1, 2)));
		}
	}
}
