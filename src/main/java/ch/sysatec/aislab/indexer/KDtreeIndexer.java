package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.GenericPoint;
import com.sytevik.spatial.MyKDTree;
import com.sytevik.spatial.NearestNeighbors;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * Index structure:
 * <table border="1" >
 * 	<tr><td> Attr </td><td>  Value </td><td> Time </td></tr> 
 * </br>where : 
<ul>
<li> <b>Attr</b>   SHA1 is used in order to generate dimension. They are represented as {@link Long} </li>
<li> <b>Value</b>  SHA1 is used in order to generate dimension. They are represented as {@link Long} </li>
<li> <b>Type</b>  SHA1 is used in order to generate dimension. They are represented as {@link Long} </li>
<li> <b>Time</b>   Long representing the time stamp value converted as a milisecond. </li>
</ul>	 
	 
 * </table>
 * SHA1 is used in order to generate dimension. They are represented as {@link Long}
 *
 */
public class KDtreeIndexer extends GenericIndexer {

	// TODO: Get an optimisation strategy
	// use the method optimize() will lock the index for an unknown time.
	// For that reason avoid using this method on-the-fly.
	// TODO: Avoid using MAX_VALUE, considering the keys' max value.
	private MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>> instancetree3;

	private MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree;
	private MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>> tree4;

	/**
	 * Three indexes with fixed coordinate orders. tree (5-d) is ID, Attr, Val, Time, type. tree4
	 * (4-d) is ID, Attr, Time, type. instancetree3 (4-d) is ID, Class, Time, type. Every
	 * coordinate except Time is a SHA1 hash, and type is "start" or "end". Queries must set
	 * coordinates in the same order as the inserts.
	 */
	public KDtreeIndexer() {
		instancetree3 = new MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>>(4);
		tree = new MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>>(5);
		tree4 = new MyKDTree<Long, GenericPoint<Long>, GenericPoint<String>>(4);
	}

    /**
     * 
     * @param type - "start" or "end"
     * @param ID 
     * @param Attr
     * @param Val
     * @param Time
     * @return
     */
	public GenericPoint<String> nearest_point_in_the_future(String type, String ID, String Attr, String Val, long Time) {

		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistanceFuture1<Long, GenericPoint<Long>>());
		GenericPoint<Long> query = new GenericPoint<Long>(5);
		try {
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Attr));
			query.setCoord(2, SHA1(Val));
			query.setCoord(3, Time);
			query.setCoord(4, SHA1(type));

			// Only the single nearest point is fetched, and under the custom distance it may
			// belong to another ID, Attr or type. That is why the key is compared again below; Val
			// is not compared.
			NearestNeighbors.Entry[] ent = nn.get(tree, query, 1, false);
			if (ent.length == 0) {
				return null;
			}
			// neighbor matches the query, return it
			else if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(0)).longValue() == SHA1(ID)
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(1)).longValue() == SHA1(Attr)&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(4)).longValue() == SHA1(type))
			{
				return (GenericPoint) ent[0].getNeighbor().getValue();
			} else
				return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Failures are only printed; the method then falls through and returns null, the same
			// as no match.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
	
