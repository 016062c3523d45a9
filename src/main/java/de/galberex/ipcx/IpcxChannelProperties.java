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

/**
 * The {@link IpcxChannelProperties} are used as {@link IpcxChannel} properties.
 * Subclasses are identified by their {@link #getType()}.
 */
public abstract class IpcxChannelProperties
		implements Comparable<IpcxChannelProperties>, PbToStoreConvertible {

	/**
	 * Registers a {@link PbRestoreThrowableFactory} for a subclass of {@link IpcxChannelProperties}, identified by {@link #getType()}.<br>
	 * Allows the deserialization of subclasses with {@link #restore(PbStore, PbRestoreOptions)}.<br>
	 * If there is already a {@link PbRestoreThrowableFactory} registered for the given {@code type}, it will be replaced with the given {@code restoreFactory}.
	 *
	 * @param <T>            The type of the {@link IpcxChannelProperties.Builder} of the registered {@link IpcxChannelProperties}.
	 * @param type           The type of the {@link IpcxChannelProperties#getType()},
	 *                       which {@link IpcxChannelProperties} to register the {@link PbRestoreThrowableFactory} for.
	 * @param restoreFactory The {@link PbRestoreThrowableFactory} to register.
	 */
	public static <T extends IpcxChannelProperties.Builder> void registerRestoreFactory(String type, PbRestoreThrowableFactory<T> restoreFactory) {
		// Registration replaces any factory already stored for the same type, so the last
		// registration wins.
		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(restoreFactory, "restoreFactory");
		restoreFactories.put(type, restoreFactory);
	}

	/**
	 * Deregisters the {@link PbRestoreThrowableFactory} for a subclass of {@link IpcxChannelProperties},
	 * which was registered, to be identified by {@link #getType()}.<br>
	 * Any {@link PbRestoreThrowableFactory} registered for the given {@code type} will be removed from the internal map of {@link PbRestoreThrowableFactory}.
	 *
	 * @param <T>  The type of the {@link IpcxChannelProperties.Builder} of the registered {@link IpcxChannelProperties}.
	 * @param type The type of the {@link IpcxChannelProperties#getType()},
	 *             which {@link IpcxChannelProperties} to deregister the {@link PbRestoreThrowableFactory} for.
	 */
	public static <T extends IpcxChannelProperties.Builder> void deregisterRestoreFactory(String type) {
		PbArguments.checkNotNull(type, "type");
		// Removing an unregistered type has no effect.
		restoreFactories.remove(type);
	}

	/**
	 * The factories, which are used to restore an instance respectively for its type.
	 */
	private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends IpcxChannelProperties.Builder>> restoreFactories = new ConcurrentHashMap<>();

	/**
	 * Creates a new {@link IpcxChannelProperties} instance from the specified {@link PbStore}.
	 *
	 * @param store   The {@link PbStore}.
	 * @param options The {@link PbRestoreOptions}, which are used to restore a {@link IpcxChannelProperties}.
	 * @return The restored {@link IpcxChannelProperties}.
	 * @throws PbRestorationException If the {@link PbStore} could not be restored.
	 */
	public static IpcxChannelProperties restore(PbStore store, PbRestoreOptions options)
			throws PbRestorationException {
		// The concrete subclass is chosen by the stored type through the registered factory, then
		// built.
		return Builder.restore(store, options).build();
	}

	/**
	 * Creates a new instance.
	 *
	 * @param builder The {@link Builder} from which the properties of this {@link IpcxChannelProperties} are copied.
	 */
	protected IpcxChannelProperties(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
	}

	/**
	 * Returns the type as unique identifier for the specific subclass of {@link IpcxChannelProperties}.
	 *
	 * @return The {@link IpcxChannelProperties} type.
	 */
	public abstract String getType();

	@Override
	public abstract PbStore store(PbStoreOptions options);

	/**
	 * Creates a new {@link Builder} initialized with the current properties of this {@link IpcxChannelProperties}.
	 *
	 * @return The new {@link Builder}.
	 */
	public abstract Builder newBuilder();

	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String toString();

	/**
	 * Implement the corresponding store method, if you implement {@link #store(PbStoreOptions)} yourself.
	 *
	 * @param storeBuilder The {@link PbStore.Builder} to which all properties should be stored.
	 * @param options      The {@link PbStoreOptions}, which are used to create a {@link PbStore} out of a {@link IpcxChannelProperties}.
	 */
	protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// Writes the type so restore can find the matching factory; a subclass store that skips
		// this cannot be restored.
		storeBuilder.setValue(Values.TYPE.getAddress(), getType());
	}

	/**
	 * Implement the corresponding hashCode method, if you implement {@link #hashCode()} yourself.
	 *
	 * @param prime  The prime number to multiply with.
	 * @param result The preceding value.
	 * @return The hash code.
	 */
	protected int hashCodeImpl(int prime, int result) {
		// Folds the type into the hash, e.g. with prime 31 and result 1 this gives 31 + type hash.
		result = prime * result + getType().hashCode();
		return result;
	}

	/**
	 * Implement the corresponding equals method, if you implement {@link #equals(Object)} yourself.
	 *
	 * @param other The other {@link IpcxChannelProperties}.
	 * @return Whether the objects are equal based on their properties.
	 */
	protected boolean equalsImpl(IpcxChannelProperties other) {
		PbArguments.checkNotNull(other, "other");
		// Properties of different types are never equal, whatever their other fields.
		if (!getType().equals(other.getType())) {
			return false;
		}
		return true;
	}

	/**
	 * Implement the corresponding compare method, if you implement {@link #compareTo(IpcxChannelProperties)} yourself.
	 *
	 * @param other The other {@link IpcxChannelProperties}.
	 * @return Whether these {@link IpcxChannelProperties} are less than, equal to, or greater than the specified {@link IpcxChannelProperties}.
	 */
	protected int compareImpl(IpcxChannelProperties other) {
		// Orders by type first; subclasses compare their own fields after this.
		return PbObjects.compare(getType(), other.getType());
	}

	/**
	 * A {@link Builder} to create {@link IpcxChannelProperties}.
	 */
	public abstract static class Builder
			implements PbToStoreConvertible {

		/**
		 * Restores a {@link Builder} from the specified {@link PbStore}.
		 *
		 * @param store   The {@link PbStore}.
		 * @param options The {@link PbRestoreOptions}, which are used to restore a {@link Builder}.
		 * @return The restored {@link Builder}.
		 * @throws PbRestorationException If the {@link PbStore} could not be restored.
		 */
		public static IpcxChannelProperties.Builder restore(PbStore store, PbRestoreOptions options)
				throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			String type = restoreTypeImpl(store);
			// The type read from the store selects the factory; it must be registered before
			// restore is called.
			PbRestoreThrowableFactory<? extends Builder> restoreFactory = restoreFactories.get(type);
			if (restoreFactory == null) {
				// An unknown type is reported the same way as a missing type address.
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
			}

			// The cast holds because every registered factory produces a Builder subtype.
			return (Builder) restoreFactory.restore(store, options);
		}

		/**
		 * Implement the corresponding restore method, if you implement {@link #restore(PbStore, PbRestoreOptions)} yourself.
		 *
		 * @param builder The {@link Builder} to which all properties should be restored.
		 * @param store   The {@link PbStore}.
		 * @throws PbRestorationException If the {@link PbStore} could not be restored.
		 */
		protected static void restoreImpl(Builder builder, PbStore store)
				throws PbRestorationException {
			PbArguments.checkNotNull(builder, "builder");
			PbArguments.checkNotNull(store, "store");
		}

		/*
		 * Do NOT restore all properties from the store here. This is done by the implementing Builders.
		 * Restoring the type leads to the implementing Builders.
		 */
		private static String restoreTypeImpl(PbStore store)
				throws PbRestorationException {
			PbOptional<String> type = store.getValue(Values.TYPE.getAddress());
			if (!type.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
			}

			return type.get();
		}

		/**
		 * Creates a new empty {@link Builder}.
		 */
		protected Builder() {}

		/**
		 * Creates a new {@link Builder} initialized with the properties of the specified {@link IpcxChannelProperties}.
		 *
		 * @param source The {@link IpcxChannelProperties} from which all properties are copied.
		 */
		protected Builder(IpcxChannelProperties source) {
			PbArguments.checkNotNull(source, "source");
		}

		/**
		 * Returns the type as unique identifier for the specific subclass of {@link Builder}.
		 *
		 * @return The {@link IpcxChannelProperties#getType() type} of the {@link IpcxChannelProperties} which builds this {@link Builder}.
		 */
		public abstract String getType();

		/**
		 * Creates a new instance of {@link IpcxChannelProperties} filled with the properties of this {@link Builder}.
		 *
		 * @return an immutable instance of {@link IpcxChannelProperties}.
		 */
		public abstract IpcxChannelProperties build();

		@Override
		public final PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		public final int hashCode() {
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
			// Both sides are built on every comparison, so this costs two builds.
			return build().equals(other.build());
		}

		@Override
		public final String toString() {
			return build().toString();
		}

	}

	/**
	 * The field values, which are persistent for this class.
	 */
	private static enum Values
			implements PbStoreField {

		/**
		 * The type as unique identifier for the specific subclass of {@link IpcxChannelProperties}.
		 */
		TYPE("type");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
