/*
 * Holds an immutable set of detail levels for an LDAP client connection: a general level plus six
 * per-area levels (object, settings, test, digital trust, x509 protocol settings, replication).
 * Instances come only from the nested Builder, whose fields start at LOW and whose setters reject
 * null, so no level of a built instance is ever null. An instance is written to a PbStore under
 * the keys of the private Values enum and read back through restore, which applies the general
 * level before the specific ones. Equality and hashing compare all seven levels, and the hash is
 * cached lazily.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class LdapClientConnectionDetailLevels {

	/**
	 * Built from a fresh Builder, so every level is LOW; isDefault compares against this instance.
	 */
	private static final LdapClientConnectionDetailLevels DEFAULT_INSTANCE = new LdapClientConnectionDetailLevels(
			Builder.newInstance());

	public static LdapClientConnectionDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore followed by build; a level that fromString cannot read from the
	 * store keeps LOW unless the general level covers it.
	 */
	public static LdapClientConnectionDetailLevels restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Never null, because they are copied from a Builder that starts at LOW and rejects null,
	 * which lets hashCode and equals call methods on them without checks.
	 */
	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel test;
	private final DetailLevel digitalTrust;
	private final DetailLevel x509ProtocolSettings;
	private final DetailLevel replication;

	/**
	 * Cached result of hashCode; 0 means not yet computed, so a set whose computed hash happens to
	 * be 0 is recomputed on every call.
	 */
	private int hash;

	/**
	 * Copies the builder's current values, so later changes to that builder do not reach this
	 * instance.
	 */
	private LdapClientConnectionDetailLevels(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.test = builder.test;
		this.digitalTrust = builder.digitalTrust;
		this.x509ProtocolSettings = builder.x509ProtocolSettings;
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

	public DetailLevel getDigitalTrust() {
		return this.digitalTrust;
	}

	public DetailLevel getX509ProtocolSettings() {
		return this.x509ProtocolSettings;
	}

	public DetailLevel getReplication() {
		return this.replication;
	}

	/**
	 * True only when all seven levels are LOW, the values of the default instance.
	 */
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Every level is written under its own key, even when it equals the general level; restore
	 * then sets general first and lets each specific key override it.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.TEST.getAddress(), this.test);
		storeBuilder.setValue(Values.DIGITAL_TRUST.getAddress(), this.digitalTrust);
		storeBuilder.setValue(Values.X509_PROTOCOL_SETTINGS.getAddress(), this.x509ProtocolSettings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed once with the usual 31-based scheme: result starts at 1 and each level's hash
		// h, in field order, gives result = 31 * result + h, wrapping on int overflow. After
		// general (g) and object (o) the value is 31 * (31 + g) + o.
		int result = this.hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.general.hashCode();
			result = prime * result + this.object.hashCode();
			result = prime * result + this.settings.hashCode();
			result = prime * result + this.test.hashCode();
			result = prime * result + this.digitalTrust.hashCode();
			result = prime * result + this.x509ProtocolSettings.hashCode();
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
		if (!(obj instanceof LdapClientConnectionDetailLevels)) {
			return false;
		}

		final LdapClientConnectionDetailLevels other = (LdapClientConnectionDetailLevels) obj;

		// Fast rejection when both hashes are already cached and differ; if either is still 0, the
		// field comparisons below decide.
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
		if (!this.digitalTrust.equals(other.digitalTrust)) {
			return false;
		}
		if (!this.x509ProtocolSettings.equals(other.x509ProtocolSettings)) {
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

	/**
	 * Mutable counterpart used to create and change instances; each setter returns this for
	 * chaining, and build may be called repeatedly to take snapshots.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final LdapClientConnectionDetailLevels source) {
			return new Builder(source);
		}

		/**
		 * Starts from all LOW and applies only the levels that fromString yields. Example: a store
		 * whose general key reads as level G and whose test key reads as level T gives test = T
		 * and every other specific level = G, because setGeneral first overwrote them all.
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

			final PbOptional<DetailLevel> digitalTrust = DetailLevel.fromString(store.getValue(Values.DIGITAL_TRUST
					.getAddress()));
			if (digitalTrust.isPresent()) {
				builder = builder.setDigitalTrust(digitalTrust.get());
			}

			final PbOptional<DetailLevel> x509ProtocolSettings = DetailLevel.fromString(store
					.getValue(Values.X509_PROTOCOL_SETTINGS.getAddress()));
			if (x509ProtocolSettings.isPresent()) {
				builder = builder.setX509ProtocolSettings(x509ProtocolSettings.get());
			}

			final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION
					.getAddress()));
			if (replication.isPresent()) {
				builder = builder.setReplication(replication.get());
			}

			return builder;
		}

		/**
		 * Defaults used by newInstance and by restore for unreadable keys; they also define the
		 * default instance.
		 */
		private DetailLevel general = DetailLevel.LOW;
		private DetailLevel object = DetailLevel.LOW;
		private DetailLevel settings = DetailLevel.LOW;
		private DetailLevel test = DetailLevel.LOW;
		private DetailLevel digitalTrust = DetailLevel.LOW;
		private DetailLevel x509ProtocolSettings = DetailLevel.LOW;
		private DetailLevel replication = DetailLevel.LOW;

		private Builder() {
			super();
		}

		private Builder(final LdapClientConnectionDetailLevels source) {
			super();

			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.test = source.test;
			this.digitalTrust = source.digitalTrust;
			this.x509ProtocolSettings = source.x509ProtocolSettings;
			this.replication = source.replication;
		}

		public DetailLevel getGeneral() {
			return this.general;
		}

		// The general level is applied to all other levels as well.
		public Builder setGeneral(final DetailLevel general) {
			// Because this overwrites every specific level, call order matters: setObject(X) then
			// setGeneral(G) leaves object = G, while setGeneral(G) then setObject(X) leaves object
			// = X.
			PbArguments.checkNotNull(general, "general");
			this.general = general;
			this.object = general;
			this.settings = general;
			this.test = general;
			this.digitalTrust = general;
			this.x509ProtocolSettings = general;
			this.replication = general;
			return this;
		}

		public DetailLevel getObject() {
			return this.object;
		}

		/**
		 * Changes only the object level; general keeps its value, so afterwards general need not
		 * match the specific levels.
		 */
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

		public DetailLevel getDigitalTrust() {
			return this.digitalTrust;
		}

		public Builder setDigitalTrust(final DetailLevel digitalTrust) {
			PbArguments.checkNotNull(digitalTrust, "digitalTrust");
			this.digitalTrust = digitalTrust;
			return this;
		}

		public DetailLevel getX509ProtocolSettings() {
			return this.x509ProtocolSettings;
		}

		public Builder setX509ProtocolSettings(final DetailLevel x509ProtocolSettings) {
			PbArguments.checkNotNull(x509ProtocolSettings, "x509ProtocolSettings");
			this.x509ProtocolSettings = x509ProtocolSettings;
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
		 * Creates a new immutable instance from the current values; the builder stays usable.
		 */
		public LdapClientConnectionDetailLevels build() {
			return new LdapClientConnectionDetailLevels(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		/**
		 * Builds a fresh instance on each call, so nothing is cached here and the value changes
		 * whenever a setter changes a level.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		/**
		 * Two builders are equal when the instances they would build are equal, i.e. when all
		 * seven levels match.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * Store keys for the levels; these strings are what store writes and restore reads, so
	 * renaming one stops restore from finding that level in stores written before the rename.
	 */
	private static enum Values implements PbStoreField {

		GENERAL("general"),
		OBJECT("object"),
		TEST("test"),
		SETTINGS("settings"),
		DIGITAL_TRUST("digitalTrust"),
		X509_PROTOCOL_SETTINGS("x509ProtocolSettings"),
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
