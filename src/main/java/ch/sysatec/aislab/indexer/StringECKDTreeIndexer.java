/*
 * Indexes event points and fluent periods in three k-d trees keyed by long coordinates, where each
 * string part becomes a long through the inherited SHA1 method, and answers range and
 * nearest-neighbour queries over them. store5DPoint writes each event into both tree5 (name,
 * arity, index, argument value, time) and tree4 (the same without the argument value), and it
 * records both keys in insertion-order lists. storePeriod writes [fluent, value, start, end]
 * periods into tree4periods. resize runs from every store5DPoint and drops the oldest window keys
 * once a list passes maxsize, so the trees hold a sliding window of recent data. Range queries
 * return an IteratorWrapperString over the entries inside a low/high box, and the retrieve methods
 * take the single nearest entry and accept it only when every non-time coordinate matches.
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
import java.util.LinkedList;
import java.util.Map;

/**
 * Every value stored in a tree is the toString of a GenericPoint<String> holding the readable
 * parts, so callers read results as text rather than from the long keys.
 */
public class StringECKDTreeIndexer extends GenericIndexer implements Serializable {

	/**
	 * Threshold on list length: resize trims only once a list holds more than maxsize keys, so
	 * with the default 250 the 251st stored event starts the first trim.
	 */
	private int maxsize = 250;
	/**
	 * Number of oldest keys removed per trim. It must not exceed maxsize, because resize pops this
	 * many keys from lists that hold about maxsize entries, and LinkedList.removeFirst throws
	 * NoSuchElementException on an empty list, which resize does not catch.
	 */
	private int window=120;
	/**
	 * Event index without the argument value, keyed [SHA1(name), arity, index, time]. It is
	 * searched by range_query(name, ar, idx, ...), by range_query(time, time2) and by the
	 * four-argument retrieve_point.
	 */
	private KDTree<Long, GenericPoint<Long>, String> tree4 = new KDTree<Long, GenericPoint<Long>, String>(4);
	/**
	 * Full event index keyed [SHA1(name), arity, index, SHA1(argument value), time]. It is
	 * searched by the argument-value range_query and by retrieve_point and retrieve_point_future.
	 */
	private KDTree<Long, GenericPoint<Long>, String> tree5 = new KDTree<Long, GenericPoint<Long>, String>(5);
	/**
	 * Period index keyed [SHA1(fluent), SHA1(value), start, end]. An end of Long.MAX_VALUE marks a
	 * period that is still open, and that is what range_query6, range_query7 and range_query8
	 * select.
	 */
	private KDTree<Long, GenericPoint<Long>, String> tree4periods = new KDTree<Long, GenericPoint<Long>, String>(4);
 
	/**
	 * Keys put into tree5, in insertion order, so resize can pop from the head to evict the oldest
	 * events.
	 */
	private LinkedList<GenericPoint<Long>> listofvalues = new LinkedList<GenericPoint<Long>>();
	/**
	 * Keys put into tree4, kept in step with listofvalues so that a trim removes the same events
	 * from both trees.
	 */
	private LinkedList<GenericPoint<Long>> listofvalues2 = new LinkedList<GenericPoint<Long>>();
	/**
	 * Period keys in insertion order, but only for fluents that period_black_list does not match;
	 * blacklisted periods are therefore never evicted by resize.
	 */
	private LinkedList<GenericPoint<Long>> listofvalues3 = new LinkedList<GenericPoint<Long>>();
	
	/**
	 * Static, so every instance shares the strategy most recently built by printTrees; each call
	 * reassigns it, and as a static field it is not part of the serialized object.
	 */
	private volatile static PlatformStrategy mPlatformStrategy;
	
	/**
	 * No range check is made; the new value takes effect at the next resize.
	 */
	public void setWindow(int window)
	{
		this.window=window;
	}
	
	public void setMaxSize(int maxsize)
	{
		this.maxsize=maxsize;
	}

