package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.Point;

/**
 * Time on coordinate 3; the earliest key at or after the query time is nearest.
 */
public class NonEuclideanTimeDistanceFuture1<Coord extends Comparable<? super Coord>, P extends Point<Coord>>
		extends NonEuclideanTimeDistance<Coord, P> {

	public NonEuclideanTimeDistanceFuture1() {
		super(3, true);
	}
}
