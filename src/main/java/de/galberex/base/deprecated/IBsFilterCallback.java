/*
 * Predicate-style callback: passFilter returns whether the given value is accepted.
 */
package de.galberex.base.deprecated;

public interface IBsFilterCallback<T> {

	
	
	boolean passFilter(T value);
	
	
	
}
