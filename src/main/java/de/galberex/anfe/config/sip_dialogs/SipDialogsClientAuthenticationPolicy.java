package de.galberex.anfe.config.sip_dialogs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.usr.UsrReference;

/**
 * Provides a client-side authentication policy for the SIP framework.
 */
public final class SipDialogsClientAuthenticationPolicy {
	
	/**
	 * this holds the default authentication policy
	 */
	private static final SipDialogsClientAuthenticationPolicy DEFAULT_INSTANCE = new SipDialogsClientAuthenticationPolicy(Builder.newInstance());
	
	private final PbOptional<CsObjectRecordName> sipAuthenticationStackName;
	private final PbOptional<UsrReference> usrReference;
	private final PbOptional<SipauthCredentials> sipauthCredentials;
	
	
	/**
	 * {@link StoreField}s to address value fields of {@link SipDialogsClientAuthenticationPolicy}.
	 */
	public enum Values implements PbStoreField {
		SIP_AUTHENTICATION_STACK_NAME("sipAuthenticationStackName");
		
		private final PbStoreAddress address;
		
		/**
		 * Addresses are fixed names in the stored format; renaming one makes previously stored
		 * data unreadable under the new name.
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
	 * {@link StoreField}s to address store fields of {@link SipDialogsClientAuthenticationPolicy}.
	 */
	public enum Stores implements PbStoreField {
		USR_REFERENCE("usrReference"),
		SIPAUTH_CREDENTIALS("sipauthCredentials")
		/** end delimiter, terminates the enum */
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
	
	
	/**
	 * Returns the default {@link SipDialogsClientAuthenticationPolicy} instance, i.e. one with no fields set.
	 * 
	 * @return the default {@link SipDialogsClientAuthenticationPolicy} instance
	 */
	public static SipDialogsClientAuthenticationPolicy getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Restores a {@link SipDialogsClientAuthenticationPolicy} from the given {@link Store}.
	 * Does not enforce correctness. Therefore an empty store will cause this
	 * method to return an instance equal to {@link #getDefaultInstance()}.
	 *
	 * @param store
	 * @return a {@link SipDialogsClientAuthenticationPolicy} object restored from the store
	 */
	public static SipDialogsClientAuthenticationPolicy restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Returns a {@link Store} with all unknown values and stores. Unknown
	 * fields have {@link StoreAddress}es not mentioned in the enums
	 * {@link Values} or {@link Stores}.
	 *
	 * @param store
	 * @return a {@link Store} of all unknown fields
	 */
	public static PbStore restoreUnknownOptions(PbStore store) {
		// Starts from a copy of the whole store and deletes every known address, so whatever
		// remains was written under addresses this class does not read; adding an enum constant
		// removes that field from the result.
		PbArguments.checkNotNull(store, "store");
		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		for (Values field: Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		// Stores are deleted with delStore and values with delValue; an address listed in the
		// wrong enum would stay in the unknown result.
		for (Stores field: Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}
		return unknownOptionsBuilder.build();
	}
	
	
	private SipDialogsClientAuthenticationPolicy(Builder builder) {
		
		PbArguments.checkNotNull(builder, "builder");
		
		// Optionals are shared with the builder; this is sound only because Optional values are
		// not modified after creation.
		sipAuthenticationStackName = builder.sipAuthenticationStackName;
		
		this.usrReference = builder.usrReference;
		this.sipauthCredentials = builder.sipauthCredentials;
	}
	
	
	/**
	 * Get the sipAuthenticationStackName.
	 * 
	 * @return the sipAuthenticationStackName
	 */
	public PbOptional<CsObjectRecordName> getSipAuthenticationStackName() {
		return sipAuthenticationStackName;
	}

	/**
	 * Get the usrReference.
	 *
	 * @return the usrReference
	 */
	public PbOptional<UsrReference> getUsrReference() {
		return usrReference;
	}
	
	/**
	 * Get the sipauthCredentials.
	 *
	 * @return the sipauthCredentials
	 */
	public PbOptional<SipauthCredentials> getSipauthCredentials() {
		return sipauthCredentials;
	}
	
	
	/**
	 * Serializes a {@link SipDialogsClientAuthenticationPolicy} to a {@link Store}.
	 * 
	 * @param storeOptions
	 *            a {@link StoreOptions} object passed on to the stored credentials
	 * @return this {@link SipDialogsClientAuthenticationPolicy} object serialized as a {@link Store} object.
	 */
	public PbStore store(PbStoreOptions storeOptions) {
		
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (this.sipAuthenticationStackName.isPresent()) {
			final CsObjectRecordName value  = this.sipAuthenticationStackName.get();
			storeBuilder.setValue(Values.SIP_AUTHENTICATION_STACK_NAME.getAddress(), value);
		}
		
		if (this.usrReference.isPresent()) {
			final UsrReference store  = this.usrReference.get();
			// Each present Optional becomes its own nested store under its Stores address; empty
			// fields are omitted, so restoring the result yields equal fields.
			storeBuilder.setStore(Stores.USR_REFERENCE.getAddress(), store.store());
		}
		
		if (this.sipauthCredentials.isPresent()) {
			final SipauthCredentials store  = this.sipauthCredentials.get();
			// storeOptions is forwarded only to the credentials, which can therefore serialize
			// differently, for instance for toString.
			storeBuilder.setStore(Stores.SIPAUTH_CREDENTIALS.getAddress(), store.store(storeOptions));
		}
		
		return storeBuilder.build();
	}
	
	
	/**
	 * Returns a new {@link Builder} initialized from this {@link SipDialogsClientAuthenticationPolicy}.
	 * 
	 * @return a new {@link Builder} representing this {@link SipDialogsClientAuthenticationPolicy}.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	// cached hash code, 0 while not yet computed
	private int hash;
	
	@Override
	public int hashCode() {
		// lazy evaluation of hash code
		int result = this.hash;
		// A hash that really computes to 0 is never cached, so it is recomputed on every call; the
		// result stays correct, only slower.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Field order here must match equals below; adding a field means extending both, or
			// equal policies could hash differently.
			result = prime * result + this.sipAuthenticationStackName.hashCode();
			result = prime * result + this.usrReference.hashCode();
			result = prime * result + this.sipauthCredentials.hashCode();
			// Caching without synchronization is acceptable because every field is final, so any
			// thread recomputes the same value and a racing write stores the same number.
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) return true;
		
		if (!(obj instanceof SipDialogsClientAuthenticationPolicy)) return false;
		
		final SipDialogsClientAuthenticationPolicy other = (SipDialogsClientAuthenticationPolicy) obj;
		
		// handle non-equal non-zero hash codes
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
		
		// Optional equality compares presence and content, so an empty name equals only another
		// empty name.
		if (!this.sipAuthenticationStackName.equals(other.sipAuthenticationStackName)) return false;
		if (!this.usrReference.equals(other.usrReference)) return false;
		if (!this.sipauthCredentials.equals(other.sipauthCredentials)) return false;
		
		return true;
	}

	@Override
	public String toString() {
		// Uses the store form with TO_STRING_INSTANCE options so the text goes through the same
		// serialization as storage, with credentials written under those options.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	
	/**
	 * {@link Builder}.
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(SipDialogsClientAuthenticationPolicy source) {
			return new Builder(source);
		}
		
		/**
		 * Restores a {@link Builder} object from the given {@link Store}.
		 * Does not enforce correctness.
		 *
		 * @param store
		 * @return a {@link Builder} object restored from the store
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			
			// The raw value goes through fromString, so a missing or unparsable name yields empty
			// and leaves the builder default instead of failing.
			final PbOptional<CsObjectRecordName> sipAuthenticationStackName = CsObjectRecordName.fromString(store.getValue(SipDialogsClientAuthenticationPolicy.Values.SIP_AUTHENTICATION_STACK_NAME.getAddress()));
			if (sipAuthenticationStackName.isPresent()) {
				builder.setSipAuthenticationStackName(sipAuthenticationStackName);
			}
			
			final PbOptional<PbStore> usrReference  = store.getStore(Stores.USR_REFERENCE.getAddress());
			if (usrReference.isPresent()) {
				// Nested stores are restored by their own types; any failure there propagates out
				// of restore, since it is not caught here.
				builder.setUsrReference(UsrReference.restore(usrReference.get()));
			}
			
			final PbOptional<PbStore> sipauthCredentials  = store.getStore(Stores.SIPAUTH_CREDENTIALS.getAddress());
			if (sipauthCredentials.isPresent()) {
				builder.setSipauthCredentials(SipauthCredentials.restore(sipauthCredentials.get()));
			}
			
			return builder;
		}
		
		
		private PbOptional<CsObjectRecordName> sipAuthenticationStackName;
		private PbOptional<UsrReference> usrReference;
		private PbOptional<SipauthCredentials> sipauthCredentials;
		
		private Builder() {
			
			this.sipAuthenticationStackName = PbOptional.empty();
			this.usrReference = PbOptional.empty();
			this.sipauthCredentials = PbOptional.empty();
		}
		
		private Builder(SipDialogsClientAuthenticationPolicy source) {
			
			PbArguments.checkNotNull(source, "source");
			
			// Copies references, not contents; later setter calls replace fields rather than
			// changing the source policy.
			this.sipAuthenticationStackName = source.sipAuthenticationStackName;
			this.usrReference = source.usrReference;
			this.sipauthCredentials = source.sipauthCredentials;
		}
		
		/**
		 * Get the sipAuthenticationStackName.
		 * 
		 * @return the sipAuthenticationStackName
		 */
		public PbOptional<CsObjectRecordName> getSipAuthenticationStackName() {
			return this.sipAuthenticationStackName;
		}

		/**
		 * Set the sipAuthenticationStackName.
		 *
		 * <p>
		 * Default: {@link Optional#empty()}.
		 * </p>
		 *
		 * @param sipAuthenticationStackName
		 */
		public Builder setSipAuthenticationStackName(PbOptional<CsObjectRecordName> sipAuthenticationStackName) {
			PbArguments.checkNotNull(sipAuthenticationStackName, "sipAuthenticationStackName");
			this.sipAuthenticationStackName = sipAuthenticationStackName;
			return this;
		}

		/**
		 * Set the sipAuthenticationStackName.
		 *
		 * <p>
		 * Default: {@link Optional#empty()}.
		 * </p>
		 *
		 * @param sipAuthenticationStackName
		 */
		public Builder setSipAuthenticationStackName(CsObjectRecordName sipAuthenticationStackName) {
			// Optional.of is applied to the argument as given; passing null here is not turned
			// into an empty Optional.
			return setSipAuthenticationStackName(PbOptional.of(sipAuthenticationStackName));
		}

		/**
		 * Set the sipAuthenticationStackName.
		 *
		 * <p>
		 * Default: {@link Optional#empty()}.
		 * </p>
		 *
		 * @param sipAuthenticationStackName
		 */
		public Builder setSipAuthenticationStackName(String sipAuthenticationStackName) {
			// The string is converted through CsObjectRecordName.newInstance, so any validation it
			// performs applies before the value is stored.
			return setSipAuthenticationStackName(CsObjectRecordName.newInstance(sipAuthenticationStackName));
		}

		
		/**
		 * Get the usrReference.
		 *
		 * @return the usrReference
		 */
		public PbOptional<UsrReference> getUsrReference() {
			return this.usrReference;
		}

		/**
		 * Set the usrReference.
		 *
		 * <p>
		 * Default: {@link Optional#empty()}.
		 * </p>
		 *
		 * @param usrReference
		 */
		public Builder setUsrReference(PbOptional<UsrReference> usrReference) {
			PbArguments.checkNotNull(usrReference, "usrReference");
			this.usrReference = usrReference;
			return this;
		}

		/**
		 * Set the usrReference.
		 *
		 * <p>
		 * Default: {@link Optional#empty()}.
		 * </p>
		 *
		 * @param usrReference
		 */
		public Builder setUsrReference(UsrReference usrReference) {
			return setUsrReference(PbOptional.of(usrReference));
		}

		
		/**
		 * Get the sipauthCredentials.
		 *
		 * @return the sipauthCredentials
		 */
		public PbOptional<SipauthCredentials> getSipauthCredentials() {
			return this.sipauthCredentials;
		}

		/**
		 * Set the sipauthCredentials.
		 *
		 * <p>
		 * Default: {@link Optional#empty()}.
		 * </p>
		 *
		 * @param sipauthCredentials
		 */
		public Builder setSipauthCredentials(PbOptional<SipauthCredentials> sipauthCredentials) {
			PbArguments.checkNotNull(sipauthCredentials, "sipauthCredentials");
			this.sipauthCredentials = sipauthCredentials;
			return this;
		}

		/**
		 * Set the sipauthCredentials.
		 *
		 * <p>
		 * Default: {@link Optional#empty()}.
		 * </p>
		 *
		 * @param sipauthCredentials
		 */
		public Builder setSipauthCredentials(SipauthCredentials sipauthCredentials) {
			return setSipauthCredentials(PbOptional.of(sipauthCredentials));
		}

		
		/**
		 * Build a new {@link SipDialogsClientAuthenticationPolicy}.
		 * 
		 */
		public SipDialogsClientAuthenticationPolicy build() {
			return new SipDialogsClientAuthenticationPolicy(this);
		}
		
		/**
		 * Equivalent to {@code build().store(storeOptions)}.
		 * 
		 * @param storeOptions
		 *            a {@link StoreOptions} object passed on to the stored credentials
		 * @return {@code build().store(storeOptions)}
		 */
		public PbStore store(PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}
		
		
		@Override
		public int hashCode() {
			// Builds a policy on every call, so the hash follows the current builder state and
			// changes after any setter; a builder kept in a hash set must not be modified.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			
			if (this == obj) return true;
			
			if (!(obj instanceof Builder)) return false;
			
			final Builder other = (Builder) obj;
			
			// Two builders are equal exactly when they would build equal policies.
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}

	}
	
}
