/*
 * Converts MS Teams SBA basic config service options to and from JSON and into a PbStore, taking
 * every key name from the two private enums. Both writers put the private key (only when private
 * data is requested), the certificate and the local SIP address at the top level, and the
 * fingerprint source, node name and custom fingerprint in a nested "fingerprint" object. Reading
 * starts from a given options instance, or from the default instance, and overrides only the
 * fields whose keys are present. Reading also accepts extraCertificates and two trust store
 * entries that neither writer emits, so these do not survive a write/read round trip.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicFingerprintSource;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;

public final class MsTeamsSbaBasicConfigServiceOptionsRest {

    /**
     * Passes false for includePrivateData, so output from this overload never contains the private
     * key.
     */
    public static JsonElement toJson(final MsTeamsSbaBasicConfigServiceOptions source) {
        return toJson(source, false);
    }

    /**
     * Builds the same layout as toJson(source, includePrivateData) by turning the nested JSON into
     * stores. A private key or certificate whose conversion throws PbConversionException is
     * silently left out instead of failing the whole store.
     */
    public static PbStore toIpcxStruct(final MsTeamsSbaBasicConfigServiceOptions source, final boolean includePrivateData) {

        PbArguments.checkNotNull(source, "source");

        final PbStore.Builder builder = PbStore.Builder.newInstance();

        // Both the key's presence and the includePrivateData flag are required; a present key with
        // the flag false is dropped.
        if (source.getPrivateKey().isPresent() && includePrivateData) {
            try {
                builder.setStore(Stores.PRIVATE_KEY.toString(), CryPkeyPrivateRest.toJson(source.getPrivateKey().get()).toStore());
            } catch (final PbConversionException e) {
                //ignore this part of the store
            }
        }

        if (source.getCertificate().isPresent()) {
            try {
                builder.setStore(Stores.CERTIFICATE.toString(), CryX509CertificateRest.toJson(source.getCertificate().get()).toStore());
            } catch (final PbConversionException e) {
                //ignore this part of the store
            }
        }

        if (source.getLocalSipAddress().isPresent()) {
            builder.setValue(Values.LOCAL_SIP_ADDRESS.toString(), source.getLocalSipAddress().get());
        }

        // The fingerprint sub-store is always written, because the fingerprint source is a
        // required value; node name and custom fingerprint are added only when present.
        final PbStore.Builder finterPrintBuilder = PbStore.Builder.newInstance();

        // Stores the enum constant's name(), so a constant named X is written as "X" under key
        // "source".
        finterPrintBuilder.setValue(Values.FINGERPRINT_SOURCE.toString(), source.getFingerprintSource().name());

        if (source.getMsTeamsNodeName().isPresent()) {
            finterPrintBuilder.setValue(Values.MS_TEAMS_NODE_NAME.toString(), source.getMsTeamsNodeName().get().toString());
        }

        if (source.getCustomFingerprint().isPresent()) {
            finterPrintBuilder.setValue(Values.CUSTOM_FINGERPRINT.toString(), source.getCustomFingerprint().get());
        }

        builder.setStore(Stores.FINGERPRINT.toString(), finterPrintBuilder.build());

        return builder.build();
    }

    /**
     * Unlike toIpcxStruct, this method has no try/catch around the nested toJson calls, so
     * anything they throw reaches the caller.
     */
    public static JsonElement toJson(final MsTeamsSbaBasicConfigServiceOptions source, final boolean includePrivateData) {

        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        PbOptional<CryPkeyPrivate> privateKey = source.getPrivateKey();
        if (privateKey.isPresent() && includePrivateData) {
            builder.put(Stores.PRIVATE_KEY.toString(), CryPkeyPrivateRest.toJson(privateKey.get()));
        }
        PbOptional<CryX509Certificate> certificate = source.getCertificate();
        if (certificate.isPresent()) {
            builder.put(Stores.CERTIFICATE.toString(), CryX509CertificateRest.toJson(certificate.get()));
        }
        PbOptional<String> localSipAddress = source.getLocalSipAddress();
        if (localSipAddress.isPresent()) {
            builder.putString(Values.LOCAL_SIP_ADDRESS.toString(),  localSipAddress.get());
        }

        // As in the store variant, the fingerprint object is always emitted and always holds
        // "source".
        final JsonObject.Builder fingerprintBuilder = JsonObject.Builder.newInstance();
        final MsTeamsSbaBasicFingerprintSource fingerprintSource = source.getFingerprintSource();

        fingerprintBuilder.putString(Values.FINGERPRINT_SOURCE.toString(), fingerprintSource.name());

        PbOptional<CsObjectRecordName> msTeamsNodeName = source.getMsTeamsNodeName();
        if (msTeamsNodeName.isPresent()) {
            fingerprintBuilder.putString(Values.MS_TEAMS_NODE_NAME.toString(), msTeamsNodeName.get().toString());
        }
        PbOptional<String> customFingerprint = source.getCustomFingerprint();
        if (customFingerprint.isPresent()) {
            fingerprintBuilder.putString(Values.CUSTOM_FINGERPRINT.toString(), customFingerprint.get());
        }

        builder.putObject(Stores.FINGERPRINT.toString(), fingerprintBuilder.build());

        return builder.build();
    }

    /**
     * Starting from the default instance means any key missing from the JSON keeps its default
     * value.
     */
    public static MsTeamsSbaBasicConfigServiceOptions fromJson(final JsonObject object) {

        return copyWithJson(MsTeamsSbaBasicConfigServiceOptions.getDefaultInstance(), object);
    }

    /**
     * Each section is applied independently. A key that is absent, or whose nested parse throws
     * PbException, leaves the value copied from source unchanged in the builder.
     */
    public static MsTeamsSbaBasicConfigServiceOptions copyWithJson(MsTeamsSbaBasicConfigServiceOptions source, final JsonObject object) {

        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final MsTeamsSbaBasicConfigServiceOptions.Builder builder = source.newBuilder();

        // On a PbException the builder keeps the private key taken from source rather than
        // clearing it.
        final PbOptional<JsonObject> privateKeyStore = object.getObject(Stores.PRIVATE_KEY.toString());
        if (privateKeyStore.isPresent()) {
            try {
                builder.setPrivateKey(CryPkeyPrivateRest.fromJson(privateKeyStore.get()));
            } catch (final PbException e) {
                //ignore this part of the store
            }
        }

        final PbOptional<JsonObject> certificateStore = object.getObject(Stores.CERTIFICATE.toString());
        if (certificateStore.isPresent()) {
            try {
                builder.setCertificate(CryX509CertificateRest.fromJson(certificateStore.get()));
            } catch (final PbException e) {
                //ignore this part of the store
            }
        }

        // This section has no try/catch, so whatever the list parser throws propagates out of
        // copyWithJson, unlike the certificate and trust store sections.
        final PbOptional<JsonArray> extraCertificatesStore = object.getArray(Stores.EXTRA_CERTIFICATES.toString());
        if (extraCertificatesStore.isPresent()) {
            builder.setExtraCertificates(CryX509CertificateListRest.fromJson(extraCertificatesStore.get()));
        }

        final PbOptional<String> localSipAddress = object.getString(Values.LOCAL_SIP_ADDRESS.toString());
        if (localSipAddress.isPresent()) {
            // The setter takes the PbOptional itself, not the unwrapped string.
            builder.setLocalSipAddress(localSipAddress);
        }

        final PbOptional<JsonObject> fingerprint = object.getObject(Stores.FINGERPRINT.toString());
        if (fingerprint.isPresent()) {

        	// The possibly empty optional from getString goes straight into fromString. Only a
        	// result that is present is applied, so a missing or unparsed source keeps the
        	// previous one.
        	final PbOptional<MsTeamsSbaBasicFingerprintSource> fingerprintSource = MsTeamsSbaBasicFingerprintSource.fromString(fingerprint.get().getString(Values.FINGERPRINT_SOURCE.toString()));
        	if (fingerprintSource.isPresent()) {
        		builder.setFingerprintSource(fingerprintSource.get());
        	}

        	//optional
        	final PbOptional<CsObjectRecordName> msTeamsNodeName = CsObjectRecordName.fromString(fingerprint.get().getString(Values.MS_TEAMS_NODE_NAME.toString()));
        	// The node name is read from key "msTeamsNodeId" inside the fingerprint object and
        	// applied only when CsObjectRecordName.fromString yields a value.
        	if (msTeamsNodeName.isPresent()) {
        		builder.setMsTeamsNodeName(msTeamsNodeName);
        	}
        	//optional
        	final PbOptional<String> customFingerprint = fingerprint.get().getString(Values.CUSTOM_FINGERPRINT.toString());
        	if (customFingerprint.isPresent()) {
        		builder.setCustomFingerprint(customFingerprint);
        	}
        }

        // Personal and trusted entries use the same parser; a failure in one does not affect the
        // other.
        final PbOptional<JsonObject> personalTrustStoreEntryStore = object.getObject(Stores.PERSONAL_TRUST_STORE_ENTRY.toString());
        if (personalTrustStoreEntryStore.isPresent()) {
            try {
                builder.setPersonalTrustStoreEntry(MsTeamsSbaBasicConfigTrustStoreEntryRest.fromJson(personalTrustStoreEntryStore.get()));
            } catch (final PbException e) {
                //ignore this part of the store
            }
        }

        final PbOptional<JsonObject> trustedTrustStoreEntryStore = object.getObject(Stores.TRUSTED_TRUST_STORE_ENTRY.toString());
        if (trustedTrustStoreEntryStore.isPresent()) {
            try {
            	builder.setTrustedTrustStoreEntry(MsTeamsSbaBasicConfigTrustStoreEntryRest.fromJson(trustedTrustStoreEntryStore.get()));
            } catch (final PbException e) {
                //ignore this part of the store
            }
        }

        return builder.build();
    }

    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private MsTeamsSbaBasicConfigServiceOptionsRest() {
        super();
    }

    /**
     * Keys for scalar fields. toString returns the key as it appears in JSON, e.g.
     * LOCAL_SIP_ADDRESS is read and written as "ipAddress". FINGERPRINT_SOURCE, MS_TEAMS_NODE_NAME
     * and CUSTOM_FINGERPRINT are used only inside the fingerprint object.
     */
    private enum Values {
        LOCAL_SIP_ADDRESS("ipAddress"),
        FINGERPRINT_SOURCE("source"),
        MS_TEAMS_NODE_NAME("msTeamsNodeId"),
        CUSTOM_FINGERPRINT("value");

        private final String name;

        private Values(final String name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        /**
         * Every lookup and write uses toString(), not name(), so renaming a constant does not
         * change the JSON, but changing the string does.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Keys for nested objects and arrays. EXTRA_CERTIFICATES and both trust store keys are
     * consulted only when reading.
     */
    private enum Stores {
        PRIVATE_KEY("privateKey"),
        CERTIFICATE("certificate"),
        EXTRA_CERTIFICATES("extraCertificates"),
        FINGERPRINT("fingerprint"),
        PERSONAL_TRUST_STORE_ENTRY("personalTrustStoreEntry"),
        TRUSTED_TRUST_STORE_ENTRY("trustedTrustStoreEntry");

        private final String name;

        private Stores(final String name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
