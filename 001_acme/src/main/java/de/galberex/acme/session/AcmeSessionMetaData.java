package de.galberex.acme.session;

import de.galberex.acme.protocol.AcmeDirectoryMetaData;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.RestoreFactory;
import de.galberex.base.RestoreOptions;
import de.galberex.base.Storable;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.StringList;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.iri.Iri;

/**
 * The meta data contained in the directory resource.
 */
public class AcmeSessionMetaData implements Storable {
	public static final RestoreFactory<AcmeSessionMetaData> RESTORE_FACTORY = (store, options) -> restore(store, options);

	/**
	 * Default instance has every field empty.
	 */
	private static final AcmeSessionMetaData DEFAULT_INSTANCE = new AcmeSessionMetaData(Builder.newInstance());

	public static AcmeSessionMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * An empty argument gives the default, all-empty meta data.
	 */
	public static AcmeSessionMetaData from(final Optional<AcmeDirectoryMetaData> metaData) {
		return Builder.from(metaData).build();
	}

	public static AcmeSessionMetaData from(final AcmeDirectoryMetaData metaData) {
		return Builder.from(metaData).build();
	}

	public static AcmeSessionMetaData restore(final Store store, final RestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	/**
	 * Every field is optional; an empty field is left out of the store entirely rather than
	 * written as empty.
	 */
	private final Optional<Iri> termsOfService;
	private final Optional<Iri> website;
	private final Optional<StringList> caaIdentities;
	private final Optional<Boolean> externalAccountRequired;
	private int hash;

	private AcmeSessionMetaData(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		termsOfService = builder.termsOfService;
		website = builder.website;
		caaIdentities = builder.caaIdentities;
		externalAccountRequired = builder.externalAccountRequired;
	}

	public Optional<Iri> getTermsOfService() {
		return termsOfService;
	}

	public Optional<Iri> getWebsite() {
		return website;
	}

	public Optional<StringList> getCaaIdentities() {
		return caaIdentities;
	}

	public Optional<Boolean> getExternalAccountRequired() {
		return externalAccountRequired;
	}

	@Override
	public Store store(final StoreOptions options) {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		if (termsOfService.isPresent()) {
			storeBuilder.setValue(Values.TERMS_OF_SERVICE.getAddress(), termsOfService.get());
		}
		if (website.isPresent()) {
			storeBuilder.setValue(Values.WEBSITE.getAddress(), website.get());
		}
		if (caaIdentities.isPresent()) {
			storeBuilder.setStore(Stores.CAA_IDENTITIES.getAddress(), caaIdentities.get().store());
		}
		if (externalAccountRequired.isPresent()) {
			// Stored as a boolean value, so restore must read it with getValueBool.
			storeBuilder.setValueBool(Values.EXTERNAL_ACCOUNT_REQUIRED.getAddress(), externalAccountRequired.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Cached hash, with 0 meaning not yet computed, as in the state class.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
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
		// Differing cached hashes short-circuit to unequal; a 0 on either side forces the field
		// comparison.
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
		return store(StoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder implements Storable {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AcmeSessionMetaData source) {
			return new Builder(source);
		}

		/**
		 * The Optional itself must not be null; only its content may be absent.
		 */
		public static Builder from(final Optional<AcmeDirectoryMetaData> metaData) {
			Arguments.checkNotNull(metaData, "metaData");
			if (!metaData.isPresent()) {
				return newInstance();
			}
			return from(metaData.get());
		}

		public static Builder from(final AcmeDirectoryMetaData metaData) {
			Arguments.checkNotNull(metaData, "metaData");
			// Each directory field is copied as its Optional, so absent directory fields stay
			// empty here.
			return newInstance().setTermsOfService(metaData.getTermsOfService()).setWebsite(metaData.getWebsite())
					.setCaaIdentities(metaData.getCaaIdentities()).setExternalAccountRequired(metaData.getExternalAccountRequired());
		}

		/**
		 * Restoring never fails for missing addresses: anything absent or unparsable simply stays
		 * empty.
		 */
		public static Builder restore(final Store store, final RestoreOptions options) {
			Arguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// A stored string that does not parse as an IRI is treated the same as a missing one.
			final Optional<Iri> termsOfService = Iri.fromString(store.getValue(Values.TERMS_OF_SERVICE.getAddress()));
			if (termsOfService.isPresent()) {
				builder.setTermsOfService(termsOfService);
			}
			final Optional<Iri> website = Iri.fromString(store.getValue(Values.WEBSITE.getAddress()));
			if (website.isPresent()) {
				builder.setWebsite(website);
			}
			final Optional<Store> caaIdentitiesStore = store.getStore(Stores.CAA_IDENTITIES.getAddress());
			if (caaIdentitiesStore.isPresent()) {
				builder.setCaaIdentities(StringList.restore(caaIdentitiesStore.get()));
			}
			final Optional<Boolean> externalAccountRequired = store.getValueBool(Values.EXTERNAL_ACCOUNT_REQUIRED.getAddress());
			if (externalAccountRequired.isPresent()) {
				builder.setExternalAccountRequired(externalAccountRequired);
			}
			return builder;
		}

		/**
		 * Fields start empty so a fresh builder builds the default instance.
		 */
		private Optional<Iri> termsOfService = Optional.empty();
		private Optional<Iri> website = Optional.empty();
		private Optional<StringList> caaIdentities = Optional.empty();
		private Optional<Boolean> externalAccountRequired = Optional.empty();

		private Builder() {
			// empty
		}

		private Builder(final AcmeSessionMetaData source) {
			Arguments.checkNotNull(source, "source");
			termsOfService = source.termsOfService;
			website = source.website;
			caaIdentities = source.caaIdentities;
			externalAccountRequired = source.externalAccountRequired;
		}

		public Optional<Iri> getTermsOfService() {
			return termsOfService;
		}

		public Builder setTermsOfService(final Optional<Iri> termsOfService) {
			Arguments.checkNotNull(termsOfService, "termsOfService");
			this.termsOfService = termsOfService;
			return this;
		}

		/**
		 * Convenience overload that wraps the value in a present Optional.
		 */
		public Builder setTermsOfService(final Iri termsOfService) {
			return setTermsOfService(Optional.of(termsOfService));
		}

		public Optional<Iri> getWebsite() {
			return website;
		}

		public Builder setWebsite(final Optional<Iri> website) {
			Arguments.checkNotNull(website, "website");
			this.website = website;
			return this;
		}

		public Builder setWebsite(final Iri website) {
			return setWebsite(Optional.of(website));
		}

		public Optional<StringList> getCaaIdentities() {
			return caaIdentities;
		}

		public Builder setCaaIdentities(final Optional<StringList> caaIdentities) {
			Arguments.checkNotNull(caaIdentities, "caaIdentities");
			this.caaIdentities = caaIdentities;
			return this;
		}

		public Builder setCaaIdentities(final StringList caaIdentities) {
			return setCaaIdentities(Optional.of(caaIdentities));
		}

		public Optional<Boolean> getExternalAccountRequired() {
			return externalAccountRequired;
		}

		public Builder setExternalAccountRequired(final Optional<Boolean> externalAccountRequired) {
			Arguments.checkNotNull(externalAccountRequired, "externalAccountRequired");
			this.externalAccountRequired = externalAccountRequired;
			return this;
		}

		public Builder setExternalAccountRequired(final Boolean externalAccountRequired) {
			return setExternalAccountRequired(Optional.of(externalAccountRequired));
		}

		/**
		 * Primitive overload boxes the flag so all three setters share one null check.
		 */
		public Builder setExternalAccountRequired(final boolean externalAccountRequired) {
			return setExternalAccountRequired(Boolean.valueOf(externalAccountRequired));
		}

		public AcmeSessionMetaData build() {
			return new AcmeSessionMetaData(this);
		}

		@Override
		public Store store(final StoreOptions options) {
			return build().store(options);
		}

		@Override
		public int hashCode() {
			// Builds on each call; the builder itself caches no hash.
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
	 * Plain value addresses; renaming breaks reading of stored data.
	 */
	private static enum Values implements StoreField {
		TERMS_OF_SERVICE("termsOfService"),
		WEBSITE("website"),
		EXTERNAL_ACCOUNT_REQUIRED("externalAccountRequired"),
		;

		private final StoreAddress address;

		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Nested store addresses; the CAA identity list is stored as its own store.
	 */
	private static enum Stores implements StoreField {
		CAA_IDENTITIES("caaIdentities");

		private final StoreAddress address;

		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
