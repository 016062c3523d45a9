/*
 * Holds an immutable set of certificate attributes, each optional, and converts them to and from a
 * PbStore tree of named values and nested stores. A mutable Builder gathers the values, either set
 * one by one, copied from an existing instance, or read from a store by restore, and build() turns
 * them into an instance. store() writes only the attributes that are present, and restore() reads
 * them back from the same addresses, so a stored instance restores with the same set of present
 * fields. The instance caches its hash, and equals uses that cached hash as an early exit, while
 * the Builder's hashCode, equals and toString each work on a freshly built instance.
 */
package de.galberex.anfe_ipcx.xzwo.cert;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.cert.CertCertificateUtils;
import de.galberex.crypt.auth.X500Name;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import java.math.BigInteger;

/**
 * Every field is a PbOptional rather than a nullable value, so an absent attribute is an empty
 * optional and never null; the Builder's setters reject null and its fields start empty, which
 * keeps this rule for every instance built from a Builder.
 */
public class AnfeIpcxCertCertificate implements PbToStoreConvertible {
	/**
	 * Built from a fresh Builder, so every attribute of the shared default is empty; it is stored
	 * as a constant so callers do not build a new empty instance each time.
	 */
	private static final AnfeIpcxCertCertificate DEFAULT_INSTANCE = new AnfeIpcxCertCertificate(Builder.newInstance());
	private final PbOptional<X500Name> subject;
	private final PbOptional<CertCertificateAlternativeNameList> subjectAlternativeNames;
	private final PbOptional<DateTime> validFrom;
	private final PbOptional<DateTime> validUntil;
	private final PbOptional<X500Name> issuer;
	private final PbOptional<AnfeIpcxCertCertificateVersion> version;
	private final PbOptional<BigInteger> serial;
	private final PbOptional<AnfeIpcxCertSigningAlgorithm> signingAlgorithm;
	private final PbOptional<AnfeIpcxCertDigestAlgorithm> fingerprintAlgorithm;
	private final PbOptional<String> fingerprint;
	private final PbOptional<AnfeIpcxCertCertificateUsageFlagSet> usage;
	private final PbOptional<AnfeIpcxCertCertificateExtendedUsageFlagSet> extendedUsage;
	private final PbOptional<Boolean> certificateAuthority;
	/**
	 * Lazily computed hash, where 0 means not yet computed; a real hash of 0 is simply computed
	 * again on every call, which gives the same result.
	 */
	private int hash;

	/**
	 * Addresses of the attributes stored as plain values (strings, plus one boolean); the address
	 * strings are the keys in the stored data, so renaming one stops restore from finding data
	 * written under the old key.
	 */
	private enum Values implements PbStoreField {
		SUBJECT("subject"),
		VALID_FROM("validFrom"),
		VALID_UNTIL("validUntil"),
		ISSUER("issuer"),
		VERSION("version"),
		SERIAL("serial"),
		SIGNING_ALGORITHM("signingAlgorithm"),
		FINGERPRINT_ALGORITHM("fingerprintAlgorithm"),
		FINGERPRINT("fingerprint"),
		CERTIFICATE_AUTHORITY("certificateAuthority");

		private final PbStoreAddress address;

		/**
		 * Turns the key text into a store address once, when the enum constant is created, instead
		 * of on every store or restore.
		 */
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
	 * Addresses of the attributes that serialise themselves into a nested store of their own
	 * instead of into a single value.
	 */
	private enum Stores implements PbStoreField {
		SUBJECT_ALTERNATIVE_NAMES("subjectAlternativeNames"),
		USAGE("usage"),
		EXTENDED_USAGE("extendedUsage");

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

