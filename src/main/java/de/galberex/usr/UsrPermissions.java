/*
 * Defines the abstract base for permission sets that are saved to and restored from a PbStore,
 * told apart by a type string. Subclasses register one builder factory per type in a shared static
 * map. Restore reads the "type" value from the store, looks up that factory and lets it produce
 * the concrete builder. Subclasses call storeImpl, hashCodeImpl and equalsImpl so that the type is
 * written, hashed and compared with their own fields. Builders hand storing, hashing, equality and
 * printing to a freshly built instance.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import java.util.concurrent.ConcurrentHashMap;

/**
 * User role permissions are used to describe which application actions are
 * available for a UsrUser.
 * 
 */
public abstract class UsrPermissions implements PbToStoreConvertible {

	/**
	 * Registering a second factory under the same type replaces the earlier one. A type must be
	 * registered before any store of that type is restored, or restoration fails.
	 */
	public static <T extends UsrPermissions.Builder> void registerRestoreFactory(String type,
			PbRestoreThrowableFactory<T> restoreFactory) {
		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(restoreFactory, "restoreFactory");
		restoreFactories.put(type, restoreFactory);
	}

	/**
	 * Removing an unregistered type does nothing. After removal, restoring stores of this type
	 * fails.
	 */
	public static <T extends UsrPermissions.Builder> void deregisterRestoreFactory(String type) {
		PbArguments.checkNotNull(type, "type");
		restoreFactories.remove(type);
	}

	/**
	 * Shared by all subclasses and threads. ConcurrentHashMap lets registration and lookup run
	 * concurrently without extra locking.
	 */
	private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends Builder>> restoreFactories = new ConcurrentHashMap<>();

	public static UsrPermissions restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	protected UsrPermissions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
	}

	public abstract String getType();

	public abstract PbStore store(PbStoreOptions options);

	public abstract Builder newBuilder();

	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String toString();

	protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// The value written here under the "type" address is exactly what Builder.restore reads to
		// pick a factory. A subclass whose store skips this call produces stores that cannot be
		// restored.
		storeBuilder.setValue(Values.TYPE.getAddress(), getType());
	}

	/**
	 * Example: called with prime 31 and result 1, it returns 31 + getType().hashCode(), and the
	 * subclass keeps folding its own fields into that value.
	 */
	protected int hashCodeImpl(int prime, int result) {
		result = prime * result + getType().hashCode();
		return result;
	}

	protected boolean equalsImpl(UsrPermissions other) {
		PbArguments.checkNotNull(other, "other");

		if (!getType().equals(other.getType())) {
			return false;
		}

		return true;
	}

	public static abstract class Builder implements PbToStoreConvertible {

		public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			String type = restoreTypeImpl(store);
			// A type with no registered factory is reported with the same missing-address
			// exception for the type address as a store that lacks the value entirely.
			PbRestoreThrowableFactory<? extends Builder> restoreFactory = restoreFactories.get(type);
			if (restoreFactory == null) {
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
			}
			return restoreFactory.restore(store, options);
		}

		protected static void restoreImpl(Builder builder, PbStore store, PbRestoreOptions options)
				throws PbRestorationException {
			PbArguments.checkNotNull(builder, "builder");
			PbArguments.checkNotNull(store, "store");
		}

		private static String restoreTypeImpl(PbStore store) throws PbRestorationException {
			PbOptional<String> type = store.getValue(Values.TYPE.getAddress());
			if (!type.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
			}
			return type.get();
		}

		protected Builder() {
		}

		protected Builder(UsrPermissions source) {
			PbArguments.checkNotNull(source, "source");
		}

		public abstract String getType();

		public abstract UsrPermissions build();

		public final PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		public final int hashCode() {
			// Hashing, equality and printing each build a new instance, so they reflect the
			// builder's state at the moment of the call.
			return build().hashCode();
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public final String toString() {
			return build().toString();
		}
	}

	private enum Values implements PbStoreField {
		TYPE("type");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
