/*
 * Rebuilds an object of type T from a PbStore under the given restore options.
 */
package de.galberex.pb;

public interface PbRestoreFactory<T> {
	T restore(final PbStore store, final PbRestoreOptions options);
}
