package com.sytevik.spatial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Finds the entries of a KDTree nearest to a query under the distance that is set. A distance
 * gives no bound for a whole subtree, so every node is measured.
 */
public class NearestNeighbors<Coord extends Comparable<? super Coord>, P extends Point<Coord>, V> {

	private Distance<Coord, P> _distance;

	/*
	 * A neighbour found, with its distance from the query
	 */
	public static class Entry<Coord extends Comparable<? super Coord>, P extends Point<Coord>, V> {
		private final Map.Entry<P, V> _neighbor;
		private final double _distance;

		Entry(Map.Entry<P, V> neighbor, double distance) {
			_neighbor = neighbor;
			_distance = distance;
		}

		public Map.Entry<P, V> getNeighbor() {
			return _neighbor;
		}
	}

	public void setDistance(Distance<Coord, P> distance) {
		_distance = distance;
	}

	/*
	 * At most k entries, nearest first; none at infinite distance, and with omitQueryPoint none
	 * whose key equals the query.
	 */
	@SuppressWarnings("unchecked")
	public Entry<Coord, P, V>[] get(KDTree<Coord, P, V> tree, P query, int k, boolean omitQueryPoint) {
		List<Entry<Coord, P, V>> nearest = new ArrayList<Entry<Coord, P, V>>();
		for (Map.Entry<P, V> entry : tree.nodes()) {
			double distance = _distance.distance(query, entry.getKey());
			if (distance == Double.POSITIVE_INFINITY || (omitQueryPoint && entry.getKey().equals(query)))
				continue;
			int index = nearest.size();
			while (index > 0 && nearest.get(index - 1)._distance > distance)
				index--;
			if (index < k) {
				nearest.add(index, new Entry<Coord, P, V>(entry, distance));
				if (nearest.size() > k)
					nearest.remove(k);
			}
		}
		return nearest.toArray(new Entry[nearest.size()]);
	}
}
