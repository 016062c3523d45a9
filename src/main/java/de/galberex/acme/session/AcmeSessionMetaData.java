/*
 * Keeps an immutable snapshot of four optional directory meta data entries for a session: terms of
 * service, website, CAA identities and whether an external account is required. Instances are made
 * through the Builder, which starts empty, can copy a directory meta data object, or can be
 * restored from a PbStore. Each field is a non-null PbOptional, where empty means the entry was
 * not given. store writes only the entries that are present, and restore reads each one on its
 * own, so a round trip keeps which entries were present.
 */
package de.galberex.acme.session;

import de.galberex.acme.protocol.AcmeDirectoryMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;

/**
 * The meta data contained in the directory resource.
 */
public class AcmeSessionMetaData implements Storable {
	public static final PbRestoreFactory<AcmeSessionMetaData> RESTORE_FACTORY = (store, options) -> restore(store, options);

	/**
	 * Shared instance with all four entries empty; it is built from a fresh builder whose fields
	 * start as PbOptional.empty().
	 */
	private static final AcmeSessionMetaData DEFAULT_INSTANCE = new AcmeSessionMetaData(Builder.newInstance());

	public static AcmeSessionMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * An empty optional yields an instance equal to the default one, but as a new object rather
	 * than DEFAULT_INSTANCE itself.
	 */
	public static AcmeSessionMetaData from(final PbOptional<AcmeDirectoryMetaData> metaData) {
		return Builder.from(metaData).build();
	}

	public static AcmeSessionMetaData from(final AcmeDirectoryMetaData metaData) {
		return Builder.from(metaData).build();
	}

	/**
	 * Declares no checked exception: entries missing from the store stay empty instead of failing
	 * the restore.
	 */
	public static AcmeSessionMetaData restore(final PbStore store, final PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private final PbOptional<Iri> termsOfService;
	private final PbOptional<Iri> website;
	private final PbOptional<PbStringList> caaIdentities;
	private final PbOptional<Boolean> externalAccountRequired;
	/**
	 * Cached hash code; 0 means not computed yet, and the final fields keep a computed value
	 * valid.
	 */
	private int hash;

	private AcmeSessionMetaData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		termsOfService = builder.termsOfService;
		website = builder.website;
		caaIdentities = builder.caaIdentities;
		externalAccountRequired = builder.externalAccountRequired;
	}

	public PbOptional<Iri> getTermsOfService() {
		return termsOfService;
	}

	public PbOptional<Iri> getWebsite() {
		return website;
	}

	public PbOptional<PbStringList> getCaaIdentities() {
		return caaIdentities;
	}

