/*
 * Holds an immutable set of detail levels for an LDAP directory: a general level plus object,
 * settings, test and replication levels. Instances are made by the nested Builder, which starts
 * every level at LOW and rejects null, then freezes the values in build. They round-trip through a
 * PbStore keyed by the private Values enum, with restore applying the general level before the
 * specific ones. Equality and hashing compare all five levels, and the hash is cached lazily.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class LdapDirectoryDetailLevels {

	/**
	 * Every level is LOW here, because it is built from a fresh Builder; isDefault compares
	 * against it.
	 */
	private static final LdapDirectoryDetailLevels DEFAULT_INSTANCE = new LdapDirectoryDetailLevels(Builder
			.newInstance());

	public static LdapDirectoryDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore then build; unreadable levels stay LOW unless the general level
	 * covers them.
	 */
	public static LdapDirectoryDetailLevels restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Never null, as they come from a Builder whose defaults are LOW and whose setters reject
	 * null.
	 */
	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel test;
	private final DetailLevel replication;

	/**
	 * Lazily cached hash; 0 means not computed, so a real hash of 0 is recomputed each call.
	 */
	private int hash;

	private LdapDirectoryDetailLevels(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.test = builder.test;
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

	public DetailLevel getTest() {
		return this.test;
	}

	public DetailLevel getReplication() {
		return this.replication;
	}

	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Writes all five levels explicitly, so restore can set general first and let each specific
	 * key override it.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.TEST.getAddress(), this.test);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Starting at 1, each level's hash h gives result = 31 * result + h in field order; with
		// general g and object o the value after two steps is 31 * (31 + g) + o. Int overflow
		// wraps.
		int result = this.hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.general.hashCode();
			result = prime * result + this.object.hashCode();
			result = prime * result + this.settings.hashCode();
			result = prime * result + this.test.hashCode();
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
		if (!(obj instanceof LdapDirectoryDetailLevels)) {
			return false;
		}

		final LdapDirectoryDetailLevels other = (LdapDirectoryDetailLevels) obj;

		// Differing cached hashes prove inequality early; when either is still 0 the level
		// comparisons decide.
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
		if (!this.test.equals(other.test)) {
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

		public static Builder copyOf(final LdapDirectoryDetailLevels source) {
			return new Builder(source);
		}

		/**
		 * Starts from all LOW and applies only levels that fromString yields. Example: general
		 * reading as G and replication reading as R gives replication = R and object, settings and
		 * test = G.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance();

			// The general level is restored first, since setting it overwrites all other levels.
			final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
			if (general.isPresent()) {
				builder = builder.setGeneral(general.get());
			}

			final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
			if (object.isPresent()) {
				builder = builder.setObject(object.get());
			}

			final PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
			if (settings.isPresent()) {
				builder = builder.setSettings(settings.get());
			}

			final PbOptional<DetailLevel> test = DetailLevel.fromString(store.getValue(Values.TEST.getAddress()));
			if (test.isPresent()) {
				builder = builder.setTest(test.get());
			}

			final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION
					.getAddress()));
			if (replication.isPresent()) {
				builder = builder.setReplication(replication.get());
			}

			return builder;
		}

		private DetailLevel general = DetailLevel.LOW;
		private DetailLevel object = DetailLevel.LOW;
		private DetailLevel settings = DetailLevel.LOW;
		private DetailLevel test = DetailLevel.LOW;
		private DetailLevel replication = DetailLevel.LOW;

		private Builder() {
			super();
		}

		private Builder(final LdapDirectoryDetailLevels source) {
			super();

			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.test = source.test;
			this.replication = source.replication;
		}

		public DetailLevel getGeneral() {
			return this.general;
		}

		// The general level is applied to all other levels as well.
		public Builder setGeneral(final DetailLevel general) {
			// Overwrites all four specific levels, so setGeneral after setTest(X) discards X,
			// while setTest(X) after setGeneral keeps it.
			PbArguments.checkNotNull(general, "general");
			this.general = general;
			this.object = general;
			this.settings = general;
			this.test = general;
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

		public DetailLevel getTest() {
			return this.test;
		}

		public Builder setTest(final DetailLevel test) {
			PbArguments.checkNotNull(test, "test");
			this.test = test;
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

		/**
		 * Each call returns a new immutable instance; the builder remains reusable.
		 */
		public LdapDirectoryDetailLevels build() {
			return new LdapDirectoryDetailLevels(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		@Override
		public int hashCode() {
			// A new instance is built per call, so the hash follows the builder's current levels
			// and is never cached here.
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

			final Builder other = (Builder) obj;

			// Builders compare by the instances they would build, i.e. by all five levels.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * The key strings used by store and restore; renaming one means restore no longer reads that
	 * level from stores written under the old name.
	 */
	private static enum Values implements PbStoreField {

		GENERAL("general"),
		OBJECT("object"),
		TEST("test"),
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
