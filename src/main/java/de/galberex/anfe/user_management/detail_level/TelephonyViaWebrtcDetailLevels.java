/*
 * Holds three detail levels (general, object and replication) as an immutable value, created only
 * through the nested Builder with every level defaulting to LOW. The builder's setGeneral cascades
 * into the object and replication levels, while their own setters change just one field.
 * Serialization goes through store, which puts each level at its Values address, and restore,
 * which reads them back in cascade-safe order. Equality and hashing cover all three levels, with
 * the hash memoized after first use.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TelephonyViaWebrtcDetailLevels {
	public static TelephonyViaWebrtcDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyViaWebrtcDetailLevels restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * All levels LOW; isDefault is true for any instance whose three levels equal these, not only
	 * this object.
	 */
	private static final TelephonyViaWebrtcDetailLevels DEFAULT_INSTANCE = new TelephonyViaWebrtcDetailLevels(Builder.newInstance());

	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel replication;

	/**
	 * Zero marks an uncomputed hash, so a true hash of 0 is recomputed each time rather than
	 * cached.
	 */
	private int hash;

	/**
	 * Takes a snapshot of the builder, so reusing the builder afterwards leaves this instance
	 * unchanged.
	 */
	private TelephonyViaWebrtcDetailLevels(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.replication = builder.replication;
	}

	public DetailLevel getGeneral() {
		return this.general;
	}

	public DetailLevel getObject() {
		return this.object;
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
		storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;

		// The three terms fold in with 31 as multiplier, general first, and the outcome is stored
		// for later calls.
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + this.general.hashCode();
			result = prime * result + this.object.hashCode();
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

		if (!(obj instanceof TelephonyViaWebrtcDetailLevels)) {
			return false;
		}

		final TelephonyViaWebrtcDetailLevels other = (TelephonyViaWebrtcDetailLevels)obj;

		// A mismatch between two already-computed hashes settles inequality early; if either is
		// still 0, the per-field checks below run instead.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.general.equals(other.general)) {
			return false;
		}

		if (!this.object.equals(other.object)) {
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

		public static Builder copyOf(final TelephonyViaWebrtcDetailLevels source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// Reading general before the others matters, because its setter overwrites object and
			// replication. A store with general A and replication B yields A, A, B. A missing
			// entry leaves the level as it is.
			final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));

			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}

			final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));

			if (object.isPresent()) {
				builder.setObject(object.get());
			}

			final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));

			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}

			return builder;
		}

		private DetailLevel general = DetailLevel.LOW;
		private DetailLevel object = DetailLevel.LOW;
		private DetailLevel replication = DetailLevel.LOW;


		private Builder() {
		}

		private Builder(final TelephonyViaWebrtcDetailLevels source) {
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.replication = source.replication;
		}

		public DetailLevel getGeneral() {
			return this.general;
		}

		/**
		 * Overwrites object and replication with the same level, so a later setObject or
		 * setReplication is needed to make them differ from general.
		 */
		public Builder setGeneral(final DetailLevel general) {
			PbArguments.checkNotNull(general, "general");

			this.general = general;
			this.object = general;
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

		public DetailLevel getReplication() {
			return this.replication;
		}

		public Builder setReplication(final DetailLevel replication) {
			PbArguments.checkNotNull(replication, "replication");

			this.replication = replication;

			return this;
		}

		public TelephonyViaWebrtcDetailLevels build() {
			return new TelephonyViaWebrtcDetailLevels(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		@Override
		public int hashCode() {
			// A temporary instance is built per call, so the hash follows the builder's current
			// levels and is never cached.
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

			// Compares by the levels each builder would produce, so builders reached by different
			// setter sequences can be equal.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * Constant strings are turned into the store addresses used as keys by store and restore.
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
