/*
 * Exposes only the String values of an iterator over Long-point-keyed entries. next and hasNext
 * pass straight to the wrapped iterator, while nextMulti drains up to a given count into one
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
	
public class IteratorWrapperString {
	Iterator<Map.Entry<GenericPoint<Long>, String>> it;
	
	
	public IteratorWrapperString(Iterator<Map.Entry<GenericPoint<Long>, String>> it) {
		this.it = it;
	}
	
	public String next() {
		return it.next().getValue();
	}
	
	public boolean hasNext() {
		return it.hasNext();
	}

	public String nextMulti(int multi) {
		LinkedList listofpoints = new LinkedList();
		// Each value joins a LinkedList whose toString gives "[a, b]". With no entries left or
		// multi below one, the result is "[]".
		for (int i=0; i<multi && it.hasNext(); ++i) {
			 listofpoints.add(it.next().getValue().toString());
		}
	    
		return(listofpoints.toString());
	}

}
