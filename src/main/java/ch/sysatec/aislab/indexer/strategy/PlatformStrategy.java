package ch.sysatec.aislab.indexer.strategy;

/**
 * Prints lines on the platform that the code runs on. One strategy at a time is the shared one.
 */
public abstract class PlatformStrategy {

	private static volatile PlatformStrategy sUniqueInstance;

	/**
	 * Keeps platformStrategy as the shared strategy and returns it.
	 */
	public static PlatformStrategy instance(PlatformStrategy platformStrategy) {
		sUniqueInstance = platformStrategy;
		return sUniqueInstance;
	}

	public abstract void print(String outputString);
}
