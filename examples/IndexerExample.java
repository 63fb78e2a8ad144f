/*
 * Fills a PlainECKDTreeIndexer with three fluent periods and two events, and a KDtreeIndexer with
 * one start and one end point. It then prints the answers to time, window and range queries,
 * showing at most ten entries of each wrapper result.
 */
import ch.sysatec.aislab.indexer.KDtreeIndexer;
import ch.sysatec.aislab.indexer.PlainECKDTreeIndexer;

/**
 * A caller of the library: stores periods, events and start/end points, then asks about them.
 * Run after a build: java -cp target/classes examples/IndexerExample.java
 */
public class IndexerExample {

	public static void main(String[] args) throws Exception {
		PlainECKDTreeIndexer periods = new PlainECKDTreeIndexer();
		periods.storePeriod("temp", "high", 10, 20);
		// The tests expect the string end "inf" to be stored as Long.MAX_VALUE, which leaves the
		// period open.
		periods.storePeriod("temp", "low", 25, "inf");
		periods.storePeriod("pressure", "high", 5, 12);
		periods.store5DPoint("e1", "move", 2, 1, "robot", 100);
		periods.store5DPoint("e2", "move", 2, 1, "robot", 140);

		System.out.println("temp high at 15: " + periods.intersect_query0("temp", "high", 15).nextMulti(10));
		System.out.println("temp at 30: " + periods.intersect_query1("temp", 30).nextMulti(10));
		System.out.println("high starting 4..11: " + periods.range_querySW2(4, 11).nextMulti(10));
		// e2 at 140 is the latest move at or before 150, so it is expected rather than e1.
		System.out.println("last move by robot at 150: " + periods.retrieve_point("move", 2, 1, "robot", 150));
		System.out.println("moves 0..120: " + periods.range_query("move", 2, 1, "robot", 0, 120).nextMulti(10));

		KDtreeIndexer points = new KDtreeIndexer();
		points.produceStartPoint("p1", "color", "red", 100);
		points.produceEndPoint("p1", "color", "red", 200);
		System.out.println("p1 red at 150: " + points.holds_at_4("p1", "color", "red", 150));
		// 250 is past the end at 200, so the answer is false.
		System.out.println("p1 red at 250: " + points.holds_at_4("p1", "color", "red", 250));
		System.out.println("p1 color at 150: " + points.holds_at_3("p1", "color", 150));
		System.out.println("p1 color points 0..300: " + points.range_query("start", "p1", "color", 0, 300).nextMulti(10));
	}
}
