/*
 * Represents an immutable group of four detail levels (general, object, settings and replication),
 * each LOW unless changed. The nested Builder creates instances from scratch, from an existing
 * instance, or from a PbStore. store() writes the levels back under the addresses defined by
 * Values. Calling the builder's general setter copies that level into object, settings and
 * replication, which is why restore handles the general key first. The hash code is cached on
 * first use and also lets equals reject mismatches quickly.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class ProvisioningServerDetailLevels {

	/**
	 * Comes from an untouched builder, so all four levels are LOW. isDefault tests against it.
	 */
	private static final ProvisioningServerDetailLevels DEFAULT_INSTANCE = new ProvisioningServerDetailLevels(Builder.newInstance());

	public static ProvisioningServerDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Passes the store through Builder.restore. A level with no readable value keeps LOW, or the
	 * general level if one was read.
	 */
	public static ProvisioningServerDetailLevels restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel replication;

	/**
	 * Memoised hash code. 0 stands for not computed, so a real hash of 0 is computed again each
	 * time.
	 */
	private int hash;

	/**
	 * Copies the builder's four fields, detaching this instance from later builder changes.
	 */
	private ProvisioningServerDetailLevels(Builder builder) {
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

	/**
	 * True only if general, object, settings and replication are all LOW.
	 */
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Writes all four levels, general included. restore() of the result produces an equal
	 * instance, because the narrower keys override the cascade from general.
	 */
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

			// Enum hash codes depend on object identity, so the combined value can change between
			// JVM runs.
			result = 31 * result + this.general.hashCode();
			result = 31 * result + this.object.hashCode();
			result = 31 * result + this.settings.hashCode();
			result = 31 * result + this.replication.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ProvisioningServerDetailLevels)) {
			return false;
		}

		final ProvisioningServerDetailLevels other = (ProvisioningServerDetailLevels) obj;

		// If both hashes are already cached and they differ, the instances cannot be equal.
		// Otherwise the check falls through to the field comparison.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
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
		// Uses the PbStore text form, listing each key with its level.
		return store().toString();
	}

	/**
	 * Addresses for the four levels. store and restore share these constants, so the keys always
	 * line up.
	 */
	private enum Values implements PbStoreField {

		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		REPLICATION("replication");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ProvisioningServerDetailLevels source) {
			return new Builder(source);
		}

		/**
		 * General is handled first because setGeneral overwrites object, settings and replication.
		 * The keys read afterwards replace those copied values. For example, general=X with
		 * replication=Y restores X for general, object and settings, and Y for replication.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}

			PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
			if (object.isPresent()) {
				builder.setObject(object.get());
			}

			PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}

			PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}

			return builder;
		}

		/**
		 * Initial values used by newInstance and therefore by DEFAULT_INSTANCE.
		 */
		private DetailLevel general = DetailLevel.LOW;
		private DetailLevel object = DetailLevel.LOW;
		private DetailLevel settings = DetailLevel.LOW;
		private DetailLevel replication = DetailLevel.LOW;

		private Builder() {
		}

		/**
		 * Direct field copy with no cascade, so object, settings and replication keep the source's
		 * values.
		 */
		private Builder(ProvisioningServerDetailLevels source) {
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
		 * Overwrites object, settings and replication with the same level, so call it before the
		 * narrower setters. For example, setObject(X) then setGeneral(Y) leaves object at Y.
		 */
		public Builder setGeneral(DetailLevel general) {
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

		public Builder setObject(DetailLevel object) {
			PbArguments.checkNotNull(object, "object");

			this.object = object;

			return this;
		}

		public DetailLevel getSettings() {
			return this.settings;
		}

		public Builder setSettings(DetailLevel settings) {
			PbArguments.checkNotNull(settings, "settings");

			this.settings = settings;

			return this;
		}

		public DetailLevel getReplication() {
			return this.replication;
		}

		public Builder setReplication(DetailLevel replication) {
			PbArguments.checkNotNull(replication, "replication");

			this.replication = replication;

			return this;
		}

		/**
		 * Returns a new instance on each call and leaves the builder usable.
		 */
		public ProvisioningServerDetailLevels build() {
			return new ProvisioningServerDetailLevels(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Computes the hash from a newly built instance each time, so it changes whenever a level
		 * changes.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			// Two builders are equal when they hold the same four levels, compared through built
			// instances.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
