/*
 * Stand-in for the EnumIterator of the cyridex commons library, which no public registry serves.
 * Only the member the program calls is here.
 */
package de.cyridex.commons.utils;

import java.util.Collections;
import java.util.Enumeration;

public class EnumIterator {

	/** Makes an Enumeration usable in a for-each loop. */
	public static <T> Iterable<T> wrap(final Enumeration<T> e) {
		return () -> Collections.list(e).iterator();
	}
}
