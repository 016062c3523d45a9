package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * AnmMonitorQueryCallHistoryRequestData > AnmMonitorQueryCallHistoryRequestStart
 */
public final class AnmMonitorQueryCallHistoryRequestStart extends AnmMonitorQueryCallHistoryRequestData {

	// region - Static creation -

	private static final AnmMonitorQueryCallHistoryRequestStart DEFAULT_INSTANCE = new AnmMonitorQueryCallHistoryRequestStart(
		Builder.newInstance()
	);

	/**
	 * Returns an empty {@link AnmMonitorQueryCallHistoryRequestStart} instance.
	 *
	 * @return The instance.
	 */
	public static AnmMonitorQueryCallHistoryRequestStart getDefaultInstance() {
		// One shared instance; it holds the default filter.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores a {@link AnmMonitorQueryCallHistoryRequestStart} from a store.
	 *
	 * @param store
	 *          The store.
	 *
	 * @return The instance.
	 */
	public static AnmMonitorQueryCallHistoryRequestStart restore(final PbStore store) {
		// Never throws for missing values; an absent filter falls back to whatever
		// AnmMonitorCallHistoryFilter.restore produces.
		return Builder.restore(store).build();
	}

	// endregion

	// region - Construction -

	/**
	 * Creates a new instance from a builder.
	 *
	 * @param builder
	 *          The builder instance.
	 */
	private AnmMonitorQueryCallHistoryRequestStart(final Builder builder) {
		super(builder);

		// The builder starts with the default filter and rejects null, so filter is never null
		// here.
		filter = builder.filter;
	}

	// endregion

	// region - Variable attributes -

	/**
	 * filter
	 */
	private final AnmMonitorCallHistoryFilter filter;

	// endregion

	// region - Variable accessors -

	/**
	 * Returns the FILTER.
	 *
	 * @return The FILTER.
	 */
	public AnmMonitorCallHistoryFilter getFilter() {
		return filter;
	}

	// endregion

	// region - Store read and write -

	/**
	 * Creates a store and writes this instance to the store.
	 *
	 * @return The new store.
	 */
	@Override
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeImpl(storeBuilder);
		return storeBuilder.build();
	}

	// endregion

	// region - Functional builder access -

	/**
	 * Creates a new builder as copy of this {@link AnmMonitorQueryCallHistoryRequestStart} instance.
	 *
	 * @return The new builder instance.
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	// endregion

	// region - Hash code, equals and to string -

	/**
	 * The hash.
	 */
	private int hash;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Same lazy caching as in the other request types: a hash of 0 is recomputed on every
		// call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = hashCodeImpl(prime, result);

			hash = result;
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnmMonitorQueryCallHistoryRequestStart)) {
			return false;
		}

		final AnmMonitorQueryCallHistoryRequestStart other = (AnmMonitorQueryCallHistoryRequestStart) obj;
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!equalsImpl(other)) {
			return false;
		}

		return true;
	}

	/**
	 * To string.
	 *
	 * @return The string representation based on the store.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	// endregion

	// region - Impl -

	/**
	 * Stores the content of this instance to the store.
	 *
	 * @param storeBuilder
	 *          The store builder.
	 */
	@Override
	protected void storeImpl(final PbStore.Builder storeBuilder) {
		// The filter's own store is merged into this store rather than nested under an address, so
		// its keys sit at top level beside any base keys.
		super.storeImpl(storeBuilder);

		// filter (E->N)
		storeBuilder.merge(filter.store(), true);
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
	@Override
	protected int hashCodeImpl(final int prime, int result) {
		result = super.hashCodeImpl(prime, result);

		result = prime * result + filter.hashCode();

		return result;
	}

	/**
	 * Compares a instance with this instance.
	 *
	 * @param other The other instance.
	 *
	 * @return {@code true} if both instances have the same property values.
	 */
	protected boolean equalsImpl(final AnmMonitorQueryCallHistoryRequestStart other) {
		if (!super.equalsImpl(other)) {
			return false;
		}

		if (!filter.equals(other.filter)) {
			return false;
		}

		return true;
	}

	// endregion

	// region - Builder class -

	/**
	 * Builder for {@link AnmMonitorQueryCallHistoryRequestStart}.
	 */
	public static final class Builder extends AnmMonitorQueryCallHistoryRequestData.Builder {

		// region - Static creation -

		/**
		 * Creates a new builder instance for a {@link AnmMonitorQueryCallHistoryRequestStart} instance.
		 * <p>The new builder instance contains property values coming the default instance.</p>
		 *
		 * @return The new builder instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new builder from an existing {@link AnmMonitorQueryCallHistoryRequestStart} instance for cloning.
		 *
		 * @param source
		 *           The source instance.
		 *
		 * @return The new builder instance.
		 */
		public static Builder copyOf(final AnmMonitorQueryCallHistoryRequestStart source) {
			return new Builder(source);
		}

		/**
		 * Restores a builder instance from a store.
		 *
		 * @param store
		 *          The store.
		 *
		 * @return The new builder instance.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Starts from defaults, so only values present in the store override them.
			final Builder builder = Builder.newInstance();

			restoreImpl(builder, store);

			return builder;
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
			// Read all properties from the superclass
			AnmMonitorQueryCallHistoryRequestData.Builder.restoreImpl(builder, store);

			// Restore FILTER (E->N)
			builder.setFilter(
					AnmMonitorCallHistoryFilter.restore(store)
			);
		}

		// endregion

		// region - Construction -

		/**
		 * Creates a new builder instance for a {@link AnmMonitorQueryCallHistoryRequestStart} instance.
		 */
		private Builder() {
			super();
		}

		/**
		 * Creates a new builder instance from an existing {@link AnmMonitorQueryCallHistoryRequestStart} for cloning.
		 *
		 * @param source
		 *          The source instance.
		 */
		private Builder(final AnmMonitorQueryCallHistoryRequestStart source) {
			super(source);

			this.filter = source.filter;
		}

		// endregion

		// region - Properties -

		/**
		 * FILTER.
		 */
		private AnmMonitorCallHistoryFilter filter = AnmMonitorCallHistoryFilter.getDefaultInstance();

		// endregion

		// region - Accessors -

		/**
		 * Returns the FILTER property.
		 *
		 * @return The FILTER property. Not {@code null}.
		 */
		public AnmMonitorCallHistoryFilter getFilter() {
			return filter;
		}

		/**
		 * Sets the FILTER property.
		 *
		 * @param filter
		 *          FILTER. Not {@code null}.
		 *
		 * @return This builder.
		 */
		public AnmMonitorQueryCallHistoryRequestStart.Builder setFilter(final AnmMonitorCallHistoryFilter filter) {
			PbArguments.checkNotNull(filter, "filter");

			this.filter = filter;
			return this;
		}

		// endregion

		// region - Create -

		/**
		 * Builds the {@link AnmMonitorQueryCallHistoryRequestStart} instance.
		 *
		 * @return The build instance.
		 */
		@Override
		public AnmMonitorQueryCallHistoryRequestStart build() {
			return new AnmMonitorQueryCallHistoryRequestStart(this);
		}

		// endregion
	}

	// endregion

}
