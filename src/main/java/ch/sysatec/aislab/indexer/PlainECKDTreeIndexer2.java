/*
 * Indexes Event Calculus data in four k-d trees whose keys are vectors of longs: each string is
 * replaced by the long returned from the inherited SHA1 method, while arity, index and times stay
 * as plain numbers. Each key maps to a GenericPoint<String> holding the readable fields, because
 * the hashed coordinates cannot be turned back into text. The store methods put entries, the
 * delete methods remove an exact key, and the query methods build a low and a high corner and wrap
 * the tree's range iterator in an IteratorWrapper. The retrieve_point methods ask a
 * NearestNeighbors search for one neighbour under a custom time distance, then accept it only if
 * its non-time coordinates equal the query's. Entries must be stored before they can be queried or
 * deleted; the tree fields belong to each instance, but mPlatformStrategy is static and shared.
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

/*
 * Indexer for Event Calculus using K-D Trees, built on top of the kdtree
 * library. Periods of fluents are stored as 4D points (fluent, value, start,
 * end); an open end time is stored as Long.MAX_VALUE.
 */
public class PlainECKDTreeIndexer2 extends GenericIndexer implements Serializable {

    /**
     * Keys are (SHA1(Name), arity, index, time), without the head. Only store5DPoint fills this
     * tree and only the four-argument retrieve_point reads it; its values are the same string
     * points stored in tree5.
     */
    private KDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree4 = new KDTree(4);
    /**
     * Keys are (SHA1(Name), arity, index, SHA1(Head), time). store5DPoint fills it; the
     * range_query(name, ...) methods and the five-argument retrieve_point methods read it.
     */
    private KDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree5 = new KDTree(5);
	/**
	 * Keys are (SHA1(fluent), SHA1(value), start, end), with an open end stored as Long.MAX_VALUE.
	 * storePeriod fills it; delete_point, the SW, range_query0 to range_query8 and intersect
	 * queries use it.
	 */
	private KDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree4periods = new KDTree(4);
	/**
	 * Keys are (SHA1(name), arity, SHA1(argument), SHA1(value), start, end). storeMDPeriod fills
	 * it; deleteMD_point, range_queryAllInstantiated1/2 and printTrees read it.
	 */
	private KDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree6periods = new KDTree(6);

    /**
     * Static, so one strategy object is shared by every indexer instance; in this class only
     * printTrees assigns it.
     */
    private static volatile PlatformStrategy mPlatformStrategy;
    
    public void printTrees() {
    	// Each call builds a fresh strategy from this indexer and replaces the shared one before
    	// anything is printed.
    	mPlatformStrategy = PlatformStrategy.instance(new PlatformStrategyFactory(this).makePlatformStrategy());
    	// Prints the six-dimensional period tree only.
    	new KDTreePrinter(tree6periods).printTree();
    }
    
	////////////////////////
	// Delete operations
	////////////////////////

	public void delete_point(String A, String V, long Ts, String tend) {
		// The tend text is never read; the key uses Long.MAX_VALUE so it matches a period stored
		// through a storePeriod overload that takes the end as a string.
		delete_point(A, V, Ts, Long.MAX_VALUE);
	}

	// conversion constants
	public void delete_point(String A, String V, int Ts, String tend) {
		// With Ts an int and Long.MAX_VALUE a long, this resolves to the (long, long) overload,
		// because long cannot narrow to int.
		delete_point(A, V, Ts, Long.MAX_VALUE);
	}

	public void delete_point(String A, String V, int Ts, int Tend) {
		// The casts send the call to the long overload, which builds the key.
		delete_point(A, V, (long) Ts, (long) Tend);
	}

