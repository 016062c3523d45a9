package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.cert.CertCertificateAlternativeName;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameType;

/**
 * Converter for representing a {@link CertCertificateAlternativeNameList}
 * as a {@link JsonArray}.
 */
public final class CertCertificateAlternativeNameListRest {
	/**
	 * These labels are the JSON form of each name type and must match in both directions, so
	 * changing one breaks reading older JSON.
	 */
	private static final String DNS = "DNS";
	private static final String EMAIL = "Email";
	private static final String IPV4 = "IP version 4";
	private static final String IPV6 = "IP version 6";

	/**
	 * Converts the given {@link CertCertificateAlternativeNameList} to a {@link JsonArray}.
	 * @param source {@link CertCertificateAlternativeNameList} to convert.
	 * @return a {@link JsonArray} that represents the given {@link CertCertificateAlternativeNameList}.
	 */
	public static JsonArray toJsonList(CertCertificateAlternativeNameList source) {
		checkNotNull(source, "source");

		JsonArray.Builder builder = JsonArray.Builder.newInstance();

		for (CertCertificateAlternativeName item : source) {
			// Only the type is written; the name value of each entry is dropped, so a list with
			// two DNS entries becomes ["DNS", "DNS"].
			builder.add(nameTypeToString(item.getType()));
		}

		return builder.build();
	}

	/**
	 * Creates a {@link CertCertificateAlternativeNameList} from a {@link JsonArray}.
	 * @param objectList {@link JsonArray} to copy the values from.
	 * @return a copy of the {@link CertCertificateAlternativeNameList} with the information from the {@link JsonArray}.
	 */
	public static CertCertificateAlternativeNameList fromJson(JsonArray objectList) {
		return copyWithJson(CertCertificateAlternativeNameList.getEmptyInstance(), objectList);
	}

	/**
	 * Copies the information from the {@link JsonArray} into the given {@link CertCertificateAlternativeNameList}.
	 * @param source {@link CertCertificateAlternativeNameList} to copy.
	 * @param objectList {@link JsonArray} to copy the values from.
	 * @return a copy of source with the information from the {@link JsonArray}.
	 */
	public static CertCertificateAlternativeNameList copyWithJson(CertCertificateAlternativeNameList source, JsonArray objectList) {
		checkNotNull(source, "source");
		checkNotNull(objectList, "objectList");

		// Parsed entries are appended to whatever source already holds, so fromJson starts from
		// the empty instance.
		CertCertificateAlternativeNameList.Builder builder = source.newBuilder();

		for (int i = 0; i < objectList.size(); i++) {
			PbOptional<String> object = objectList.getString(i);

			// Entries that are not strings or not one of the four labels yield empty and are
			// skipped without error.
			PbOptional<CertCertificateAlternativeNameType> nameType = nameTypeFromString(object);

			if (nameType.isPresent()) {
				// FIXME we need to add the altName as well
				CertCertificateAlternativeName item = CertCertificateAlternativeName.newInstance(nameType.get(), "");

				builder.add(item);
			}
		}

		return builder.build();
	}

	private static String nameTypeToString(CertCertificateAlternativeNameType nameType) {
		checkNotNull(nameType, "nameType");

		switch (nameType) {
			case DNS:
				return DNS;

			case EMAIL:
				return EMAIL;

			case IPV4:
				return IPV4;

			case IPV6:
				return IPV6;

			// A type outside the four known cases is written as "", which nameTypeFromString does
			// not accept, so it is lost on reading back.
			default:
				return "";
		}
	}

	private static PbOptional<CertCertificateAlternativeNameType> nameTypeFromString(PbOptional<String> nameType) {
		checkNotNull(nameType, "nameType");

		if (!nameType.isPresent()) {
			return PbOptional.empty();
		}

		// Matching is exact and case sensitive; "dns" is not recognised.
		if (nameType.get().equals(DNS)) {
			return PbOptional.of(CertCertificateAlternativeNameType.DNS);
		}
		else if (nameType.get().equals(EMAIL)) {
			return PbOptional.of(CertCertificateAlternativeNameType.EMAIL);
		}
		else if (nameType.get().equals(IPV4)) {
			return PbOptional.of(CertCertificateAlternativeNameType.IPV4);
		}
		else if (nameType.get().equals(IPV6)) {
			return PbOptional.of(CertCertificateAlternativeNameType.IPV6);
		}
		else {
			return PbOptional.empty();
		}
	}

	private CertCertificateAlternativeNameListRest() {
	}
}
