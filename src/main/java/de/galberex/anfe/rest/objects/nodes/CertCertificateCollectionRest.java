package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.xzwo.cert.AnfeIpcxCertCertificateCollection;

/**
 * Converter for representing a collection of {@link CertCertificateExt}
 * as a {@link JsonArray}.
 */
public final class CertCertificateCollectionRest {
	/**
	 * Converts the given certificates to a {@link JsonArray} using the default date format.
	 * @param source certificates to convert.
	 * @return a {@link JsonArray} that represents the given certificates.
	 */
	public static JsonArray toJsonList(Iterable<CertCertificateExt> source) {
		// Lists default to the short form (allInfo false), while a single certificate from
		// CertCertificateRest.toJson defaults to all information.
		return toJsonList(source, false, false, DateTimeIsoFormat.getDefault());
	}

	/**
	 * Converts the given certificates to a {@link JsonArray} using a specific date format.
	 * @param source certificates to convert.
	 * @param iso {@link DateTimeIsoFormat} that specifies the date format.
	 * @return a {@link JsonArray} that represents the given certificates.
	 */
	public static JsonArray toJsonList(Iterable<CertCertificateExt> source, DateTimeIsoFormat iso) {
		return toJsonList(source, false, false, iso);
	}

	/**
	 * Converts the given certificates to a {@link JsonArray} using a specific date format.
	 * @param source certificates to convert.
	 * @param allInfo Whether all information should be present in each {@link JsonObject}.
	 * @param includeIssuer passed on to {@link CertCertificateRest#toJson(CertCertificateExt, boolean, boolean, DateTimeIsoFormat)}.
	 * @param iso {@link DateTimeIsoFormat} that specifies the date format.
	 * @return a {@link JsonArray} that represents the given certificates.
	 */
	public static JsonArray toJsonList(Iterable<CertCertificateExt> source, boolean allInfo, boolean includeIssuer, DateTimeIsoFormat iso) {
		checkNotNull(source, "source");

		JsonArray.Builder builder = JsonArray.Builder.newInstance();

		for (CertCertificateExt item : source) {
			// Each element is written with CertCertificateRest.toJson, so the iteration order of
			// source is kept in the array.
			builder.add(CertCertificateRest.toJson(item, allInfo, includeIssuer, iso));
		}

		return builder.build();
	}

	/**
	 * Creates a collection of certificates from a {@link JsonArray}.
	 * @param objectList {@link JsonArray} to copy the values from.
	 * @return the certificates described by the {@link JsonArray}.
	 */
	public static Iterable<CertCertificateExt> fromJson(JsonArray objectList) {
		// Starting from an empty set makes the result contain only the certificates parsed from
		// the array.
		return copyWithJson(ImmutableSet.of(), objectList);
	}

	/**
	 * Combines the certificates from the {@link JsonArray} with the given certificates.
	 * @param source certificates to copy.
	 * @param objectList {@link JsonArray} to copy the values from.
	 * @return a copy of source with the information from the {@link JsonArray}.
	 */
	public static Iterable<CertCertificateExt> copyWithJson(Iterable<CertCertificateExt> source, JsonArray objectList) {
		checkNotNull(source, "source");
		checkNotNull(objectList, "objectList");

		ImmutableSet.Builder<CertCertificateExt> builder = ImmutableSet.builder();

		for (int i = 0; i < objectList.size(); i++) {
			PbOptional<JsonObject> object = objectList.getObject(i);

			// Array elements that are not objects are skipped without error.
			if (object.isPresent()) {
				CertCertificateExt item = CertCertificateRest.fromJson(object.get());

				builder.add(item);
			}
		}

		// JSON certificates are added first, so for equal certificates the instance parsed from
		// JSON is the one kept.
		for (CertCertificateExt sourceCert : source) {
			// If the certificate already exists, don't add it again
			if (builder.build().contains(sourceCert)) {
				continue;
			}

			// ImmutableSet.Builder already ignores duplicates, so the contains check only avoids
			// the add call and does not change the result.
			builder.add(sourceCert);
		}

		return builder.build();
	}

	private CertCertificateCollectionRest() {
	}

	/**
	 * The IPCX struct is the store form of the JSON form.
	 */
	public static AnfeIpcxCertCertificateCollection toIpcxStruct(Iterable<CertCertificateExt> source, DateTimeIsoFormat iso) {
		return AnfeIpcxCertCertificateCollection.restore(RestIpcxStoreUtils.toStore(toJsonList(source, iso)));
	}
}
