/*
 * Maps a certificate object to a keyed JSON object and back, and turns that JSON into an IPCX
 * struct. The toJson overloads all end in the four-argument form, which always writes subject and
 * issuer, adds alternative names and validity dates when present, and adds the remaining fields
 * only when allInfo is set. fromJson starts from the default certificate and calls copyWithJson,
 * which overlays each recognised key onto a builder made from the given certificate; absent or
 * unparsable keys keep the source value. Enum-valued fields go through private helpers that add or
 * strip a fixed prefix, and alternative names go through CertCertificateAlternativeNameListRest.
 * The toIpcxStruct overloads store the JSON produced by toJson and restore the struct from it.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.pb.PbBuffer;
import de.galberex.base.DateTime;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.crypt.auth.X500Name;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.cert.CertCertificateExtendedUsageFlag;
import de.galberex.cert.CertCertificateUsageFlag;
import de.galberex.cert.CertCertificateUtils;
import de.galberex.cert.CertCertificateVersion;
import de.galberex.cert.CertDigestAlgorithm;
import de.galberex.cert.CertSigningAlgorithm;

import java.math.BigInteger;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.xzwo.cert.AnfeIpcxCertCertificate;

/**
 * Converter for representing a {@link CertCertificateExt}
 * as a {@link JsonObject}.
 */
public final class CertCertificateRest {
	/**
	 * Texts written for the certificate version and matched exactly when it is read back, so
	 * changing one breaks reading JSON that was written earlier.
	 */
	private static final String CERTIFICATE_VERSION_1 = "V1";
	private static final String CERTIFICATE_VERSION_2 = "V2";
	private static final String CERTIFICATE_VERSION_3 = "V3";

	/**
	 * Each prefix is stripped from the enum's toString text when writing and put back before the
	 * enum's fromString lookup when reading, so both directions rely on every constant's text
	 * starting with its prefix.
	 */
	private static final String SIGNING_ALGORITHM_PREFIX = "CERT_SIGNING_ALGORITHM_";
	private static final String FINGERPRINT_ALGORITHM_PREFIX = "CERT_DIGEST_ALGORITHM_";
	private static final String USAGE_PREFIX = "CERT_CERTIFICATE_USAGE_FLAG_";
	private static final String EXTENDED_USAGE_PREFIX = "CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_";

	/**
	 * Holds the key of the one nested array that is handed to another converter; its text is used
	 * for both writing and reading, like the keys in Values.
	 */
	private enum Stores {
		SUBJECT_ALTERNATIVE_NAMES("subjectAlternativeNames");

		private final String name;

