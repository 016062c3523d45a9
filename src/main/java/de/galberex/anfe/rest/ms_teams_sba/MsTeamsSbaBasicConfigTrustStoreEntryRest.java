package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigTrustStoreEntry;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbException;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

/**
 * REST representation for {@link MsTeamsSbaBasicConfigTrustStoreEntry}
 */
public final class MsTeamsSbaBasicConfigTrustStoreEntryRest {

	/**
	 * Leaves out the private key by default, so only callers that pass true expose it.
	 */
	public static JsonElement toJson(MsTeamsSbaBasicConfigTrustStoreEntry source) {
		return toJson(source, false);
	}

	public static JsonElement toJson(MsTeamsSbaBasicConfigTrustStoreEntry source, boolean includePrivateData) {
		checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		final CryX509Certificate certificate = source.getCertificate();
		builder.put(Stores.CERTIFICATE.toString(), CryX509CertificateRest.toJson(certificate));

		final PbOptional<CryPkeyPrivate> privateKey = source.getPrivateKey();
		// The key is written only when it exists and the caller opted in; otherwise the privateKey
		// key is absent.
		if (privateKey.isPresent() && includePrivateData) {
			builder.put(Stores.PRIVATE_KEY.toString(), CryPkeyPrivateRest.toJson(privateKey.get()));
		}

		final CryX509CertificateList extraCertificates = source.getExtraCertificates();
		// An empty list is omitted rather than written as an empty array, and on reading an absent
		// array leaves the default in place.
		if (!extraCertificates.isEmpty()) {
			builder.putArray(Stores.EXTRA_CERTIFICATES.toString(), CryX509CertificateListRest.toJsonList(extraCertificates));
		}

		return builder.build();
	}

	/**
	 * Creates a {@link MsTeamsSbaBasicConfigTrustStoreEntry} from a {@link JsonObject}.
	 * The following attributes will be created from the json object.
	 * <ul>
	 * <li>{@code certificate}</li>
	 * <li>{@code privateKey}</li>
	 * <li>{@code extraCertificates}</li>
	 * </ul>
	 * The {@code certificate} is required; any other attribute that was not present in the json object will take
	 * its default value.
	 *
	 * @param object the json object
	 * @return the {@link MsTeamsSbaBasicConfigTrustStoreEntry} with attributes from the json object
	 */
	public static MsTeamsSbaBasicConfigTrustStoreEntry fromJson(JsonObject object) throws PbException {
		// The certificate is required because the entry builder cannot be created without one; a
		// missing key fails with the key name as the address.
		PbOptional<JsonObject> certificateObject = object.getObject(Stores.CERTIFICATE.toString());
		if (!certificateObject.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.toString());
		}

		// The certificate is parsed here to seed the builder and is parsed again in copyWithJson
		// from the same object.
		CryX509Certificate certificate = CryX509CertificateRest.fromJson(certificateObject.get());

		MsTeamsSbaBasicConfigTrustStoreEntry defaultTrustStore =
				MsTeamsSbaBasicConfigTrustStoreEntry.Builder.newInstance(certificate).build();

		return copyWithJson(defaultTrustStore, object);
	}

	/**
	 * Creates a {@link MsTeamsSbaBasicConfigTrustStoreEntry} from a {@link JsonObject}.
	 * The following attributes will be created from the json object.
	 * <ul>
	 * <li>{@code certificate}</li>
	 * <li>{@code privateKey}</li>
	 * <li>{@code extraCertificates}</li>
	 * </ul>
	 * Any attribute that were not present in the json object will keep the value of {@code source}.
	 *
	 * @param source the entry whose values are overwritten by their corresponding values in the json object
	 * @param object the json object
	 * @return the {@link MsTeamsSbaBasicConfigTrustStoreEntry} with attributes from the json object
	 */
	public static MsTeamsSbaBasicConfigTrustStoreEntry copyWithJson(MsTeamsSbaBasicConfigTrustStoreEntry source,
	                                                                JsonObject object) throws PbException {
		checkNotNull(source, "source");
		checkNotNull(object, "object");

		final MsTeamsSbaBasicConfigTrustStoreEntry.Builder builder = source.newBuilder();

		PbOptional<JsonObject> certificateStore = object.getObject(Stores.CERTIFICATE.toString());
		if (certificateStore.isPresent()) {
			builder.setCertificate(CryX509CertificateRest.fromJson(certificateStore.get()));
		}

		// A private key that fails to parse is silently dropped, so the entry keeps the source's
		// key instead of failing the whole restore.
		PbOptional<JsonObject> privateKeyStore = object.getObject(Stores.PRIVATE_KEY.toString());
		if (privateKeyStore.isPresent()) {
			try {
				builder.setPrivateKey(CryPkeyPrivateRest.fromJson(privateKeyStore.get()));
			} catch (PbException ignore) {}
		}

		// A present array replaces the source's extra certificates as a whole; it does not merge
		// with them.
		PbOptional<JsonArray> extraCertificatesStore = object.getArray(Stores.EXTRA_CERTIFICATES.toString());
		if (extraCertificatesStore.isPresent()) {
			builder.setExtraCertificates(CryX509CertificateListRest.fromJson(extraCertificatesStore.get()));
		}

		return builder.build();
	}


	private MsTeamsSbaBasicConfigTrustStoreEntryRest() {

	}

	/**
	 * The Values used to convert the content of {@link MsTeamsSbaBasicConfigTrustStoreEntryRest} attributes to and from a json
	 * object.
	 */
	private enum Stores {
		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigTrustStoreEntryRest} for converting to json format.
		 */
		PRIVATE_KEY("privateKey"),


		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigTrustStoreEntryRest} for converting to json format.
		 */
		CERTIFICATE("certificate"),


		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigTrustStoreEntryRest} for converting to json format.
		 */
		EXTRA_CERTIFICATES("extraCertificates");


		/**
		 * The actual name to use in the json format.
		 */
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
}