public GenericPoint<String> nearest_point_in_the_future(String type, String ID, String Attr, long Time) {

		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistanceFuture2<Long, GenericPoint<Long>>());
		GenericPoint<Long> query = new GenericPoint<Long>(4);
		try {
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Attr));
			query.setCoord(2, Time);
			query.setCoord(3, SHA1(type));

			// Same pattern as the 5-argument version but on tree4, so a point with any Val can
			// match.
			NearestNeighbors.Entry[] ent = nn.get(tree4, query, 1, false);
			if (ent.length == 0) {
				return null;
			}
			// neighbor matches the query, return it
			else if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(0)).longValue() == SHA1(ID)
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(1)).longValue() == SHA1(Attr)&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(3)).longValue() == SHA1(type))
			{
				return (GenericPoint) ent[0].getNeighbor().getValue();
			} else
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
     * 
     * @param ID
     * @param Attr
     * @param Time
     * @return
     * @throws ArrayIndexOutOfBoundsException
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
	public GenericPoint<String> holds_at_3(String ID, String Attr, long Time)
			throws ArrayIndexOutOfBoundsException, NoSuchAlgorithmException, UnsupportedEncodingException {
		// Takes the nearest "start" for ID and Attr in tree4. It returns that point only if no
		// "end" with the same Val lies between its time and Time, otherwise null. Hash failures
		// propagate to the caller.
		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistance2<Long, GenericPoint<Long>>());
		GenericPoint<Long> query = new GenericPoint<Long>(4);
		query.setCoord(0, SHA1(ID));
		query.setCoord(1, SHA1(Attr));
		query.setCoord(2, Time);
		query.setCoord(3, SHA1("start"));

		NearestNeighbors.Entry[] ent = nn.get(tree4, query, 1, false);
		if (ent.length == 0) {
			return null;
		}
		// the ID must match the query point
		else if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(0)).longValue() == SHA1(ID)
				&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(1)).longValue() == SHA1(Attr) && ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(3)).longValue() == SHA1("start")) {
			// Found a candidate
			GenericPoint<String> returnPoint = (GenericPoint) ent[0].getNeighbor().getValue();
			// TODO: Does SHA1 Hash the Original Value. Original value should be stored as Value.
			String Val = returnPoint.getCoord(2);
			// the time value of the found start point
			long time = (Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(2);
			// look for an end between the start time and the query time
			GenericPoint<Long> queryL = new GenericPoint<Long>(5);
			queryL.setCoord(0, SHA1(ID));
			queryL.setCoord(1, SHA1(Attr));
			// Val comes from the stored value, so the end search runs on tree and only an end for
			// that same value closes the start; an end for another value does not.
			queryL.setCoord(2, SHA1(Val));
			queryL.setCoord(3, time);
			queryL.setCoord(4, SHA1("end"));
			GenericPoint<Long> queryH = new GenericPoint<Long>(5);
			queryH.setCoord(0, SHA1(ID));
			queryH.setCoord(1, SHA1(Attr));
			queryH.setCoord(2, SHA1(Val));
			queryH.setCoord(3, Time);
			queryH.setCoord(4, SHA1("end"));
			// Both bounds share the hashed coordinates, so only time spans a range, from the
			// start's time to Time. For example, a start at 100, an end at 150 and a query at 200
			// give null.
			Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree.iterator(queryL, queryH);
			if (!iter.hasNext()) {
				return returnPoint;
			} 
			else
				return null;
		} else {
			return null;
		}
	}
	
	/**
     * @param ID
     * @param Class
     * @param Time 
     */
	public void produceInstanceEndPoint(String ID, String Class, long Time) {
		GenericPoint<Long> query = new GenericPoint<Long>(4);
		GenericPoint<String> queryS = new GenericPoint<String>(4);
		try {
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Class));		
			query.setCoord(2, Time);
			query.setCoord(3, SHA1("end"));
			queryS.setCoord(0, ID); //For the easiness, we save the Original value of Key
			queryS.setCoord(1, Class);
			queryS.setCoord(2, ""+Time+"");
			queryS.setCoord(3, "end");
			//Inserted point should follow the order displayed in query
			instancetree3.put(query, queryS);

		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * @param ID
	 *            - The ID of the event. )
	 * @param Class
	 *            -
	 * @param Time
	 *            The time should is used as key in the tree.
	 * @return
	 */
	public boolean instance_of_3(String ID, String Class, long Time) {
		// True only when the nearest "start" in instancetree3 matches ID and Class and no "end"
		// for them lies between that start's time and Time. No match or a hashing failure gives
		// false.
		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		nn.setDistance(new NonEuclideanTimeDistance2<Long, GenericPoint<Long>>());
		GenericPoint<Long> queryPoint = new GenericPoint<Long>(4);
		try {
			queryPoint.setCoord(0, SHA1(ID));
			queryPoint.setCoord(1, SHA1(Class));
			queryPoint.setCoord(2, Time);
			queryPoint.setCoord(3, SHA1("start"));
			NearestNeighbors.Entry[] ent = nn.get(instancetree3, queryPoint, 1, false);
			if (ent.length == 0) {
				return false;
			}
			// check the  start : order values
			else if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(0)).longValue() == SHA1(ID)
					&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(1)).longValue() == SHA1(Class) && ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(3)).longValue() == SHA1("start")) {
				// Candidate: instance i is found and started.
				long time = (Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(2);
				// look for an end between the start time and the query time
				GenericPoint<Long> queryL = new GenericPoint<Long>(4);
				queryL.setCoord(0, SHA1(ID));
				queryL.setCoord(1, SHA1(Class));
				queryL.setCoord(2,time);
				queryL.setCoord(3, SHA1("end"));
				GenericPoint<Long> queryH = new GenericPoint<Long>(4);
				queryH.setCoord(0, SHA1(ID));
				queryH.setCoord(1, SHA1(Class));
				queryH.setCoord(2,Time);
				queryH.setCoord(3, SHA1("end"));

				Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = instancetree3.iterator(queryL, queryH);
				if (iter.hasNext()) {
					return false;
				} 
				else
					return true;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		return false;

	}
	/**
	 * 
	 * @param Class Instances -Class- 
	 * @param Time in this time. 
	 * @return
	 */
	public IteratorWrapper instance_of_2(String Class, long Time) {
			
		GenericPoint<Long> queryClassL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryClassH = new GenericPoint<Long>(4);
		//  TODO: FILTER NEEDED. Only clients not discused should be considered. 
		try {
			// MIN_VALUE to MAX_VALUE on the ID axis covers every hashed ID. All instances of Class
			// started between time 0 and Time are returned, including ones that have since ended.
			// Starts at negative times fall outside the range.
			queryClassL.setCoord(0, Long.MIN_VALUE);	
			queryClassL.setCoord(1, SHA1(Class));
			queryClassL.setCoord(2, 0L);
			queryClassL.setCoord(3, SHA1("start"));
				
			queryClassH.setCoord(0, Long.MAX_VALUE);
			queryClassH.setCoord(1, SHA1(Class));
			queryClassH.setCoord(2, Time);
			queryClassH.setCoord(3, SHA1("start"));
			
		}
		catch (ArrayIndexOutOfBoundsException e) {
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
	 * True if instancetree3 holds any "end" for ID and Class with time in the startTime to EndTime
	 * range; only hasNext is consulted.
	 */
	public boolean isInstanceEnded(String ID, String Class, long startTime, long EndTime) {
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
			
		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		

		IteratorWrapper wrap = new IteratorWrapper(instancetree3.iterator(queryClassL, queryClassH));
		return wrap.hasNext();
	}
	
	
	/**
	 * @param ID
	 * @param Class
	 * @param Time 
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
			
			queryS.setCoord(0, ID); //For the easiness, we save the Original value of Key
			queryS.setCoord(1, Class);
			queryS.setCoord(2, ""+Time+"");
			queryS.setCoord(3, "start");
		
			//Inserted point should follow the order displayed in query
			instancetree3.put(query, queryS);
			}
		catch (ArrayIndexOutOfBoundsException e) {e.printStackTrace();} 
		catch (NoSuchAlgorithmException e) {e.printStackTrace();} 
		catch (UnsupportedEncodingException e) {e.printStackTrace();}
	}
	

	/**
	 * @param ID
	 * @param Attr
	 * @param Val
	 * @param Time 
	 */
	public void produceStartPoint(String ID, String Attr, String Val, long Time) {
				
		// The same value goes into tree and tree4. Queries with Val (holds_at_4, 6-argument
		// range_query) and without it (holds_at_3, 5-argument range_query) both then see the
		// point. produceEndPoint does the same, so the two trees must be kept in step.
		GenericPoint<Long> query = new GenericPoint<Long>(5);
		GenericPoint<String> queryS = new GenericPoint<String>(5);
		GenericPoint<Long> queryNV = new GenericPoint<Long>(4);
		try {
			
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Attr));
			query.setCoord(2, SHA1(Val));
			query.setCoord(3, Time);
			query.setCoord(4, SHA1("start"));
			
			
			queryNV.setCoord(0, SHA1(ID));
			queryNV.setCoord(1, SHA1(Attr));
			queryNV.setCoord(2, Time);
			queryNV.setCoord(3, SHA1("start"));
			
			queryS.setCoord(0, ID); //For the easiness, we save the Original value of Key
			queryS.setCoord(1, Attr);
			queryS.setCoord(2, Val);
			// Time is stored as decimal text, so 1500 becomes "1500".
			queryS.setCoord(3, ""+Time+"");
			queryS.setCoord(4, "start");
			//Inserted point should follow the order displayed in query
			
			tree.put(query, queryS);
			tree4.put(queryNV, queryS);
		
		}
		catch (ArrayIndexOutOfBoundsException e) {e.printStackTrace();} 
		catch (NoSuchAlgorithmException e) {e.printStackTrace();} 
		catch (UnsupportedEncodingException e) {e.printStackTrace();}
	}
	
	/*
	 * TODO: Add values for the dimension.
	 */
	public void produceEndPoint(String ID, String Attr, String Val, long Time) {
		// Mirror of produceStartPoint with type "end"; these points are what holds_at_3 and
		// holds_at_4 search for to close a start.
		GenericPoint<Long> query = new GenericPoint<Long>(5);
		GenericPoint<Long> queryNV = new GenericPoint<Long>(4);
		GenericPoint<String> queryS = new GenericPoint<String>(5);
	
		try {
			query.setCoord(0, SHA1(ID));
			query.setCoord(1, SHA1(Attr));
			query.setCoord(2, SHA1(Val));
			query.setCoord(3, Time);
			query.setCoord(4, SHA1("end"));
		
	
			queryNV.setCoord(0, SHA1(ID));
			queryNV.setCoord(1, SHA1(Attr));
			queryNV.setCoord(2, Time);
			queryNV.setCoord(3, SHA1("end"));
			
			queryS.setCoord(0, ID); //For the easiness, we save the Original value of Key
			queryS.setCoord(1, Attr);
			queryS.setCoord(2, Val);
			queryS.setCoord(3, ""+Time+"");
			queryS.setCoord(4, "end");
			
		
		
			tree.put(query, queryS);
			tree4.put(queryNV, queryS);
		
		}
		catch (ArrayIndexOutOfBoundsException e) {e.printStackTrace();} 
		catch (NoSuchAlgorithmException e) {e.printStackTrace();} 
		catch (UnsupportedEncodingException e) {e.printStackTrace();}
	}

    /**
     * 
     * @param ID
     * @param Attr
     * @param Val
     * @param Time
     * @return
     * @throws ArrayIndexOutOfBoundsException
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
	public boolean holds_at_4(String ID, String Attr, String Val, long Time)
			throws ArrayIndexOutOfBoundsException, NoSuchAlgorithmException, UnsupportedEncodingException {
		
		System.err.println("INDEXER CALLED");
		System.out.println(ID);
		System.out.println(Attr);
		System.out.println(Val);
		System.out.println(Time);

		// TODO Implement tree.booked; 
		NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>> nn = new NearestNeighbors<Long, GenericPoint<Long>, GenericPoint<String>>();
		// Unlike holds_at_3, the found start must also match Val, and the result is a boolean;
		// hash failures propagate.
		nn.setDistance(new NonEuclideanTimeDistance1<Long, GenericPoint<Long>>());
		GenericPoint<Long> query = new GenericPoint<Long>(5);
		query.setCoord(0, SHA1(ID));
		query.setCoord(1, SHA1(Attr));
		query.setCoord(2, SHA1(Val));
		query.setCoord(3, Time);
		query.setCoord(4, SHA1("start"));

		NearestNeighbors.Entry[] ent = nn.get(tree, query, 1, false);
		if (ent.length == 0) {
			return false;
		}
		// the ID must match the query point
		else if (((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(0)).longValue() == SHA1(ID)
				&& ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(1)).longValue() == SHA1(Attr) && ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(2)).longValue() == SHA1(Val) && ((Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(4)).longValue() == SHA1("start") ) {
			// Found a candidate
			// the time value of the found start point
			long time = (Long) ((GenericPoint) ent[0].getNeighbor().getKey()).getCoord(3);
			// look for an end between the start time and the query time
			
			GenericPoint<Long> queryL = new GenericPoint<Long>(5);
			queryL.setCoord(0, SHA1(ID));
			queryL.setCoord(1, SHA1(Attr));
			queryL.setCoord(2, SHA1(Val));
			queryL.setCoord(3, time);
			queryL.setCoord(4, SHA1("end"));
			GenericPoint<Long> queryH = new GenericPoint<Long>(5);
			queryH.setCoord(0, SHA1(ID));
			queryH.setCoord(1, SHA1(Attr));
			queryH.setCoord(2, SHA1(Val));
			queryH.setCoord(3, Time);
			queryH.setCoord(4, SHA1("end"));
			
			// Any end with the same ID, Attr and Val between the start's time and Time means the
			// value no longer holds. With a start at 100 and an end at 150, a query at 200 gives
			// false and a query at 120 gives true.
			Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree.iterator(queryL, queryH);
			if (!iter.hasNext()) {
				 return true;
			} else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Only tree and tree4 are rebuilt; instancetree3 is left as it is.
	 */
	public void optimize() {
		tree.optimize();
	    tree4.optimize();
	}
 
    /**
     * Range queries are supported by {@link MyKDTree#iterator(Point, Point)}
     * @param Type
     * @param ID
     * @param Attr
     * @param Val
     * @param start
     * @param end
     * @return
     */
	public IteratorWrapper range_query(String Type, String ID, String Attr, String Val, long start, long end) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(5);
		GenericPoint<Long> queryH = new GenericPoint<Long>(5);

		try {
			// Equal low and high bounds pin every coordinate but time, so the iterator yields only
			// entries with this ID, Attr, Val and Type whose time lies from start to end.
			queryL.setCoord(0, SHA1(ID));queryH.setCoord(0, SHA1(ID));
			queryL.setCoord(1, SHA1(Attr));queryH.setCoord(1, SHA1(Attr));
			queryL.setCoord(2, SHA1(Val));queryH.setCoord(2, SHA1(Val));
			queryL.setCoord(3, start);queryH.setCoord(3, end);
			queryL.setCoord(4, SHA1(Type));queryH.setCoord(4, SHA1(Type));
			
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> iter = tree.iterator(queryL, queryH);
		return new IteratorWrapper(iter);

	}
	/**
	 * Range queries are supported by {@link MyKDTree#iterator(Point, Point)}
	 * @param Type - start or end
	 * @param ID
	 * @param Attr
	 * @param start - smaller time interval value
	 * @param end - Greater time interval value
	 * @return
	 */
	public IteratorWrapper range_query(String Type, String ID, String Attr, long start, long end) {
		GenericPoint<Long> queryL = new GenericPoint<Long>(4);
		GenericPoint<Long> queryH = new GenericPoint<Long>(4);

		try {
			// Same as the 6-argument version but on tree4 without Val, so entries for every value
			// of Attr are returned.
			queryL.setCoord(0, SHA1(ID));queryH.setCoord(0, SHA1(ID));
			queryL.setCoord(1, SHA1(Attr));queryH.setCoord(1, SHA1(Attr));
			queryL.setCoord(2, start);queryH.setCoord(2, end);
			queryL.setCoord(3, SHA1(Type));queryH.setCoord(3, SHA1(Type));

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
	
	
	/**
	 * The fixed Long.MAX_VALUE, not the largest key stored in any tree.
	 */
	public long getMaxValue() {
		return Long.MAX_VALUE;
	}

}
