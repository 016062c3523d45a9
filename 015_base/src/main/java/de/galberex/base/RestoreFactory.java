package de.galberex.base;

/**
 * Factory to restore instances of a specific type.
 *
 * <T> the type of the instances to be restored.
 */
public interface RestoreFactory<T> {

	/**
	 * Restores an instance of the type T from its <code>store</code> and some <code>options</code>.
	 *
	 * @param store
	 * <code>store</code> must not be <code>null</code>.
	 * @param options
	 * <code>options</code> must not be <code>null</code>.
	 * @return the restored instance of the type T.
	 */
	T restore(Store store, RestoreOptions options);
}