	/**
	 * Rebuilds the platform strategy from this indexer, then prints the event tree and the period
	 * tree; tree4 is not printed.
	 */
	public void printTrees()
	{	
		mPlatformStrategy = PlatformStrategy.instance(new PlatformStrategyFactory(this).makePlatformStrategy());
		mPlatformStrategy.print("Low Level Events Indexed 5 dim*******");
		new KDTreePrinter<Long, GenericPoint<Long>, String>(tree5).printTree();
		mPlatformStrategy.print("Periods Indexed*********");
		new KDTreePrinter<Long, GenericPoint<Long>, String>(tree4periods).printTree();
	}
		
		
	/**
	 * store5DPoint calls this after the tree5 insert but before the tree4 insert, so at that
	 * moment listofvalues holds one key more than listofvalues2. Period trimming also runs only
	 * here, so calling storePeriod on its own never shrinks tree4periods.
	 */
	public void resize() {

		
		// Worked example with maxsize 250 and window 120: at 251 event keys this removes the 120
		// oldest from tree5 and the 120 oldest from tree4, which holds 250 at that point. That
		// leaves 131 and 130 keys, and the caller then adds the pending tree4 key, giving 131 in
		// both.
		if (listofvalues.size() > maxsize) {
			for (int i = 0; i < window; i++) {
				// Both lists are popped in the same iteration, so each evicted tree5 point leaves
				// together with the tree4 point of the same event.
				tree5.remove(listofvalues.removeFirst());
				tree4.remove(listofvalues2.removeFirst());
				
			}
			System.err.println("Debug Statement Resizing Skewed Tree");
			// optimize runs once per trim rather than on each insert; the surrounding messages go
			// to standard error.
			tree5.optimize();
			System.err.println("tree resized.");

		}
		// This check is independent of the event branch above, so a single call may trim both
		// events and periods.
		if (listofvalues3.size() > maxsize) {
			for (int i = 0; i < window; i++) {
				// Removal is by key. A listed key may already be absent from the tree, because
				// delete_point removes periods from tree4periods without touching listofvalues3.
				tree4periods.remove(listofvalues3.removeFirst());
			}
			System.err.println("Debug Statement Resizing Skewed Tree 2");
			tree4.optimize();
			System.err.println("tree resized 2.");
			return;
		
		}


	}
 

	/**
	 * This is a plain substring test, so a fluent text containing one of these prefixes anywhere
	 * matches: 'obs(x)' and 'myobs(x)' both return true, while 'obs' without the parenthesis
	 * returns false. A null name throws NullPointerException.
	 */
	public boolean period_black_list(String name) {
		if ((name.contains("pre_blood_pressure_counter(")) || (name.contains("blood_pressure_counter("))
				|| (name.contains("treatment_item(")) || (name.contains("obs("))
				|| (name.contains("current_feet_class(")))
			return true;
		else
			return false;
	}

	/**
	 * The tend string is ignored: the period is looked up with end Long.MAX_VALUE, that is, as an
	 * open period, the same way the String-end storePeriod overloads store it.
	 */
	public void delete_point(String A, String V, long Ts, String tend) {
		delete_point(A, V, Ts, Long.MAX_VALUE);
		
	}
	
	/**
	 * Same as the long overload above: the int start is widened to long and tend is ignored.
	 */
	public void delete_point(String A, String V, int Ts, String tend) {
		delete_point(A, V, Ts, Long.MAX_VALUE);
	}
	
	public void delete_point(String A, String V, int Ts, int Tend) {
		delete_point(A, V, (long)Ts, (long)Tend);
	}
	
