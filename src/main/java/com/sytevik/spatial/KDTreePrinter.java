package com.sytevik.spatial;

import android.util.Log;

import ch.sysatec.aislab.indexer.strategy.PlatformStrategy;
import ch.sysatec.aislab.indexer.strategy.PlatformStrategyFactory;

import java.io.Serializable;

/*
 * Class that has a kd tree as input method and can print its content
 */
public class KDTreePrinter<Coord extends Comparable<? super Coord>, P extends Point<Coord>, V> implements Serializable {

	//tree init
	KDTree tree; 

	//platform strategy
	private static volatile PlatformStrategy mPlatformStrategy = null;

	/*
	 * Constructor of KDTreePrinter
	 */
	public KDTreePrinter(KDTree tree) {
		this.tree = tree;
	}

	/*
	 * Print the tree contained in KDTreePrinter 
	 */
	public void printTree(){
		
		// Static, so each call replaces the strategy shared by all printers; print() needs it set
		// here first.
		mPlatformStrategy = PlatformStrategy.instance(new PlatformStrategyFactory(this).makePlatformStrategy());
		
		//Initiate the print from root
		Log.i("TAG",tree._root.getValue().toString());
		mPlatformStrategy.print("Level 0"+tree._root.getValue());

		// The root is level 0, so its children start at 1. The path grows by "1" per high step and
		// "0" per low step, e.g. "10".
		print("", tree._root, 0);
	}

	/*
	 * Recursive print in depth
	 * 
	 * @param a String that contains the values of the specific positions that will allows to identify where is the node 
	 * and the actual level where the iterative algorithm normally is
	 * @param node is the current position in the tree of the pointer
	 * @param the level where we actually are
	 */
	public void print(String accumulator, KDTree.KDNode node, int level) {

		// Raised first so each child shows its parent's level plus one.
		level ++;

		//Verify if there is a higher node
		if(node._high != null){
			//update the string
			// The high subtree prints fully before any low node.
			String newaccumulator = accumulator + "1";
			//print the string and the value
			mPlatformStrategy.print("Level "+newaccumulator+" "+level+" "+node._high.getValue());
			//iterate the printing
			print(newaccumulator, node._high, level);
		}

		//Verify if there is a lower node
		if(node._low != null){
			String newaccumulator = accumulator + "0";
			mPlatformStrategy.print("Level "+newaccumulator+" "+level+" "+node._low.getValue());
			print(newaccumulator, node._low, level);
		}


	}

}
