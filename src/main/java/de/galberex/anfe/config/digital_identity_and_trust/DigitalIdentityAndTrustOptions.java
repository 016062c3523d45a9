/*
 * Holds an immutable set of X.509 identity and trust settings: identity mode, identity, vault
 * identifier, certificate issuance key, trusted certificates, trusted SANs, policy flags, and any
 * stored keys it does not recognise. Instances come only from the nested Builder, which starts
 * empty, copies an instance, reads a PbStore, or converts CryX509StackOptions; build() then copies
 * its eight fields into final fields. store() writes the settings back to a PbStore, leaving out
 * defaults, empty lists and private data unless asked, and merges the unrecognised keys so they
 * survive a restore and store round trip. Equality and hashing cover all eight fields, and the
 * hash is cached.
 */
package de.galberex.anfe.config.digital_identity_and_trust;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.cry.x509.CryX509PolicyFlag;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;

public final class DigitalIdentityAndTrustOptions {
	/**
	 * Built from a fresh builder, so every field holds its default or empty value; callers share
	 * this one instance.
	 */
	private static final DigitalIdentityAndTrustOptions DEFAULT_INSTANCE = new DigitalIdentityAndTrustOptions(
			Builder.newInstance());

	public static DigitalIdentityAndTrustOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static DigitalIdentityAndTrustOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public static DigitalIdentityAndTrustOptions fromXzwo(CryX509StackOptions options) {
		return Builder.fromXzwo(options).build();
	}

	/**
	 * Used by store() to put a concrete mode in place of a default-marked value when defaults are
	 * written.
	 */
	public static CryX509StackIdentityMode getIdentityModeDefault() {
		return CryX509StackOptions.getIdentityModeDefault();
	}

	public static PbFlagSet<CryX509PolicyFlag> getPolicyFlagsDefault() {
		return CryX509StackOptions.getPolicyFlagsDefault();
	}

	/**
	 * Addresses written as scalar values. restore() removes these with delValue, so a field
	 * written with setValue must be listed here and not in Stores; otherwise its entry is not
	 * removed and would also reappear under unknown options.
	 */
	private enum Values implements PbStoreField {
		IDENTITY_MODE("identityMode"), IDENTITY_VAULT_IDENTIFIER("identityVaultIdentifier"), POLICY_FLAGS(
				"policyFlags");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Addresses written as nested stores, removed with delStore during restore(); the same
	 * placement rule as Values applies.
	 */
	private enum Stores implements PbStoreField {
		IDENTITY("identity"), IDENTITY_CERTIFICATE_ISSUANCE_KEY(
				"identityCertificateIssuanceKey"), TRUSTED_CERTIFICATES("trustedCertificates"), TRUSTED_SANS(
						"trustedSans");

		private final PbStoreAddress address;

