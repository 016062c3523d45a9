/*
 * Holds up to three configurations and their filenames, one pair for each CsConfigurationVariant
 * used here (ANYNODE, ANYNODEMON, ANYNODEFE), as an immutable value whose six parts are each
 * optional. Bundles are made only by Builder.build(), which takes the builder's six fields, and
 * newBuilder() goes the other way, so a bundle is changed by copying it, editing the builder and
 * building again. store() flattens the present parts into one PbStore keyed by the addresses of
 * the nested Values and Stores enums, and Builder.restore reads the same addresses back. hashCode
 * is computed once and cached, and equals uses that cache as a quick mismatch test.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

public class ConfigurationBundle {
	/**
	 * Built from a fresh Builder, so all six parts are empty and store() on it writes no entries.
	 */
	private static final ConfigurationBundle DEFAULT_INSTANCE = new ConfigurationBundle(Builder.newInstance());
	
	public static ConfigurationBundle getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Reads the layout that store() writes; an address missing from the store leaves that part
	 * empty instead of failing.
	 */
	public static ConfigurationBundle restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final PbOptional<CsConfiguration> anynodeConfiguration;
	private final PbOptional<String> anynodeFilename;

	private final PbOptional<CsConfiguration> anynodemonConfiguration;
	private final PbOptional<String> anynodemonFilename;

	private final PbOptional<CsConfiguration> anynodefeConfiguration;
	private final PbOptional<String> anynodefeFilename;
	
	/**
	 * Lazily cached result of hashCode(), where 0 means not yet computed; it is the only non-final
	 * field and is set only inside hashCode().
	 */
	private int hash;

	/**
	 * Takes the builder's current PbOptional references; later setter calls replace the builder's
	 * own fields and so do not affect this bundle.
	 */
	private ConfigurationBundle(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.anynodeConfiguration = builder.anynodeConfiguration;
		this.anynodeFilename = builder.anynodeFilename;
		this.anynodemonConfiguration = builder.anynodemonConfiguration;
		this.anynodemonFilename = builder.anynodemonFilename;
		this.anynodefeConfiguration = builder.anynodefeConfiguration;
		this.anynodefeFilename = builder.anynodefeFilename;
	}

	public PbOptional<CsConfiguration> getAnynodeConfiguration() {
		return anynodeConfiguration;
	}
	
	public PbOptional<String> getAnynodeFilename() {
		return anynodeFilename;
	}

	public PbOptional<CsConfiguration> getAnynodemonConfiguration() {
		return anynodemonConfiguration;
	}
	
	public PbOptional<String> getAnynodemonFilename() {
		return anynodemonFilename;
	}

	public PbOptional<CsConfiguration> getAnynodefeConfiguration() {
		return anynodefeConfiguration;
	}
	
	public PbOptional<String> getAnynodefeFilename() {
		return anynodefeFilename;
	}

	/**
	 * Writes only the parts that are present, so restore() on the result leaves the missing parts
	 * empty. Each Stores constant carries its own address string, so every configuration present
	 * is written under its own address in the store.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (anynodeConfiguration.isPresent()) {
			// The three configuration branches differ only in the Stores address and the
			// CsConfigurationVariant argument; the three flags and the empty CsObjectRecordNameSet
			// are the same for all three.
			storeBuilder.setStore(Stores.ANYNODE_CONFIGURATION.getAddress(), anynodeConfiguration.get().store(false, true, true, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODE));
		}
		if (anynodeFilename.isPresent()) {
			// Filenames go in as plain values through setValue, while configurations go in as
			// nested stores through setStore, so Builder.restore must read them with getValue and
			// getStore to match.
			storeBuilder.setValue(Values.ANYNDODE_FILENAME.getAddress(), anynodeFilename.get());
		}
		if (anynodemonConfiguration.isPresent()) {
			storeBuilder.setStore(Stores.ANYNODEMON_CONFIGURATION.getAddress(), anynodemonConfiguration.get().store(false, true, true, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODEMON));
		}
		if (anynodemonFilename.isPresent()) {
			storeBuilder.setValue(Values.ANYNDODEMON_FILENAME.getAddress(), anynodemonFilename.get());
		}
		if (anynodefeConfiguration.isPresent()) {
			storeBuilder.setStore(Stores.ANYNODEFE_CONFIGURATION.getAddress(), anynodefeConfiguration.get().store(false, true, true, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODEFE));
		}
		if (anynodefeFilename.isPresent()) {
			storeBuilder.setValue(Values.ANYNDODEFE_FILENAME.getAddress(), anynodefeFilename.get());
		}
		return storeBuilder.build();
	}
	
	/**
	 * Returns a builder seeded with this bundle's six parts; editing it and calling build() gives
	 * a new bundle and leaves this one unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Folds the six fields in declaration order with multiplier 31, letting int overflow wrap;
		// if every field hashed to 0 the result would be 31^6 = 887503681. A real hash of 0 cannot
		// be told apart from not cached, so such a bundle recomputes on every call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + anynodeConfiguration.hashCode();
			result = prime * result + anynodeFilename.hashCode();
			result = prime * result + anynodemonConfiguration.hashCode();
			result = prime * result + anynodemonFilename.hashCode();
			result = prime * result + anynodefeConfiguration.hashCode();
			result = prime * result + anynodefeFilename.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigurationBundle)) {
			return false;
		}
		final ConfigurationBundle other = (ConfigurationBundle) obj;
		// Equal bundles always have equal hashes, so two already computed hashes that differ prove
		// inequality without comparing configurations; a 0 on either side means not computed and
		// skips this test.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		// The six parts are compared one by one through PbOptional.equals in declaration order,
		// and the first mismatch returns false.
		if (!this.anynodeConfiguration.equals(other.anynodeConfiguration)) {
			return false;
		}
		if (!this.anynodeFilename.equals(other.anynodeFilename)) {
			return false;
		}
		if (!this.anynodemonConfiguration.equals(other.anynodemonConfiguration)) {
			return false;
		}
		if (!this.anynodemonFilename.equals(other.anynodemonFilename)) {
			return false;
		}
		if (!this.anynodefeConfiguration.equals(other.anynodefeConfiguration)) {
			return false;
		}
		if (!this.anynodefeFilename.equals(other.anynodefeFilename)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Serializes the whole bundle through store() on every call, so each present configuration
		// is stored again just to produce the text.
		return store().toString();
	}

	/**
	 * Mutable counterpart of the bundle; build() can be called any number of times, each call
	 * making a new bundle from the current field values.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(ConfigurationBundle source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Starting from an empty builder means any part whose address is absent keeps its
			// empty default, so a store written from a partial bundle restores to the same partial
			// shape.
			final Builder builder = newInstance();
			// Stores.ANYNODE_CONFIGURATION, ANYNODEMON_CONFIGURATION and ANYNODEFE_CONFIGURATION
			// resolve to distinct addresses, so each configuration part is read from its own
			// stored configuration.
			final PbOptional<PbStore> anynodeConfigurationStore = store.getStore(Stores.ANYNODE_CONFIGURATION.getAddress());
			if (anynodeConfigurationStore.isPresent()) {
				// Only an absent address is tolerated here; nothing in this method catches what
				// CsConfiguration.restore may throw.
				builder.setAnynodeConfiguration(CsConfiguration.restore(anynodeConfigurationStore.get()));
			}
			final PbOptional<String> anynodeFilename = store.getValue(Values.ANYNDODE_FILENAME.getAddress());
			if (anynodeFilename.isPresent()) {
				builder.setAnynodeFilename(anynodeFilename);
			}
			final PbOptional<PbStore> anynodemonConfigurationStore = store.getStore(Stores.ANYNODEMON_CONFIGURATION.getAddress());
			if (anynodemonConfigurationStore.isPresent()) {
				builder.setAnynodemonConfiguration(CsConfiguration.restore(anynodemonConfigurationStore.get()));
			}
			final PbOptional<String> anynodemonFilename = store.getValue(Values.ANYNDODEMON_FILENAME.getAddress());
			if (anynodemonFilename.isPresent()) {
				builder.setAnynodemonFilename(anynodemonFilename);
			}
			final PbOptional<PbStore> anynodefeConfigurationStore = store.getStore(Stores.ANYNODEFE_CONFIGURATION.getAddress());
			if (anynodefeConfigurationStore.isPresent()) {
				builder.setAnynodefeConfiguration(CsConfiguration.restore(anynodefeConfigurationStore.get()));
			}
			final PbOptional<String> anynodefeFilename = store.getValue(Values.ANYNDODEFE_FILENAME.getAddress());
			if (anynodefeFilename.isPresent()) {
				builder.setAnynodefeFilename(anynodefeFilename);
			}
			return builder;
		}
		
		/**
		 * All six parts start absent, which is what DEFAULT_INSTANCE is built from.
		 */
		private PbOptional<CsConfiguration> anynodeConfiguration = PbOptional.empty();
		private PbOptional<String> anynodeFilename = PbOptional.empty();
		private PbOptional<CsConfiguration> anynodemonConfiguration = PbOptional.empty();
		private PbOptional<String> anynodemonFilename = PbOptional.empty();
		private PbOptional<CsConfiguration> anynodefeConfiguration = PbOptional.empty();
		private PbOptional<String> anynodefeFilename = PbOptional.empty();

		private Builder() {}
		
		/**
		 * Copies the bundle's six PbOptional references; the bundle's fields are final, so later
		 * builder changes replace references rather than touching the source.
		 */
		private Builder(ConfigurationBundle source) {
			PbArguments.checkNotNull(source, "source");
			this.anynodeConfiguration = source.anynodeConfiguration;
			this.anynodeFilename = source.anynodeFilename;
			this.anynodemonConfiguration = source.anynodemonConfiguration;
			this.anynodemonFilename = source.anynodemonFilename;
			this.anynodefeConfiguration = source.anynodefeConfiguration;
			this.anynodefeFilename = source.anynodefeFilename;
		}
		
		public PbOptional<CsConfiguration> getAnynodeConfiguration() {
			return anynodeConfiguration;
		}

		/**
		 * The PbOptional setters reject a null optional through checkNotNull, so passing
		 * PbOptional.empty() is how a part is cleared; each setter returns this for chaining.
		 */
		public Builder setAnynodeConfiguration(PbOptional<CsConfiguration> anynodeConfiguration) {
			PbArguments.checkNotNull(anynodeConfiguration, "anynodeConfiguration");
			this.anynodeConfiguration = anynodeConfiguration;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of; the other five parts have the same pair of setters.
		 */
		public Builder setAnynodeConfiguration(CsConfiguration anynodeConfiguration) {
			return setAnynodeConfiguration(PbOptional.of(anynodeConfiguration));
		}

		public PbOptional<String> getAnynodeFilename() {
			return anynodeFilename;
		}

		public Builder setAnynodeFilename(PbOptional<String> anynodeFilename) {
			PbArguments.checkNotNull(anynodeFilename, "anynodeFilename");
			this.anynodeFilename = anynodeFilename;
			return this;
		}

		public Builder setAnynodeFilename(String anynodeFilename) {
			return setAnynodeFilename(PbOptional.of(anynodeFilename));
		}

		public PbOptional<CsConfiguration> getAnynodemonConfiguration() {
			return anynodemonConfiguration;
		}

		public Builder setAnynodemonConfiguration(PbOptional<CsConfiguration> anynodemonConfiguration) {
			PbArguments.checkNotNull(anynodemonConfiguration, "anynodemonConfiguration");
			this.anynodemonConfiguration = anynodemonConfiguration;
			return this;
		}

		public Builder setAnynodemonConfiguration(CsConfiguration anynodemonConfiguration) {
			return setAnynodemonConfiguration(PbOptional.of(anynodemonConfiguration));
		}

		public PbOptional<String> getAnynodemonFilename() {
			return anynodemonFilename;
		}

		public Builder setAnynodemonFilename(PbOptional<String> anynodemonFilename) {
			PbArguments.checkNotNull(anynodemonFilename, "anynodemonFilename");
			this.anynodemonFilename = anynodemonFilename;
			return this;
		}

		public Builder setAnynodemonFilename(String anynodemonFilename) {
			return setAnynodemonFilename(PbOptional.of(anynodemonFilename));
		}

		public PbOptional<CsConfiguration> getAnynodefeConfiguration() {
			return anynodefeConfiguration;
		}

		public Builder setAnynodefeConfiguration(PbOptional<CsConfiguration> anynodefeConfiguration) {
			PbArguments.checkNotNull(anynodefeConfiguration, "anynodefeConfiguration");
			this.anynodefeConfiguration = anynodefeConfiguration;
			return this;
		}

		public Builder setAnynodefeConfiguration(CsConfiguration anynodefeConfiguration) {
			return setAnynodefeConfiguration(PbOptional.of(anynodefeConfiguration));
		}

		public PbOptional<String> getAnynodefeFilename() {
			return anynodefeFilename;
		}

		public Builder setAnynodefeFilename(PbOptional<String> anynodefeFilename) {
			PbArguments.checkNotNull(anynodefeFilename, "anynodefeFilename");
			this.anynodefeFilename = anynodefeFilename;
			return this;
		}

		public Builder setAnynodefeFilename(String anynodefeFilename) {
			return setAnynodefeFilename(PbOptional.of(anynodefeFilename));
		}

		/**
		 * Each call makes a new bundle with an empty hash cache, so cached hashes are not shared
		 * between builds.
		 */
		public ConfigurationBundle build() {
			return new ConfigurationBundle(this);
		}

		/**
		 * Builds a bundle and serializes it, leaving the builder unchanged.
		 */
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Delegates to a freshly built bundle, so the value follows the builder's current
			// contents and changes after any setter call; a builder kept in a hash-based
			// collection would not be found after it is changed.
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
			// Two builders are equal when the bundles they would build are equal; both bundles are
			// built anew on every call.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Addresses of the three filename entries written with setValue.
	 */
	private static enum Values implements PbStoreField {
		ANYNDODE_FILENAME("anynodeFilename"),
		ANYNDODEMON_FILENAME("anynodemonFilename"),
		ANYNDODEFE_FILENAME("anynodefeFilename"),
		;
		
		private final PbStoreAddress address;

		/**
		 * The string is turned into a PbStoreAddress once, when the enum class initializes, and
		 * getAddress returns that same object each time.
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Each of the three entries has its own address string, so their stored data goes under
	 * separate keys.
	 */
	private static enum Stores implements PbStoreField {
		ANYNODE_CONFIGURATION("anynodeConguration"),
		ANYNODEMON_CONFIGURATION("anynodemonConfiguration"),
		ANYNODEFE_CONFIGURATION("anynodefeConfiguration"),
		;
		
		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