	public PbOptional<Boolean> getExternalAccountRequired() {
		return externalAccountRequired;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		// Absent entries are left out rather than written as empty, so an instance with nothing
		// present stores an empty PbStore, and restore turns that back into an all-empty instance.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (termsOfService.isPresent()) {
			storeBuilder.setValue(Values.TERMS_OF_SERVICE.getAddress(), termsOfService.get());
		}
		if (website.isPresent()) {
			storeBuilder.setValue(Values.WEBSITE.getAddress(), website.get());
		}
		if (caaIdentities.isPresent()) {
			// The identity list goes into its own nested store, which restore reads back with
			// PbStringList.restore.
			storeBuilder.setStore(Stores.CAA_IDENTITIES.getAddress(), caaIdentities.get().store());
		}
		if (externalAccountRequired.isPresent()) {
			// Written as a typed boolean so that restore can read it with getValueBool.
			storeBuilder.setValueBool(Values.EXTERNAL_ACCOUNT_REQUIRED.getAddress(), externalAccountRequired.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Multiplies by 31 over the four optionals in declaration order; equal optionals give
			// equal contributions, which matches equals below.
			result = prime * result + termsOfService.hashCode();
			result = prime * result + website.hashCode();
			result = prime * result + caaIdentities.hashCode();
			result = prime * result + externalAccountRequired.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeSessionMetaData)) {
			return false;
		}
		final AcmeSessionMetaData other = (AcmeSessionMetaData) obj;
		// Two cached hashes that differ prove the fields differ, so the four comparisons are
		// skipped.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!termsOfService.equals(other.termsOfService)) {
			return false;
		}
		if (!website.equals(other.website)) {
			return false;
		}
		if (!caaIdentities.equals(other.caaIdentities)) {
			return false;
		}
		if (!externalAccountRequired.equals(other.externalAccountRequired)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder implements Storable {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AcmeSessionMetaData source) {
			return new Builder(source);
		}

		/**
		 * An empty optional gives an all-empty builder; otherwise the overload below copies each
		 * entry.
		 */
		public static Builder from(final PbOptional<AcmeDirectoryMetaData> metaData) {
			PbArguments.checkNotNull(metaData, "metaData");
			if (!metaData.isPresent()) {
				return newInstance();
			}
			return from(metaData.get());
		}

		public static Builder from(final AcmeDirectoryMetaData metaData) {
			PbArguments.checkNotNull(metaData, "metaData");
			// Each getter result goes straight to the matching setter, so the builder holds
			// whatever the directory object reported for all four entries.
			return newInstance().setTermsOfService(metaData.getTermsOfService()).setWebsite(metaData.getWebsite())
					.setCaaIdentities(metaData.getCaaIdentities()).setExternalAccountRequired(metaData.getExternalAccountRequired());
		}

		public static Builder restore(final PbStore store, final PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// Iri.fromString is applied to the optional store value; the setter runs only when it
			// yields an Iri, and otherwise the field keeps its empty default.
			final PbOptional<Iri> termsOfService = Iri.fromString(store.getValue(Values.TERMS_OF_SERVICE.getAddress()));
			if (termsOfService.isPresent()) {
				builder.setTermsOfService(termsOfService);
			}
			final PbOptional<Iri> website = Iri.fromString(store.getValue(Values.WEBSITE.getAddress()));
			if (website.isPresent()) {
				builder.setWebsite(website);
			}
			final PbOptional<PbStore> caaIdentitiesStore = store.getStore(Stores.CAA_IDENTITIES.getAddress());
			if (caaIdentitiesStore.isPresent()) {
				builder.setCaaIdentities(PbStringList.restore(caaIdentitiesStore.get()));
			}
			// Read with the typed boolean accessor that matches setValueBool in store.
			final PbOptional<Boolean> externalAccountRequired = store.getValueBool(Values.EXTERNAL_ACCOUNT_REQUIRED.getAddress());
			if (externalAccountRequired.isPresent()) {
				builder.setExternalAccountRequired(externalAccountRequired);
			}
			return builder;
		}

		/**
		 * Every field starts empty, so a new builder describes meta data with no entries, and
		 * setters only need to cover what was given.
		 */
		private PbOptional<Iri> termsOfService = PbOptional.empty();
		private PbOptional<Iri> website = PbOptional.empty();
		private PbOptional<PbStringList> caaIdentities = PbOptional.empty();
		private PbOptional<Boolean> externalAccountRequired = PbOptional.empty();

		private Builder() {
			// empty
		}

		private Builder(final AcmeSessionMetaData source) {
			PbArguments.checkNotNull(source, "source");
			termsOfService = source.termsOfService;
			website = source.website;
			caaIdentities = source.caaIdentities;
			externalAccountRequired = source.externalAccountRequired;
		}

		public PbOptional<Iri> getTermsOfService() {
			return termsOfService;
		}

		/**
		 * Accepts an empty optional to clear an entry; the Iri overload below wraps its argument
		 * with PbOptional.of.
		 */
		public Builder setTermsOfService(final PbOptional<Iri> termsOfService) {
			PbArguments.checkNotNull(termsOfService, "termsOfService");
			this.termsOfService = termsOfService;
			return this;
		}

		public Builder setTermsOfService(final Iri termsOfService) {
			return setTermsOfService(PbOptional.of(termsOfService));
		}

		public PbOptional<Iri> getWebsite() {
			return website;
		}

		public Builder setWebsite(final PbOptional<Iri> website) {
			PbArguments.checkNotNull(website, "website");
			this.website = website;
			return this;
		}

		public Builder setWebsite(final Iri website) {
			return setWebsite(PbOptional.of(website));
		}

		public PbOptional<PbStringList> getCaaIdentities() {
			return caaIdentities;
		}

		public Builder setCaaIdentities(final PbOptional<PbStringList> caaIdentities) {
			PbArguments.checkNotNull(caaIdentities, "caaIdentities");
			this.caaIdentities = caaIdentities;
			return this;
		}

		public Builder setCaaIdentities(final PbStringList caaIdentities) {
			return setCaaIdentities(PbOptional.of(caaIdentities));
		}

		public PbOptional<Boolean> getExternalAccountRequired() {
			return externalAccountRequired;
		}

		public Builder setExternalAccountRequired(final PbOptional<Boolean> externalAccountRequired) {
			PbArguments.checkNotNull(externalAccountRequired, "externalAccountRequired");
			this.externalAccountRequired = externalAccountRequired;
			return this;
		}

		public Builder setExternalAccountRequired(final Boolean externalAccountRequired) {
			return setExternalAccountRequired(PbOptional.of(externalAccountRequired));
		}

		/**
		 * The primitive overload boxes through Boolean.valueOf and then wraps the result in
		 * PbOptional.of, so both true and false mark the entry as present.
		 */
		public Builder setExternalAccountRequired(final boolean externalAccountRequired) {
			return setExternalAccountRequired(Boolean.valueOf(externalAccountRequired));
		}

		public AcmeSessionMetaData build() {
			return new AcmeSessionMetaData(this);
		}

		@Override
		public PbStore store(final PbStoreOptions options) {
			// This and the following overrides build a new instance on each call, so they reflect
			// the builder's current entries and change as setters run.
			return build().store(options);
		}

		@Override
		public int hashCode() {
			return build().hashCode();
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Keys of the scalar entries; each string is the persisted name, so changing one stops restore
	 * from finding data stored earlier under the old name.
	 */
	private static enum Values implements PbStoreField {
		TERMS_OF_SERVICE("termsOfService"),
		WEBSITE("website"),
		EXTERNAL_ACCOUNT_REQUIRED("externalAccountRequired"),
		;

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

	/**
	 * Key of the nested store that holds the CAA identity list.
	 */
	private static enum Stores implements PbStoreField {
		CAA_IDENTITIES("caaIdentities");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
