package de.galberex.anynodemon.callhistory.export;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntryList;

/**
 * Immutable data object for one chunk of a call history export: the export identifier, the entry
 * count, a flag marking the final chunk and the entries themselves. Its store holds the entry
 * list's fields plus the identifier, count and last addresses at the same level.
 */
public final class AnynodemonCallHistoryExportProgressData {

	/**
	 * Restores a {@link AnynodemonCallHistoryExportProgressData} instance from the given {@link Store}.
	 */
	public static AnynodemonCallHistoryExportProgressData restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final String identifier;
	private final PbIntUnsigned count;
	private final boolean last;
	private final AnmMonitorCallHistoryEntryList entries;

	private int hash;

	private AnynodemonCallHistoryExportProgressData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.identifier = builder.identifier;
		this.count = builder.count;
		this.last = builder.last;
		this.entries = builder.entries;
	}

	/** Returns the export identifier. */
	public String getIdentifier() {
		return identifier;
	}

	/** Returns the number of entries in this response. */
	public PbIntUnsigned getCount() {
		return count;
	}

	/** If true, this response contains the last entries. */
	public boolean isLast() {
		return last;
	}

	/**
	 * Returns the {@link AnmMonitorCallHistoryEntryList} instance that holds all values for this data object.
	 */
	public AnmMonitorCallHistoryEntryList getEntries() {
		return entries;
	}

	/**
	 * Returns a readable and modifiable {@link Store} representation of this object. Can be used to re-create a clone
	 * of this object by using {@link AnynodemonCallHistoryExportProgressData#restore(Store)}.
	 */
	public PbStore store() {
		// Starts from the entries' own store so the list's fields and the three scalar fields
		// share one flat store; restore strips the scalar fields again before handing the rest to
		// the entry list.
		PbStore.Builder storeBuilder = entries.store().newBuilder();
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
		storeBuilder.setValueInt(Values.COUNT.getAddress(), count.intValue());
		storeBuilder.setValueBool(Values.LAST.getAddress(), last);

		return storeBuilder.build();
	}

	/**
	 * Returns a new {@link Builder} instance that is populated with all values in this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		// A computed hash of 0 is never cached, so such an instance recomputes on every call; the
		// result is still correct.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + identifier.hashCode();
			result = prime * result + count.hashCode();
			result = prime * result + Booleans.hashCode(last);
			result = prime * result + entries.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnynodemonCallHistoryExportProgressData)) {
			return false;
		}
		AnynodemonCallHistoryExportProgressData other = (AnynodemonCallHistoryExportProgressData) obj;
		// Both hashes are cached only after hashCode ran on each side; differing cached hashes
		// prove inequality without comparing the entry lists.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!identifier.equals(other.identifier)) {
			return false;
		}
		if (!count.equals(other.count)) {
			return false;
		}
		if (last != other.last) {
			return false;
		}
		if (!entries.equals(other.entries)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns a simple string representation of this instance by returning the return value of
	 * <code>store().toString()</code>.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * {@link Builder} instances can be used to easily create {@link AnynodemonCallHistoryExportProgressData} instances
	 * step by step by calling "set" methods to set single values and by calling {@link #build()} to generate the data
	 * instance.
	 */
	public static final class Builder {

		public static Builder newInstance(String identifier) {
			return new Builder(identifier);
		}

		public static Builder copyOf(AnynodemonCallHistoryExportProgressData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
			if (!identifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}

			Builder builder = newInstance(identifier.get());

			// Count and last are optional in the store: when absent, the builder defaults apply
			// (count 0, last false).
			PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
			if (count.isPresent()) {
				builder.setCount(count.get());
			}

			PbOptional<Boolean> last = store.getValueBool(Values.LAST.getAddress());
			if (last.isPresent()) {
				builder.setLast(last.get());
			}

			// Removes the scalar fields so that only the entry list's content remains; restoring
			// the list from the full store would see identifier, count and last as extra data.
			PbStore entriesStore = store.newBuilder()
					.delValue(Values.IDENTIFIER.getAddress())
					.delValue(Values.COUNT.getAddress())
					.del(Values.LAST.getAddress())
					.build();
			builder.setEntries(AnmMonitorCallHistoryEntryList.restore(entriesStore));

			return builder;
		}

		private String identifier;
		/**
		 * Defaults used when the builder is created from an identifier alone or when restore finds
		 * no count.
		 */
		private PbIntUnsigned count = PbIntUnsigned.valueOf(0);
		private boolean last;
		private AnmMonitorCallHistoryEntryList entries = AnmMonitorCallHistoryEntryList.getEmptyInstance();

		private Builder(String identifier) {
			setIdentifier(identifier);
		}

		/**
		 * Copies references only; the source is immutable, so sharing the count and entry list
		 * keeps both objects unchanged.
		 */
		private Builder(AnynodemonCallHistoryExportProgressData source) {
			PbArguments.checkNotNull(source, "source");

			this.identifier = source.identifier;
			this.count = source.count;
			this.last = source.last;
			this.entries = source.entries;
		}

		/** Returns the export identifier. */
		public String getIdentifier() {
			return identifier;
		}

		public Builder setIdentifier(String identifier) {
			PbArguments.checkNotNull(identifier, "identifier");

			this.identifier = identifier;
			return this;
		}

		/** Returns the number of entries in this response. */
		public PbIntUnsigned getCount() {
			return count;
		}

		public Builder setCount(PbIntUnsigned count) {
			PbArguments.checkNotNull(count, "count");

			this.count = count;
			return this;
		}

		/** If true, this response contains the last entries. */
		public boolean isLast() {
			return last;
		}

		public Builder setLast(boolean last) {
			this.last = last;
			return this;
		}

		/**
		 * Returns the {@link AnmMonitorCallHistoryEntryList} instance that holds all values for this data object.
		 */
		public AnmMonitorCallHistoryEntryList getEntries() {
			return entries;
		}

		public Builder setEntries(AnmMonitorCallHistoryEntryList entries) {
			PbArguments.checkNotNull(entries, "entries");

			this.entries = entries;
			return this;
		}

		/**
		 * Builds a new {@link AnynodemonCallHistoryExportProgressData} instance using all values stored in this
		 * {@link Builder} instance. Objects returned from this method must be handled as immutable objects.
		 */
		public AnynodemonCallHistoryExportProgressData build() {
			return new AnynodemonCallHistoryExportProgressData(this);
		}

		/**
		 * Builds a new {@link AnynodemonCallHistoryExportProgressData} instance using all values stored in this
		 * {@link Builder} instance and returns its readable and modifiable {@link Store} representation by calling its
		 * {@link #store()} method. The resulting {@link Store} can be used to create clones of the returned instance
		 * using {@link AnynodemonCallHistoryExportProgressData#restore(Store)}.
		 */
		public PbStore store() {
			return build().store();
		}

		/** Returns <code>build().hashCode()</code>. */
		@Override
		public int hashCode() {
			// Builds a fresh instance on every call, so the hash follows the builder's current
			// state and changes when a setter is called.
			return build().hashCode();
		}

		/**
		 * Returns true if the given object is identical to this {@link Builder} instance or equals the
		 * {@link AnynodemonCallHistoryExportProgressData} instance returned by the <code>build()</code> method of this
		 * {@link Builder} instance.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder) obj;
			// Two builders are equal when they would build equal objects, even though they are
			// different builder instances.
			return build().equals(other.build());
		}

		/**
		 * Returns a basic {@link String} representation of this object by returning the result of calling
		 * <code>build().toString()</code> on this instance.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}

	private enum Values implements PbStoreField {
		IDENTIFIER("identifier"),
		COUNT("count"),
		LAST("last");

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