		Stores(String name) {
			checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * JSON keys of the scalar and flag-array fields; toString returns the key, and both toJson and
	 * copyWithJson use these texts, so renaming one changes the JSON shape in both directions.
	 */
	private enum Values {
		VERSION("version"),
		SUBJECT("subject"),
		VALID_FROM("validFrom"),
		VALID_UNTIL("validUntil"),
		ISSUER("issuer"),
		SERIAL("serial"),
		SIGNING_ALGORITHM("signingAlgorithm"),
		FINGERPRINT_ALGORITHM("fingerprintAlgorithm"),
		FINGERPRINT("fingerprint"),
		USAGE("usage"),
		EXTENDED_USAGE("extendedUsage"),
		CERTIFICATE_AUTHORITY("certificateAuthority");

		private final String name;

		Values(String name) {
			checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Converts the given {@link CertCertificateExt} to a {@link JsonObject} using the default date format.
	 * @param source {@link CertCertificateExt} to convert.
	 * @return a {@link JsonObject} that represents the given {@link CertCertificateExt}.
	 */
	public static JsonObject toJson(CertCertificateExt source) {
		// Uses allInfo true, so every present field is written, together with the default date
		// format.
		return toJson(source, true, true, DateTimeIsoFormat.getDefault());
	}

	/**
	 * Converts the given {@link CertCertificateExt} to a {@link JsonObject} using a specific date format.
	 * @param source {@link CertCertificateExt} to convert.
	 * @param iso {@link DateTimeIsoFormat} that specifies the date format.
	 * @return a {@link JsonObject} that represents the given {@link CertCertificateExt}.
	 */
	public static JsonObject toJson(CertCertificateExt source, DateTimeIsoFormat iso) {
		return toJson(source, true, true, iso);
	}

	/**
	 * Converts the given {@link CertCertificateExt} to a {@link JsonObject} using a specific date format.
	 * @param source {@link CertCertificateExt} to convert.
	 * @param allInfo Whether all information should be present in the {@link JsonObject}.
	 * @param includeIssuer not evaluated; the issuer is always written.
	 * @param iso {@link DateTimeIsoFormat} that specifies the date format.
	 * @return a {@link JsonObject} that represents the given {@link CertCertificateExt}.
	 */
	public static JsonObject toJson(CertCertificateExt source, boolean allInfo, boolean includeIssuer, DateTimeIsoFormat iso) {
		checkNotNull(source, "source");

		JsonObject.Builder builder = JsonObject.Builder.newInstance();

		// Subject and issuer are written whether or not allInfo is set, so even the short form
		// names the certificate.
		X500Name subject = source.getSubject();
		builder.putString(Values.SUBJECT.toString(), subject.toString());

		CertCertificateAlternativeNameList subjectAlternativeNames = source.getSubjectAlternativeNames();

		// An empty list leaves the key out; on reading, an absent key keeps the source's list, so
		// an empty list and a missing one both read back as the source value.
		if (!subjectAlternativeNames.isEmpty()) {
			builder.putArray(Stores.SUBJECT_ALTERNATIVE_NAMES.toString(), CertCertificateAlternativeNameListRest.toJsonList(subjectAlternativeNames));
		}

		PbOptional<DateTime> validFrom = source.getValidFrom();

		if (validFrom.isPresent()) {
			builder.putString(Values.VALID_FROM.toString(), DateTimeIsoFormat.dateToString(validFrom.get(), iso));
		}

		PbOptional<DateTime> validUntil = source.getValidUntil();

		if (validUntil.isPresent()) {
			builder.putString(Values.VALID_UNTIL.toString(), DateTimeIsoFormat.dateToString(validUntil.get(), iso));
		}

		X500Name issuer = source.getIssuer();
		builder.putString(Values.ISSUER.toString(), issuer.toString());

		// With allInfo false the output has only subject, alternative names, validity dates and
		// issuer; the collection converter's two-argument overload passes false.
		if (allInfo) {
			PbOptional<CertCertificateVersion> version = source.getVersion();

			if (version.isPresent()) {
				builder.putString(Values.VERSION.toString(), certificateVersionToString(version.get()));
			}

			PbOptional<BigInteger> serial = source.getSerial();

			if (serial.isPresent()) {
				// Written only in this direction: copyWithJson reads no serial or fingerprint key,
				// so those values come from the source certificate.
				builder.putString(Values.SERIAL.toString(), CertCertificateUtils.serialToString(serial.get()));
			}

			PbOptional<CertSigningAlgorithm> signingAlgorithm = source.getSigningAlgorithm();

			if (signingAlgorithm.isPresent()) {
				builder.putString(Values.SIGNING_ALGORITHM.toString(), signingAlgorithmToString(signingAlgorithm.get()));
			}

			PbOptional<CertDigestAlgorithm> fingerprintAlgorithm = source.getDigestAlgorithm();

			if (fingerprintAlgorithm.isPresent()) {
				builder.putString(Values.FINGERPRINT_ALGORITHM.toString(), fingerprintAlgorithmToString(fingerprintAlgorithm.get()));
			}

			PbOptional<PbBuffer> fingerprint = source.getDigest();

			if (fingerprint.isPresent()) {
				// The digest buffer is written as a hex string.
				builder.putString(Values.FINGERPRINT.toString(), fingerprint.get().toHexString());
			}

			ImmutableSet<CertCertificateUsageFlag> usageSet = source.getUsage();

			// Flags are written without their enum prefix, in the set's iteration order; an empty
			// set omits the key.
			if (!usageSet.isEmpty()) {
				JsonArray.Builder usage = JsonArray.Builder.newInstance();

				for (CertCertificateUsageFlag usageFlag : usageSet) {
					usage.add(usageFlagToString(usageFlag));
				}

				builder.putArray(Values.USAGE.toString(), usage.build());
			}

			ImmutableSet<CertCertificateExtendedUsageFlag> extendedUsageSet = source.getExtendedUsage();

			if (!extendedUsageSet.isEmpty()) {
				JsonArray.Builder extendedUsage = JsonArray.Builder.newInstance();

				for (CertCertificateExtendedUsageFlag extendedUsageFlag : extendedUsageSet) {
					extendedUsage.add(extendedUsageFlagToString(extendedUsageFlag));
				}

				builder.putArray(Values.EXTENDED_USAGE.toString(), extendedUsage.build());
			}

			boolean certificateAuthority = source.isCa();
			// Written as the strings yes and no rather than a JSON boolean, to match how
			// copyWithJson reads it.
			builder.putString(Values.CERTIFICATE_AUTHORITY.toString(), (certificateAuthority ? "yes" : "no"));
		}

		return builder.build();
	}

	/**
	 * Creates a {@link CertCertificateExt} from a {@link JsonObject}.
	 * @param object {@link JsonObject} to copy the values from.
	 * @return a copy of the {@link CertCertificateExt} with the information from the {@link JsonObject}.
	 */
	public static CertCertificateExt fromJson(JsonObject object) {
		// The default instance supplies every field the JSON does not set.
		return copyWithJson(CertCertificateExt.getDefaultInstance(), object);
	}

	/**
	 * Copies the information from the {@link JsonObject} into the given {@link CertCertificateExt}.
	 * @param source {@link CertCertificateExt} to copy.
	 * @param object {@link JsonObject} to copy the values from.
	 * @return a copy of source with the information from the {@link JsonObject}.
	 */
	public static CertCertificateExt copyWithJson(CertCertificateExt source, JsonObject object) {
		checkNotNull(source, "source");
		checkNotNull(object, "object");

		// Each field below is set only when its key is present and parses, so any value not given
		// by the JSON keeps the value it has in source.
		CertCertificateExt.Builder builder = source.newBuilder();

		// An unknown version text such as V4 gives an empty optional and leaves the version as in
		// source.
		PbOptional<CertCertificateVersion> version = certificateVersionFromString(object.getString(Values.VERSION.toString()));

		if (version.isPresent()) {
			builder.setVersion(version.get());
		}

		PbOptional<X500Name> subject = X500Name.fromString(object.getString(Values.SUBJECT.toString()));

		if (subject.isPresent()) {
			builder.setSubject(subject.get());
		}

		// tryGetArray yields empty when the key is missing; the nested list is rebuilt from
		// scratch by the other converter, not merged with the source's names.
		PbOptional<JsonArray> subjectAlternativeNamesJson = object.tryGetArray(Stores.SUBJECT_ALTERNATIVE_NAMES.toString());

		if (subjectAlternativeNamesJson.isPresent()) {
			CertCertificateAlternativeNameList subjectAlternativeNames = CertCertificateAlternativeNameListRest.fromJson(subjectAlternativeNamesJson.get());
			builder.setSubjectAlternativeNames(subjectAlternativeNames);
		}

		// The date is parsed without the format passed to toJson.
		PbOptional<DateTime> validFrom = DateTimeIsoFormat.dateFromString(object.getString(Values.VALID_FROM.toString()));

		if (validFrom.isPresent()) {
			builder.setValidFrom(validFrom.get());
		}

		PbOptional<DateTime> validUntil = DateTimeIsoFormat.dateFromString(object.getString(Values.VALID_UNTIL.toString()));

		if (validUntil.isPresent()) {
			builder.setValidUntil(validUntil.get());
		}

		PbOptional<X500Name> issuer = X500Name.fromString(object.getString(Values.ISSUER.toString()));

		if (issuer.isPresent()) {
			builder.setIssuer(issuer.get());
		}

		PbOptional<CertSigningAlgorithm> signingAlgorithm = signingAlgorithmFromString(object.getString(Values.SIGNING_ALGORITHM.toString()));

		if (signingAlgorithm.isPresent()) {
			builder.setSigningAlgorithm(signingAlgorithm.get());
		}

		PbOptional<CertDigestAlgorithm> fingerprintAlgorithm = fingerprintAlgorithmFromString(object.getString(Values.FINGERPRINT_ALGORITHM.toString()));

		if (fingerprintAlgorithm.isPresent()) {
			builder.setDigestAlgorithm(fingerprintAlgorithm.get());
		}

		PbOptional<JsonArray> usageJson = object.tryGetArray(Values.USAGE.toString());

		// When the key is present, the whole usage set is replaced: with JSON ["A","B"] where only
		// A maps to a flag, the result holds just that flag, and if no entry maps, the result is
		// an empty set rather than the source's usage. Repeated entries collapse in the set.
		if (usageJson.isPresent()) {
			ImmutableSet.Builder<CertCertificateUsageFlag> usage = ImmutableSet.builder();

			for (int i = 0; i < usageJson.get().size(); i++) {
				PbOptional<CertCertificateUsageFlag> usageFlag = usageFlagFromString(usageJson.get().getString(i));

				if (usageFlag.isPresent()) {
					usage.add(usageFlag.get());
				}
			}

			builder.setUsage(usage.build());
		}

		PbOptional<JsonArray> extendedUsageJson = object.tryGetArray(Values.EXTENDED_USAGE.toString());

		if (extendedUsageJson.isPresent()) {
			ImmutableSet.Builder<CertCertificateExtendedUsageFlag> extendedUsage = ImmutableSet.builder();

			for (int i = 0; i < extendedUsageJson.get().size(); i++) {
				PbOptional<CertCertificateExtendedUsageFlag> extendedUsageFlag = extendedUsageFlagFromString(extendedUsageJson.get().getString(i));

				if (extendedUsageFlag.isPresent()) {
					extendedUsage.add(extendedUsageFlag.get());
				}
			}

			builder.setExtendedUsage(extendedUsage.build());
		}

		PbOptional<String> certificateAuthorityString = object.getString(Values.CERTIFICATE_AUTHORITY.toString());

		if (certificateAuthorityString.isPresent()) {
			// Only the exact string yes gives true; any other present value, including Yes or
			// true, sets false.
			builder.setCa((certificateAuthorityString.get().equals("yes")));
		}

		return builder.build();
	}

	private static String certificateVersionToString(CertCertificateVersion certificateVersion) {
		checkNotNull(certificateVersion, "certificateVersion");

		switch (certificateVersion) {
			case VERSION_1:
				return CERTIFICATE_VERSION_1;

			case VERSION_2:
				return CERTIFICATE_VERSION_2;

			case VERSION_3:
				return CERTIFICATE_VERSION_3;

			// Any version constant other than the three above is written as an empty string, which
			// certificateVersionFromString does not match, so it does not read back.
			default:
				return "";
		}
	}

	/**
	 * Returns empty both for a missing value and for text other than the three version strings,
	 * and the caller treats both the same.
	 */
	private static PbOptional<CertCertificateVersion> certificateVersionFromString(PbOptional<String> certificateVersion) {
		checkNotNull(certificateVersion, "certificateVersion");

		if (!certificateVersion.isPresent()) {
			return PbOptional.empty();
		}

		if (certificateVersion.get().equals(CERTIFICATE_VERSION_1)) {
			return PbOptional.of(CertCertificateVersion.VERSION_1);
		}
		else if (certificateVersion.get().equals(CERTIFICATE_VERSION_2)) {
			return PbOptional.of(CertCertificateVersion.VERSION_2);
		}
		else if (certificateVersion.get().equals(CERTIFICATE_VERSION_3)) {
			return PbOptional.of(CertCertificateVersion.VERSION_3);
		}
		else {
			return PbOptional.empty();
		}
	}

	private static String signingAlgorithmToString(CertSigningAlgorithm signingAlgorithm) {
		checkNotNull(signingAlgorithm, "signingAlgorithm");

		String string = signingAlgorithm.toString();

		// The prefix is 23 characters long, so substring(23) keeps only the part after it; a
		// constant whose text is shorter than the prefix would make substring throw.
		return string.substring(SIGNING_ALGORITHM_PREFIX.length());
	}

	private static PbOptional<CertSigningAlgorithm> signingAlgorithmFromString(PbOptional<String> signingAlgorithm) {
		checkNotNull(signingAlgorithm, "signingAlgorithm");

		if (!signingAlgorithm.isPresent()) {
			return PbOptional.empty();
		}

		// Puts the prefix back so the lookup sees the full constant text; the result is empty if
		// the lookup finds no match.
		return CertSigningAlgorithm.fromString(SIGNING_ALGORITHM_PREFIX + signingAlgorithm.get());
	}

	private static String fingerprintAlgorithmToString(CertDigestAlgorithm fingerprintAlgorithm) {
		checkNotNull(fingerprintAlgorithm, "fingerprintAlgorithm");

		String string = fingerprintAlgorithm.toString();

		// Same stripping as for signing algorithms, with the digest prefix.
		return string.substring(FINGERPRINT_ALGORITHM_PREFIX.length());
	}

	private static PbOptional<CertDigestAlgorithm> fingerprintAlgorithmFromString(PbOptional<String> fingerprintAlgorithm) {
		checkNotNull(fingerprintAlgorithm, "fingerprintAlgorithm");

		if (!fingerprintAlgorithm.isPresent()) {
			return PbOptional.empty();
		}

		return CertDigestAlgorithm.fromString(FINGERPRINT_ALGORITHM_PREFIX + fingerprintAlgorithm.get());
	}

	private static String usageFlagToString(CertCertificateUsageFlag usageAlgorithm) {
		checkNotNull(usageAlgorithm, "usageAlgorithm");

		String string = usageAlgorithm.toString();

		// Strips the usage prefix, so the JSON carries only the part after it.
		return string.substring(USAGE_PREFIX.length());
	}

	private static PbOptional<CertCertificateUsageFlag> usageFlagFromString(PbOptional<String> usageAlgorithm) {
		checkNotNull(usageAlgorithm, "usageAlgorithm");

		if (!usageAlgorithm.isPresent()) {
			return PbOptional.empty();
		}

		// Unknown usage names give an empty optional and are skipped by the caller's loop rather
		// than failing.
		return CertCertificateUsageFlag.fromString(USAGE_PREFIX + usageAlgorithm.get());
	}

	private static String extendedUsageFlagToString(CertCertificateExtendedUsageFlag extendedUsageAlgorithm) {
		checkNotNull(extendedUsageAlgorithm, "extendedUsageAlgorithm");

		String string = extendedUsageAlgorithm.toString();

		// The extended usage prefix is checked nowhere; the constant's text is assumed to start
		// with it.
		return string.substring(EXTENDED_USAGE_PREFIX.length());
	}

	private static PbOptional<CertCertificateExtendedUsageFlag> extendedUsageFlagFromString(PbOptional<String> extendedUsageAlgorithm) {
		checkNotNull(extendedUsageAlgorithm, "extendedUsageAlgorithm");

		if (!extendedUsageAlgorithm.isPresent()) {
			return PbOptional.empty();
		}

		// Same pattern as usageFlagFromString, so an unmatched name is dropped from the extended
		// usage set.
		return CertCertificateExtendedUsageFlag.fromString(EXTENDED_USAGE_PREFIX + extendedUsageAlgorithm.get());
	}

	private CertCertificateRest() {
	}

	/**
	 * The IPCX struct is the store form of the JSON form.
	 */
	public static AnfeIpcxCertCertificate toIpcxStruct(CertCertificateExt source) {
		// Uses the full JSON form with the default date format, then converts it to the store form
		// and restores the struct from it.
		return AnfeIpcxCertCertificate.restore(RestIpcxStoreUtils.toStore(toJson(source)));
	}

	/**
	 * The IPCX struct is the store form of the JSON form.
	 */
	public static AnfeIpcxCertCertificate toIpcxStruct(CertCertificateExt source, DateTimeIsoFormat iso) {
		return AnfeIpcxCertCertificate.restore(RestIpcxStoreUtils.toStore(toJson(source, iso)));
	}

	/**
	 * The IPCX struct is the store form of the JSON form.
	 */
	public static AnfeIpcxCertCertificate toIpcxStruct(CertCertificateExt source, boolean allInfo, boolean includeIssuer, DateTimeIsoFormat iso) {
		// Passes every option through to toJson, so the struct holds the same fields as that JSON.
		return AnfeIpcxCertCertificate.restore(RestIpcxStoreUtils.toStore(toJson(source, allInfo, includeIssuer, iso)));
	}
}
