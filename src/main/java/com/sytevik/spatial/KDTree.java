package com.sytevik.spatial;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * A k-d tree mapping points to values. A node splits on the coordinate of its level (the root on
 * coordinate 0, its children on 1, and so on, round the dimensions): keys lower on that coordinate
 * lie in _low, the others in _high. An equal key replaces the value.
 */
public class KDTree<Coord extends Comparable<? super Coord>, P extends Point<Coord>, V>
		implements Serializable {

	final int _dimensions;
	int _size;
	// Written entry by entry, so that a long chain of nodes does not exhaust the stack.
	transient KDNode _root;

	public KDTree(int dimensions) {
		_dimensions = dimensions;
	}

	/*
	 * Node of the tree, and the map entry that searches hand back
	 */
	public class KDNode implements Map.Entry<P, V> {
		P _key;
		V _value;
		KDNode _low;
		KDNode _high;

		KDNode(P key, V value) {
			_key = key;
			_value = value;
		}

		public P getKey() {
			return _key;
		}

		public V getValue() {
			return _value;
		}

		public V setValue(V value) {
			V old = _value;
			_value = value;
			return old;
		}
	}

	/*
	 * Orders nodes on one coordinate; optimize moves it round the dimensions level by level.
	 */
	static class NodeComparator<Coord extends Comparable<? super Coord>, P extends Point<Coord>, V>
			implements Comparator<KDTree<Coord, P, V>.KDNode> {
		final int _dimensions;
		int _discriminator;

		NodeComparator(KDTree<Coord, P, V> tree) {
			_dimensions = tree._dimensions;
		}

		public int compare(KDTree<Coord, P, V>.KDNode a, KDTree<Coord, P, V>.KDNode b) {
			return a._key.getCoord(_discriminator).compareTo(b._key.getCoord(_discriminator));
		}
	}

	public int size() {
		return _size;
	}

	public boolean isEmpty() {
		return _size == 0;
	}

	public V put(P key, V value) {
		KDNode parent = null;
		KDNode node = _root;
		boolean low = false;
		for (int discriminator = 0; node != null; discriminator = (discriminator + 1) % _dimensions) {
			if (node._key.equals(key))
				return node.setValue(value);
			parent = node;
			low = key.getCoord(discriminator).compareTo(node._key.getCoord(discriminator)) < 0;
			node = low ? node._low : node._high;
		}
		node = new KDNode(key, value);
		if (parent == null)
			_root = node;
		else if (low)
			parent._low = node;
		else
			parent._high = node;
		_size++;
		return null;
	}

	/*
	 * Removes the entry of exactly this key and rebuilds the subtree below it.
	 */
	public V remove(P key) {
		KDNode parent = null;
		KDNode node = _root;
		int discriminator = 0;
		while (node != null && !node._key.equals(key)) {
			parent = node;
			node = key.getCoord(discriminator).compareTo(node._key.getCoord(discriminator)) < 0 ? node._low
					: node._high;
			discriminator = (discriminator + 1) % _dimensions;
		}
		if (node == null)
			return null;
		KDNode nodes[] = newArray(_size);
		int count = fillArray(nodes, fillArray(nodes, 0, node._low), node._high);
		NodeComparator<Coord, P, V> comparator = new NodeComparator<Coord, P, V>(this);
		comparator._discriminator = discriminator;
		KDNode subtree = optimize(nodes, 0, count, comparator);
		if (parent == null)
			_root = subtree;
		else if (parent._low == node)
			parent._low = subtree;
		else
			parent._high = subtree;
		_size--;
		return node._value;
	}

	/*
	 * Every entry, in the tree's order
	 */
	public Set<Map.Entry<P, V>> entrySet() {
		return new LinkedHashSet<Map.Entry<P, V>>(Arrays.asList(nodes()));
	}

	/*
	 * Every node, in the tree's order
	 */
	KDNode[] nodes() {
		KDNode nodes[] = newArray(_size);
		fillArray(nodes, 0, _root);
		return nodes;
	}

	/*
	 * The entries whose every coordinate lies between lower and upper, both included
	 */
	public Iterator<Map.Entry<P, V>> iterator(P lower, P upper) {
		List<Map.Entry<P, V>> found = new ArrayList<Map.Entry<P, V>>();
		search(_root, 0, lower, upper, found);
		return found.iterator();
	}

	private void search(KDNode node, int discriminator, P lower, P upper, List<Map.Entry<P, V>> found) {
		for (; node != null; discriminator = (discriminator + 1) % _dimensions) {
			boolean inside = true;
			for (int i = 0; i < _dimensions && inside; i++)
				inside = lower.getCoord(i).compareTo(node._key.getCoord(i)) <= 0
						&& upper.getCoord(i).compareTo(node._key.getCoord(i)) >= 0;
			if (inside)
				found.add(node);
			Coord split = node._key.getCoord(discriminator);
			if (lower.getCoord(discriminator).compareTo(split) < 0)
				search(node._low, (discriminator + 1) % _dimensions, lower, upper, found);
			node = upper.getCoord(discriminator).compareTo(split) >= 0 ? node._high : null;
		}
	}

	/*
	 * Rebuilds the tree balanced, with the same entries
	 */
	public void optimize() {
		KDNode nodes[] = nodes();
		_root = optimize(nodes, 0, nodes.length, new NodeComparator<Coord, P, V>(this));
	}

	/*
	 * Copies the nodes of the subtree from node into nodes from index on, and returns the index
	 * after the last one copied.
	 */
	protected int fillArray(KDNode[] nodes, int index, KDNode node) {
		for (; node != null; node = node._high) {
			nodes[index++] = node;
			index = fillArray(nodes, index, node._low);
		}
		return index;
	}

	/*
	 * Builds a balanced subtree from nodes[begin, end), split first on the comparator's
	 * coordinate, and returns its root.
	 */
	protected KDNode optimize(KDNode[] nodes, int begin, int end, NodeComparator<Coord, P, V> comparator) {
		if (begin >= end)
			return null;
		int discriminator = comparator._discriminator;
		Arrays.sort(nodes, begin, end, comparator);
		int middle = (begin + end) / 2;
		// keys equal to the middle one on this coordinate go high, where put sends them
		while (middle > begin && comparator.compare(nodes[middle - 1], nodes[middle]) == 0)
			middle--;
		KDNode node = nodes[middle];
		int next = (discriminator + 1) % comparator._dimensions;
		comparator._discriminator = next;
		node._low = optimize(nodes, begin, middle, comparator);
		comparator._discriminator = next;
		node._high = optimize(nodes, middle + 1, end, comparator);
		comparator._discriminator = discriminator;
		return node;
	}

	@SuppressWarnings("unchecked")
	private KDNode[] newArray(int length) {
		return (KDNode[]) Array.newInstance(KDNode.class, length);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		for (Map.Entry<P, V> entry : entrySet()) {
			out.writeObject(entry.getKey());
			out.writeObject(entry.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int size = _size;
		_size = 0;
		// Put back in the order written, the tree takes its former shape.
		for (int i = 0; i < size; i++)
			put((P) in.readObject(), (V) in.readObject());
	}
}