	/**
	 * remove needs the exact stored key, so Ts and Tend must equal the stored start and end. For
	 * example, a period stored with storePeriod("f", "on", 3, "inf") is removed only by
	 * delete_point("f", "on", 3, Long.MAX_VALUE) or by one of the string-end overloads.
	 */
	public void delete_point(String A, String V, long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		try {
			// Strings are hashed with the same SHA1 call storePeriod uses, so equal strings give
			// equal coordinates.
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

	public void deleteMD_point(String Name, int arity, String Arg, String V, long Ts, String tend) {
		deleteMD_point(Name, arity, Arg, V, Ts, Long.MAX_VALUE);
	}

	// conversion constants
	public void deleteMD_point(String Name, int arity, String Arg, String V, int Ts, String tend) {
		deleteMD_point(Name, arity, Arg, V, Ts, Long.MAX_VALUE);
	}

	public void deleteMD_point(String Name, int arity, String Arg, String V, int Ts, int Tend) {
		deleteMD_point(Name, arity, Arg, V, (long) Ts, (long) Tend);
	}

	/**
	 * The coordinate order must mirror storeMDPeriod: name, arity, argument, value, start, end.
	 * The full fluent string Fl is kept only in the stored value, so deletion does not need it.
	 */
	public void deleteMD_point(String Name, int arity, String Arg, String V, long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint(6);

		try {
			queryL.setCoord(0, SHA1(Name));
			// Arity is stored as a raw number, not a hash, in both store and delete.
			queryL.setCoord(1, (long) arity);
			queryL.setCoord(2, SHA1(Arg));
			queryL.setCoord(3, SHA1(V));
			queryL.setCoord(4, Ts);
			queryL.setCoord(5, Tend);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		tree6periods.remove(queryL);
	}
    
	/////////////////////////
	// range query operations
	/////////////////////////

	public IteratorWrapper range_querySW1(String a, String v, int Ts, int Tend) {
		return range_querySW1(a, v, (long) Ts, (long) Tend);
	}

	/**
	 * Matches periods of fluent A with value V whose start lies between Ts and Tend and whose end
	 * is no earlier than Ts. With Ts=10 and Tend=20, a period (12, 30) is returned, while (5, 15)
	 * is not, because its start is below 10.
	 */
	public IteratorWrapper range_querySW1(String A, String V, long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, Ts);
			queryL.setCoord(3, Ts);

			queryH.setCoord(0, SHA1(A));
			queryH.setCoord(1, SHA1(V));
			queryH.setCoord(2, Tend);
			// The end's upper bound is Long.MAX_VALUE, so periods that are still open are
			// included.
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

	/**
	 * Same time window as range_querySW1, but the fluent and value dimensions span Long.MIN_VALUE
	 * to Long.MAX_VALUE, so every hash value qualifies.
	 */
	public IteratorWrapper range_querySW2(long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Fluent is fixed to SHA1(A), any value; the time window is the same as in range_querySW1.
	 */
	public IteratorWrapper range_querySW3(String A, long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Value is fixed to SHA1(V), any fluent; the time window is the same as in range_querySW1.
	 */
	public IteratorWrapper range_querySW4(String V, long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Both time dimensions run from 0 to Long.MAX_VALUE, so this returns every period of A with
	 * value V whose start and end are not negative.
	 */
	public IteratorWrapper range_query0(String A, String V) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Any fluent holding value V, over the full non-negative time range.
	 */
	public IteratorWrapper range_query1(String V) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Any value of fluent A, over the full non-negative time range.
	 */
	public IteratorWrapper range_query2(String A) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	public IteratorWrapper range_query3() {

		// Walks every entry with no bounds at all, so unlike the bounded queries it also returns
		// periods with negative times.
		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree4periods.entrySet().iterator();

		return new IteratorWrapper(iter);
	}

	public IteratorWrapper range_query4(String a, String b, int times) {
		return range_query4(a, b, (long) times);
	}

	/**
	 * The start is pinned by giving both corners the same value. With times=7, the periods (7, 12)
	 * and (7, Long.MAX_VALUE) match, but (6, 12) does not.
	 */
	public IteratorWrapper range_query4(String A, String V, long times) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * The end is pinned to timeend, and any non-negative start is allowed.
	 */
	public IteratorWrapper range_query5(String A, String V, long timeend) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * The end is pinned to Long.MAX_VALUE, so only open periods of A with value V are returned,
	 * i.e. those stored with that end.
	 */
	public IteratorWrapper range_query6(String A, String V) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Open periods with value V for any fluent.
	 */
	public IteratorWrapper range_query6(String V) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Uses exactly the same bounds as range_query6(String V).
	 */
	public IteratorWrapper range_query7(String V) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Open periods of fluent A with any value.
	 */
	public IteratorWrapper range_query8(String A) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	//////////////////////
	// Recording Periods
	//////////////////////

	public void storePeriod(String s, String v, int Ts, String inf) {
		// The inf text is ignored. Arguments (String, String, int, long) resolve to
		// storePeriod(String, String, long, long), so the stored end is Long.MAX_VALUE.
		storePeriod(s, v, Ts, Long.MAX_VALUE);
	}

	public void storePeriod(String s, String v, long Ts, String inf) {
		storePeriod(s, v, Ts, Long.MAX_VALUE);
	}

	// conversion constants
	public void storePeriod(String s, String v, int Ts, int Te) {
		// The casts keep the call from resolving back to an int overload.
		storePeriod(s, v, (long) Ts, (long) Te);
	}

	public void storeMDPeriod(String Fl, String Flname, int Flarity, String Flargument, String Val, long Ts, String inf) {
		// The inf text is ignored and the end becomes Long.MAX_VALUE, which
		// range_queryAllInstantiated2 relies on.
		storeMDPeriod(Fl, Flname, Flarity, Flargument, Val, Ts, Long.MAX_VALUE);
	}

	/**
	 * Fl goes only into the value; the key is built from the name, arity, argument and value
	 * parts, which must be the same fields deleteMD_point and the AllInstantiated queries hash.
	 */
	public void storeMDPeriod(String Fl, String Flname, int Flarity, String Flargument, String Val, long Ts, long Te) {

		GenericPoint<Long> query = new GenericPoint(6);
		GenericPoint<String> queryS = new GenericPoint(4);

		try {
			query.setCoord(0, SHA1(Flname));
			query.setCoord(1, (long) Flarity);
			query.setCoord(2, SHA1(Flargument));
			query.setCoord(3, SHA1(Val));
			query.setCoord(4, Ts);
			query.setCoord(5, Te);

			queryS.setCoord(0, Fl);
			queryS.setCoord(1, Val);
			queryS.setCoord(2, Ts + "");
			// Times are kept as decimal strings, so an open period's value holds the digits of
			// Long.MAX_VALUE.
			queryS.setCoord(3, Te + "");

			// put sits inside the try after every coordinate is set, so if a hash call throws,
			// nothing is stored.
			tree6periods.put(query, queryS);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every period for this name, arity, argument and value whose start and end are between 0 and
	 * Long.MAX_VALUE.
	 */
	public IteratorWrapper range_queryAllInstantiated1(String Flname, int Flarity, String Flargument, String V) {

		GenericPoint<Long> queryL = new GenericPoint(6);

		GenericPoint<Long> queryH = new GenericPoint(6);

		try {

			queryL.setCoord(0, SHA1(Flname));
			queryL.setCoord(1, (long) Flarity);
			queryL.setCoord(2, SHA1(Flargument));
			queryL.setCoord(3, SHA1(V));

			queryL.setCoord(4, 0L);
			queryL.setCoord(5, 0L);

			queryH.setCoord(0, SHA1(Flname));
			queryH.setCoord(1, (long) Flarity);
			queryH.setCoord(2, SHA1(Flargument));
			queryH.setCoord(3, SHA1(V));

			queryH.setCoord(4, Long.MAX_VALUE);
			queryH.setCoord(5, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree6periods.iterator(queryL, queryH);

		return new IteratorWrapper(iter);
	}

	/**
	 * The end is pinned to Long.MAX_VALUE, so only open periods for this instantiated fluent are
	 * returned.
	 */
	public IteratorWrapper range_queryAllInstantiated2(String Flname, int Flarity, String Flargument, String V) {

		GenericPoint<Long> queryL = new GenericPoint(6);

		GenericPoint<Long> queryH = new GenericPoint(6);

		try {

			queryL.setCoord(0, SHA1(Flname));
			queryL.setCoord(1, (long) Flarity);
			queryL.setCoord(2, SHA1(Flargument));
			queryL.setCoord(3, SHA1(V));

			queryL.setCoord(4, 0L);
			queryL.setCoord(5, Long.MAX_VALUE);

			queryH.setCoord(0, SHA1(Flname));
			queryH.setCoord(1, (long) Flarity);
			queryH.setCoord(2, SHA1(Flargument));
			queryH.setCoord(3, SHA1(V));

			queryH.setCoord(4, Long.MAX_VALUE);
			queryH.setCoord(5, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree6periods.iterator(queryL, queryH);

		return new IteratorWrapper(iter);
	}

	/**
	 * Every storePeriod overload ends here. The key holds hashes and numbers for range search, and
	 * the value keeps the original strings for callers.
	 */
	public void storePeriod(String Fl, String Val, long Ts, long Te) {

		GenericPoint<Long> query = new GenericPoint(4);
		GenericPoint<String> queryS = new GenericPoint(4);

		try {
			query.setCoord(0, SHA1(Fl));
			query.setCoord(1, SHA1(Val));
			query.setCoord(2, Ts);
			query.setCoord(3, Te);

			queryS.setCoord(0, Fl);
			queryS.setCoord(1, Val);
			queryS.setCoord(2, Ts + "");
			queryS.setCoord(3, Te + "");

			tree4periods.put(query, queryS);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void store5DPoint(String Event, String Name, int Ar, int Idx, String Head, int Time) {
		store5DPoint(Event, Name, Ar, Idx, Head, (long) Time);
	}

	public void store5DPoint(String Event, String Name, int Ar, int Idx, String Head, long Time) {
		GenericPoint<Long> query = new GenericPoint(5);
		// The value has six fields: name, arity, index, head, time and the event string, which is
		// not part of either key.
		GenericPoint<String> queryS = new GenericPoint(6);
		// This key drops the head hash, so tree4 can be searched for a name, arity and index
		// without knowing the head.
		GenericPoint<Long> queryNV = new GenericPoint(4);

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

			// Both trees receive the same queryS object as their value, and both puts run only if
			// every hash call succeeded.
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

	public GenericPoint<String> retrieve_point(String Name, int Ar, int Idx, String ArgValue, int Tcall) {
		return retrieve_point(Name, Ar, Idx, ArgValue, (long) Tcall);
	}

	public IteratorWrapper range_query(String Name, int Ar, int Idx, int time, int time2) {
		return range_query(Name, Ar, Idx, (long) time, (long) time2);
	}

	/**
	 * The head dimension spans Long.MIN_VALUE to Long.MAX_VALUE, so entries with any head whose
	 * time lies between time and time2 match.
	 */
	public IteratorWrapper range_query(String name, int ar, int idx, long time, long time2) {
		GenericPoint<Long> queryL = new GenericPoint(5);
		GenericPoint<Long> queryH = new GenericPoint(5);

		try {
			queryL.setCoord(0, SHA1(name));
			queryL.setCoord(1, (long) ar);
			queryL.setCoord(2, (long) idx);
			queryL.setCoord(3, Long.MIN_VALUE);
			queryL.setCoord(4, time);

			queryH.setCoord(0, SHA1(name));
			queryH.setCoord(1, (long) ar);
			queryH.setCoord(2, (long) idx);
			queryH.setCoord(3, Long.MAX_VALUE);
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

	public IteratorWrapper range_query(String Name, int Ar, int Idx, String Head, int time, int time2) {
		return range_query(Name, Ar, Idx, Head, (long) time, (long) time2);
	}

	public IteratorWrapper range_query(String Name, int Ar, int Idx, String Head, long time, long time2) {
		GenericPoint<Long> queryL = new GenericPoint(5);
		GenericPoint<Long> queryH = new GenericPoint(5);

		try {
			// Every coordinate but time is pinned, so only entries for this exact head within
			// [time, time2] match.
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

    // rebuilds the trees; call after all points have been added
	public void optimize(){
        // Covers tree4periods, tree4 and tree5.
        tree4periods.optimize();
        tree4.optimize();
        tree5.optimize();
    }

	//////////////////////////
	// Retrieve Point
	//////////////////////////

	public GenericPoint<String> retrieve_point_future(String Name, int Ar, int Idx, String ArgValue, int Tcall) {
		return retrieve_point_future(Name, Ar, Idx, ArgValue, (long) Tcall);
	}

	/**
	 * Finds the tree5 entry for this name, arity, index and argument whose time the
	 * NonEuclideanTimeDistanceStandardFutureEC1 distance ranks nearest to Tcall, or null if there
	 * is none.
	 */
	public GenericPoint<String> retrieve_point_future(String Name, int Ar, int Idx, String ArgValue, long Tcall) {

		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors();
		nn.setDistance(new NonEuclideanTimeDistanceStandardFutureEC1<Long, GenericPoint<Long>>());

		GenericPoint<Long> query = new GenericPoint(5);

		try {
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, SHA1(ArgValue));
			query.setCoord(4, Tcall);

			// Asks for a single neighbour; the distance object alone decides which stored time
			// wins.
			NearestNeighbors.Entry[] ent = nn.get(tree5, query, 1, false);

			// An empty result, such as from an empty tree5, yields null.
			if (ent.length == 0)
				return null;

			// The nearest entry may belong to another name, arity, index or argument when no exact
			// one exists, so those four coordinates are compared; the time is not. For example, if
			// only entries for "g" are stored and the query is for "f", the nearest "g" entry
			// fails the check and null is returned.
			if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(0)).longValue() == SHA1(Name)
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(1)).longValue() == Ar
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(2)).longValue() == Idx
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(3)).longValue() == SHA1(
							ArgValue)) {

				return (GenericPoint<String>) ent[0].getNeighbor().getValue();

			}
			return null;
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
		// A boolean is hashed as its text "true" or "false", so it matches periods stored with
		// that string value.
		return intersect_query0(Av, "" + val, T);
	}

	/**
	 * Returns periods of Av with value that hold at T: the start runs from 0 to T and the end from
	 * T to Long.MAX_VALUE. With T=15, (10, 20) and (10, Long.MAX_VALUE) match, (16, 30) fails on
	 * its start, and (5, 12) fails on its end.
	 */
	public IteratorWrapper intersect_query0(String Av, String value, long T) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Same time test as intersect_query0, for fluent Av with any value.
	 */
	public IteratorWrapper intersect_query1(String Av, long T) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Same time test as intersect_query0, for value V with any fluent.
	 */
	public IteratorWrapper intersect_query2(String V, long T) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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

	/**
	 * Every period holding at T, whatever its fluent or value; there is no SHA1 call, so only the
	 * index exception is caught.
	 */
	public IteratorWrapper intersect_query3(long T) {

		GenericPoint<Long> queryL = new GenericPoint(4);

		GenericPoint<Long> queryH = new GenericPoint(4);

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
	 * Same flow as retrieve_point_future but ranked by NonEuclideanTimeDistanceStandardEC1, so a
	 * different stored time can win for the same Tcall.
	 */
	public GenericPoint<String> retrieve_point(String Name, int Ar, int Idx, String ArgValue, long Tcall) {

		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors();
		nn.setDistance(new NonEuclideanTimeDistanceStandardEC1<Long, GenericPoint<Long>>());

		GenericPoint<Long> query = new GenericPoint(5);

		try {
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, SHA1(ArgValue));
			query.setCoord(4, Tcall);

			NearestNeighbors.Entry[] ent = nn.get(tree5, query, 1, false);

			if (ent.length == 0)
				return null;

			if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(0)).longValue() == SHA1(Name)
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(1)).longValue() == Ar
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(2)).longValue() == Idx
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(3)).longValue() == SHA1(
							ArgValue)) {

				return (GenericPoint<String>) ent[0].getNeighbor().getValue();

			}
			return null;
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
	 * Searches tree4, which has no head dimension, so the match check compares only name, arity
	 * and index, and the value returned may have any head.
	 */
	public GenericPoint<String> retrieve_point(String Name, int Ar, int Idx, long Tcall) {

		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors();
		nn.setDistance(new NonEuclideanTimeDistanceStandardEC2<Long, GenericPoint<Long>>());

		GenericPoint<Long> query = new GenericPoint(4);

		try {
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, Tcall);

			NearestNeighbors.Entry[] ent = nn.get(tree4, query, 1, false);

			if (ent.length == 0)
				return null;

			if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(0)).longValue() == SHA1(Name)
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(1)).longValue() == Ar
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(2)).longValue() == Idx) {

				return (GenericPoint<String>) ent[0].getNeighbor().getValue();
			}
			return null;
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
