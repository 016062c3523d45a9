package de.galberex.base;

/**
 * Factory to restore instances of a specific type, where the restore-method may throw an {@link PbRestorationException}.
 *
 * <T> the type of the instances to be restored.
 */
public interface RestoreThrowableFactory<T> {

	/**
	 * Restores an instance of the type T from its <code>store</code> and some <code>options</code>.
	 *
	 * @param store
	 * <code>store</code> must not be <code>null</code>.
	 * @param options
	 * <code>options</code> must not be <code>null</code>.
	 * @return the restored instance of the type T.
	 * @throws PbRestorationException
	 * if the restore-process fails.
	 */
	T restore(Store store, RestoreOptions options) throws PbRestorationException;
}