	/**
	 * Removes the period whose key exactly equals [SHA1(A), SHA1(V), Ts, Tend] as storePeriod
	 * built it. Only tree4periods changes; if the key was listed in listofvalues3, it stays there.
	 */
	public void delete_point(String A, String V, long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		// If SHA1 throws, the error is printed and remove still runs with whichever coordinates
		// were set before the failure.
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
public IteratorWrapperString range_querySW1(String a, String v, int Ts, int Tend) {
	
	return range_querySW1(a,v,(long) Ts,(long) Tend);
}	
	// Synchronized windows + Value Constraints range query on 4 dimensional kd-tree
	public IteratorWrapperString range_querySW1(String A, String V, long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			// The box selects periods of fluent A with value V whose start lies in [Ts, Tend] and
			// whose end is at least Ts. For example, with Ts 10 and Tend 20, a period 15..30 is
			// returned but 5..30 is not, because its start falls before the window.
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, Ts);
			queryL.setCoord(3, Ts);

			queryH.setCoord(0, SHA1(A));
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}
	public IteratorWrapperString range_querySW2(int a, int b)
	{
		return range_querySW2((long) a,(long) b);
	}
	// Synchronized Windows range query on 4 dimensional kd-tree, over all fluents and values
	public IteratorWrapperString range_querySW2(long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			// The fluent and value dimensions span the whole long range, so only the time window
			// restricts the result. No SHA1 call is made, which is why only the index exception is
			// caught.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}
	public IteratorWrapperString range_querySW3(String A,int a, int b)
	{
		return range_querySW3(A,(long) a,(long) b);
	}

	// Synchronized Windows range query on 4 dimensional kd-tree, constrained on the fluent
	public IteratorWrapperString range_querySW3(String A, long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			// The value dimension spans all longs, so every value of fluent A whose period starts
			// in [Ts, Tend] is returned.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}
	public IteratorWrapperString range_querySW4(String V,int a, int b)
	{
		return range_querySW4(V,(long) a,(long) b);
	}

	// Synchronized Windows range query on 4 dimensional kd-tree
	// Queries a time interval for a value, whatever the fluent
	public IteratorWrapperString range_querySW4(String V, long Ts, long Tend) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			// The fluent dimension is open and the value is fixed, so periods with value V under
			// any fluent that start in the window are returned.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	
	public IteratorWrapperString range_query0(String A, String V) {

		// Constraining queries on certain value of a fluent, inclusive query
		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			// Start and end are bounded below by 0, so periods with negative times are not
			// returned here; range_query3 is the query that includes them.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	public IteratorWrapperString range_query1(String V) {

		// Constraining queries on certain value, whatever the fluent, inclusive query
		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			// Same box as range_query0, with the fluent dimension opened to every long.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}
	

	public IteratorWrapperString range_query2(String A) {
		// query for all records of a certain fluent
		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			queryL.setCoord(0, SHA1(A));
			// The value dimension is open, so every period of fluent A with non-negative times is
			// returned, whatever its value.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	public IteratorWrapperString range_query3() {
		// all entries of the period tree
		// Full iteration over the entry set rather than a range search, so periods with negative
		// times are included too.
		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.entrySet().iterator();
		return new IteratorWrapperString(iter);
	}
	public IteratorWrapperString range_query4(String a,String b,int times)
	{
		return range_query4(a,b,(long) times);	
	}

	public IteratorWrapperString range_query4(String A, String V, long times) {

		// Constraining queries on certain value of a fluent, and one starting
		// time
		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			// Equal low and high bounds pin the start to exactly times, while the end may be
			// anything from 0 up. For example, times 7 returns 7..9 and an open period starting at
			// 7, but not 6..9.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	public IteratorWrapperString range_query5(String A, String V, long timeend) {

		// Constraining queries on certain value of a fluent, and one ending
		// time
		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, 0L);
			// Equal bounds pin the end to exactly timeend, and the start may be anything from 0
			// up. Passing Long.MAX_VALUE as timeend yields the same box as range_query6(A, V).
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}


	/*
	 * queries for periods that are still open (end time Long.MAX_VALUE)
	 */
	public IteratorWrapperString range_query6(String A, String V) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, SHA1(V));
			queryL.setCoord(2, 0L);
			// Low and high end are both Long.MAX_VALUE, so only open periods are returned: those
			// stored through the String-end storePeriod overloads or with an explicit
			// Long.MAX_VALUE end.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	/**
	 * Builds the same box as range_query7: open periods with value V under any fluent.
	 */
	public IteratorWrapperString range_query6(String V) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	public IteratorWrapperString range_query7(String V) {

		// Constraining queries on certain value, open periods only
		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	public IteratorWrapperString range_query8(String A) {
		// query for all open records of a certain fluent
		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			queryL.setCoord(0, SHA1(A));
			queryL.setCoord(1, Long.MIN_VALUE);
			queryL.setCoord(2, 0L);
			// The end is fixed at Long.MAX_VALUE while the value ranges over all longs, so every
			// open period of fluent A is returned, whatever its value.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}


	/**
	 * inf is ignored; the period is stored as open with end Long.MAX_VALUE, which is the end that
	 * the open-period queries and the String-end delete_point overloads look for.
	 */
	public void storePeriod(String s, String v, int Ts, String inf) {
		storePeriod(s,v ,Ts,Long.MAX_VALUE);	
	}
	public void storePeriod(String s, String v, long Ts, String inf) {
		storePeriod(s, v,Ts,Long.MAX_VALUE);			
	}

	public void storePeriod(String s, String v, int Ts, int Te) {
		storePeriod(s, v,(long) Ts,(long) Te);			
	}
	
	/**
	 * Inserts into tree4periods only. No resize runs here, so listofvalues3 can grow past maxsize
	 * until the next store5DPoint call trims it.
	 */
	public void storePeriod(String Fl, String Val, long Ts, long Te) {

		// 4 dimensions are: [hash(fluent)_L,hash(value)_L,Ts,Te]
		// followed by the readable payload [fluent,value,Ts,Te]
		GenericPoint<Long> query = new GenericPoint<Long>(4);
		GenericPoint<String> queryS = new GenericPoint<String>(4);

		try {
			query.setCoord(0, SHA1(Fl));
			query.setCoord(1, SHA1(Val));
			query.setCoord(2, Ts);
			query.setCoord(3, Te);

			queryS.setCoord(0, Fl);
			queryS.setCoord(1, Val);
			// Times are kept as decimal text in the payload, so Ts 12 becomes '12' and an open end
			// becomes '9223372036854775807'.
			queryS.setCoord(2, Ts + "");
			queryS.setCoord(3, Te + "");

			// The tree insert comes before the blacklist check, so periods of blacklisted fluents
			// are still indexed and queryable; they are just never queued for eviction.
			tree4periods.put(query, queryS.toString());
			
			if (!period_black_list(Fl)) {
				listofvalues3.addLast(query);

			} 
			

		} catch (ArrayIndexOutOfBoundsException e) {
			// All SHA1 calls come before put inside this try, so a failing SHA1 skips the insert
			// entirely instead of storing a partial key.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	// Index a single point for an event call
	// Input: Event, Name, Arity, Index, argument value (Head), Time
	public void store5DPoint(String Event,String Name, int Ar, int Idx, boolean Head, long Time) {
		
		// The boolean becomes the text 'true' or 'false' before hashing, the same conversion the
		// boolean intersect_query0 overload uses.
		store5DPoint(Event,Name, Ar, Idx, Head+"", Time);
		
	}
	
	public void store5DPoint(String Event,String Name, int Ar, int Idx, String Head, int Time) {
		
		store5DPoint(Event,Name, Ar, Idx, Head, (long) Time);
		
	}
	
	/**
	 * Event is kept only in the readable payload, not in either key, so two calls that differ only
	 * in Event produce identical tree5 and tree4 keys.
	 */
	public void store5DPoint(String Event,String Name, int Ar, int Idx, String Head, long Time) {

		GenericPoint<Long> query = new GenericPoint<Long>(5);
		// Six text parts against five key dimensions: the sixth part carries Event.
		GenericPoint<String> queryS = new GenericPoint<String>(6);
																	
		// Four dimensions: the tree5 key with the argument-value dimension left out, matching
		// tree4.
		GenericPoint<Long> queryNV = new GenericPoint<Long>(4);  
		try {
			// Every SHA1 call for both keys happens before the first put, so a failure there
			// leaves all trees and lists unchanged.
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, SHA1(Head));
			query.setCoord(4, Time);
		
			// same key without the argument value, for the 4 dimensional tree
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

			// Order matters here. The tree5 insert and its list entry come first, resize may then
			// evict from both trees, and only after that is the tree4 key added. As long as window
			// does not exceed maxsize, the event just stored survives the trim in both trees.
			tree5.put(query, queryS.toString());
			listofvalues.addLast(query);
			resize();
			tree4.put(queryNV,queryS.toString());	
			listofvalues2.addLast(queryNV);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	
	public String retrieve_point(String Name, int Ar, int Idx, String ArgValue, int Tcall) {
		
		return retrieve_point(Name,Ar,Idx,ArgValue, (long) Tcall);
		
		
	}
	
	public IteratorWrapperString range_query(String Name, int Ar, int Idx, int time, int time2)
	{
		return range_query( Name,  Ar,  Idx,  (long) time,  (long) time2);
		
	}
	
	public IteratorWrapperString range_query(int time, int time2)
	{
		return range_query((long) time,(long) time2);
	}
	
	/**
	 * Pins name, arity and index exactly and bounds the time dimension of tree4 to [time, time2],
	 * so every event at that call position in the window is returned, whatever its argument value.
	 */
	public IteratorWrapperString range_query(String name, int ar, int idx, long time, long time2) {

		// Return all the values of a certain FLUENT with a range on time
		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range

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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4.iterator(queryL, queryH);

		return new IteratorWrapperString(iter);

	}

	/**
	 * Opens the first three dimensions fully, so the result is every tree4 event whose time lies
	 * in the window. For example, (5, 9) returns events at 6 and 8 of any name but not an event at
	 * 12.
	 */
	public IteratorWrapperString range_query(long time, long time2) {

		// Return all the values within a range on time
		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			queryL.setCoord(0, Long.MIN_VALUE);
			queryL.setCoord(1, Long.MIN_VALUE);
			queryL.setCoord(2, Long.MIN_VALUE);
			queryL.setCoord(3, time);

			queryH.setCoord(0, Long.MAX_VALUE);
			queryH.setCoord(1, Long.MAX_VALUE);
			queryH.setCoord(2, Long.MAX_VALUE);
			queryH.setCoord(3, time2);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	public IteratorWrapperString range_query(String Name, int Ar, int Idx, String Head, int time, int time2)
	{
		return range_query(Name, Ar, Idx, Head, (long) time, (long) time2);
	}

	/**
	 * Same as the tree4 query above with the argument value also pinned, which needs the fifth
	 * dimension and so searches tree5.
	 */
	public IteratorWrapperString range_query(String Name, int Ar, int Idx, String Head, long time, long time2) {

		// Return the values of a certain argument value with a range on time
		GenericPoint<Long> queryL = new GenericPoint<Long>(5); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(5); // high range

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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree5.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	/**
	 * Optimizes all three trees in one call, whereas resize optimizes only after a trim.
	 */
	public void optimize()
	{
		tree4periods.optimize();
		tree4.optimize();
		tree5.optimize();
	}

	public String retrieve_point_future(String Name, int Ar, int Idx, String ArgValue, int Tcall) {

		return retrieve_point_future(Name, Ar, Idx, ArgValue, (long) Tcall);

	}

	/**
	 * Takes the single tree5 entry nearest the call under
	 * NonEuclideanTimeDistanceStandardFutureEC1 and returns its payload only if name, arity, index
	 * and argument value all match. If they do not, or if no neighbour is found, it returns null.
	 */
	public String retrieve_point_future(String Name, int Ar, int Idx, String ArgValue, long Tcall) {

		// Nearest neighbour lookup on the 5 dimensional tree with a future time distance
		NearestNeighbors<Long, GenericPoint<Long>, String> nn = new NearestNeighbors<Long, GenericPoint<Long>, String>();
		nn.setDistance(new NonEuclideanTimeDistanceStandardFutureEC1<Long, GenericPoint<Long>>());
		GenericPoint<Long> query = new GenericPoint<Long>(5);
		try {
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, SHA1(ArgValue));
			query.setCoord(4, Tcall);

			// Exactly one neighbour is requested and examined, so if the nearest point under this
			// distance belongs to another call, the method returns null even when a matching point
			// exists further away.
			NearestNeighbors.Entry<Long, GenericPoint<Long>, String>[] ent = nn.get(tree5, query, 1, false);
			if (ent.length == 0) {
				return null;
			}
			// the neighbour only counts if it matches the call on all but the time dimension
			if (ent[0].getNeighbor().getKey().getCoord(0).longValue() == SHA1(Name)
					&& ent[0].getNeighbor().getKey().getCoord(1).longValue() == Ar
					&& ent[0].getNeighbor().getKey().getCoord(2).longValue() == Idx
					&& ent[0].getNeighbor().getKey().getCoord(3).longValue() == SHA1(ArgValue)) {
				return ent[0].getNeighbor().getValue();
			}
			return null;

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception, so a failing SHA1 call also yields null.
		return null;
	}

	/**
	 * val becomes 'true' or 'false' before hashing, so it matches values stored as those strings.
	 */
	public IteratorWrapperString intersect_query0(String Av, boolean val, long T) {

		return intersect_query0(Av, val + "", T);

	}

	// periods of a fluent with a certain value that contain time T
	public IteratorWrapperString intersect_query0(String Av, String value, long T) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			// A start in [0, T] and an end in [T, Long.MAX_VALUE] keep the periods that contain T.
			// With T 12, a period 10..15 and an open period starting at 3 match, while 13..20 does
			// not because it starts after T.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	// periods of a fluent, any value, that contain time T
	public IteratorWrapperString intersect_query1(String Av, long T) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			queryL.setCoord(0, SHA1(Av));
			// The value dimension is open, so every period of fluent Av that contains T is
			// returned, whatever its value.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	// periods with a certain value, any fluent, that contain time T
	public IteratorWrapperString intersect_query2(String V, long T) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			// The fluent dimension is open and the value is pinned, with the same containment test
			// on T as intersect_query0.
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

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	// all periods that contain time T
	public IteratorWrapperString intersect_query3(long T) {

		GenericPoint<Long> queryL = new GenericPoint<Long>(4); // low range
		GenericPoint<Long> queryH = new GenericPoint<Long>(4); // high range
		// Execute the actual range query.
		try {
			queryL.setCoord(0, Long.MIN_VALUE);
			queryL.setCoord(1, Long.MIN_VALUE);
			// The start is bounded below by Long.MIN_VALUE instead of 0, so unlike the other
			// containment queries this one also returns periods with negative start times that
			// contain T.
			queryL.setCoord(2, Long.MIN_VALUE);
			queryL.setCoord(3, T);

			queryH.setCoord(0, Long.MAX_VALUE);
			queryH.setCoord(1, Long.MAX_VALUE);
			queryH.setCoord(2, T);
			queryH.setCoord(3, Long.MAX_VALUE);

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, String>> iter = tree4periods.iterator(queryL, queryH);
		return new IteratorWrapperString(iter);

	}

	/**
	 * Same matching rule as retrieve_point_future, but with NonEuclideanTimeDistanceStandardEC1 as
	 * the distance; the int overload above widens Tcall and delegates here.
	 */
	public String retrieve_point(String Name, int Ar, int Idx, String ArgValue, long Tcall) {

		// Nearest neighbour lookup on the 5 dimensional tree
		NearestNeighbors<Long, GenericPoint<Long>, String> nn = new NearestNeighbors<Long, GenericPoint<Long>, String>();
		nn.setDistance(new NonEuclideanTimeDistanceStandardEC1<Long, GenericPoint<Long>>());
		GenericPoint<Long> query = new GenericPoint<Long>(5);
		try {
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, SHA1(ArgValue));
			query.setCoord(4, Tcall);

			NearestNeighbors.Entry<Long, GenericPoint<Long>, String>[] ent = nn.get(tree5, query, 1, false);
			if (ent.length == 0) {
				return null;
			}
			// the neighbour only counts if it matches the call on all but the time dimension
			if (ent[0].getNeighbor().getKey().getCoord(0).longValue() == SHA1(Name)
					&& ent[0].getNeighbor().getKey().getCoord(1).longValue() == Ar
					&& ent[0].getNeighbor().getKey().getCoord(2).longValue() == Idx
					&& ent[0].getNeighbor().getKey().getCoord(3).longValue() == SHA1(ArgValue)) {
				return ent[0].getNeighbor().getValue();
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
	 * Searches tree4, so the argument value plays no part: any event at that name, arity and index
	 * can be returned, namely the one nearest under NonEuclideanTimeDistanceStandardEC2.
	 */
	public String retrieve_point(String Name, int Ar, int Idx, long Tcall) {

		// Nearest neighbour lookup on the 4 dimensional tree, without argument value
		NearestNeighbors<Long, GenericPoint<Long>, String> nn = new NearestNeighbors<Long, GenericPoint<Long>, String>();
		nn.setDistance(new NonEuclideanTimeDistanceStandardEC2<Long, GenericPoint<Long>>());
		GenericPoint<Long> query = new GenericPoint<Long>(4);
		try {
			query.setCoord(0, SHA1(Name));
			query.setCoord(1, (long) Ar);
			query.setCoord(2, (long) Idx);
			query.setCoord(3, Tcall);

			NearestNeighbors.Entry<Long, GenericPoint<Long>, String>[] ent = nn.get(tree4, query, 1, false);
			if (ent.length == 0) {
				return null;
			}
			// Only the three non-time coordinates are compared, because tree4 keys have no
			// argument-value dimension.
			if (ent[0].getNeighbor().getKey().getCoord(0).longValue() == SHA1(Name)
					&& ent[0].getNeighbor().getKey().getCoord(1).longValue() == Ar
					&& ent[0].getNeighbor().getKey().getCoord(2).longValue() == Idx) {
				return ent[0].getNeighbor().getValue();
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
