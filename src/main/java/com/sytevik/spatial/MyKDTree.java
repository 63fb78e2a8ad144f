package com.sytevik.spatial;

import java.io.Serializable;

/*
 * Class that extend the existing kd tree
 * In particular we changed or overwrite the optimize functionality
 * 
 */
public class MyKDTree<Coord extends Comparable<? super Coord>,
P extends Point<Coord>, V> extends KDTree<Coord, P, V> implements Serializable {

	int lastinitialvalue = 0;
	int lastlenght = 0;

	/*
	 * Constructor of the class that calls KDTree
	 */
	public MyKDTree(int dimensions) {
		super(dimensions);
	}

	@Override
	/*
	 * Optimization of the tree
	 * 
	 * Rebuilds the tree from all its nodes to balance it.
	 *  
	 */
	public void optimize () {
		// Returning early avoids building from an empty array with no root.
		if (isEmpty()) return;
		KDNode nodes[] = nodes();
		// Rebuilds over the whole range [0, length) and replaces the root with the balanced
		// result.
		_root = optimize(nodes, 0, nodes.length, new NodeComparator(this));
	}

}
