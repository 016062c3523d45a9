package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * AnmMonitorQueryCallHistoryResponseData > AnmMonitorQueryCallHistoryResponseCompleted
 */
public final class AnmMonitorQueryCallHistoryResponseCompleted extends AnmMonitorQueryCallHistoryResponseData {

	// region - Values -

	/**
	 * Attributes of {@link AnmMonitorQueryCallHistoryResponseCompleted} stored in Store.
	 */
	private enum Values implements PbStoreField {
		/**
		 * count
		 */
		COUNT("count");

		/**
		 * Address.
		 */
		private final PbStoreAddress address;

		/**
		 * Creates a new enum instance.
		 *
		 * @param address the address.
		 */
		Values(final String address) {
			// Each constant wraps its address text once.
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	// endregion

	// region - Static creation -

	private static final AnmMonitorQueryCallHistoryResponseCompleted DEFAULT_INSTANCE = new AnmMonitorQueryCallHistoryResponseCompleted(
		Builder.newInstance()
	);

	/**
	 * Returns an empty {@link AnmMonitorQueryCallHistoryResponseCompleted} instance.
	 *
	 * @return The instance.
	 */
	public static AnmMonitorQueryCallHistoryResponseCompleted getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores a {@link AnmMonitorQueryCallHistoryResponseCompleted} from a store.
	 *
	 * @param store
	 *          The store.
	 *
	 * @return The instance.
	 */
	public static AnmMonitorQueryCallHistoryResponseCompleted restore(final PbStore store) {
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
	private AnmMonitorQueryCallHistoryResponseCompleted(final Builder builder) {
		super(builder);

		// Both fields come from builder setters that reject null, so they are never null.
		totalCount = builder.totalCount;
		entries = builder.entries;
	}

	// endregion

	// region - Variable attributes -

	/**
	 * total count: total number of entries.
	 */
	private final PbIntUnsigned totalCount;

	/**
	 * entries
	 */
	private final AnmMonitorCallHistoryEntryList entries;

	// endregion

	// region - Variable accessors -

	/**
	 * Returns the TOTAL COUNT.
	 *
	 * @return The TOTAL COUNT.
	 */
	public PbIntUnsigned getTotalCount() {
		return totalCount;
	}

	/**
	 * Returns the ENTRIES.
	 *
	 * @return The ENTRIES.
	 */
	public AnmMonitorCallHistoryEntryList getEntries() {
		return entries;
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
	 * Creates a new builder as copy of this {@link AnmMonitorQueryCallHistoryResponseCompleted} instance.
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
		// The cached hash treats 0 as unset; a real hash of 0 is recomputed each time.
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
		if (!(obj instanceof AnmMonitorQueryCallHistoryResponseCompleted)) {
			return false;
		}

		final AnmMonitorQueryCallHistoryResponseCompleted other = (AnmMonitorQueryCallHistoryResponseCompleted) obj;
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
		// Entries are merged flat into the store first, then count is written; if the entry list
		// ever used the count address, the count write would overwrite it.
		super.storeImpl(storeBuilder);

		// entries (E->N)
		final PbStore entriesStore = entries.store();
		// The second argument is passed as true to the merge.
		storeBuilder.merge(entriesStore, true);

		// total count
		storeBuilder.setValueInt(Values.COUNT.getAddress(), totalCount.intValue());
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

		// Order is total count then entries; changing it changes every hash.
		result = prime * result + totalCount.hashCode();
		result = prime * result + entries.hashCode();

		return result;
	}

	/**
	 * Compares a instance with this instance.
	 *
	 * @param other The other instance.
	 *
	 * @return {@code true} if both instances have the same property values.
	 */
	protected boolean equalsImpl(final AnmMonitorQueryCallHistoryResponseCompleted other) {
		if (!super.equalsImpl(other)) {
			return false;
		}

		if (!totalCount.equals(other.totalCount)) {
			return false;
		}

		if (!entries.equals(other.entries)) {
			return false;
		}

		return true;
	}

	// endregion

	// region - Builder class -

	/**
	 * Builder for {@link AnmMonitorQueryCallHistoryResponseCompleted}.
	 */
	public static final class Builder extends AnmMonitorQueryCallHistoryResponseData.Builder {

		// region - Static creation -

		/**
		 * Creates a new builder instance for a {@link AnmMonitorQueryCallHistoryResponseCompleted} instance.
		 *
		 * @return The new builder instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new builder from an existing {@link AnmMonitorQueryCallHistoryResponseCompleted} instance for cloning.
		 *
		 * @param source
		 *           The source instance.
		 *
		 * @return The new builder instance.
		 */
		public static Builder copyOf(final AnmMonitorQueryCallHistoryResponseCompleted source) {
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
			// A missing count leaves the default of 0; restore never throws for missing values.
			PbArguments.checkNotNull(store, "store");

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
			AnmMonitorQueryCallHistoryResponseData.Builder.restoreImpl(builder, store);

			// Restore TOTAL COUNT
			final PbOptional<PbIntUnsigned> totalCount = PbIntUnsigned.fromInt(
					store.getValueInt(Values.COUNT.getAddress())
				);

			// A count absent from the store, or one fromInt does not accept, keeps the builder's
			// default of 0.
			if (totalCount.isPresent()) {
				builder.setTotalCount(totalCount.get());
			}

			// Restore ENTRIES (E->N)
			final PbStore entriesStore = store.newBuilder()
					.delValue(Values.COUNT.getAddress())
					.build();

			// The count address is removed before restoring the entries, because the entry list
			// was merged flat beside it and would otherwise see the count key.
			builder.setEntries(
					AnmMonitorCallHistoryEntryList.restore(entriesStore)
				);
		}

		// endregion

		// region - Construction -

		/**
		 * Creates a new builder instance for a {@link AnmMonitorQueryCallHistoryResponseCompleted} instance.
		 */
		private Builder() {
			super();
		}

		/**
		 * Creates a new builder instance from an existing {@link AnmMonitorQueryCallHistoryResponseCompleted} for cloning.
		 *
		 * @param source
		 *          The source instance.
		 */
		private Builder(final AnmMonitorQueryCallHistoryResponseCompleted source) {
			// This constructor skips super(source), so the base class null check on source is
			// repeated here directly.
			PbArguments.checkNotNull(source, "source");

			this.totalCount = source.totalCount;
			this.entries = source.entries;
		}

		// endregion

		// region - Properties -

		/**
		 * TOTAL COUNT.
		 */
		private PbIntUnsigned totalCount = PbIntUnsigned.valueOf(0);

		/**
		 * ENTRIES.
		 */
		private AnmMonitorCallHistoryEntryList entries = AnmMonitorCallHistoryEntryList.getEmptyInstance();

		// endregion

		// region - Accessors -

		/**
		 * Returns the TOTAL COUNT property.
		 *
		 * @return The TOTAL COUNT property. Not {@code null}.
		 */
		public PbIntUnsigned getTotalCount() {
			return totalCount;
		}

		/**
		 * Sets the TOTAL COUNT property.
		 *
		 * @param totalCount
		 *          TOTAL COUNT. Not {@code null}.
		 *
		 * @return This builder.
		 */
		public AnmMonitorQueryCallHistoryResponseCompleted.Builder setTotalCount(final PbIntUnsigned totalCount) {
			PbArguments.checkNotNull(totalCount, "totalCount");

			this.totalCount = totalCount;
			return this;
		}

		/**
		 * Convenience method.
		 *
		 * @see #setTotalCount(PbIntUnsigned)
		 */
		public AnmMonitorQueryCallHistoryResponseCompleted.Builder setTotalCount(final int totalCount) {
			// Goes through PbIntUnsigned.valueOf, so whatever range rule that conversion applies
			// to the int applies here too.
			return setTotalCount(PbIntUnsigned.valueOf(totalCount));
		}

		/**
		 * Returns the ENTRIES property.
		 *
		 * @return The ENTRIES property. Not {@code null}.
		 */
		public AnmMonitorCallHistoryEntryList getEntries() {
			return entries;
		}

		/**
		 * Sets the ENTRIES property.
		 *
		 * @param entries
		 *          ENTRIES. Not {@code null}.
		 *
		 * @return This builder.
		 */
		public AnmMonitorQueryCallHistoryResponseCompleted.Builder setEntries(final AnmMonitorCallHistoryEntryList entries) {
			PbArguments.checkNotNull(entries, "entries");

			this.entries = entries;
			return this;
		}

		// endregion

		// region - Create -

		/**
		 * Builds the {@link AnmMonitorQueryCallHistoryResponseCompleted} instance.
		 *
		 * @return The build instance.
		 */
		@Override
		public AnmMonitorQueryCallHistoryResponseCompleted build() {
			return new AnmMonitorQueryCallHistoryResponseCompleted(this);
		}

		// endregion
	}

	// endregion

}
