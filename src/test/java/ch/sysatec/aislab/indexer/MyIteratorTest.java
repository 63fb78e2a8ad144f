/*
 * Checks that MyIterator.next, searching a four-coordinate Long KD tree through NearestNeighbors
 * with NonEuclideanTimeDistanceStandardEC2, leaves getPoint null in two cases: when the nearest
 * other entry has a different key, and when the tree is empty. The iterator is built before the
 * tree is filled, so each next call searches the tree as it stands at that call.
 */
package ch.sysatec.aislab.indexer;

import static org.junit.Assert.assertNull;

import com.sytevik.spatial.GenericPoint;
import com.sytevik.spatial.KDTree;
import com.sytevik.spatial.NearestNeighbors;

import org.junit.Test;

public class MyIteratorTest {

	/**
	 * Builds the iterator's current value as five string coordinates in which only the last one,
	 * the time, varies between calls.
	 */
	private static GenericPoint<String> value(String time) {
		GenericPoint<String> point = new GenericPoint<String>(5);
		String[] coordinates = { "move", "2", "1", "robot", time };
		for (int i = 0; i < coordinates.length; i++)
			point.setCoord(i, coordinates[i]);
		return point;
	}

	@Test
	public void nextEndsTheWalkWhenTheNeighbourIsNotTheCurrentKey() throws Exception {
		KDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree = new KDTree<Long, GenericPoint<Long>, GenericPoint<String>>(4);
		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistanceStandardEC2<Long, GenericPoint<Long>>());
		MyIterator iterator = new MyIterator(tree, value("100"), nn);
		for (long time : new long[] { 90, 100 }) {
			GenericPoint<Long> key = new GenericPoint<Long>(4);
			// The first key coordinate comes from the iterator's own SHA1, because the tree's
			// coordinates are Long.
			key.setCoord(0, iterator.SHA1("move"));
			key.setCoord(1, 2L);
			key.setCoord(2, 1L);
			key.setCoord(3, time);
			tree.put(key, value("" + time));
		}

		// The search leaves out the current key and finds the event at 90, whose key differs.
		iterator.next();
		assertNull(iterator.getPoint());
		// A second call must not bring the point back.
		iterator.next();
		assertNull(iterator.getPoint());

		// In an empty tree the search finds nothing.
		tree = new KDTree<Long, GenericPoint<Long>, GenericPoint<String>>(4);
		iterator = new MyIterator(tree, value("100"), nn);
		iterator.next();
		assertNull(iterator.getPoint());
	}
}
