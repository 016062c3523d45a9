/*
 * Same contract as PbRestoreFactory, except restore may throw PbRestorationException.
 */
package de.galberex.pb;

public interface PbRestoreThrowableFactory<T> {
	T restore(
			final PbStore store, 
			final PbRestoreOptions options) 
	 throws PbRestorationException;
}