		Stores(String address) {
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

		public static Builder copyOf(DigitalIdentityAndTrustOptions source) {
			return new Builder(source);
		}

		/**
		 * Reads each known field independently, so a missing or unreadable entry leaves that field
		 * at the builder's default instead of failing the whole restore.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance();

			// Starts as a copy of the whole store and drops every known address, whether or not
			// its value parses. What remains becomes unknownOptions; an unparsable known entry is
			// therefore neither applied nor kept.
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// When fromString yields nothing, the mode stays default-marked, which store() later
			// omits unless defaults are requested.
			PbOptional<CryX509StackIdentityMode> identityMode = CryX509StackIdentityMode
					.fromString(store.getValue(Values.IDENTITY_MODE.getAddress()));
			if (identityMode.isPresent()) {
				builder.setIdentityMode(identityMode.get());
			}

			PbOptional<PbStore> identityStore = store.getStore(Stores.IDENTITY.getAddress());
			if (identityStore.isPresent()) {
				builder.setIdentity(CryX509Identity.restore(identityStore.get()));
			}

			PbOptional<PbIdentifier> identityVaultIdentifier = PbIdentifier
					.fromString(store.getValue(Values.IDENTITY_VAULT_IDENTIFIER.getAddress()));
			if (identityVaultIdentifier.isPresent()) {
				// Passes the optional itself, using the PbOptional overload instead of unwrapping
				// it.
				builder.setIdentityVaultIdentifier(identityVaultIdentifier);
			}

			PbOptional<PbStore> identityCertificateIssuanceKeyStore = store
					.getStore(Stores.IDENTITY_CERTIFICATE_ISSUANCE_KEY.getAddress());
			if (identityCertificateIssuanceKeyStore.isPresent()) {
				try {
					// The key's store is already removed from unknownOptions above, so if this
					// restore throws, the key is absent from the result entirely.
					builder.setIdentityCertificateIssuanceKey(CertificateIssuanceKey.restore(
							identityCertificateIssuanceKeyStore.get(), PbRestoreOptions.getDefaultInstance()));
				} catch (PbRestorationException e) {
					// An issuance key that cannot be restored is left unset.
				}
			}

			PbOptional<PbStore> trustedCertificatesStore = store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
			if (trustedCertificatesStore.isPresent()) {
				builder.setTrustedCertificates(CryX509CertificateList.restore(trustedCertificatesStore.get()));
			}

			PbOptional<PbStore> trustedSansStore = store.getStore(Stores.TRUSTED_SANS.getAddress());
			if (trustedSansStore.isPresent()) {
				builder.setTrustedSans(CryX509SanList.restore(trustedSansStore.get()));
			}

			// A value that parses as default leaves the builder's default-marked flags untouched,
			// keeping the default marker instead of a concrete flag set.
			PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags = PbFlagSet.parseDefaultable(
					store.getValue(Values.POLICY_FLAGS.getAddress()), CryX509PolicyFlag.values(),
					CryX509PolicyFlag.class);
			if (!policyFlags.isDefault()) {
				builder.setPolicyFlags(policyFlags);
			}

			// Set last, after all known addresses were removed, so only unrecognised entries are
			// kept.
			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		/**
		 * The issuance key is not read here, so builders made this way always have no issuance
		 * key.
		 */
		public static Builder fromXzwo(CryX509StackOptions options) {
			PbArguments.checkNotNull(options, "options");

			Builder builder = Builder.newInstance();

			// A missing vault identifier is replaced by a new random one, so converting the same
			// options twice yields two builders that are not equal.
			PbIdentifier identityVaultIdentifier = options.getIdentityVaultIdentifier()
					.orElse(PbIdentifier.newRandomInstance());
			builder.setIdentityMode(options.getIdentityMode())
					.setIdentity(options.getIdentity())
					.setIdentityVaultIdentifier(identityVaultIdentifier)
					.setTrustedCertificates(options.getTrustedCertificates())
					.setTrustedSans(options.getTrustedSans())
					.setPolicyFlags(options.getPolicyFlags())
					.setUnknownOptions(options.getUnknownOptions());

			return builder;
		}

		/**
		 * Mutable working state; each setter replaces one field and rejects null, so build() never
		 * sees a null field.
		 */
		private PbDefaultable<CryX509StackIdentityMode> identityMode;
		private PbOptional<CryX509Identity> identity;
		private PbOptional<PbIdentifier> identityVaultIdentifier;
		private PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey;
		private CryX509CertificateList trustedCertificates;
		private CryX509SanList trustedSans;
		private PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags;
		private PbStore unknownOptions;

		/**
		 * Default-marked or empty values, matching what store() omits when defaults are not
		 * requested.
		 */
		private Builder() {
			identityMode = PbDefaultable.getDefault();
			identity = PbOptional.empty();
			identityVaultIdentifier = PbOptional.empty();
			identityCertificateIssuanceKey = PbOptional.empty();
			trustedCertificates = CryX509CertificateList.getEmptyInstance();
			trustedSans = CryX509SanList.getEmptyInstance();
			policyFlags = PbDefaultable.getDefault();
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Copies references only; the source instance is not changed by later setters because each
		 * setter replaces a field instead of altering it.
		 */
		private Builder(DigitalIdentityAndTrustOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.identityMode = source.identityMode;
			this.identity = source.identity;
			this.identityVaultIdentifier = source.identityVaultIdentifier;
			this.identityCertificateIssuanceKey = source.identityCertificateIssuanceKey;
			this.trustedCertificates = source.trustedCertificates;
			this.trustedSans = source.trustedSans;
			this.policyFlags = source.policyFlags;
			this.unknownOptions = source.unknownOptions;
		}

		public PbDefaultable<CryX509StackIdentityMode> getIdentityMode() {
			return identityMode;
		}

		public Builder setIdentityMode(PbDefaultable<CryX509StackIdentityMode> identityMode) {
			PbArguments.checkNotNull(identityMode, "identityMode");

			this.identityMode = identityMode;
			return this;
		}

		/**
		 * Convenience overload that marks the mode as explicitly set, so store() writes it even
		 * when defaults are not included.
		 */
		public Builder setIdentityMode(CryX509StackIdentityMode identityMode) {
			return setIdentityMode(PbDefaultable.of(identityMode));
		}

		public PbOptional<CryX509Identity> getIdentity() {
			return identity;
		}

		public Builder setIdentity(PbOptional<CryX509Identity> identity) {
			PbArguments.checkNotNull(identity, "identity");

			this.identity = identity;
			return this;
		}

		public Builder setIdentity(CryX509Identity identity) {
			return setIdentity(PbOptional.of(identity));
		}

		public PbOptional<PbIdentifier> getIdentityVaultIdentifier() {
			return identityVaultIdentifier;
		}

		public Builder setIdentityVaultIdentifier(PbOptional<PbIdentifier> identityVaultIdentifier) {
			PbArguments.checkNotNull(identityVaultIdentifier, "identityVaultIdentifier");

			this.identityVaultIdentifier = identityVaultIdentifier;
			return this;
		}

		public Builder setIdentityVaultIdentifier(PbIdentifier identityVaultIdentifier) {
			return setIdentityVaultIdentifier(PbOptional.of(identityVaultIdentifier));
		}

		public PbOptional<CertificateIssuanceKey> getIdentityCertificateIssuanceKey() {
			return identityCertificateIssuanceKey;
		}

		public Builder setIdentityCertificateIssuanceKey(
				PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey) {
			PbArguments.checkNotNull(identityCertificateIssuanceKey, "identityCertificateIssuanceKey");

			this.identityCertificateIssuanceKey = identityCertificateIssuanceKey;
			return this;
		}

		public Builder setIdentityCertificateIssuanceKey(CertificateIssuanceKey identityCertificateIssuanceKey) {
			return setIdentityCertificateIssuanceKey(PbOptional.of(identityCertificateIssuanceKey));
		}

		public CryX509CertificateList getTrustedCertificates() {
			return trustedCertificates;
		}

		public Builder setTrustedCertificates(CryX509CertificateList trustedCertificates) {
			PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");

			this.trustedCertificates = trustedCertificates;
			return this;
		}

		public CryX509SanList getTrustedSans() {
			return trustedSans;
		}

		public Builder setTrustedSans(CryX509SanList trustedSans) {
			PbArguments.checkNotNull(trustedSans, "trustedSans");

			this.trustedSans = trustedSans;
			return this;
		}

		public PbDefaultable<PbFlagSet<CryX509PolicyFlag>> getPolicyFlags() {
			return policyFlags;
		}

		public Builder setPolicyFlags(PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags) {
			PbArguments.checkNotNull(policyFlags, "policyFlags");

			this.policyFlags = policyFlags;
			return this;
		}

		public Builder setPolicyFlags(PbFlagSet<CryX509PolicyFlag> policyFlags) {
			return setPolicyFlags(PbDefaultable.of(policyFlags));
		}

		/**
		 * Needs at least one flag; to set an empty flag set, call the PbFlagSet overload instead.
		 */
		public Builder setPolicyFlags(CryX509PolicyFlag policyFlag0, CryX509PolicyFlag... otherPolicyFlags) {
			PbArguments.checkNotNull(policyFlag0, "policyFlag0");
			PbArguments.checkNotNull(otherPolicyFlags, "otherPolicyFlags");

			return setPolicyFlags(PbFlagSet.of(policyFlag0, otherPolicyFlags));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;
			return this;
		}

		public DigitalIdentityAndTrustOptions build() {
			return new DigitalIdentityAndTrustOptions(this);
		}

		/**
		 * Builds a temporary instance on each call, so the result reflects the builder's current
		 * fields.
		 */
		public PbStore store(boolean includeDefaults, boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		public CryX509StackOptions.Builder toXzwoBuilder() {
			return build().toXzwoBuilder();
		}

		public CryX509StackOptions toXzwo() {
			return build().toXzwo();
		}

		/**
		 * Builds a fresh instance per call; unlike the instance hash, this one is not cached and
		 * changes as setters run.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the instances they would build are equal, not when they are
		 * the same object.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;

			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private final PbDefaultable<CryX509StackIdentityMode> identityMode;
	private final PbOptional<CryX509Identity> identity;
	private final PbOptional<PbIdentifier> identityVaultIdentifier;
	private final PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey;
	private final CryX509CertificateList trustedCertificates;
	private final CryX509SanList trustedSans;
	private final PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags;
	private final PbStore unknownOptions;
	/**
	 * Lazily computed by hashCode(); zero means not yet computed. Not final, so it can be filled
	 * in after construction.
	 */
	private int hash;

	private DigitalIdentityAndTrustOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.identityMode = builder.identityMode;
		this.identity = builder.identity;
		this.identityVaultIdentifier = builder.identityVaultIdentifier;
		this.identityCertificateIssuanceKey = builder.identityCertificateIssuanceKey;
		this.trustedCertificates = builder.trustedCertificates;
		this.trustedSans = builder.trustedSans;
		this.policyFlags = builder.policyFlags;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbDefaultable<CryX509StackIdentityMode> getIdentityMode() {
		return identityMode;
	}

	public PbOptional<CryX509Identity> getIdentity() {
		return identity;
	}

	public PbOptional<PbIdentifier> getIdentityVaultIdentifier() {
		return identityVaultIdentifier;
	}

	public PbOptional<CertificateIssuanceKey> getIdentityCertificateIssuanceKey() {
		return identityCertificateIssuanceKey;
	}

	public CryX509CertificateList getTrustedCertificates() {
		return trustedCertificates;
	}

	public CryX509SanList getTrustedSans() {
		return trustedSans;
	}

	public PbDefaultable<PbFlagSet<CryX509PolicyFlag>> getPolicyFlags() {
		return policyFlags;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * The options object carries both flags but is passed only to the issuance key; the other
	 * nested stores take at most the private-data flag or nothing.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		PbStoreOptions options = PbStoreOptions.Builder.newInstance()
				.setIncludeDefaults(includeDefaults)
				.setIncludePrivateData(includePrivateData)
				.build();

		// Written when set explicitly or when defaults are requested; orDefault then supplies the
		// stack default. Example: default-marked mode with includeDefaults false writes no entry,
		// and restore() gives a default-marked mode again.
		if (!identityMode.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.IDENTITY_MODE.getAddress(),
					identityMode.orDefault(getIdentityModeDefault()));
		}
		// The identity is written only with private data included, so a store made without it
		// restores with no identity.
		if (identity.isPresent() && includePrivateData) {
			storeBuilder.setStore(Stores.IDENTITY.getAddress(),
					identity.get().store(includePrivateData));
		}
		if (identityVaultIdentifier.isPresent()) {
			storeBuilder.setValue(Values.IDENTITY_VAULT_IDENTIFIER.getAddress(),
					identityVaultIdentifier.get());
		}
		// Written whenever present, whatever the flags; the key's own store method applies
		// includeDefaults and includePrivateData to its contents.
		if (identityCertificateIssuanceKey.isPresent()) {
			storeBuilder.setStore(Stores.IDENTITY_CERTIFICATE_ISSUANCE_KEY.getAddress(),
					identityCertificateIssuanceKey.get().store(options));
		}
		// Empty lists are skipped, and restore() treats a missing entry as the empty instance, so
		// the round trip is unchanged.
		if (!trustedCertificates.isEmpty()) {
			storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(),
					trustedCertificates.store());
		}
		if (!trustedSans.isEmpty()) {
			storeBuilder.setStore(Stores.TRUSTED_SANS.getAddress(),
					trustedSans.store());
		}
		if (!policyFlags.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.POLICY_FLAGS.getAddress(),
					policyFlags.orDefault(getPolicyFlagsDefault()));
		}

		// Merged after the known fields so keys that restore() did not recognise are written back
		// out.
		storeBuilder.merge(unknownOptions, true);

		return storeBuilder.build();
	}

