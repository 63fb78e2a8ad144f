package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.Point;

/**
 * Time on coordinate 4 of an event key with argument value; the latest at or before the call is nearest.
 */
public class NonEuclideanTimeDistanceStandardEC1<Coord extends Comparable<? super Coord>, P extends Point<Coord>>
		extends NonEuclideanTimeDistance<Coord, P> {

	public NonEuclideanTimeDistanceStandardEC1() {
		super(4, false);
	}
}
