/*
 * Indexes string-labelled events and attribute periods in three in-memory KD-trees with long
 * coordinates, turning each string into a numeric axis through the inherited SHA1 helper. Periods
 * go into a four-axis tree keyed by (attribute hash, value hash, start, end). Most range methods
 * fix some hashes, open the other label axes to the full long range, add a time window, and wrap
 * the tree's range iterator in an IteratorWrapper. store5DPoint writes each event into two trees
 * at once, one key with the Head hash and one without. The retrieve methods run a one-neighbour
 * search and accept the hit only when every non-time axis matches exactly; stored values keep the
 * original strings, so callers read labels back from the value, not the hashed key.
 */
package ch.sysatec.aislab.indexer;

import ch.sysatec.aislab.indexer.strategy.PlatformStrategy;
import ch.sysatec.aislab.indexer.strategy.PlatformStrategyFactory;

import com.sytevik.spatial.GenericPoint;
import com.sytevik.spatial.KDTree;
import com.sytevik.spatial.KDTreePrinter;
import com.sytevik.spatial.NearestNeighbors;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

/**
 * The "unchecked" suppression covers the retrieve methods, which cast raw NearestNeighbors.Entry
 * keys and values back to GenericPoint.
 */
@SuppressWarnings( { "unused", "unchecked" })
public class PlainECKDTreeIndexer extends GenericIndexer implements
		Serializable {
	// Event keys are (SHA1 of Name, Ar, Idx, Time), with no Head axis. Only store5DPoint fills
	// this tree. range_query(name, ar, idx, time, time2), the four-argument retrieve_point and
	// printTrees read it.
	private KDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree4 = new KDTree<Long, GenericPoint<Long>, GenericPoint<String>>(
			4);
	// Event keys are (SHA1 of Name, Ar, Idx, SHA1 of Head, Time). The value is the six-element
	// string point built in store5DPoint.
	private KDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree5 = new KDTree<Long, GenericPoint<Long>, GenericPoint<String>>(
			5);
	// Period keys are (SHA1 of attribute, SHA1 of value, start, end), and an open period has end
	// Long.MAX_VALUE. storePeriod writes it, delete_point removes from it, and the range_query,
	// range_querySW and intersect_query methods read it.
	private KDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree4periods = new KDTree<Long, GenericPoint<Long>, GenericPoint<String>>(
			4);

	// Because the field is static, every instance shares one strategy and it is not written when
	// an instance is serialized. Each printTrees call replaces it.
	private volatile static PlatformStrategy mPlatformStrategy;

	// Only the heading and tree4 are printed; tree5 and tree4periods are not passed to the
	// printer.
	public void printTrees() {
		mPlatformStrategy = PlatformStrategy
				.instance(new PlatformStrategyFactory(this)
						.makePlatformStrategy());
		mPlatformStrategy.print("Low Level Events Indexed 4 dim*****");
		new KDTreePrinter(tree4).printTree();
	}

	public void delete_point(String A, String V, long Ts, String tend) {
		// The string end argument is ignored, so the call targets the open period with end
		// Long.MAX_VALUE. That is the end storePeriod stores when it is given a string end.
		delete_point(A, V, Ts, Long.MAX_VALUE);
	}

	public void delete_point(String A, String V, int Ts, String tend) {
		// Same as the overload above, with the int start widened to long.
		delete_point(A, V, Ts, Long.MAX_VALUE);
	}

	public void delete_point(String A, String V, int Ts, int Tend) {
		delete_point(A, V, (long) Ts, (long) Tend);
	}

	// The key is built the same way storePeriod builds it, so hashes, start and end must all be
	// the stored ones. A period stored as (A, V, 10, 20) is not the key delete_point(A, V, 10, 30)
	// hands to remove.
	public void delete_point(String A, String V, long Ts, long Tend) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, Ts);
			queryL.setCoord(3, Tend);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		tree4periods.remove(queryL);
	}

	public IteratorWrapper range_querySW1(String a, String v, int Ts, int Tend) {
		// The int bounds are widened to long before the real query runs.
		return range_querySW1(a, v, (long) Ts, (long) Tend);
	}

	// Finds periods of the attribute/value pair that start within [Ts, Tend] and end no earlier
	// than Ts. With Ts=10 and Tend=20, a stored (15, 30) and an open (12, MAX) match, but (5, 12)
	// does not, because its start 5 is below 10.
	public IteratorWrapper range_querySW1(String A, String V, long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, Ts);
			queryL.setCoord(3, Ts);

			queryH.setCoord(0, SHA1(A));
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, Tend);
			// Long.MAX_VALUE as the upper end bound keeps open periods in the result.
			queryH.setCoord(3, Long.MAX_VALUE);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	public IteratorWrapper range_querySW2(int a, int b) {
		return range_querySW2((long) a, (long) b);
	}

	// Uses the same time window as range_querySW1, but both label axes span the whole long range,
	// so periods of every attribute and value qualify.
	public IteratorWrapper range_querySW2(long Ts, long Tend) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		// Only ArrayIndexOutOfBoundsException is caught because nothing here calls SHA1. Java
		// rejects a catch for a checked exception the try cannot throw, so adding a hash call here
		// means adding those catches too.
		try {
			queryL.setCoord(0, Long.MIN_VALUE);
			queryL.setCoord(1, Long.MIN_VALUE);
			queryL.setCoord(2, Ts);
			queryL.setCoord(3, Ts);

			queryH.setCoord(0, Long.MAX_VALUE);
			queryH.setCoord(1, Long.MAX_VALUE);
			queryH.setCoord(2, Tend);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	public IteratorWrapper range_querySW3(String A, int a, int b) {
		return range_querySW3(A, (long) a, (long) b);
	}

	// Applies the range_querySW1 time window with the attribute hash fixed and the value axis
	// open.
	public IteratorWrapper range_querySW3(String A, long Ts, long Tend) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, Long.MIN_VALUE);
			queryL.setCoord(2, Ts);
			queryL.setCoord(3, Ts);

			queryH.setCoord(0, SHA1(A));
			queryH.setCoord(1, Long.MAX_VALUE);
			queryH.setCoord(2, Tend);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	public IteratorWrapper range_querySW4(String V, int a, int b) {
		return range_querySW4(V, (long) a, (long) b);
	}

	// Applies the range_querySW1 time window with the value hash fixed and the attribute axis
	// open.
	public IteratorWrapper range_querySW4(String V, long Ts, long Tend) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, Long.MIN_VALUE);
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, Ts);
			queryL.setCoord(3, Ts);

			queryH.setCoord(0, Long.MAX_VALUE);
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, Tend);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	// Returns every period of the pair whose start and end both lie from 0 up. A period stored
	// with a negative start falls outside because the lower time bounds are 0.
	public IteratorWrapper range_query0(String A, String V) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, 0L);

			queryH.setCoord(0, SHA1(A));
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, Long.MAX_VALUE);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	// Works like range_query0, with the attribute axis open, so V matches under any attribute.
	public IteratorWrapper range_query1(String V) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, Long.MIN_VALUE);
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, 0L);

			queryH.setCoord(0, Long.MAX_VALUE);
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, Long.MAX_VALUE);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	// Works like range_query0, with the value axis open, so every value of attribute A matches.
	public IteratorWrapper range_query2(String A) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, Long.MIN_VALUE);
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, 0L);

			queryH.setCoord(0, SHA1(A));
			queryH.setCoord(1, Long.MAX_VALUE);
			queryH.setCoord(2, Long.MAX_VALUE);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	// Unlike the other range methods, this one walks every period entry with no bounds, so
	// negative times are included too.
	public IteratorWrapper range_query3() {
		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.entrySet().iterator();
		return new IteratorWrapper(iter);
	}

	public IteratorWrapper range_query4(String a, String b, int times) {
		return range_query4(a, b, (long) times);
	}

	// Finds periods of the pair that start exactly at times and have any end from 0 up. With
	// times=10, (10, 25) and an open (10, MAX) match, but (9, 25) does not.
	public IteratorWrapper range_query4(String A, String V, long times) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, times);
			queryL.setCoord(3, 0L);

			queryH.setCoord(0, SHA1(A));
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, times);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	// Mirrors range_query4 on the other time axis: the end is pinned to timeend and the start may
	// be anything from 0 up.
	public IteratorWrapper range_query5(String A, String V, long timeend) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, timeend);

			queryH.setCoord(0, SHA1(A));
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, Long.MAX_VALUE);
			queryH.setCoord(3, timeend);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	// Pinning the end to Long.MAX_VALUE in both bounds returns only open periods, the ones
	// storePeriod stores when given a string end.
	public IteratorWrapper range_query6(String A, String V) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, Long.MAX_VALUE);

			queryH.setCoord(0, SHA1(A));
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, Long.MAX_VALUE);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	// Returns open periods for value V under any attribute.
	public IteratorWrapper range_query6(String V) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, Long.MIN_VALUE);
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, Long.MAX_VALUE);

			queryH.setCoord(0, Long.MAX_VALUE);
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, Long.MAX_VALUE);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	// Its bounds are identical to those of range_query6(String V).
	public IteratorWrapper range_query7(String V) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, Long.MIN_VALUE);
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, Long.MAX_VALUE);

			queryH.setCoord(0, Long.MAX_VALUE);
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, Long.MAX_VALUE);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);

		return new IteratorWrapper(iter);
	}

	// Returns open periods of attribute A under any value.
	public IteratorWrapper range_query8(String A) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, Long.MIN_VALUE);
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, Long.MAX_VALUE);

			queryH.setCoord(0, SHA1(A));
			queryH.setCoord(1, Long.MAX_VALUE);
			queryH.setCoord(2, Long.MAX_VALUE);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	public void storePeriod(String s, String v, int Ts, String inf) {
		// The string end is ignored, and the period is stored as open with end Long.MAX_VALUE.
		// range_query6, range_query7 and range_query8 look for that end.
		storePeriod(s, v, Ts, Long.MAX_VALUE);
	}

	public void storePeriod(String s, String v, long Ts, String inf) {
		// Same as the overload above, for a long start.
		storePeriod(s, v, Ts, Long.MAX_VALUE);
	}

	public void storePeriod(String s, String v, int Ts, int Te) {
		storePeriod(s, v, (long) Ts, (long) Te);
	}

	// The key holds hashes, while the value keeps the original strings plus start and end as
	// decimal text. An open period therefore reads back "9223372036854775807" as its end.
	public void storePeriod(String Fl, String Val, long Ts, long Te) {
		GenericPoint<Long> query = new GenericPoint<Long>(4);
		GenericPoint<String> queryS = new GenericPoint<String>(4);

		try {
			query.setCoord(0, SHA1(Fl));
			query.setCoord(1, SHA1(Val));
			query.setCoord(2, Ts);
			query.setCoord(3, Te);

			queryS.setCoord(0, Fl);
			queryS.setCoord(1, Val);
			queryS.setCoord(2, Ts + "");
			queryS.setCoord(3, Te + "");
			// The put sits inside the try after every coordinate is set. If hashing throws,
			// control jumps to a catch and nothing is stored.
			tree4periods.put(query, queryS);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the 5 dimensional point to the KDTree. If it collides, then it
	 * replaces the point
	 */
	public void store5DPoint(String Event, String Name, int Ar, int Idx,
			boolean Head, long Time) {

		// The boolean Head becomes "true" or "false", so it hashes exactly like passing those
		// strings to the String overload.
		store5DPoint(Event, Name, Ar, Idx, Head + "", Time);
	}

	public void store5DPoint(String Event, String Name, int Ar, int Idx,
			String Head, int Time) {
		store5DPoint(Event, Name, Ar, Idx, Head, (long) Time);

	}

	// Builds one string value and two keys. The tree4 key drops Head, so two events that differ
	// only in Head share one tree4 key but have separate tree5 keys. Event lands only at index 5
	// of the value and never enters a key, so it plays no part in lookup.
	public void store5DPoint(String Event, String Name, int Ar, int Idx,
			String Head, long Time) {

		GenericPoint<Long> query = new GenericPoint<Long>(5);
		GenericPoint<String> queryS = new GenericPoint<String>(6);
		GenericPoint<Long> queryNV = new GenericPoint<Long>(4);

		try {
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, SHA1(Head));
			query.setCoord(4, Time);

			queryNV.setCoord(0, SHA1(Name));
			queryNV.setCoord(1, (long) Ar);
			queryNV.setCoord(2, (long) Idx);
			queryNV.setCoord(3, Time);

			queryS.setCoord(0, Name);
			queryS.setCoord(1, Ar + "");
			queryS.setCoord(2, Idx + "");
			queryS.setCoord(3, Head + "");
			queryS.setCoord(4, Time + "");
			queryS.setCoord(5, Event);
			// The same value object goes into both trees, so tree4 and tree5 hold the same value
			// object.
			tree5.put(query, queryS);
			tree4.put(queryNV, queryS);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public GenericPoint<String> retrieve_point(String Name, int Ar, int Idx,
			String ArgValue, int Tcall) {
		// Widens Tcall and delegates to the five-argument retrieve_point that searches tree5.
		return retrieve_point(Name, Ar, Idx, ArgValue, (long) Tcall);
	}

	public IteratorWrapper range_query(String Name, int Ar, int Idx, int time,
			int time2) {
		return range_query(Name, Ar, Idx, (long) time, (long) time2);
	}

	// Matches name hash, ar and idx exactly and takes times from time to time2 in tree4, so events
	// for every Head come back.
	public IteratorWrapper range_query(String name, int ar, int idx, long time,
			long time2) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(name));
			queryL.setCoord(1, (long) ar);
			queryL.setCoord(2, (long) idx);
			queryL.setCoord(3, time);

			queryH.setCoord(0, SHA1(name));
			queryH.setCoord(1, (long) ar);
			queryH.setCoord(2, (long) idx);
			queryH.setCoord(3, time2);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	public IteratorWrapper range_query(String Name, int Ar, int Idx,
			String Head, int time, int time2) {
		return range_query(Name, Ar, Idx, Head, (long) time, (long) time2);
	}

	// Same as the tree4 range query, but it searches tree5 with the Head hash fixed as well, so
	// only events with that Head match.
	public IteratorWrapper range_query(String Name, int Ar, int Idx,
			String Head, long time, long time2) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(5);
		GenericPoint<Long> queryH = new GenericPoint<Long>(5);

		try {
			queryL.setCoord(0, SHA1(Name));
			queryL.setCoord(1, (long) Ar);
			queryL.setCoord(2, (long) Idx);
			queryL.setCoord(3, SHA1(Head));
			queryL.setCoord(4, time);

			queryH.setCoord(0, SHA1(Name));
			queryH.setCoord(1, (long) Ar);
			queryH.setCoord(2, (long) Idx);
			queryH.setCoord(3, SHA1(Head));
			queryH.setCoord(4, time2);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree5.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	@Override
	public void optimize() {
		this.tree4periods.optimize();
		this.tree4.optimize();
		this.tree5.optimize();

	}

	public GenericPoint<String> retrieve_point_future(String Name, int Ar,
			int Idx, String ArgValue, int Tcall) {
		return retrieve_point_future(Name, Ar, Idx, ArgValue, (long) Tcall);
	}

	// Follows the same steps as the five-argument retrieve_point, with a different distance class;
	// the exact-match checks after the search are identical.
	public GenericPoint<String> retrieve_point_future(String Name, int Ar,
			int Idx, String ArgValue, long Tcall) {

		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistanceStandardFutureEC1<Long, GenericPoint<Long>>());

		GenericPoint<Long> query = new GenericPoint<Long>(5);

		try {
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, SHA1(ArgValue));
			query.setCoord(4, Tcall);

			@SuppressWarnings("rawtypes")
			NearestNeighbors.Entry[] ent = nn.get(tree5, query, 1, false);
			// No neighbour, as with an empty tree, yields null.
			if (ent.length == 0) {
				return null;
			}
			// The nearest point can belong to another name, arg, index or argument value, because
			// the search returns whatever is closest. These four checks turn such a hit into null,
			// and only the time axis may differ.
			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(0).longValue() != SHA1(Name)) {
				return null;

			}
			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(1).longValue() != Ar) {
				return null;
			}

			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(2).longValue() != Idx) {
				return null;
			}
			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(3).longValue() != SHA1(ArgValue)) {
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

	public IteratorWrapper intersect_query0(String Av, boolean val, long T) {
		// The boolean becomes "true" or "false" before hashing, as in store5DPoint.
		return intersect_query0(Av, val + "", T);
	}

	// Finds periods of the pair in force at instant T: start within [0, T] and end within [T,
	// MAX]. With T=50, (40, 60) and an open (30, MAX) match. (55, 70) does not, since its start 55
	// is above 50, and (10, 45) does not either, since it ends before 50.
	public IteratorWrapper intersect_query0(String Av, String value, long T) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(Av));
			queryL.setCoord(1, SHA1(value));
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, T);

			queryH.setCoord(0, SHA1(Av));
			queryH.setCoord(1, SHA1(value));
			queryH.setCoord(2, T);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapper(iter);
	}

	// Uses the intersect_query0 window with the value axis open, so every value of attribute Av in
	// force at T matches.
	public IteratorWrapper intersect_query1(String Av, long T) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, SHA1(Av));
			queryL.setCoord(1, Long.MIN_VALUE);
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, T);

			queryH.setCoord(0, SHA1(Av));
			queryH.setCoord(1, Long.MAX_VALUE);
			queryH.setCoord(2, T);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);

		return new IteratorWrapper(iter);
	}

	// Uses the intersect_query0 window with the attribute axis open, so value V matches under any
	// attribute in force at T.
	public IteratorWrapper intersect_query2(String V, long T) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, Long.MIN_VALUE);
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, T);

			queryH.setCoord(0, Long.MAX_VALUE);
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, T);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);

		return new IteratorWrapper(iter);
	}

	// Returns every period in force at T. With no SHA1 call here, only
	// ArrayIndexOutOfBoundsException can be caught.
	public IteratorWrapper intersect_query3(long T) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			queryL.setCoord(0, Long.MIN_VALUE);
			queryL.setCoord(1, Long.MIN_VALUE);
			queryL.setCoord(2, 0L);
			queryL.setCoord(3, T);

			queryH.setCoord(0, Long.MAX_VALUE);
			queryH.setCoord(1, Long.MAX_VALUE);
			queryH.setCoord(2, T);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.iterator(queryL, queryH);

		return new IteratorWrapper(iter);
	}

	/**
	 * return the point if collides or null if not
	 */
	public GenericPoint<String> retrieve_point(String Name, int Ar, int Idx,
			String ArgValue, long Tcall) {

		// Looks up one event in tree5 by name, arg index, position, hashed argument value and
		// time. The distance class chosen here decides which stored time is nearest to Tcall.
		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistanceStandardEC1<Long, GenericPoint<Long>>());

		GenericPoint<Long> query = new GenericPoint<Long>(5);

		try {
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, SHA1(ArgValue));
			query.setCoord(4, Tcall);

			@SuppressWarnings("rawtypes")
			NearestNeighbors.Entry[] ent = nn.get(tree5, query, 1, false);
			// An empty search result yields null.
			if (ent.length == 0) {
				return null;
			}
			// These checks accept the neighbour only if name hash, Ar, Idx and argument hash equal
			// the query's, so the result differs from the query at most in time.
			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(0).longValue() != SHA1(Name)) {
				return null;

			}
			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(1).longValue() != Ar) {
				return null;
			}

			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(2).longValue() != Idx) {
				return null;
			}
			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(3).longValue() != SHA1(ArgValue)) {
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

	// The four-axis variant searches tree4 with a third distance class. Head takes no part, so
	// only name, Ar and Idx are checked against the hit.
	public GenericPoint<String> retrieve_point(String Name, int Ar, int Idx,
			long Tcall) {
		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistanceStandardEC2<Long, GenericPoint<Long>>());

		GenericPoint<Long> query = new GenericPoint<Long>(4);

		try {
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, Tcall);

			@SuppressWarnings("rawtypes")
			NearestNeighbors.Entry[] ent = nn.get(tree4, query, 1, false);
			if (ent.length == 0) {
				return null;
			}
			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(0).longValue() != SHA1(Name)) {
				return null;

			}
			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(1).longValue() != Ar) {
				return null;
			}

			if (((GenericPoint<Long>) ent[0].getNeighbor().getKey()).getCoord(2).longValue() != Idx) {
				return null;
			}

			return (GenericPoint<String>) ent[0].getNeighbor().getValue();

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
