package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.Point;

/**
 * Time on coordinate 2; the latest key at or before the query time is nearest (holds_at_3, instance_of_3).
 */
public class NonEuclideanTimeDistance2<Coord extends Comparable<? super Coord>, P extends Point<Coord>>
		extends NonEuclideanTimeDistance<Coord, P> {

	public NonEuclideanTimeDistance2() {
		super(2, false);
	}
}
