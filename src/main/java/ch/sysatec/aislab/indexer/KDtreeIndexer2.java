/*
 * Indexes timed start and end events in k-d trees and answers whether an attribute value or a
 * class membership holds at a given time. Each produce method stores an event under a key of long
 * coordinates (SHA1 values of the strings plus the time), paired with a string point of the
 * readable fields. Attribute events go to a 4-D tree keyed by ID, attribute, value and time, and
 * to a 3-D one without the value; class events go to instancetree3 with a start/end tag. Queries
 * take one nearest start, confirm that its key matches, then range-scan end points up to the query
 * time.
 */
package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.GenericPoint;
import com.sytevik.spatial.MyKDTree;
import com.sytevik.spatial.NearestNeighbors;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

public class KDtreeIndexer2 extends GenericIndexer {

	/**
	 * Class-membership events: the key is (SHA1 ID, SHA1 class, time, SHA1 of "start" or "end")
	 * and the value is (ID, class, time as text, "start"/"end"). Unlike the attribute trees, time
	 * sits at index 2 and the tag comes last, so range scans fix the tag in both bounds.
	 */
	private MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>> instancetree3 = new MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>>(
			4);

	/**
	 * Attribute start events keyed by (SHA1 ID, SHA1 attribute, SHA1 value, time); each value is
	 * the five-string point written by produceStartPoint.
	 */
	private MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>> treestart = new MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>>(
			4);

	/**
	 * Attribute end events in the same key layout as treestart, filled by produceEndPoint and
	 * scanned by the holds_at methods to find a closing event.
	 */
	private MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>> treeend = new MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>>(
			4);

	/**
	 * Start events without the value coordinate, keyed by (SHA1 ID, SHA1 attribute, time), so a
	 * lookup can find whichever value an attribute had; it holds the same value objects as
	 * treestart.
	 */
	private MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree4start = new MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>>(
			3);

	/**
	 * End events in the same 3-D layout as tree4start.
	 */
	private MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree4end = new MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>>(
			3);

	/**
	 * Finds the one start event (type "start") or end event (any other type) nearest to Time under
	 * the future time distance, and returns its string point. It returns null when nothing is
	 * found, when the neighbour's ID or attribute hash differs from the query, or when hashing
	 * throws. The neighbour is accepted once its ID and attribute match.
	 */
	public GenericPoint<String> nearest_point_in_the_future(String type,
			String ID, String Attr, String Val, long Time) {
		// Use k = 1 for simplicity. Returns an array of 0 or 1 entry
		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistanceFuture1<Long, GenericPoint<Long>>());

		GenericPoint<Long> query = new GenericPoint<Long>(4);

