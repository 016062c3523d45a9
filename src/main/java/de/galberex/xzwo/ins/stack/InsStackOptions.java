package de.galberex.xzwo.ins.stack;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * INS stack options.
 */
public final class InsStackOptions
{



	/**
	 * Get an instance of {@link InsStackOptions} with all its options
	 * set to their default values.
	 *
	 * @return Instance of {@link InsStackOptions} with all its options
	 *         set to their default values.
	 */
	public static InsStackOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}




	/**
	 * Restore {@link InsStackOptions} from the provided {@link PbStore}.
	 *
	 * @param store Store to restore {@link InsStackOptions} from
	 * @return Restored options
	 */
	public static InsStackOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}




	/**
	 * Get the default InsStackCryX509StackFallbackMode for a specific {@link InsStackDefaults}.
	 *
	 * @param defaults {@link InsStackDefaults} to get the InsStackCryX509StackFallbackMode for
	 * @return Default InsStackCryX509StackFallbackMode for the provided {@link InsStackDefaults}
	 */
	public static InsStackCryX509StackFallbackMode getCryX509StackFallbackModeDefault(InsStackDefaults defaults) {
		PbArguments.checkNotNull(defaults, "defaults");

		// Only DTLS_SRTP maps to its own fallback mode; all other defaults values use BLANK.
		switch (defaults) {
		case DTLS_SRTP:
			return InsStackCryX509StackFallbackMode.DTLS_SRTP;
		default:
			return InsStackCryX509StackFallbackMode.BLANK;
		}
	}

	/**
	 * Get the default Flags value.
	 *
	 * @return Default Flags value
	 */
	public static PbFlagSet<InsStackFlag> getFlagsDefault() {
		return FLAGS_DEFAULT;
	}

	/**
	 * Get the default CertificateFlags value for a specific {@link InsStackDefaults}.
	 *
	 * @param defaults {@link InsStackDefaults} to get the CertificateFlags for
	 * @return Default CertificateFlags for the provided {@link InsStackDefaults}
	 */
	public static PbFlagSet<InsStackCertificateFlag> getCertificateFlagsDefault(InsStackDefaults defaults) {
		PbArguments.checkNotNull(defaults, "defaults");

		// A missing map entry means the defaults value has no specific certificate flags, so the
		// empty default is used.
		PbFlagSet<InsStackCertificateFlag> result = CERTIFICATE_FLAGS_DEFAULTS.get(defaults);
		if (result == null) {
			result = CERTIFICATE_FLAGS_DEFAULT;
		}
		return result;
	}

	/**
	 * Get the default OpensslSecurityLevel value.
	 *
	 * @return Default OpensslSecurityLevel value
	 */
	public static InsStackOpensslSecurityLevel getOpensslSecurityLevelDefault() {
		return InsStackOpensslSecurityLevel.SYSTEM;
	}




	/**
	 * By default TLS v1 and v1.1 are disabled; later protocol versions stay enabled.
	 */
	private static final PbFlagSet<InsStackFlag> FLAGS_DEFAULT = PbFlagSet.of(
		InsStackFlag.DISABLE_TLS_V1,
		InsStackFlag.DISABLE_TLS_V1_1);

	private static final PbFlagSet<InsStackCertificateFlag> CERTIFICATE_FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();
	/**
	 * Only DTLS_SRTP has its own certificate flag defaults; every other defaults value falls back
	 * to the empty set in getCertificateFlagsDefault.
	 */
	private static final ImmutableMap<InsStackDefaults, PbFlagSet<InsStackCertificateFlag>> CERTIFICATE_FLAGS_DEFAULTS =
		PbEnumMaps.<InsStackDefaults, PbFlagSet<InsStackCertificateFlag>>immutableMapBuilder(InsStackDefaults.class)
			.put(InsStackDefaults.DTLS_SRTP,
					CERTIFICATE_FLAGS_DEFAULT.addKnownFlags(
						InsStackCertificateFlag.DONT_VALIDATE_CLIENT,
						InsStackCertificateFlag.DONT_VALIDATE_SERVER)).build();

	/**
	 * Must stay after the default constants above, because static fields initialise in declaration
	 * order and this instance is built from them.
	 */
	private static final InsStackOptions DEFAULT_INSTANCE = new InsStackOptions(Builder.newInstance());




	private final InsStackDefaults defaults;
	private final PbOptional<CsObjectRecordName> cryX509StackName;
	private final PbDefaultable<InsStackCryX509StackFallbackMode> cryX509StackFallbackMode;
	private final PbDefaultable<PbFlagSet<InsStackFlag>> flags;
	private final PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags;
	private final PbDefaultable<InsStackOpensslSecurityLevel> opensslSecurityLevel;
	private final PbStore unknownOptions;
	private int hash;




	private InsStackOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		defaults = builder.defaults;
		cryX509StackName = builder.cryX509StackName;
		cryX509StackFallbackMode = builder.cryX509StackFallbackMode;
		flags = builder.flags;
		certificateFlags = builder.certificateFlags;
		opensslSecurityLevel = builder.opensslSecurityLevel;
		unknownOptions = builder.unknownOptions;
	}

	/**
	 * Get the defaults value.
	 *
	 * @return Defaults value
	 */
	public InsStackDefaults getDefaults() {
		return defaults;
	}

	/**
	 * Get the CRY X509 stack name value.
	 *
	 * @return CRY X509 stack name value
	 */
	public PbOptional<CsObjectRecordName> getCryX509StackName() {
		return cryX509StackName;
	}

	/**
	 * Get the CRY X509 stack fallback mode value.
	 *
	 * @return CRY X509 stack fallback mode value
	 */
	public PbDefaultable<InsStackCryX509StackFallbackMode> getCryX509StackFallbackMode() {
		return cryX509StackFallbackMode;
	}

	/**
	 * Get the Flags value.
	 *
	 * @return Flags value
	 */
	public PbDefaultable<PbFlagSet<InsStackFlag>> getFlags() {
		return flags;
	}

	/**
	 * Get the CertificateFlags value.
	 *
	 * @return CertificateFlags value
	 */
	public PbDefaultable<PbFlagSet<InsStackCertificateFlag>> getCertificateFlags() {
		return certificateFlags;
	}

	/**
	 * Get the OpensslSecurityLevel value.
	 *
	 * @return OpensslSecurityLevel value
	 */
	public PbDefaultable<InsStackOpensslSecurityLevel> getOpensslSecurityLevel() {
		return opensslSecurityLevel;
	}

	/**
	 * Get the unknown options.
	 *
	 * @return Unknown options
	 */
	public PbStore getUnknownOptions() {
		return unknownOptions;
	}




	/**
	 * Store {@link InsStackOptions} to a {@link PbStore}.
	 *
	 * @param includeDefaults Whether to include default values into the generated {@link PbStore} or not
	 * @return {@link InsStackOptions} stored in a {@link PbStore}
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// STANDARD is the implicit default for defaults, so it is written only when it differs or
		// when defaults are requested.
		if (this.defaults != InsStackDefaults.STANDARD || includeDefaults) {
			storeBuilder.setValue(
					Values.DEFAULTS.getAddress(),
					this.defaults);
		}
		if (this.cryX509StackName.isPresent()) {
			storeBuilder.setValue(
					Values.CRY_X509_STACK_NAME.getAddress(),
					this.cryX509StackName.get());
		}
		// When writing defaults, the effective default depends on the current defaults value, e.g.
		// DTLS_SRTP yields the DTLS_SRTP fallback mode instead of BLANK.
		if (!this.cryX509StackFallbackMode.isDefault() || includeDefaults) {
			storeBuilder.setValue(
					Values.CRY_X509_STACK_FALLBACK_MODE.getAddress(),
					this.cryX509StackFallbackMode.orDefault(getCryX509StackFallbackModeDefault(defaults)));
		}
		if (!this.flags.isDefault() || includeDefaults) {
			storeBuilder.setValue(
					Values.FLAGS.getAddress(),
					this.flags.orDefault(getFlagsDefault()));
		}
		if (!this.certificateFlags.isDefault() || includeDefaults) {
			storeBuilder.setValue(
					Values.CERTIFICATE_FLAGS.getAddress(),
					this.certificateFlags.orDefault(getCertificateFlagsDefault(defaults)));
		}
		if (!this.opensslSecurityLevel.isDefault() || includeDefaults) {
			storeBuilder.setValue(
					Values.OPENSSL_SECURITY_LEVEL.getAddress(),
					this.opensslSecurityLevel.orDefault(getOpensslSecurityLevelDefault()));
		}
		// Unknown options are merged last so values this class does not recognise survive a
		// restore/store round trip.
		storeBuilder.merge(this.unknownOptions, true);


		return storeBuilder.build();
	}




	/**
	 * Get a new {@link Builder} with its values set to the same values as
	 * this instance of {@link InsStackOptions}.
	 *
	 * @return New {@link Builder} with its values set to the same values as
	 *         this instance of {@link InsStackOptions}
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}




	@Override
	public int hashCode() {
		int result = this.hash;

		// A hash of zero is treated as not computed, so an object whose real hash is zero
		// recomputes every call; the race on this field is benign because the value is always the
		// same.
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + this.defaults.hashCode();
			result = prime * result + this.cryX509StackName.hashCode();
			result = prime * result + this.cryX509StackFallbackMode.hashCode();
			result = prime * result + this.flags.hashCode();
			result = prime * result + this.certificateFlags.hashCode();
			result = prime * result + this.opensslSecurityLevel.hashCode();
			result = prime * result + this.unknownOptions.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InsStackOptions)) {
			return false;
		}

		InsStackOptions other = (InsStackOptions) obj;
		// Cached hashes are compared only when both are non-zero, since zero means "not yet
		// computed"; differing cached hashes prove inequality early.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.defaults.equals(other.defaults)) {
			return false;
		}
		if (!this.cryX509StackName.equals(other.cryX509StackName)) {
			return false;
		}
		if (!this.cryX509StackFallbackMode.equals(other.cryX509StackFallbackMode)) {
			return false;
		}
		if (!this.flags.equals(other.flags)) {
			return false;
		}
		if (!this.certificateFlags.equals(other.certificateFlags)) {
			return false;
		}
		if (!this.opensslSecurityLevel.equals(other.opensslSecurityLevel)) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Uses store(false), so only non-default values and unknown options appear in the string.
		return store(false).toString();
	}




	/**
	 * Builder for {@link InsStackOptions}.
	 */
	public static final class Builder {
		/**
		 * Create a new instance of {@link Builder} with &quot;safe&quot;
		 * initial values.
		 *
		 * @return New instance of {@link Builder} with &quot;safe&quot;
		 *         initial values.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Copy values from the provided {@link InsStackOptions} to a new instance of {@link Builder}.
		 *
		 * @param source InsStackOptions to copy values from
		 * @return Copy of the provided {@link InsStackOptions} as a {@link Builder}
		 */
		public static Builder copyOf(InsStackOptions source) {
			return new Builder(source);
		}

		/**
		 * Restore {@link InsStackOptions} from the provided {@link PbStore} to a {@link Builder}.
		 *
		 * @param store Store to restore {@link InsStackOptions} from
		 * @return Restored options
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance();
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Every known value and store address is removed first, leaving only entries this
			// class does not understand as unknown options.
			for (Values valueField : Values.values()) {
				unknownOptionsBuilder.delValue(valueField.getAddress());
			}
			for (Stores storeField : Stores.values()) {
				unknownOptionsBuilder.delStore(storeField.getAddress());
			}


			// Missing or unparseable entries leave the builder at its default, so a partial store
			// restores cleanly.
			PbOptional<InsStackDefaults> defaults =
				InsStackDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
			if (defaults.isPresent()) {
				builder.setDefaults(defaults.get());
			}
			PbOptional<CsObjectRecordName> cryX509StackName =
				CsObjectRecordName.fromString(store.getValue(Values.CRY_X509_STACK_NAME.getAddress()));
			if (cryX509StackName.isPresent()) {
				builder.setCryX509StackName(cryX509StackName);
			}
			PbOptional<InsStackCryX509StackFallbackMode> cryX509StackFallbackMode =
				InsStackCryX509StackFallbackMode.fromString(store.getValue(Values.CRY_X509_STACK_FALLBACK_MODE.getAddress()));
			if (cryX509StackFallbackMode.isPresent()) {
				builder.setCryX509StackFallbackMode(cryX509StackFallbackMode.get());
			}
			PbDefaultable<PbFlagSet<InsStackFlag>> flags =
				PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), InsStackFlag.values(), InsStackFlag.class);
			// Only explicitly set flags are applied, keeping the field marked as default so
			// store(false) omits it again.
			if (!flags.isDefault()) {
				builder.setFlags(flags);
			}
			PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags =
				PbFlagSet.parseDefaultable(store.getValue(Values.CERTIFICATE_FLAGS.getAddress()), InsStackCertificateFlag.values(), InsStackCertificateFlag.class);
			if (!certificateFlags.isDefault()) {
				builder.setCertificateFlags(certificateFlags);
			}
			PbOptional<InsStackOpensslSecurityLevel> opensslSecurityLevel =
				InsStackOpensslSecurityLevel.fromString(store.getValue(Values.OPENSSL_SECURITY_LEVEL.getAddress()));
			if (opensslSecurityLevel.isPresent()) {
				builder.setOpensslSecurityLevel(opensslSecurityLevel.get());
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}




		private InsStackDefaults defaults = InsStackDefaults.STANDARD;
		private PbOptional<CsObjectRecordName> cryX509StackName = PbOptional.empty();
		private PbDefaultable<InsStackCryX509StackFallbackMode> cryX509StackFallbackMode = PbDefaultable.getDefault();
		/**
		 * Each defaultable field starts as "default", so the effective value is resolved later
		 * against the defaults setting rather than fixed here.
		 */
		private PbDefaultable<PbFlagSet<InsStackFlag>> flags = PbDefaultable.getDefault();
		private PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags = PbDefaultable.getDefault();
		private PbDefaultable<InsStackOpensslSecurityLevel> opensslSecurityLevel = PbDefaultable.getDefault();
		private PbStore unknownOptions = PbStore.getEmptyInstance();




		private Builder() {
			// Nothing
		}

		/**
		 * Fields are shared, not copied; this relies on the stored values being immutable.
		 */
		private Builder(InsStackOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.defaults = source.defaults;
			this.cryX509StackName = source.cryX509StackName;
			this.cryX509StackFallbackMode = source.cryX509StackFallbackMode;
			this.flags = source.flags;
			this.certificateFlags = source.certificateFlags;
			this.opensslSecurityLevel = source.opensslSecurityLevel;
			this.unknownOptions = source.unknownOptions;
		}




		/**
		 * Get the defaults value.
		 *
		 * @return Defaults value
		 */
		public InsStackDefaults getDefaults() {
			return defaults;
		}

		/**
		 * Set the defaults value.
		 *
		 * @param defaults Defaults value
		 * @return This instance of {@link Builder}
		 */
		public Builder setDefaults(InsStackDefaults defaults) {
			PbArguments.checkNotNull(defaults, "defaults");

			this.defaults = defaults;
			return this;
		}

		/**
		 * Get the CRY X509 stack name value.
		 *
		 * @return CRY X509 stack name value
		 */
		public PbOptional<CsObjectRecordName> getCryX509StackName() {
			return cryX509StackName;
		}

		/**
		 * Set the CRY X509 stack name value.
		 *
		 * @param cryX509StackName CRY X509 stack name value
		 * @return This instance of {@link Builder}
		 */
		public Builder setCryX509StackName(PbOptional<CsObjectRecordName> cryX509StackName) {
			PbArguments.checkNotNull(cryX509StackName, "cryX509StackName");

			this.cryX509StackName = cryX509StackName;
			return this;
		}

		/**
		 * Wraps a plain value; a null argument is handled by PbOptional.of, not by this method.
		 */
		public Builder setCryX509StackName(CsObjectRecordName cryX509StackName) {
			return this.setCryX509StackName(PbOptional.of(cryX509StackName));
		}

		/**
		 * Get the CRY X509 stack fallback mode value.
		 *
		 * @return CRY X509 stack fallback mode value
		 */
		public PbDefaultable<InsStackCryX509StackFallbackMode> getCryX509StackFallbackMode() {
			return cryX509StackFallbackMode;
		}

		/**
		 * Set the CRY X509 stack fallback mode value.
		 *
		 * @param cryX509StackFallbackMode CRY X509 stack fallback mode value
		 * @return This instance of {@link Builder}
		 */
		public Builder setCryX509StackFallbackMode(PbDefaultable<InsStackCryX509StackFallbackMode> cryX509StackFallbackMode) {
			PbArguments.checkNotNull(cryX509StackFallbackMode, "cryX509StackFallbackMode");

			this.cryX509StackFallbackMode = cryX509StackFallbackMode;
			return this;
		}

		public Builder setCryX509StackFallbackMode(InsStackCryX509StackFallbackMode cryX509StackFallbackMode) {
			return this.setCryX509StackFallbackMode(PbDefaultable.of(cryX509StackFallbackMode));
		}

		/**
		 * Get the Flags value.
		 *
		 * @return Flags value
		 */
		public PbDefaultable<PbFlagSet<InsStackFlag>> getFlags() {
			return flags;
		}

		/**
		 * Set the Flags value.
		 *
		 * @param flags Flags value
		 * @return This instance of {@link Builder}
		 */
		public Builder setFlags(PbDefaultable<PbFlagSet<InsStackFlag>> flags) {
			PbArguments.checkNotNull(flags, "flags");

			this.flags = flags;
			return this;
		}

		public Builder setFlags(PbFlagSet<InsStackFlag> flags) {
			return this.setFlags(PbDefaultable.of(flags));
		}

		/**
		 * At least one flag is required by the signature; an empty set must be passed through the
		 * PbFlagSet overload instead.
		 */
		public Builder setFlags(InsStackFlag flag0, InsStackFlag... otherFlags) {
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");

			return this.setFlags(PbFlagSet.of(flag0, otherFlags));
		}

		/**
		 * Get the CertificateFlags value.
		 *
		 * @return CertificateFlags value
		 */
		public PbDefaultable<PbFlagSet<InsStackCertificateFlag>> getCertificateFlags() {
			return certificateFlags;
		}

		/**
		 * Set the CertificateFlags value.
		 *
		 * @param certificateFlags CertificateFlags value
		 * @return This instance of {@link Builder}
		 */
		public Builder setCertificateFlags(PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags) {
			PbArguments.checkNotNull(certificateFlags, "certificateFlags");

			this.certificateFlags = certificateFlags;
			return this;
		}

		public Builder setCertificateFlags(PbFlagSet<InsStackCertificateFlag> certificateFlags) {
			return this.setCertificateFlags(PbDefaultable.of(certificateFlags));
		}

		public Builder setCertificateFlags(InsStackCertificateFlag certificateFlag0, InsStackCertificateFlag... otherCertificateFlags) {
			PbArguments.checkNotNull(certificateFlag0, "certificateFlag0");
			PbArguments.checkNotNull(otherCertificateFlags, "otherCertificateFlags");

			return this.setCertificateFlags(PbFlagSet.of(certificateFlag0, otherCertificateFlags));
		}

		/**
		 * Get the OpensslSecurityLevel value.
		 *
		 * @return OpensslSecurityLevel value
		 */
		public PbDefaultable<InsStackOpensslSecurityLevel> getOpensslSecurityLevel() {
			return opensslSecurityLevel;
		}

		/**
		 * Set the OpensslSecurityLevel value.
		 *
		 * @param opensslSecurityLevel OpensslSecurityLevel value
		 * @return This instance of {@link Builder}
		 */
		public Builder setOpensslSecurityLevel(PbDefaultable<InsStackOpensslSecurityLevel> opensslSecurityLevel) {
			PbArguments.checkNotNull(opensslSecurityLevel, "opensslSecurityLevel");

			this.opensslSecurityLevel = opensslSecurityLevel;
			return this;
		}

		public Builder setOpensslSecurityLevel(InsStackOpensslSecurityLevel opensslSecurityLevel) {
			return this.setOpensslSecurityLevel(PbDefaultable.of(opensslSecurityLevel));
		}

		/**
		 * Get the unknown options.
		 *
		 * @return Unknown options
		 */
		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		/**
		 * Set unknown options.
		 *
		 * @param unknownOptions Unknown options
		 * @return This instance of {@link Builder}
		 */
		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;
			return this;
		}




		/**
		 * Build the {@link InsStackOptions} defined by this instance of {@link Builder}.
		 *
		 * @return {@link InsStackOptions} defined by this instance of {@link Builder}
		 */
		public InsStackOptions build() {
			return new InsStackOptions(this);
		}

		/**
		 * Store {@link InsStackOptions} to a {@link PbStore}.
		 *
		 * @param includeDefaults Whether to include default values into the generated {@link PbStore} or not
		 * @return {@link InsStackOptions} stored in a {@link PbStore}
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}




		/**
		 * Equality and hashing go through build(), so two builders are equal exactly when the
		 * options they would build are equal.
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

			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}




	private enum Values
	implements
	PbStoreField {
		/**
		 * These address strings are the persisted keys; renaming one makes previously stored
		 * values land in the unknown options.
		 */
		DEFAULTS("defaults"),
		CRY_X509_STACK_NAME("cryX509StackName"),
		CRY_X509_STACK_FALLBACK_MODE("cryX509StackFallbackMode"),
		FLAGS("flags"),
		CERTIFICATE_FLAGS("certificateFlags"),
		OPENSSL_SECURITY_LEVEL("opensslSecurityLevel")
		;

		private final PbStoreAddress address;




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
	 * Has no constants yet, but restore still removes each of its addresses from the unknown
	 * options, so nested stores added here are handled there automatically.
	 */
	private enum Stores
	implements
	PbStoreField {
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
