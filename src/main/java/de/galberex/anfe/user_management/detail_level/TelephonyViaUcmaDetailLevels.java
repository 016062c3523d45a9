/*
 * Holds four detail levels (general, object, settings and replication) as an immutable value made
 * through the nested Builder, which starts every level at LOW. On the builder, setting general
 * overwrites all four levels, so area-specific levels must be set after it. store writes each
 * level under the address of its Values constant. restore reads the same addresses back through a
 * builder, applying general before the other three. equals and hashCode compare the four levels,
 * and a mutable field caches the hash lazily.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TelephonyViaUcmaDetailLevels {
	public static TelephonyViaUcmaDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyViaUcmaDetailLevels restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Built from a fresh builder, so every level is LOW; isDefault compares against it by value,
	 * not by identity, so any all-LOW instance counts as default.
	 */
	private static final TelephonyViaUcmaDetailLevels DEFAULT_INSTANCE = new TelephonyViaUcmaDetailLevels(Builder.newInstance());

	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel replication;

	/**
	 * Lazily computed hash, where 0 means not computed yet, so an instance whose real hash is 0
	 * recomputes it on every call.
	 */
	private int hash;

	/**
	 * Copies the builder's levels at this moment, so later setter calls on the same builder do not
	 * change an instance already built.
	 */
	private TelephonyViaUcmaDetailLevels(final Builder builder) {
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

			// No null guard is needed because every builder setter rejects null and the defaults
			// are LOW. The order of the four terms matters, since swapping two fields changes the
			// result.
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

		if (!(obj instanceof TelephonyViaUcmaDetailLevels)) {
			return false;
		}

		final TelephonyViaUcmaDetailLevels other = (TelephonyViaUcmaDetailLevels)obj;

		// When both hashes are cached and differ, the objects cannot be equal, so the field
		// comparisons are skipped. A 0 on either side means not computed, and the fields decide.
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

		public static Builder copyOf(final TelephonyViaUcmaDetailLevels source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// General goes first because setGeneral overwrites the other three. For example, a
			// store with general A and settings B gives A for general, object and replication, and
			// B for settings. An absent or unparsable value leaves the current level in place.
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

		private Builder(final TelephonyViaUcmaDetailLevels source) {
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
		 * Also copies the level into object, settings and replication. Calling setObject(A) then
		 * setGeneral(B) leaves object at B, so per-area setters must come after this one.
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

		public TelephonyViaUcmaDetailLevels build() {
			return new TelephonyViaUcmaDetailLevels(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		/**
		 * Builds a new instance on each call, so nothing is cached and the value changes whenever
		 * a setter changes a level.
		 */
		@Override
		public int hashCode() {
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

			// Two builders are equal when the instances they would build hold equal levels,
			// regardless of the order of setter calls that led there.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * Each constant's string becomes the store address under which store writes, and restore
	 * reads, that level.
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
