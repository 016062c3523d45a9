/*
 * Base for typed request properties, whose stored form always carries a "type" value naming the
 * concrete kind. Subclasses supply getType, store, newBuilder, equality, hashing and ordering, and
 * can call storeImpl, hashCodeImpl, equalsImpl and compareImpl to include the type. Restoring goes
 * from restore through Builder.restore, which reads the type, looks up the factory registered
 * under it in a static map, lets it produce a builder and then builds. A factory therefore has to
 * be registered for a type before any store of that type can be restored.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbObjects;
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

public abstract class IpcxRequestProperties implements Comparable<IpcxRequestProperties>, PbToStoreConvertible {

	/**
	 * Registering a type that already has a factory replaces the previous one.
	 */
	public static <T extends Builder> void registerRestoreFactory(String type, PbRestoreThrowableFactory<T> restoreFactory) {
		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(restoreFactory, "restoreFactory");
		restoreFactories.put(type, restoreFactory);
	}

	/**
	 * Removing a type that was never registered leaves the map unchanged.
	 */
	public static <T extends Builder> void deregisterRestoreFactory(String type) {
		PbArguments.checkNotNull(type, "type");
		restoreFactories.remove(type);
	}

	/**
	 * Shared by all threads that register factories or restore, hence the concurrent map.
	 */
	private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends Builder>> restoreFactories = new ConcurrentHashMap<>();

	public static IpcxRequestProperties restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	/**
	 * Only checks the builder; each subclass copies its own state from its own builder.
	 */
	protected IpcxRequestProperties(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
	}

	public abstract String getType();

	@Override
	public abstract PbStore store(PbStoreOptions options);

	public abstract Builder newBuilder();

	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String toString();

	/**
	 * Writes only the type; subclasses add their own fields to the same builder.
	 */
	protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		storeBuilder.setValue(Values.TYPE.getAddress(), this.getType());
	}

	/**
	 * For prime 31, result 1 and type "x" (hash 120) this returns 31 * 1 + 120 = 151, which a
	 * subclass then folds its own fields into.
	 */
	protected int hashCodeImpl(int prime, int result) {
		result = prime * result + this.getType().hashCode();
		return result;
	}

	protected boolean equalsImpl(IpcxRequestProperties other) {
		PbArguments.checkNotNull(other, "other");
		if (!this.getType().equals(other.getType())) {
			return false;
		}
		return true;
	}

	/**
	 * Orders by type string alone; subclasses break ties on their own fields.
	 */
	protected int compareImpl(IpcxRequestProperties other) {
		return PbObjects.compare(this.getType(), other.getType());
	}

	public static abstract class Builder implements PbToStoreConvertible {

		/**
		 * A store with no type and a store whose type has no registered factory both raise the
		 * same missing-address error for the type field.
		 */
		public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			String type = restoreTypeImpl(store);
			PbRestoreThrowableFactory<? extends Builder> restoreFactory = IpcxRequestProperties.restoreFactories.get(type);
			if (restoreFactory == null) {
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
			}
			return restoreFactory.restore(store, options);
		}

		/**
		 * Only checks its arguments; there is no base state to restore beyond the type, which
		 * Builder.restore has already read.
		 */
		protected static void restoreImpl(Builder builder, PbStore store) throws PbRestorationException {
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

		protected Builder(IpcxRequestProperties source) {
			PbArguments.checkNotNull(source, "source");
		}

		public abstract String getType();

		public abstract IpcxRequestProperties build();

		/**
		 * Storing, hashing, equality and text all build a fresh properties object first, so two
		 * builders are equal exactly when what they build is equal.
		 */
		@Override
		public final PbStore store(PbStoreOptions options) {
			return this.build().store(options);
		}

		@Override
		public final int hashCode() {
			return this.build().hashCode();
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder)obj;
			return this.build().equals(other.build());
		}

		@Override
		public final String toString() {
			return this.build().toString();
		}

	}

	private static enum Values implements PbStoreField {
		TYPE("type");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

}
