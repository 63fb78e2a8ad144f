package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.Point;

/**
 * Time on coordinate 4 of an event key with argument value; the earliest at or after the call is nearest.
 */
public class NonEuclideanTimeDistanceStandardFutureEC1<Coord extends Comparable<? super Coord>, P extends Point<Coord>>
		extends NonEuclideanTimeDistance<Coord, P> {

	public NonEuclideanTimeDistanceStandardFutureEC1() {
		super(4, true);
	}
}
