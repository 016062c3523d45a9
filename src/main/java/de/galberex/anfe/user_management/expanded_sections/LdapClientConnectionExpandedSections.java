/*
 * Holds eight boolean flags as one immutable value, created or changed only through Builder.
 * Builder starts from fixed defaults, where settings, test, digitalTrusts and x509ProtocolSettings
 * are true and the other four are false. store() writes each flag to a PbStore under its Values
 * address. restore() reads those addresses back into a fresh Builder, so missing entries keep
 * their defaults. Equality compares all eight flags, and isDefault() compares against the instance
 * built from untouched defaults.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class LdapClientConnectionExpandedSections {
	
	/**
	 * Built from an untouched Builder, so its four true and four false flags are exactly the
	 * Builder field defaults.
	 */
	private static final LdapClientConnectionExpandedSections DEFAULT_INSTANCE = new LdapClientConnectionExpandedSections(Builder.newInstance());

	public static LdapClientConnectionExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Stored flags are applied over the Builder defaults; the order in which Builder.restore
	 * applies them matters because of setGeneral.
	 */
	public static LdapClientConnectionExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}
	

	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean test;
	private final Boolean digitalTrusts;
	private final Boolean x509ProtocolSettings;
	private final Boolean replication;
	private final Boolean unboundSettings;
	/**
	 * Lazily cached hash, where 0 means not yet computed. It is safe to cache because all eight
	 * fields are final.
	 */
	private int hash;

	private LdapClientConnectionExpandedSections(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.test = builder.test;
		this.digitalTrusts = builder.digitalTrusts;
		this.x509ProtocolSettings = builder.x509ProtocolSettings;
		this.replication = builder.replication;
		this.unboundSettings = builder.unboundSettings;
	}

	public Boolean getGeneral() {
		return general;
	}

	public Boolean getObject() {
		return object;
	}

	public Boolean getSettings() {
		return settings;
	}

	public Boolean getTest() {
		return test;
	}

	/**
	 * Returns the digitalTrusts field, which store() writes under the address "digitalTrust".
	 */
	public Boolean getDigitalTrust() {
		return this.digitalTrusts;
	}

	public Boolean getX509ProtocolSettings() {
		return x509ProtocolSettings;
	}

	public Boolean getReplication() {
		return replication;
	}

	public Boolean getUnboundSettings() {
		return unboundSettings;
	}

	/**
	 * Compares by value, so a restored or rebuilt instance whose eight flags all match the
	 * defaults also counts as default.
	 */
	public boolean isDefault() {
		return this.equals(DEFAULT_INSTANCE);
	}

	/**
	 * Writes each flag to its Values address; restore() reads back from the same addresses. The
	 * fields cannot be null, because the defaults are non-null and every Builder setter rejects
	 * null, so the booleanValue() call below is always valid.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.TEST.getAddress(), this.test);
		storeBuilder.setValue(Values.DIGITAL_TRUST.getAddress(), this.digitalTrusts);
		storeBuilder.setValue(Values.X509_PROTOCOL_SETTINGS.getAddress(), this.x509ProtocolSettings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings.booleanValue());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A hash that happens to compute as 0 is recomputed on every call instead of being cached;
		// the results stay correct.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
			result = prime * result + test.hashCode();
			result = prime * result + this.digitalTrusts.hashCode();
			result = prime * result + x509ProtocolSettings.hashCode();
			result = prime * result + replication.hashCode();
			result = prime * result + unboundSettings.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (false == (obj instanceof LdapClientConnectionExpandedSections)) {
			return false;
		}
		
		LdapClientConnectionExpandedSections other = (LdapClientConnectionExpandedSections) obj;
		// Two cached hashes that differ prove inequality without comparing fields. If either hash
		// is still 0, that proves nothing, and the code falls through to the field checks.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		
		if (false == this.general.equals(other.general)) {
			return false;
		}
		
		if (false == this.object.equals(other.object)) {
			return false;
		}
		
		if (false == this.settings.equals(other.settings)) {
			return false;
		}
		
		if (false == this.test.equals(other.test)) {
			return false;
		}
		
		if (false == this.digitalTrusts.equals(other.digitalTrusts)) {
			return false;
		}
		
		if (false == this.x509ProtocolSettings.equals(other.x509ProtocolSettings)) {
			return false;
		}
		
		if (false == this.replication.equals(other.replication)) {
			return false;
		}
		
		if (false == this.unboundSettings.equals(other.unboundSettings)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Prints the stored PbStore form, so the output uses the store addresses, for example
		// "digitalTrust" rather than the field name.
		return this.store().toString();
	}
	
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(LdapClientConnectionExpandedSections source) {
			return new Builder(source);
		}
		
		/**
		 * General is applied before every other flag because setGeneral overwrites all eight. For
		 * example, a store with general=false and test=true restores test as true, every other
		 * flag from the store as stored, and the remaining flags as false; general does not fall
		 * back to the field defaults.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			{
				PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
				if (general.isPresent()) {
					builder.setGeneral(general.get());
				}
				
				PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
				if (object.isPresent()) {
					builder.setObject(object.get());
				}
				
				PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
				if (settings.isPresent()) {
					builder.setSettings(settings.get());
				}
				
				PbOptional<Boolean> test = store.getValueBool(Values.TEST.getAddress());
				if (test.isPresent()) {
					builder.setTest(test.get());
				}
				
				PbOptional<Boolean> digitalTrust = store.getValueBool(Values.DIGITAL_TRUST.getAddress());
				if (digitalTrust.isPresent()) {
					builder.setDigitalTrust(digitalTrust.get());
				}
				
				PbOptional<Boolean> x509ProtocolSettings = store.getValueBool(Values.X509_PROTOCOL_SETTINGS.getAddress());
				if (x509ProtocolSettings.isPresent()) {
					builder.setX509ProtocolSettings(x509ProtocolSettings.get());
				}
				
				PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
				if (replication.isPresent()) {
					builder.setReplication(replication.get());
				}
				
				PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
				if (unboundSettings.isPresent()) {
					builder.setUnboundSettings(unboundSettings.get());
				}
			}
			return builder;
		}
		

		
		
		/**
		 * These defaults define DEFAULT_INSTANCE, and any flag absent from a restored store keeps
		 * its value here.
		 */
		private Boolean general = false;
		private Boolean object = false;
		private Boolean settings = true;
		private Boolean test = true;
		private Boolean digitalTrusts = true;
		private Boolean x509ProtocolSettings = true;
		private Boolean replication = false;
		private Boolean unboundSettings = false;

		private Builder() {
			super();
		}

		private Builder(LdapClientConnectionExpandedSections source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.test = source.test;
			this.digitalTrusts = source.digitalTrusts;
			this.x509ProtocolSettings = source.x509ProtocolSettings;
			this.replication = source.replication;
			this.unboundSettings = source.unboundSettings;
		}

		public Boolean getGeneral() {
			return general;
		}

		/**
		 * Copies the given value into all eight flags, so it discards any flag set earlier; call
		 * it before the individual setters.
		 */
		public Builder setGeneral(Boolean general) {
			PbArguments.checkNotNull(general, "general");
			this.general = general;
			this.object = general;
			this.settings = general;
			this.test = general;
			this.digitalTrusts = general;
			this.x509ProtocolSettings = general;
			this.replication = general;
			this.unboundSettings = general;
			return this;
		}

		public Boolean getObject() {
			return object;
		}

		public Builder setObject(Boolean object) {
			PbArguments.checkNotNull(object, "object");
			this.object = object;
			return this;
		}

		public Boolean getSettings() {
			return settings;
		}

		public Builder setSettings(Boolean settings) {
			PbArguments.checkNotNull(settings, "settings");
			this.settings = settings;
			return this;
		}

		public Boolean getTest() {
			return test;
		}

		public Builder setTest(Boolean test) {
			PbArguments.checkNotNull(test, "test");
			this.test = test;
			return this;
		}

		/**
		 * Read through getDigitalTrusts here but getDigitalTrust on the built instance;
		 * setDigitalTrust changes the same field.
		 */
		public Boolean getDigitalTrusts() {
			return this.digitalTrusts;
		}

		public Builder setDigitalTrust(Boolean digitalTrusts) {
			PbArguments.checkNotNull(digitalTrusts, "digitalTrusts");
			this.digitalTrusts = digitalTrusts;
			return this;
		}

		public Boolean getX509ProtocolSettings() {
			return x509ProtocolSettings;
		}

		public Builder setX509ProtocolSettings(Boolean x509ProtocolSettings) {
			PbArguments.checkNotNull(x509ProtocolSettings, "x509ProtocolSettings");
			this.x509ProtocolSettings = x509ProtocolSettings;
			return this;
		}

		public Boolean getReplication() {
			return replication;
		}

		public Builder setReplication(Boolean replication) {
			PbArguments.checkNotNull(replication, "replication");
			this.replication = replication;
			return this;
		}

		public Boolean getUnboundSettings() {
			return unboundSettings;
		}

		public Builder setUnboundSettings(Boolean unboundSettings) {
			PbArguments.checkNotNull(unboundSettings, "unboundSettings");
			this.unboundSettings = unboundSettings;
			return this;
		}

		/**
		 * Each call returns a new immutable snapshot; later setter calls do not affect instances
		 * already built.
		 */
		public LdapClientConnectionExpandedSections build() {
			return new LdapClientConnectionExpandedSections(this);
		}

		/**
		 * Convenience that builds a snapshot and stores it, so the output matches build().store().
		 */
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Recomputes from a new snapshot on every call, so a builder changed after being put in a
		 * hashed collection will no longer be found by its old hash.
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
			
			if (false == (obj instanceof Builder)) {
				return false;
			}
			
			Builder other = (Builder) obj;
			
			// Two builders are equal when their current eight flags match, regardless of how each
			// reached those values.
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return this.build().toString();
		}
		
	}
	
	/**
	 * The declaration order of the constants differs from the order store() writes them; only the
	 * address strings tie stored data to fields. Renaming one makes restore() miss values saved
	 * under the old name.
	 */
	private static enum Values implements PbStoreField {
		GENERAL("general"),
		OBJECT("object"),
		TEST("test"),
		SETTINGS("settings"),
		DIGITAL_TRUST("digitalTrust"),
		X509_PROTOCOL_SETTINGS("x509ProtocolSettings"),
		REPLICATION("replication"),
		UNBOUND_SETTINGS("unboundSettings");
		
		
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
	
}
