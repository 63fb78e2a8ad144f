package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.Distance;
import com.sytevik.spatial.Point;

/**
 * Distance of a stored key from a query along one time coordinate. Every other coordinate must be
 * equal, else the key is infinitely far. A past distance keeps keys at or before the query time, a
 * future one keys at or after it; the other side is infinitely far. The gap is taken in double,
 * which cannot overflow, even for open periods ending at Long.MAX_VALUE.
 */
abstract class NonEuclideanTimeDistance<Coord extends Comparable<? super Coord>, P extends Point<Coord>>
		implements Distance<Coord, P> {

	private final int time;
	private final boolean future;

	NonEuclideanTimeDistance(int time, boolean future) {
		this.time = time;
		this.future = future;
	}

	public double distance(P query, P point) {
		for (int i = 0; i < point.getDimensions(); i++) {
			if (i != time && !point.getCoord(i).equals(query.getCoord(i)))
				return Double.POSITIVE_INFINITY;
		}
		int side = point.getCoord(time).compareTo(query.getCoord(time));
		if (future ? side < 0 : side > 0)
			return Double.POSITIVE_INFINITY;
		return Math.abs(((Number) point.getCoord(time)).doubleValue()
				- ((Number) query.getCoord(time)).doubleValue());
	}
}
