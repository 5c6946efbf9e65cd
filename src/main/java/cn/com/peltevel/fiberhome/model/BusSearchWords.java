/*
 * Wraps a list of search words; toString prints "null" when the list is unset.
 */
package cn.com.peltevel.fiberhome.model;

import java.util.List;

public class BusSearchWords {

	public List<String> wordList;

	@Override
	public String toString() {
		return "SearchWords [wordList=" + wordList + "]";
	}

}