	/**
	 * The issuance key is not passed to the stack options, so toXzwo() followed by fromXzwo()
	 * loses it.
	 */
	public CryX509StackOptions.Builder toXzwoBuilder() {
		CryX509StackOptions.Builder builder = CryX509StackOptions.Builder.newInstance();

		builder
				.setIdentityMode(identityMode)
				.setIdentity(identity)
				.setIdentityVaultIdentifier(identityVaultIdentifier)
				.setTrustedCertificates(trustedCertificates)
				.setTrustedSans(trustedSans)
				.setPolicyFlags(policyFlags)
				.setUnknownOptions(unknownOptions);

		return builder;
	}

	public CryX509StackOptions toXzwo() {
		return toXzwoBuilder().build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Combines all eight field hashes with factor 31 and caches the result. If the combined value
	 * happens to be zero it is recomputed on every call, which gives the same value each time.
	 */
	@Override
	public int hashCode() {
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + identityMode.hashCode();
			result = prime * result + identity.hashCode();
			result = prime * result + identityVaultIdentifier.hashCode();
			result = prime * result + identityCertificateIssuanceKey.hashCode();
			result = prime * result + trustedCertificates.hashCode();
			result = prime * result + trustedSans.hashCode();
			result = prime * result + policyFlags.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof DigitalIdentityAndTrustOptions)) {
			return false;
		}
		DigitalIdentityAndTrustOptions other = (DigitalIdentityAndTrustOptions) obj;

		// Only a shortcut: cached hashes are compared when both exist, and differing hashes mean
		// the field checks would also fail, since equal instances hash the same.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		// Compares the same eight fields that hashCode() uses; keep the two in step when adding a
		// field.
		if (!this.identityMode.equals(other.identityMode)) {
			return false;
		}
		if (!this.identity.equals(other.identity)) {
			return false;
		}
		if (!this.identityVaultIdentifier.equals(other.identityVaultIdentifier)) {
			return false;
		}
		if (!this.identityCertificateIssuanceKey.equals(other.identityCertificateIssuanceKey)) {
			return false;
		}
		if (!this.trustedCertificates.equals(other.trustedCertificates)) {
			return false;
		}
		if (!this.trustedSans.equals(other.trustedSans)) {
			return false;
		}
		if (!this.policyFlags.equals(other.policyFlags)) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		return true;
	}

	/**
	 * Uses store(false, false), so the text leaves out defaults, the identity and private key
	 * data, and two unequal instances can print the same.
	 */
	@Override
	public String toString() {
		return store(false, false).toString();
	}
}
