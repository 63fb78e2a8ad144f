/*
 * Steps along points in a k-d tree by repeated one-neighbour searches. Each call to next turns the
 * current string point into a 4-D long key and moves to the neighbour's value, but only if that
 * neighbour has exactly the same key. The SHA1 helper comes from GenericIndexer, and the tree and
 * search object come from the constructor. Iteration ends when point becomes null, so callers
 * check getPoint after each next.
 */
package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.GenericPoint;
import com.sytevik.spatial.KDTree;
import com.sytevik.spatial.NearestNeighbors;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class MyIterator extends GenericIndexer {

	KDTree tree;
	GenericPoint<String> point;
	NearestNeighbors nn;
	private boolean init;

	public MyIterator(KDTree tree, GenericPoint<String> point,
			NearestNeighbors nn) {
		this.tree = tree;
		this.point = point;
		this.nn = nn;
		this.init = true;
	}

	/**
	 * The current point needs numeric strings at coordinates 1, 2 and 4. A non-numeric one throws
	 * NumberFormatException from the parse lines below, which sit outside the try. Coordinate 3 is
	 * not used.
	 */
	public void next() {
		if (this.point == null)
			return;

		GenericPoint<Long> query = new GenericPoint<Long>(4);

		try {
			query.setCoord(0, SHA1(this.point.getCoord(0)));
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		query.setCoord(1, Long.parseLong(this.point.getCoord(1)));
		query.setCoord(2, Long.parseLong(this.point.getCoord(2)));
		query.setCoord(3, Long.parseLong(this.point.getCoord(4)));

		NearestNeighbors.Entry[] ent = nn.get(tree, query, 1, true);

		if (ent.length == 0) {
			this.point = null;
			return;
		}

		try {
			// Only a neighbour whose four key coordinates all equal the query counts; any mismatch
			// ends the iteration.
			if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
					.getCoord(0)).longValue() != SHA1(this.point
					.getCoord(0))
					|| ((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
							.getCoord(1)).longValue() != Long
							.parseLong(this.point.getCoord(1))
					|| ((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
							.getCoord(2)).longValue() != Long
							.parseLong(this.point.getCoord(2))
					|| ((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
							.getCoord(3)).longValue() != Long
							.parseLong(this.point.getCoord(4))) {
				this.point = null;
				return;
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A neighbour carrying the same string point as the current one gives no progress, because
		// the next query would be identical, so it ends the iteration.
		if (ent[0].getNeighbor().getValue().equals(this.point)) {
			this.point = null;
			return;
		}
		System.err.println(this.point);
		System.err.println(ent[0].getNeighbor().getValue());
		this.setPoint((GenericPoint<String>) ent[0].getNeighbor().getValue());
		return;
	}

	public KDTree getTree() {
		return tree;
	}

	public void setTree(KDTree tree) {
		this.tree = tree;
	}

	public GenericPoint getPoint() {
		return point;
	}

	public void setPoint(GenericPoint point) {
		this.point = point;
	}

}
