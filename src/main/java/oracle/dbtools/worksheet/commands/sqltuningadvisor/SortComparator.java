package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their Integer key, smallest first.
 */
public class SortComparator implements Comparator<Map.Entry<Integer, ?>> {
	public int compare(Map.Entry<Integer, ?> a, Map.Entry<Integer, ?> b) {
		return a.getKey().compareTo(b.getKey());
	}
}