	public static AnfeIpcxCertCertificate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Two steps: restore reads the store into a Builder, then build() freezes the values that were
	 * read.
	 */
	public static AnfeIpcxCertCertificate restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Copies the builder's field references; later setter calls on the builder replace its fields
	 * rather than changing these, so the new instance is unaffected by them.
	 */
	public AnfeIpcxCertCertificate(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		subject = builder.subject;
		subjectAlternativeNames = builder.subjectAlternativeNames;
		validFrom = builder.validFrom;
		validUntil = builder.validUntil;
		issuer = builder.issuer;
		version = builder.version;
		serial = builder.serial;
		signingAlgorithm = builder.signingAlgorithm;
		fingerprintAlgorithm = builder.fingerprintAlgorithm;
		fingerprint = builder.fingerprint;
		usage = builder.usage;
		extendedUsage = builder.extendedUsage;
		certificateAuthority = builder.certificateAuthority;
	}

	public PbOptional<X500Name> getSubject() {
		return subject;
	}

	public PbOptional<CertCertificateAlternativeNameList> getSubjectAlternativeNames() {
		return subjectAlternativeNames;
	}

	public PbOptional<DateTime> getValidFrom() {
		return validFrom;
	}

	public PbOptional<DateTime> getValidUntil() {
		return validUntil;
	}

	public PbOptional<X500Name> getIssuer() {
		return issuer;
	}

	public PbOptional<AnfeIpcxCertCertificateVersion> getVersion() {
		return version;
	}

	public PbOptional<BigInteger> getSerial() {
		return serial;
	}

	public PbOptional<AnfeIpcxCertSigningAlgorithm> getSigningAlgorithm() {
		return signingAlgorithm;
	}

	public PbOptional<AnfeIpcxCertDigestAlgorithm> getFingerprintAlgorithm() {
		return fingerprintAlgorithm;
	}

	public PbOptional<String> getFingerprint() {
		return fingerprint;
	}

	public PbOptional<AnfeIpcxCertCertificateUsageFlagSet> getUsage() {
		return usage;
	}

	public PbOptional<AnfeIpcxCertCertificateExtendedUsageFlagSet> getExtendedUsage() {
		return extendedUsage;
	}

	public PbOptional<Boolean> getCertificateAuthority() {
		return certificateAuthority;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		// Uses the default date-time format, so the validity dates are written in that format
		// unless the two-argument overload is called.
		return store(options, AnfeIpcxDateTimeFormat.getDefault());
	}

	/**
	 * Each attribute is written only if present, so an empty attribute leaves no key at all, and
	 * restore then leaves it empty too. Names, version and algorithms are written through their
	 * toString, the serial through CertCertificateUtils.serialToString (read back by
	 * serialFromString), and the dates through the given dateTimeFormat. The CA flag is written as
	 * a real boolean, not as text.
	 */
	public PbStore store(final PbStoreOptions options, final AnfeIpcxDateTimeFormat dateTimeFormat) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (subject.isPresent())
			storeBuilder.setValue(Values.SUBJECT.getAddress(), subject.get().toString());
		// Nested attributes write their own sub-store at their address instead of one value.
		if (subjectAlternativeNames.isPresent())
			storeBuilder.setStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress(), subjectAlternativeNames.get().store());
		if (validFrom.isPresent())
			storeBuilder.setValue(Values.VALID_FROM.getAddress(), AnfeIpcxDateTimeFormat.dateToString(validFrom.get(), dateTimeFormat));
		if (validUntil.isPresent())
			storeBuilder.setValue(Values.VALID_UNTIL.getAddress(), AnfeIpcxDateTimeFormat.dateToString(validUntil.get(), dateTimeFormat));
		if (issuer.isPresent())
			storeBuilder.setValue(Values.ISSUER.getAddress(), issuer.get().toString());
		if (version.isPresent())
			storeBuilder.setValue(Values.VERSION.getAddress(), version.get().toString());
		if (serial.isPresent())
			storeBuilder.setValue(Values.SERIAL.getAddress(), CertCertificateUtils.serialToString(serial.get()));
		if (signingAlgorithm.isPresent())
			storeBuilder.setValue(Values.SIGNING_ALGORITHM.getAddress(), signingAlgorithm.get().toString());
		if (fingerprintAlgorithm.isPresent())
			storeBuilder.setValue(Values.FINGERPRINT_ALGORITHM.getAddress(), fingerprintAlgorithm.get().toString());
		if (fingerprint.isPresent())
			storeBuilder.setValue(Values.FINGERPRINT.getAddress(), fingerprint.get());
		if (usage.isPresent())
			storeBuilder.setStore(Stores.USAGE.getAddress(), usage.get().store());
		if (extendedUsage.isPresent())
			storeBuilder.setStore(Stores.EXTENDED_USAGE.getAddress(), extendedUsage.get().store());
		if (certificateAuthority.isPresent())
			storeBuilder.setValueBool(Values.CERTIFICATE_AUTHORITY.getAddress(), certificateAuthority.get().booleanValue());
		return storeBuilder.build();
	}

