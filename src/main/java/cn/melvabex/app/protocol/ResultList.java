/*
 * Serializable wrapper for a list of string maps, the same shape SearchOutComeModel builds; it
 * starts empty and setResult keeps the given list itself.
 */
package cn.melvabex.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ResultList implements Serializable {
	private static final long serialVersionUID = 7270356178246673388L;
	
	private ArrayList<HashMap<String, String>> mResult = new ArrayList<HashMap<String,String>>();
	
	public ArrayList<HashMap<String, String>> getResult() {
		return mResult;
	}

	public void setResult(ArrayList<HashMap<String, String>> mResult) {
		this.mResult = mResult;
	}
}