		try {
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Attr));
			query.setCoord(2, SHA1(Val));
			query.setCoord(3, Time);

			NearestNeighbors.Entry[] ent = null;
			// A null type throws NullPointerException here, which none of the catch clauses
			// handle.
			if (type.equals("start"))
				ent = nn.get(treestart, query, 1, false);
			else
				ent = nn.get(treeend, query, 1, false);

			if (ent.length == 0)
				return null;

			// When no matching point exists, the nearest neighbour can belong to another ID or
			// attribute, so its key hashes are compared with the query before it is returned.
			if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
					.getCoord(0)).longValue() != SHA1(ID)
					|| ((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
							.getCoord(1)).longValue() != SHA1(Attr)) {
				return null;
			}

			return (GenericPoint<String>) ent[0].getNeighbor().getValue();

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;

	}

	/**
	 * Same search as the four-argument form but on the 3-D trees, so the returned point may carry
	 * any value of the attribute; read the value from coordinate 2 of the result.
	 */
	public GenericPoint<String> nearest_point_in_the_future(String type,
			String ID, String Attr, long Time) {

		// Use k = 1 for simplicity. Returns an array of 0 or 1 entry
		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistanceFuture2<Long, GenericPoint<Long>>());

		GenericPoint<Long> query = new GenericPoint<Long>(3);

		try {
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Attr));
			query.setCoord(2, Time);

			NearestNeighbors.Entry[] ent = null;
			if (type.equals("start"))
				ent = nn.get(tree4start, query, 1, false);
			else
				ent = nn.get(tree4end, query, 1, false);

			if (ent.length == 0)
				return null;

			if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
					.getCoord(0)).longValue() != SHA1(ID)
					|| ((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
							.getCoord(1)).longValue() != SHA1(Attr)) {
				return null;
			}

			return (GenericPoint<String>) ent[0].getNeighbor().getValue();

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the start point for ID and attribute whose value still holds at Time, or null. It
	 * finds the start nearest to Time in tree4start and reads that start's value and time. It then
	 * looks in treeend for an end of that same value between the start time and Time; any hit
	 * means the value was closed. Example: value v starts at 10 and ends at 20, and Time is 25. If
	 * the start at 10 is chosen, the scan from 10 to 25 finds the end at 20, so null is returned.
	 */
	public GenericPoint<String> holds_at_3(String ID, String Attr, long Time)
			throws ArrayIndexOutOfBoundsException, NoSuchAlgorithmException,
			UnsupportedEncodingException {

		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistance2<Long, GenericPoint<Long>>());

		GenericPoint<Long> query = new GenericPoint<Long>(3);

		query.setCoord(0, SHA1(ID));
		query.setCoord(1, SHA1(Attr));
		query.setCoord(2, Time);

		NearestNeighbors.Entry[] ent = nn.get(tree4start, query, 1, false);

		if (ent.length == 0)
			return null;

		// check if the point returned by Nearest neighbour is in the tree

		if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(0))
				.longValue() != SHA1(ID)
				|| ((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
						.getCoord(1)).longValue() != SHA1(Attr)) {
			return null;
		}

		GenericPoint<String> returnPoint = (GenericPoint<String>) ent[0].getNeighbor().getValue();
		// The value string is needed because treeend is keyed by value. Coordinate 2 of the string
		// point is the value, while coordinate 2 of the key is the time.
		String Val = returnPoint.getCoord(2);
		long time = (Long) ((GenericPoint) ent[0].getNeighbor().getKey())
				.getCoord(2);

		// check if the value ended
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		queryL.setCoord(0, SHA1(ID));
		queryL.setCoord(1, SHA1(Attr));
		queryL.setCoord(2, SHA1(Val));
		queryL.setCoord(3, time);

		GenericPoint<Long> queryH = new GenericPoint<Long>(4);
		queryH.setCoord(0, SHA1(ID));
		queryH.setCoord(1, SHA1(Attr));
		queryH.setCoord(2, SHA1(Val));
		queryH.setCoord(3, Time);

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = treeend
				.iterator(queryL, queryH);

		// Any end of this value in the window means the value no longer holds at Time.
		if (iter.hasNext())
			return null;

		// returns the point holding Val
		return returnPoint;

	}

	/**
	 * Records that ID stopped being an instance of Class at Time; the SHA1("end") tag keeps this
	 * entry apart from the matching start in instancetree3. All hashing happens before put, so a
	 * hashing failure is printed and nothing is stored.
	 */
	public void produceInstanceEndPoint(String ID, String Class, long Time) {
		GenericPoint<Long> query = new GenericPoint<Long>(4);
		GenericPoint<String> queryS = new GenericPoint<String>(4);

		try {
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Class));
			query.setCoord(2, Time);
			query.setCoord(3, SHA1("end"));

			queryS.setCoord(0, ID);
			queryS.setCoord(1, Class);
			queryS.setCoord(2, "" + Time);
			queryS.setCoord(3, "end");


			instancetree3.put(query, queryS);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when ID is an instance of Class at Time: a start event is found near Time, and
	 * no end event for the same ID and class lies between that start's time and Time. Any hashing
	 * failure yields false.
	 */
	public boolean instance_of_3(String ID, String Class, long Time) {

		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistance2<Long, GenericPoint<Long>>());

		GenericPoint<Long> queryPoint = new GenericPoint<Long>(4);

		try {
			queryPoint.setCoord(0, SHA1(ID));
			queryPoint.setCoord(1, SHA1(Class));
			queryPoint.setCoord(2, Time);
			// The query carries the start tag, but the neighbour may still be an end event or
			// belong to another ID, so all three coordinates are checked below.
			queryPoint.setCoord(3, SHA1("start"));

			NearestNeighbors.Entry[] ent = nn.get(instancetree3, queryPoint, 1,
					false);

			if (ent.length == 0)
				return false;

			// is the point an instance start point?
			if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
					.getCoord(0)).longValue() != SHA1(ID)
					|| ((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
							.getCoord(1)).longValue() != SHA1(Class)
					|| ((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
							.getCoord(3)).longValue() != SHA1("start"))
				return false;

			// In instancetree3 keys the time is at index 2, not at the last index.
			long time = (Long) ((GenericPoint) ent[0].getNeighbor().getKey())
					.getCoord(2);

			// check if instance ended
			GenericPoint<Long> queryL = new GenericPoint<Long>(4);
			queryL.setCoord(0, SHA1(ID));
			queryL.setCoord(1, SHA1(Class));
			queryL.setCoord(2, time);
			queryL.setCoord(3, SHA1("end"));

			GenericPoint<Long> queryH = new GenericPoint<Long>(4);
			queryH.setCoord(0, SHA1(ID));
			queryH.setCoord(1, SHA1(Class));
			queryH.setCoord(2, Time);
			queryH.setCoord(3, SHA1("end"));

			Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = instancetree3
					.iterator(queryL, queryH);

			if (iter.hasNext())
				return false;

			return true;
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		}
		
		return false;

	}

	/**
	 * Iterates over start events of Class for every ID with time from 0 to Time. Coordinate 0
	 * spans the whole long range, so only the class, time and tag constrain the scan. Start events
	 * at negative times fall outside the bounds, and ended instances are not filtered out.
	 */
	public IteratorWrapper instance_of_2(String Class, long Time) {

		GenericPoint<Long> queryClassL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryClassH = new GenericPoint<Long>(4);

		try {
			queryClassL.setCoord(0, Long.MIN_VALUE);
			queryClassL.setCoord(1, SHA1(Class));
			queryClassL.setCoord(2, 0L);
			queryClassL.setCoord(3, SHA1("start"));

			queryClassH.setCoord(0, Long.MAX_VALUE);
			queryClassH.setCoord(1, SHA1(Class));
			queryClassH.setCoord(2, Time);
			queryClassH.setCoord(3, SHA1("start"));

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator iter = instancetree3.iterator(queryClassL, queryClassH);

		return new IteratorWrapper(iter);
	}

	/**
	 * Returns true if instancetree3 holds an end event for this ID and class with a time between
	 * startTime and EndTime.
	 */
	public boolean isInstanceEnded(String ID, String Class, long startTime,
			long EndTime) {
		GenericPoint<Long> queryClassL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryClassH = new GenericPoint<Long>(4);

		try {
			queryClassL.setCoord(0, SHA1(ID));
			queryClassL.setCoord(1, SHA1(Class));
			queryClassL.setCoord(2, startTime);
			queryClassL.setCoord(3, SHA1("end"));

			queryClassH.setCoord(0, SHA1(ID));
			queryClassH.setCoord(1, SHA1(Class));
			queryClassH.setCoord(2, EndTime);
			queryClassH.setCoord(3, SHA1("end"));

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		IteratorWrapper wrap = new IteratorWrapper(instancetree3.iterator(
				queryClassL, queryClassH));

		return wrap.hasNext();

	}

	/**
	 * Records the start of a class membership and writes a trace line to stderr on each call. It
	 * uses the same key layout as produceInstanceEndPoint, but with the start tag.
	 */
	public void produceInstanceStartPoint(String ID, String Class, long Time) {
		System.err.println("CALLED: produceInstanceStartPoint  ");
		GenericPoint<Long> query = new GenericPoint<Long>(4);
		GenericPoint<String> queryS = new GenericPoint<String>(4);

		try {
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Class));
			query.setCoord(2, Time);
			query.setCoord(3, SHA1("start"));

			queryS.setCoord(0, ID);
			queryS.setCoord(1, Class);
			queryS.setCoord(2, "" + Time);
			queryS.setCoord(3, "start");

			instancetree3.put(query, queryS);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores an attribute start event in both treestart and tree4start with the same string point,
	 * so the 4-D and 3-D lookups return the same object. Coordinate 4 of the string point marks it
	 * as a start.
	 */
	public void produceStartPoint(String ID, String Attr, String Val, long Time) {
		GenericPoint<Long> query = new GenericPoint<Long>(4);
		GenericPoint<String> queryS = new GenericPoint<String>(5);
		GenericPoint<Long> queryNV = new GenericPoint<Long>(3);

		try {
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Attr));
			query.setCoord(2, SHA1(Val));
			query.setCoord(3, Time);

			queryNV.setCoord(0, SHA1(ID));
			queryNV.setCoord(1, SHA1(Attr));
			queryNV.setCoord(2, Time);

			queryS.setCoord(0, ID);
			queryS.setCoord(1, Attr);
			queryS.setCoord(2, Val);
			queryS.setCoord(3, "" + Time);
			queryS.setCoord(4, "start");

			// All hashing is done before either put, so a hashing failure leaves both trees
			// unchanged.
			treestart.put(query, queryS);
			tree4start.put(queryNV, queryS);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mirror of produceStartPoint for end events: it writes to treeend and tree4end, with "end" at
	 * coordinate 4.
	 */
	public void produceEndPoint(String ID, String Attr, String Val, long Time) {
		GenericPoint<Long> query = new GenericPoint<Long>(4);
		GenericPoint<Long> queryNV = new GenericPoint<Long>(3);
		GenericPoint<String> queryS = new GenericPoint<String>(5);

		try {
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Attr));
			query.setCoord(2, SHA1(Val));
			query.setCoord(3, Time);

			queryNV.setCoord(0, SHA1(ID));
			queryNV.setCoord(1, SHA1(Attr));
			queryNV.setCoord(2, Time);

			queryS.setCoord(0, ID);
			queryS.setCoord(1, Attr);
			queryS.setCoord(2, Val);
			queryS.setCoord(3, "" + Time);
			queryS.setCoord(4, "end");

			treeend.put(query, queryS);
			tree4end.put(queryNV, queryS);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when value Val of attribute Attr of ID holds at Time. A start event with
	 * exactly that ID, attribute and value must be found near Time, and treeend must hold no end
	 * of the same value between that start's time and Time. Unlike the instance checks, hashing
	 * failures propagate to the caller.
	 */
	public boolean holds_at_4(String ID, String Attr, String Val, long Time)
			throws ArrayIndexOutOfBoundsException, NoSuchAlgorithmException,
			UnsupportedEncodingException {
		// Use k = 1 for simplicity. Returns an array of 0 or 1 entry
		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistance1<Long, GenericPoint<Long>>());

		GenericPoint<Long> query = new GenericPoint<Long>(4);

		query.setCoord(0, SHA1(ID));
		query.setCoord(1, SHA1(Attr));
		query.setCoord(2, SHA1(Val));
		query.setCoord(3, Time);

		NearestNeighbors.Entry[] ent = nn.get(treestart, query, 1, false);

		if (ent.length == 0)
			return false;

		// check if the point returned by Nearest neighbour is in the tree

		if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(0))
				.longValue() != SHA1(ID)
				|| ((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
						.getCoord(1)).longValue() != SHA1(Attr)
				|| ((Long) ((GenericPoint) ent[0].getNeighbor().getKey())
						.getCoord(2)).longValue() != SHA1(Val)) {
			return false;
		}

		// In treestart keys the time is the last coordinate, index 3.
		long time = (Long) ((GenericPoint) ent[0].getNeighbor().getKey())
				.getCoord(3);

		// check if the value ended
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		queryL.setCoord(0, SHA1(ID));
		queryL.setCoord(1, SHA1(Attr));
		queryL.setCoord(2, SHA1(Val));
		queryL.setCoord(3, time);

		GenericPoint<Long> queryH = new GenericPoint<Long>(4);
		queryH.setCoord(0, SHA1(ID));
		queryH.setCoord(1, SHA1(Attr));
		queryH.setCoord(2, SHA1(Val));
		queryH.setCoord(3, Time);

		// The lower and upper bounds differ only in time, so the scan covers end events of exactly
		// this ID, attribute and value.
		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = treeend
				.iterator(queryL, queryH);

		if (iter.hasNext())
			return false;

		return true;

	}

	/**
	 * Calls optimize on the four attribute trees; instancetree3 is not included.
	 */
	public void optimize() {
		treestart.optimize();
		treeend.optimize();
		tree4start.optimize();
		tree4end.optimize();
	}

	/**
	 * Returns the start events (Type "start") or end events (any other Type) of one ID, attribute
	 * and value whose time lies between start and end, wrapped for iteration.
	 */
	public IteratorWrapper range_query(String Type, String ID, String Attr,
			String Val, long start, long end) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(ID));
			queryL.setCoord(1, SHA1(Attr));
			queryL.setCoord(2, SHA1(Val));
			queryL.setCoord(3, start);

			queryH.setCoord(0, SHA1(ID));
			queryH.setCoord(1, SHA1(Attr));
			queryH.setCoord(2, SHA1(Val));
			queryH.setCoord(3, end);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = null;

		if (Type.equals("start"))
			iter = treestart.iterator(queryL, queryH);
		else
			iter = treeend.iterator(queryL, queryH);

		return new IteratorWrapper(iter);

	}

	/**
	 * Same as the six-argument form but on the 3-D trees, so it returns events of every value of
	 * the attribute within the time range.
	 */
	public IteratorWrapper range_query(String Type, String ID, String Attr,
			long start, long end) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(3);
		GenericPoint<Long> queryH = new GenericPoint<Long>(3);

		try {
			queryL.setCoord(0, SHA1(ID));
			queryL.setCoord(1, SHA1(Attr));
			queryL.setCoord(2, start);

			queryH.setCoord(0, SHA1(ID));
			queryH.setCoord(1, SHA1(Attr));
			queryH.setCoord(2, end);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = null;

		if (Type.equals("start"))
			iter = tree4start.iterator(queryL, queryH);
		else
			iter = tree4end.iterator(queryL, queryH);

		return new IteratorWrapper(iter);

	}

	/**
	 * Largest value of the long time coordinate, usable as an open upper bound in range queries.
	 */
	public long getMaxValue() {
		return Long.MAX_VALUE;
	}
}
