package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.Point;

/**
 * Time on coordinate 2; the earliest key at or after the query time is nearest.
 */
public class NonEuclideanTimeDistanceFuture2<Coord extends Comparable<? super Coord>, P extends Point<Coord>>
		extends NonEuclideanTimeDistance<Coord, P> {

	public NonEuclideanTimeDistanceFuture2() {
		super(2, true);
	}
}