	/**
	 * Returns a Builder that starts with this instance's values; changing that builder does not
	 * change this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Computed once and cached in hash; the fields are immutable, so the cached value stays valid.
	 * Each step multiplies the running result by 31 and adds the next field's hash, starting from
	 * 1, so the same values in another field order would give a different hash.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + subject.hashCode();
			result = prime * result + subjectAlternativeNames.hashCode();
			result = prime * result + validFrom.hashCode();
			result = prime * result + validUntil.hashCode();
			result = prime * result + issuer.hashCode();
			result = prime * result + version.hashCode();
			result = prime * result + serial.hashCode();
			result = prime * result + signingAlgorithm.hashCode();
			result = prime * result + fingerprintAlgorithm.hashCode();
			result = prime * result + fingerprint.hashCode();
			result = prime * result + usage.hashCode();
			result = prime * result + extendedUsage.hashCode();
			result = prime * result + certificateAuthority.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AnfeIpcxCertCertificate))
			return false;
		final AnfeIpcxCertCertificate other = (AnfeIpcxCertCertificate) obj;
		// Shortcut that only applies once both hashes have been computed, since 0 means not
		// computed; equal objects always have equal hashes, so differing computed hashes prove
		// inequality without comparing all thirteen fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		// Compares the optionals, so two absent values count as equal and an absent value never
		// equals a present one.
		if (!subject.equals(other.subject))
			return false;
		if (!subjectAlternativeNames.equals(other.subjectAlternativeNames))
			return false;
		if (!validFrom.equals(other.validFrom))
			return false;
		if (!validUntil.equals(other.validUntil))
			return false;
		if (!issuer.equals(other.issuer))
			return false;
		if (!version.equals(other.version))
			return false;
		if (!serial.equals(other.serial))
			return false;
		if (!signingAlgorithm.equals(other.signingAlgorithm))
			return false;
		if (!fingerprintAlgorithm.equals(other.fingerprintAlgorithm))
			return false;
		if (!fingerprint.equals(other.fingerprint))
			return false;
		if (!usage.equals(other.usage))
			return false;
		if (!extendedUsage.equals(other.extendedUsage))
			return false;
		if (!certificateAuthority.equals(other.certificateAuthority))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Reuses the store serialisation, so the text shows exactly the present attributes under
		// their store keys.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable and chainable; the getters expose the current optionals so callers can inspect a
	 * partly filled builder before calling build().
	 */
	public final static class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AnfeIpcxCertCertificate source) {
			return new Builder(source);
		}

		/**
		 * Reads each attribute by its address; the value-parsing helpers take the stored
		 * PbOptional<String> and return a PbOptional, so a missing key ends up as an empty
		 * attribute instead of an error.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			PbOptional<X500Name> subject = X500Name.fromString(store.getValue(Values.SUBJECT.getAddress()));
			if (subject.isPresent())
				builder.setSubject(subject.get());
			PbOptional<PbStore> subjectAlternativeNamesStore = store.getStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress());
			if (subjectAlternativeNamesStore.isPresent())
				builder.setSubjectAlternativeNames(CertCertificateAlternativeNameList.restore(subjectAlternativeNamesStore.get()));
			PbOptional<DateTime> validFrom = DateTime.fromString(store.getValue(Values.VALID_FROM.getAddress()));
			if (validFrom.isPresent())
				builder.setValidFrom(validFrom.get());
			PbOptional<DateTime> validUntil = DateTime.fromString(store.getValue(Values.VALID_UNTIL.getAddress()));
			if (validUntil.isPresent())
				builder.setValidUntil(validUntil.get());
			PbOptional<X500Name> issuer = X500Name.fromString(store.getValue(Values.ISSUER.getAddress()));
			if (issuer.isPresent())
				builder.setIssuer(issuer.get());
			PbOptional<AnfeIpcxCertCertificateVersion> version = AnfeIpcxCertCertificateVersion.fromString(store.getValue(Values.VERSION.getAddress()));
			if (version.isPresent())
				builder.setVersion(version.get());
			// The serial is read as raw text first, because its parsing can throw instead of
			// returning an empty optional.
			PbOptional<String> serialStr = store.getValue(Values.SERIAL.getAddress());
			if (serialStr.isPresent()) {
				try {
					// A serial that fails to convert is dropped and left empty, so one bad value
					// does not make the whole restore fail; the other attributes are still read.
					builder.setSerial(CertCertificateUtils.serialFromString(serialStr.get()));
				}
				catch (PbConversionException ex) {
					// no-op
				}
			}
			PbOptional<AnfeIpcxCertSigningAlgorithm> signingAlgorithm = AnfeIpcxCertSigningAlgorithm.fromString(store.getValue(Values.SIGNING_ALGORITHM.getAddress()));
			if (signingAlgorithm.isPresent())
				builder.setSigningAlgorithm(signingAlgorithm.get());
			PbOptional<AnfeIpcxCertDigestAlgorithm> fingerprintAlgorithm = AnfeIpcxCertDigestAlgorithm.fromString(store.getValue(Values.FINGERPRINT_ALGORITHM.getAddress()));
			if (fingerprintAlgorithm.isPresent())
				builder.setFingerprintAlgorithm(fingerprintAlgorithm.get());
			PbOptional<String> fingerprint = store.getValue(Values.FINGERPRINT.getAddress());
			if (fingerprint.isPresent())
				builder.setFingerprint(fingerprint.get());
			// Nested attributes are restored from their own sub-store only when that sub-store
			// exists at the address.
			PbOptional<PbStore> usageStore = store.getStore(Stores.USAGE.getAddress());
			if (usageStore.isPresent())
				builder.setUsage(AnfeIpcxCertCertificateUsageFlagSet.restore(usageStore.get()));
			PbOptional<PbStore> extendedUsageStore = store.getStore(Stores.EXTENDED_USAGE.getAddress());
			if (extendedUsageStore.isPresent())
				builder.setExtendedUsage(AnfeIpcxCertCertificateExtendedUsageFlagSet.restore(extendedUsageStore.get()));
			// Read with the boolean accessor, matching setValueBool in store, so the flag comes
			// back as a Boolean and not as text.
			PbOptional<Boolean> certificateAuthority = store.getValueBool(Values.CERTIFICATE_AUTHORITY.getAddress());
			if (certificateAuthority.isPresent())
				builder.setCertificateAuthority(certificateAuthority.get());
			return builder;
		}

		/**
		 * All attributes start empty; a freshly created builder therefore builds an instance equal
		 * to the default instance.
		 */
		private PbOptional<X500Name> subject = PbOptional.empty();
		private PbOptional<CertCertificateAlternativeNameList> subjectAlternativeNames = PbOptional.empty();
		private PbOptional<DateTime> validFrom = PbOptional.empty();
		private PbOptional<DateTime> validUntil = PbOptional.empty();
		private PbOptional<X500Name> issuer = PbOptional.empty();
		private PbOptional<AnfeIpcxCertCertificateVersion> version = PbOptional.empty();
		private PbOptional<BigInteger> serial = PbOptional.empty();
		private PbOptional<AnfeIpcxCertSigningAlgorithm> signingAlgorithm = PbOptional.empty();
		private PbOptional<AnfeIpcxCertDigestAlgorithm> fingerprintAlgorithm = PbOptional.empty();
		private PbOptional<String> fingerprint = PbOptional.empty();
		private PbOptional<AnfeIpcxCertCertificateUsageFlagSet> usage = PbOptional.empty();
		private PbOptional<AnfeIpcxCertCertificateExtendedUsageFlagSet> extendedUsage = PbOptional.empty();
		private PbOptional<Boolean> certificateAuthority = PbOptional.empty();

		private Builder() {
			// no-op
		}

		/**
		 * Takes over the source's optionals as they are; the source is immutable, so sharing them
		 * is enough to start a builder from it.
		 */
		private Builder(final AnfeIpcxCertCertificate source) {
			PbArguments.checkNotNull(source, "source");
			subject = source.subject;
			subjectAlternativeNames = source.subjectAlternativeNames;
			validFrom = source.validFrom;
			validUntil = source.validUntil;
			issuer = source.issuer;
			version = source.version;
			serial = source.serial;
			signingAlgorithm = source.signingAlgorithm;
			fingerprintAlgorithm = source.fingerprintAlgorithm;
			fingerprint = source.fingerprint;
			usage = source.usage;
			extendedUsage = source.extendedUsage;
			certificateAuthority = source.certificateAuthority;
		}

		public PbOptional<X500Name> getSubject() {
			return subject;
		}

		/**
		 * The optional overload is the way to clear an attribute again by passing an empty
		 * optional; null itself is rejected by the check.
		 */
		public Builder setSubject(final PbOptional<X500Name> subject) {
			PbArguments.checkNotNull(subject, "subject");
			this.subject = subject;
			return this;
		}

		/**
		 * Convenience overload that wraps the plain value and goes through the checked optional
		 * setter.
		 */
		public Builder setSubject(final X500Name subject) {
			return setSubject(PbOptional.of(subject));
		}

		public PbOptional<CertCertificateAlternativeNameList> getSubjectAlternativeNames() {
			return subjectAlternativeNames;
		}

		public Builder setSubjectAlternativeNames(final PbOptional<CertCertificateAlternativeNameList> subjectAlternativeNames) {
			PbArguments.checkNotNull(subjectAlternativeNames, "subjectAlternativeNames");
			this.subjectAlternativeNames = subjectAlternativeNames;
			return this;
		}

		public Builder setSubjectAlternativeNames(final CertCertificateAlternativeNameList subjectAlternativeNames) {
			return setSubjectAlternativeNames(PbOptional.of(subjectAlternativeNames));
		}

		public PbOptional<DateTime> getValidFrom() {
			return validFrom;
		}

		public Builder setValidFrom(final PbOptional<DateTime> validFrom) {
			PbArguments.checkNotNull(validFrom, "validFrom");
			this.validFrom = validFrom;
			return this;
		}

		public Builder setValidFrom(final DateTime validFrom) {
			return setValidFrom(PbOptional.of(validFrom));
		}

		public PbOptional<DateTime> getValidUntil() {
			return validUntil;
		}

		public Builder setValidUntil(final PbOptional<DateTime> validUntil) {
			PbArguments.checkNotNull(validUntil, "validUntil");
			this.validUntil = validUntil;
			return this;
		}

		public Builder setValidUntil(final DateTime validUntil) {
			return setValidUntil(PbOptional.of(validUntil));
		}

		public PbOptional<X500Name> getIssuer() {
			return issuer;
		}

		public Builder setIssuer(final PbOptional<X500Name> issuer) {
			PbArguments.checkNotNull(issuer, "issuer");
			this.issuer = issuer;
			return this;
		}

		public Builder setIssuer(final X500Name issuer) {
			return setIssuer(PbOptional.of(issuer));
		}

		public PbOptional<AnfeIpcxCertCertificateVersion> getVersion() {
			return version;
		}

		public Builder setVersion(final PbOptional<AnfeIpcxCertCertificateVersion> version) {
			PbArguments.checkNotNull(version, "version");
			this.version = version;
			return this;
		}

		public Builder setVersion(final AnfeIpcxCertCertificateVersion version) {
			return setVersion(PbOptional.of(version));
		}

		public PbOptional<BigInteger> getSerial() {
			return serial;
		}

		public Builder setSerial(final PbOptional<BigInteger> serial) {
			PbArguments.checkNotNull(serial, "serial");
			this.serial = serial;
			return this;
		}

		public Builder setSerial(final BigInteger serial) {
			return setSerial(PbOptional.of(serial));
		}

		public PbOptional<AnfeIpcxCertSigningAlgorithm> getSigningAlgorithm() {
			return signingAlgorithm;
		}

		public Builder setSigningAlgorithm(final PbOptional<AnfeIpcxCertSigningAlgorithm> signingAlgorithm) {
			PbArguments.checkNotNull(signingAlgorithm, "signingAlgorithm");
			this.signingAlgorithm = signingAlgorithm;
			return this;
		}

		public Builder setSigningAlgorithm(final AnfeIpcxCertSigningAlgorithm signingAlgorithm) {
			return setSigningAlgorithm(PbOptional.of(signingAlgorithm));
		}

		public PbOptional<AnfeIpcxCertDigestAlgorithm> getFingerprintAlgorithm() {
			return fingerprintAlgorithm;
		}

		public Builder setFingerprintAlgorithm(final PbOptional<AnfeIpcxCertDigestAlgorithm> fingerprintAlgorithm) {
			PbArguments.checkNotNull(fingerprintAlgorithm, "fingerprintAlgorithm");
			this.fingerprintAlgorithm = fingerprintAlgorithm;
			return this;
		}

		public Builder setFingerprintAlgorithm(final AnfeIpcxCertDigestAlgorithm fingerprintAlgorithm) {
			return setFingerprintAlgorithm(PbOptional.of(fingerprintAlgorithm));
		}

		public PbOptional<String> getFingerprint() {
			return fingerprint;
		}

		public Builder setFingerprint(final PbOptional<String> fingerprint) {
			PbArguments.checkNotNull(fingerprint, "fingerprint");
			this.fingerprint = fingerprint;
			return this;
		}

		public Builder setFingerprint(final String fingerprint) {
			return setFingerprint(PbOptional.of(fingerprint));
		}

		public PbOptional<AnfeIpcxCertCertificateUsageFlagSet> getUsage() {
			return usage;
		}

		public Builder setUsage(final PbOptional<AnfeIpcxCertCertificateUsageFlagSet> usage) {
			PbArguments.checkNotNull(usage, "usage");
			this.usage = usage;
			return this;
		}

		public Builder setUsage(final AnfeIpcxCertCertificateUsageFlagSet usage) {
			return setUsage(PbOptional.of(usage));
		}

		public PbOptional<AnfeIpcxCertCertificateExtendedUsageFlagSet> getExtendedUsage() {
			return extendedUsage;
		}

		public Builder setExtendedUsage(final PbOptional<AnfeIpcxCertCertificateExtendedUsageFlagSet> extendedUsage) {
			PbArguments.checkNotNull(extendedUsage, "extendedUsage");
			this.extendedUsage = extendedUsage;
			return this;
		}

		public Builder setExtendedUsage(final AnfeIpcxCertCertificateExtendedUsageFlagSet extendedUsage) {
			return setExtendedUsage(PbOptional.of(extendedUsage));
		}

		public PbOptional<Boolean> getCertificateAuthority() {
			return certificateAuthority;
		}

		public Builder setCertificateAuthority(final PbOptional<Boolean> certificateAuthority) {
			PbArguments.checkNotNull(certificateAuthority, "certificateAuthority");
			this.certificateAuthority = certificateAuthority;
			return this;
		}

		public Builder setCertificateAuthority(final Boolean certificateAuthority) {
			return setCertificateAuthority(PbOptional.of(certificateAuthority));
		}

		/**
		 * Each call creates a new instance with its own empty hash cache, so repeated calls
		 * produce equal but separate objects.
		 */
		public AnfeIpcxCertCertificate build() {
			return new AnfeIpcxCertCertificate(this);
		}

		/**
		 * Builds a snapshot and stores it with the default date-time format.
		 */
		public PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Builds a new instance on every call, so the result follows the builder's current values
		 * and changes after any setter call; a builder used as a hash key must not be changed
		 * while it is in use.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Shows the values the builder holds right now, as the text of a freshly built
			// instance.
			return build().toString();
		}
	};
}
