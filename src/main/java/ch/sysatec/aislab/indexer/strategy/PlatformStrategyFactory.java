package ch.sysatec.aislab.indexer.strategy;

import android.util.Log;

/**
 * Makes the strategy for the platform that the code runs on: android.util.Log on Android, whose
 * virtual machine calls itself Dalvik, and System.out elsewhere. On Android the lines are logged
 * under the class name of the object that prints them.
 */
public class PlatformStrategyFactory {

	private final Object output;

	public PlatformStrategyFactory(Object output) {
		this.output = output;
	}

	public PlatformStrategy makePlatformStrategy() {
		if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
			final String tag = output.getClass().getSimpleName();
			return new PlatformStrategy() {
				public void print(String outputString) {
					Log.i(tag, outputString);
				}
			};
		}
		return new PlatformStrategy() {
			public void print(String outputString) {
				System.out.println(outputString);
			}
		};
	}
}
