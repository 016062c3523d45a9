/*
 * Holds a total count together with a list of event log entries and converts both to and from one
 * flat PbStore. The Builder starts with a count of zero and an empty entry list, and build copies
 * its two references into the final object. restore reads the count from the "count" address and
 * hands the remaining fields to the entry list's own restore. store works the other way, starting
 * from the entry list's store and adding the count to it, so the two share one address space.
 * Hashing, equality and text on a builder all go through a freshly built value.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodeMonitorQueryEventLogResponseData {

	/**
	 * Only the count has an address of its own here, because the entry list writes and reads the
	 * other fields itself.
	 */
	private enum Values implements PbStoreField {
		COUNT("count");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(
				final AnynodeMonitorQueryEventLogResponseData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// If no count comes out of the store, the builder keeps its default of zero.
			final PbOptional<PbIntUnsigned> totalCount = PbIntUnsigned
					.fromInt(store.getValueInt(Values.COUNT.getAddress()));
			if (totalCount.isPresent())
				builder.setTotalCount(totalCount.get());

			// The count is deleted from a copy before the entry list is restored, so the entry
			// list sees only its own fields and never the count value.
			final PbStore entriesStore = store.newBuilder()
					.delValue(Values.COUNT.getAddress()).build();
			builder.setEntries(AnmMonitorEventlogEntryList
					.restore(entriesStore));

			return builder;
		}

		private PbIntUnsigned totalCount = PbIntUnsigned.valueOf(0);

		private AnmMonitorEventlogEntryList entries = AnmMonitorEventlogEntryList.getEmptyInstance();

		private Builder() {
		}

		private Builder(final AnynodeMonitorQueryEventLogResponseData source) {
			PbArguments.checkNotNull(source, "source");
			totalCount = source.totalCount;
			entries = source.entries;
		}

		public PbIntUnsigned getTotalCount() {
			return totalCount;
		}

		public Builder setTotalCount(final PbIntUnsigned totalCount) {
			PbArguments.checkNotNull(totalCount, "totalCount");
			this.totalCount = totalCount;
			return this;
		}

		public AnmMonitorEventlogEntryList getEntries() {
			return entries;
		}

		public Builder setEntries(final AnmMonitorEventlogEntryList entries) {
			PbArguments.checkNotNull(entries, "entries");
			this.entries = entries;
			return this;
		}

		public AnynodeMonitorQueryEventLogResponseData build() {
			return new AnynodeMonitorQueryEventLogResponseData(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// A builder's hash and equality follow its current contents, because each call builds
			// a new value. A builder used as a hash key must therefore not be changed afterwards.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;

			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private final PbIntUnsigned totalCount;
	private final AnmMonitorEventlogEntryList entries;
	/**
	 * A shared value with a count of zero and an empty entry list, built from the Builder
	 * defaults.
	 */
	private final static AnynodeMonitorQueryEventLogResponseData DEFAULT_INSTANCE = new AnynodeMonitorQueryEventLogResponseData(
			Builder.newInstance());

	public static AnynodeMonitorQueryEventLogResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnynodeMonitorQueryEventLogResponseData restore(
			final PbStore store) {
		return Builder.restore(store).build();
	}

	private AnynodeMonitorQueryEventLogResponseData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		totalCount = builder.totalCount;
		entries = builder.entries;
	}

	public PbIntUnsigned getTotalCount() {
		return totalCount;
	}

	public AnmMonitorEventlogEntryList getEntries() {
		return entries;
	}

	public PbStore store() {
		// The count is merged into the entries' store rather than nested, and restore depends on
		// that layout when it strips the count off again. For example, a count of 5 with two
		// entries gives the two entries' fields plus count=5 in one store.
		final PbStore.Builder storeBuilder = entries.store().newBuilder();
		storeBuilder.setValueInt(Values.COUNT.getAddress(), totalCount.intValue());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * A lazily cached hash in which zero means "not yet computed". A value whose real hash is zero
	 * is therefore recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + totalCount.hashCode();
			result = prime * result + entries.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AnynodeMonitorQueryEventLogResponseData))
			return false;

		final AnynodeMonitorQueryEventLogResponseData other = (AnynodeMonitorQueryEventLogResponseData) obj;
		// Cached hashes are compared only when both sides have computed theirs. Different hashes
		// prove the values differ and skip the field comparisons.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		if (!totalCount.equals(other.totalCount))
			return false;
		if (!entries.equals(other.entries))
			return false;
		return true;
	}

	@Override
	public String toString() {
		final PbStore store = store();
		return store.toString();
	}
}
