package com.sytevik.spatial;

import java.io.Serializable;
import java.util.Arrays;

/*
 * Point that keeps its coordinates in an array. Two points are equal when all their coordinates
 * are equal, and toString lists them in order, like [p1, color, red, 100, start].
 */
public class GenericPoint<Coord> implements Point<Coord>, Serializable {

	private Object[] _coordinates;

	public GenericPoint(int dimensions) {
		_coordinates = new Object[dimensions];
	}

	/*
	 * An index outside the dimensions throws ArrayIndexOutOfBoundsException.
	 */
	public void setCoord(int dimension, Coord value) {
		_coordinates[dimension] = value;
	}

	@SuppressWarnings("unchecked")
	public Coord getCoord(int dimension) {
		return (Coord) _coordinates[dimension];
	}

	public int getDimensions() {
		return _coordinates.length;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof GenericPoint
				&& Arrays.equals(_coordinates, ((GenericPoint<?>) other)._coordinates);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(_coordinates);
	}

	@Override
	public String toString() {
		return Arrays.toString(_coordinates);
	}
}
