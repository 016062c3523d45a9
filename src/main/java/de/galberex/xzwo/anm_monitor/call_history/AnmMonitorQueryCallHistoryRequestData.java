package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * AnmMonitorQueryCallHistoryRequestData
 *
 * Abstract
 */
public abstract class AnmMonitorQueryCallHistoryRequestData {

	// region - Static creation -

	/**
	 * Restores a {@link AnmMonitorQueryCallHistoryRequestData} from a store.
	 *
	 * @param store
	 *          The store.
	 *
	 * @return The instance.
	 *
	 * @throws PbRestorationException
	 *           If an instance can not be create because mandatory properties are missing or are invalid.
	 */
	public static AnmMonitorQueryCallHistoryRequestData restore(final PbStore store) throws PbRestorationException {
		// Picks the concrete subclass from the store contents, so callers get either a Continue or
		// a Start.
		return Builder.restore(store).build();
	}

	// endregion

	// region - Construction -

	/**
	 * Creates an instance from a builder.
	 *
	 * @param builder The builder.
	 */
	protected AnmMonitorQueryCallHistoryRequestData(final Builder builder) {
		// The base class holds no fields; this null check is its only construction rule.
		PbArguments.checkNotNull(builder, "builder");
	}

	// endregion

	// region - Store read and write -

	/**
	 * Creates a store and writes this instance to the store.
	 *
	 * @return The new store.
	 */
	public abstract PbStore store();

	// endregion

	// region - Functional builder access -

	/**
	 * Creates a new builder as copy of this {@link AnmMonitorQueryCallHistoryRequestData} instance.
	 *
	 * @return The new builder instance.
	 */
	public abstract Builder newBuilder();

	// endregion

	// region - Hash code, equals and to string -

	/**
	 * Hash code.
	 *
	 * @return The hash code.
	 */
	@Override
	public abstract int hashCode();

	/**
	 * Equals.
	 *
	 * @param obj The other object.
	 *
	 * @return {@code true} if both objects have the same property values.
	 */
	@Override
	public abstract boolean equals(final Object obj);

	/**
	 * To string.
	 *
	 * @return The string representation based on the store.
	 */
	@Override
	public abstract String toString();

	// endregion

	// region - Impl -

	/**
	 * Stores the content of this instance to the store.
	 *
	 * @param storeBuilder
	 *          The store builder.
	 */
	protected void storeImpl(final PbStore.Builder storeBuilder) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * Adds a hash code of this object to the given {@code prime} and {@code result}.
	 *
	 * @param prime
	 *          The prime.
	 * @param result
	 *          The result.
	 *
	 * @return The hash code.
	 */
	protected int hashCodeImpl(final int prime, final int result) {
		return result;
	}

	/**
	 * Compares a instance with this instance.
	 *
	 * @param other The other instance.
	 *
	 * @return {@code true} if both instances have the same property values.
	 */
	protected boolean equalsImpl(final AnmMonitorQueryCallHistoryRequestData other) {
		PbArguments.checkNotNull(other, "other");

		return true;
	}

	// endregion

	// region - Builder class -

	/**
	 * Builder for {@link AnmMonitorQueryCallHistoryRequestData}.
	 */
	public abstract static class Builder {

		// region - Static creation -

		/**
		 * Restores a builder instance from a store.
		 *
		 * @param store
		 *          The store.
		 *
		 * @return The new builder instance.
		 *
		 * @throws PbRestorationException
		 *           If an instance can not be restored up from the store because properties are missing or invalid.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// The identifier address marks a Continue request; any store lacking it, including an
			// empty one, is restored as a Start request with default values.
			if (store.hasValue(AnmMonitorQueryCallHistoryRequestContinue.Values.IDENTIFIER.getAddress())) {
				return AnmMonitorQueryCallHistoryRequestContinue.Builder.restore(store);
			} else {
				return AnmMonitorQueryCallHistoryRequestStart.Builder.restore(store);
			}
		}

		/**
		 * Restores instance properties from a store for all properties.
		 *
		 * @param builder
		 *          The builder.
		 * @param store
		 *          The store.
		 */
		protected static void restoreImpl(final Builder builder, final PbStore store) {
			PbArguments.checkNotNull(builder, "builder");
			PbArguments.checkNotNull(store, "store");
		}

		// endregion

		// region - Construction -

		/**
		 * Creates an instance.
		 */
		protected Builder() {
		}

		/**
		 * Creates a builder instance from an existing {@link AnmMonitorQueryCallHistoryRequestData} for cloning.
		 *
		 * @param source
		 *          The source instance.
		 */
		protected Builder(final AnmMonitorQueryCallHistoryRequestData source) {
			PbArguments.checkNotNull(source, "source");
		}

		// endregion

		// region - Create -

		/**
		 * Builds the {@link AnmMonitorQueryCallHistoryRequestData} instance.
		 *
		 * @return The built instance.
		 */
		public abstract AnmMonitorQueryCallHistoryRequestData build();

		// endregion

		// region - Shortcuts -

		/**
		 * Creates a store and writes this instance to the store. Same as {@code build().store()}.
		 *
		 * @return The new store.
		 */
		public final PbStore store() {
			// Builds a fresh instance on each call, so the builder can be changed and stored
			// again.
			return build().store();
		}

		// endregion

		// region - Hash code, equals and to string -

		/**
		 * Hash code.
		 *
		 * @return The hash code.
		 */
		@Override
		public final int hashCode() {
			// Builder hash and equality come from a freshly built instance, so two builders with
			// equal values are equal even though builders are mutable; a builder used as a hash
			// key and then changed will no longer be found.
			return build().hashCode();
		}

		/**
		 * Equals.
		 *
		 * @param obj The other object.
		 *
		 * @return {@code true} if both objects have the same property values.
		 */
		@Override
		public final boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof AnmMonitorQueryCallHistoryRequestData.Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			// Builders of different subclasses compare unequal because each built instance checks
			// its own class in equals.
			return build().equals(other.build());
		}

		/**
		 * To string.
		 *
		 * @return The string as generated by the {@code build()} instance.
		 */
		@Override
		public final String toString() {
			return build().toString();
		}

		// endregion
	}

	// endregion

}
