/*
 * Keeps four detail levels (general, object, settings and replication) in an immutable object
 * whose only producer is the nested Builder, where each level starts at LOW. Calling setGeneral on
 * the builder replaces every level, so the finer-grained setters must run after it. store maps
 * each level to the address of the matching Values constant, and restore rebuilds an instance from
 * those addresses, handling general first. Value equality and a lazily cached hash are derived
 * from the four levels.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TimeRangeDetailLevels {
	public static TimeRangeDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TimeRangeDetailLevels restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Instance with all four levels LOW; isDefault checks value equality against it, not reference
	 * identity.
	 */
	private static final TimeRangeDetailLevels DEFAULT_INSTANCE = new TimeRangeDetailLevels(Builder.newInstance());

	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel replication;

	/**
	 * Not final because hashCode fills it on first use. A stored 0 is indistinguishable from not
	 * computed, so such a hash is recomputed.
	 */
	private int hash;

	/**
	 * Reads the builder's current fields once; the builder can keep changing without affecting
	 * this instance.
	 */
	private TimeRangeDetailLevels(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.replication = builder.replication;
	}

	public DetailLevel getGeneral() {
		return this.general;
	}

	public DetailLevel getObject() {
		return this.object;
	}

	public DetailLevel getSettings() {
		return this.settings;
	}

	public DetailLevel getReplication() {
		return this.replication;
	}


	public boolean isDefault() {
		return this.equals(DEFAULT_INSTANCE);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;

			// Every level is non-null by the builder's null checks, so each hashCode call here
			// cannot fail. Field order affects the result.
			result = prime * result + this.general.hashCode();
			result = prime * result + this.object.hashCode();
			result = prime * result + this.settings.hashCode();
			result = prime * result + this.replication.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof TimeRangeDetailLevels)) {
			return false;
		}

		final TimeRangeDetailLevels other = (TimeRangeDetailLevels)obj;

		// Cached hashes that are both non-zero and unequal prove the objects differ without
		// looking at fields.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.general.equals(other.general)) {
			return false;
		}

		if (!this.object.equals(other.object)) {
			return false;
		}

		if (!this.settings.equals(other.settings)) {
			return false;
		}

		if (!this.replication.equals(other.replication)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TimeRangeDetailLevels source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// Applied first since setGeneral resets object, settings and replication. Given
			// general A and object B, the result is general A, object B, settings A and
			// replication A. A missing or unrecognized value keeps the previous level.
			final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));

			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}

			final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));

			if (object.isPresent()) {
				builder.setObject(object.get());
			}

			final PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));

			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}

			final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));

			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}

			return builder;
		}

		private DetailLevel general = DetailLevel.LOW;
		private DetailLevel object = DetailLevel.LOW;
		private DetailLevel settings = DetailLevel.LOW;
		private DetailLevel replication = DetailLevel.LOW;

		private Builder() {
		}

		private Builder(final TimeRangeDetailLevels source) {
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.replication = source.replication;
		}

		public DetailLevel getGeneral() {
			return this.general;
		}

		/**
		 * Spreads the level to all four fields. If setSettings(A) is followed by setGeneral(B),
		 * settings ends up B, so call the per-area setters afterwards.
		 */
		public Builder setGeneral(final DetailLevel general) {
			PbArguments.checkNotNull(general, "general");

			this.general = general;
			this.object = general;
			this.settings = general;
			this.replication = general;

			return this;
		}

		public DetailLevel getObject() {
			return this.object;
		}

		public Builder setObject(final DetailLevel object) {
			PbArguments.checkNotNull(object, "object");

			this.object = object;

			return this;
		}

		public DetailLevel getSettings() {
			return this.settings;
		}

		public Builder setSettings(final DetailLevel settings) {
			PbArguments.checkNotNull(settings, "settings");

			this.settings = settings;

			return this;
		}

		public DetailLevel getReplication() {
			return this.replication;
		}

		public Builder setReplication(final DetailLevel replication) {
			PbArguments.checkNotNull(replication, "replication");

			this.replication = replication;

			return this;
		}

		public TimeRangeDetailLevels build() {
			return new TimeRangeDetailLevels(this);
		}

		/**
		 * Goes through a freshly built instance, so the output always matches the builder's
		 * current levels.
		 */
		public PbStore store() {
			return this.build().store();
		}

		@Override
		public int hashCode() {
			// No caching here: a new instance is built each time, so the value changes as soon as
			// any setter changes a level.
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder)obj;

			// Builders count as equal when the instances they would produce have the same four
			// levels.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * The strings here become the store addresses that store writes and restore reads, one per
	 * level.
	 */
	private enum Values implements PbStoreField {
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		REPLICATION("replication");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
