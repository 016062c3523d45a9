/*
 * Static helpers for collections: one rejects a collection holding a null element, the other joins
 * the string forms of an iterable's elements with a delimiter.
 */
package de.galberex.base;

import java.util.Collection;

public final class Collections {

	public static void checkContainsNoNull(final Collection<?> collection, final String collectionName) {
		Arguments.checkNotNull(collection, "collection");
		Arguments.checkNotNull(collectionName, "collectionName");
		for (final Object element: collection){
			if (element == null)
				throw new IllegalArgumentException(collectionName + " contains null element.");
		}
	}
	
	public static String toString(final Iterable<?> iterable, final String delimiter) {
		Arguments.checkNotNull(iterable, "iterable");
		Arguments.checkNotNull(delimiter, "delimiter");
		final StringBuilder sb = new StringBuilder();
		// Set after the first element so the delimiter goes only between elements; an empty
		// iterable yields an empty string.
		boolean appendDelimiter = false;
		for (final Object object: iterable) {
			if (appendDelimiter)
				sb.append(delimiter);
			sb.append(object);
			appendDelimiter = true;
		}
		return sb.toString();
	}
	
	private Collections() { }
	
}
