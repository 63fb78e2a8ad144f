package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.Point;

/**
 * Time on coordinate 3; the latest key at or before the query time is nearest (holds_at_4).
 */
public class NonEuclideanTimeDistance1<Coord extends Comparable<? super Coord>, P extends Point<Coord>>
		extends NonEuclideanTimeDistance<Coord, P> {

	public NonEuclideanTimeDistance1() {
		super(3, false);
	}
}
