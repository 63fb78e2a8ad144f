/*
 * Exposes only the String-point values of an iterator over Long-point-keyed entries. next and
 * hasNext pass straight to the wrapped iterator, and nextMulti drains up to a given count into one
 * string.
 */
package ch.sysatec.aislab.indexer;

import com.sytevik.spatial.GenericPoint;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 
 * <i>Iterator</i> is replaced with <i>custom iterator</i>. Each {@link Map.Entry#getValue()} 
 * is stored as a {@link String}.  
 *
 */
	
public class IteratorWrapper {
	Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> it;
	
	
	public IteratorWrapper(Iterator<Map.Entry<GenericPoint<Long>, GenericPoint<String>>> it) {
		this.it = it;
	}
	
	public GenericPoint<String> next() {
		return it.next().getValue();
	}
	
	public boolean hasNext() {
		return it.hasNext();
	}

	public String nextMulti(int multi) {
		LinkedList listofpoints = new LinkedList();
		// Stops after multi items or when entries run out, so a multi below one gives "[]".
		for (int i=0; i<multi && it.hasNext(); ++i) {
			 listofpoints.add(it.next().getValue().toString());
		}
	    
		return(listofpoints.toString());
	}

}
