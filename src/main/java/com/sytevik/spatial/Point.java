package com.sytevik.spatial;

/*
 * A point in a space of fixed dimensions, the key type of a KDTree
 */
public interface Point<Coord> {

	/*
	 * The coordinate on the given dimension
	 */
	Coord getCoord(int dimension);

	/*
	 * Number of dimensions of the point
	 */
	int getDimensions();
}
