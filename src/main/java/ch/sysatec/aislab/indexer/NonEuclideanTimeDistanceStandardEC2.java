package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.Point;

/**
 * Time on coordinate 3 of an event key without argument value; the latest at or before the call is nearest.
 */
public class NonEuclideanTimeDistanceStandardEC2<Coord extends Comparable<? super Coord>, P extends Point<Coord>>
		extends NonEuclideanTimeDistance<Coord, P> {

	public NonEuclideanTimeDistanceStandardEC2() {
		super(3, false);
	}
}
