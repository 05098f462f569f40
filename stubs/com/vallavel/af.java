// Stand-in for com.vallavel.af, the comparator the push/promotion ad SDK's list screen (DA) sorts its lists with.
package com.vallavel;

import java.util.Comparator;

final class af implements Comparator<Object> {
	af(DA activity) {
	}

	/** Orders entries by the text the list shows for them. */
	public int compare(Object a, Object b) {
		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
