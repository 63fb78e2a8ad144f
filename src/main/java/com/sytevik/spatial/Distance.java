package com.sytevik.spatial;

/*
 * Distance between two points, as NearestNeighbors ranks them. Double.POSITIVE_INFINITY means
 * that the point is never a neighbour of the query.
 */
public interface Distance<Coord extends Comparable<? super Coord>, P extends Point<Coord>> {

	double distance(P query, P point);
}
