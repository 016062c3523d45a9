/*
 * Holds four optional ACME service meta-data values as an immutable value: the terms-of-service
 * IRI, the website IRI, a CAA identity list and an external-account-required flag. It converts
 * that value to and from a PbStore. Instances come only from the nested Builder, which starts
 * empty or is filled from an existing instance, from session meta-data or from a store. build()
 * copies the builder's four fields into a new instance. store() writes only the values that are
 * present, and restore() leaves a field empty unless its address yields a value. Equality and the
 * lazily cached hash code compare all four fields.
 */
package de.galberex.anfe.acme;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.acme.session.AcmeSessionMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;

/**
 * A class to represent meta-data (e.g. URLs to policies) from an ACME service provider.
 */
public class AcmeServiceMetaDataRpc {

	/**
	 * Built from an empty builder, so every getter of the shared default instance returns an empty
	 * optional.
	 */
	private static final AcmeServiceMetaDataRpc DEFAULT_INSTANCE
	= new AcmeServiceMetaDataRpc(Builder.newInstance());
	
	/**
	 * Interface fields for option storage.
	 */
	private enum Values implements PbStoreField {
		
		/**
		 * These names are the keys that store() writes and Builder.restore() reads; renaming one
		 * makes restore miss values in stores written under the old name.
		 */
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
			return this.address;
		}
		
	}
	
	
	/**
	 * The CAA identity list is written as a nested store from its own store(), so it is kept apart
	 * from the scalar Values and written with setStore rather than setValue.
	 */
	private enum Stores implements PbStoreField {
		
		CAA_IDENTITIES("caaIdentities"),
		;
		
		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
	
	
	public static AcmeServiceMetaDataRpc getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	
	/**
	 * Any field whose lookup in the store yields nothing stays empty, as in getDefaultInstance().
	 */
	public static AcmeServiceMetaDataRpc restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	@GwtIncompatible
	public static AcmeServiceMetaDataRpc fromAcmeSessionMetaData(
			final AcmeSessionMetaData data) {
		return Builder.fromAcmeSessionMetaData(data).build();
	}
	
	
	/**
	 * The builder starts each of the four fields at PbOptional.empty(), and its setters pass
	 * values through checkNotNull. hashCode() and equals() rely on this because they call methods
	 * on these fields without null checks.
	 */
	private final PbOptional<Iri> termsOfService;
	
	private final PbOptional<Iri> website;
	
	private final PbOptional<PbStringList> caaIdentities;
	
	private final PbOptional<Boolean> externalAccountRequired;
	
	
	/*
	 * Cached hash code, computed lazily; zero until computed.
	 */
	private int hash;


	private AcmeServiceMetaDataRpc(final Builder builder) {
		
		PbArguments.checkNotNull(builder, "builder");
		
		this.termsOfService = builder.termsOfService;
		this.website = builder.website;
		this.caaIdentities = builder.caaIdentities;
		this.externalAccountRequired = builder.externalAccountRequired;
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


	/**
	 * Only present values are written, so the default instance yields a store with no entries. For
	 * example, with only the website set, the store holds a single value under "website".
	 */
	public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (this.termsOfService.isPresent()) {
			storeBuilder.setValue(Values.TERMS_OF_SERVICE.getAddress(),
					this.termsOfService.get());
		}
		
		if (this.website.isPresent()) {
			storeBuilder.setValue(Values.WEBSITE.getAddress(),
					this.website.get());
		}
		
		if (this.caaIdentities.isPresent()) {
			storeBuilder.setStore(Stores.CAA_IDENTITIES.getAddress(),
					this.caaIdentities.get().store());
		}
		
		if (this.externalAccountRequired.isPresent()) {
			// The flag goes through setValueBool, and restore() reads it back with getValueBool,
			// so both sides must use the boolean accessors.
			storeBuilder.setValueBool(Values.EXTERNAL_ACCOUNT_REQUIRED.getAddress(),
					this.externalAccountRequired.get().booleanValue());
		}
		
	    return storeBuilder.build();
	}


	 /**
	  * The builder starts with the same four field references; later setter calls on it replace
	  * its references and leave this instance unchanged.
	  */
	 public Builder newBuilder() {
	       return Builder.copyOf(this);
	}
	
	
	@Override
	public int hashCode() {
		
		int result = this.hash;
		
		// A computed hash of exactly 0 cannot be told apart from "not yet computed", so such an
		// instance recomputes it on every call. The fields are final, so the result stays the
		// same.
		if (result == 0) {
			
			final int prime = 31;
			
			result = 1;
			result = prime * result + this.termsOfService.hashCode();
			result = prime * result + this.website.hashCode();
			result = prime * result + this.caaIdentities.hashCode();
			result = prime * result + this.externalAccountRequired.hashCode();
		    this.hash = result;
		}
		
		return result;
	}

	
	@Override
	public boolean equals(final Object obj) {
		
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AcmeServiceMetaDataRpc)) {
			return false;
		}
		
		final AcmeServiceMetaDataRpc other = (AcmeServiceMetaDataRpc) obj;
		
		// If both hashes are already cached and differ, the objects cannot be equal. If either is
		// still 0, this shortcut is skipped without forcing a hash computation.
		if ((this.hash != 0)
		&&  (other.hash != 0)
		&&  (this.hash != other.hash)) {
			return false;
		}
		

		if (!this.termsOfService.equals(other.termsOfService)) {
			return false;
		}
		
		if (!this.website.equals(other.website)) {
			return false;
		}
		
		if (!this.caaIdentities.equals(other.caaIdentities)) {
			return false;
		}
		
		if (!this.externalAccountRequired.equals(
				other.externalAccountRequired)) {
			return false;
		}
		
		return true;

	}
	
	
	@Override
	public String toString() {
		// Prints the store form, so absent fields do not appear in the text.
		return store().toString();
	}

	
	/**
	 * A helper class to create a <code>AcmeServiceMetaDataRpc</code>
	 * instance with changed attributes.
	 */
	public final static class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Creates a builder from session meta data.
		 */
		@GwtIncompatible
		public static Builder fromAcmeSessionMetaData(
				final AcmeSessionMetaData data) {
			
			PbArguments.checkNotNull(data, "data");

			final Builder builder = newInstance();
			
			// Unlike restore(), every field is set without a presence check, so the builder takes
			// whatever each session getter returns.
			builder.setCaaIdentities(data.getCaaIdentities())
			.setExternalAccountRequired(data.getExternalAccountRequired())
			.setTermsOfService(data.getTermsOfService())
			.setWebsite(data.getWebsite());
			
			return builder;
		}
		
		/**
		 * Creates a builder from an existing instance.
		 */
		public static Builder copyOf(
				final AcmeServiceMetaDataRpc source) {
			return new Builder(source);
		}
		
		/**
		 * Restores an instance from storage.
		 */
		public static Builder restore(final PbStore store) {
			
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			// The stored string is handed to Iri.fromString. termsOfService is set only when that
			// yields an IRI; otherwise the builder keeps its empty default.
			final PbOptional<Iri> termsOfService =
			Iri.fromString(
					store.getValue(Values.TERMS_OF_SERVICE.getAddress()));
			if (termsOfService.isPresent()) {
				builder.setTermsOfService(termsOfService);
			}
			
			final PbOptional<Iri> website =
			Iri.fromString(store.getValue(Values.WEBSITE.getAddress()));
			if (website.isPresent()) {
				builder.setWebsite(website);
			}
			
			final PbOptional<PbStore> caaIdentitiesStore =
			store.getStore(Stores.CAA_IDENTITIES.getAddress());
			if (caaIdentitiesStore.isPresent()) {
				// Rebuilds the list from the nested store that the outer store() writes with
				// PbStringList.store().
				builder.setCaaIdentities(PbStringList.restore(caaIdentitiesStore.get()));
			}
			
			final PbOptional<Boolean> externalAccountRequired =
			store.getValueBool(Values.EXTERNAL_ACCOUNT_REQUIRED.getAddress());
			if (externalAccountRequired.isPresent()) {
				builder.setExternalAccountRequired(externalAccountRequired);
			}
			
			return builder;
		}
		
		
		private PbOptional<Iri> termsOfService
		= PbOptional.empty();
		
		private PbOptional<Iri> website
		= PbOptional.empty();
		
		private PbOptional<PbStringList> caaIdentities
		= PbOptional.empty();
		
		private PbOptional<Boolean> externalAccountRequired
		= PbOptional.empty();
		
		/**
		 * Creates the builder.
		 */
		private Builder() {
			// Nothing to do.
		}
		
		/**
		 * Creates a builder from an existing instance.
		 */
		private Builder(final AcmeServiceMetaDataRpc source) {
			
			PbArguments.checkNotNull(source, "source");

			this.termsOfService = source.termsOfService;
			this.website = source.website;
			this.caaIdentities = source.caaIdentities;
			this.externalAccountRequired = source.externalAccountRequired;
		}

		public PbOptional<Iri> getTermsOfService() {
			return this.termsOfService;
		}

		/**
		 * The PbOptional overload lets a caller clear the field with PbOptional.empty(); the Iri
		 * overload below always wraps a value with PbOptional.of.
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
			return this.website;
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
			return this.caaIdentities;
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
			return this.externalAccountRequired;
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
		 * Boxes through Boolean.valueOf and then the Boolean overload, so
		 * setExternalAccountRequired(true) leaves the field as PbOptional.of(Boolean.TRUE).
		 */
		public Builder setExternalAccountRequired(final boolean externalAccountRequired) {
			return setExternalAccountRequired(Boolean.valueOf(externalAccountRequired));
		}


		/**
		 * Each call makes a new instance from the builder's current values, so the builder can be
		 * changed and built again.
		 */
		public AcmeServiceMetaDataRpc build() {
			return new AcmeServiceMetaDataRpc(this);
		}

		
		public PbStore store() {
			return build().store();
		}

		
		@Override
		public int hashCode() {
			// Builds a fresh instance on every call, so the value follows later setter calls and
			// is not cached here. This matches equals(), which also compares built instances.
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
	
}
