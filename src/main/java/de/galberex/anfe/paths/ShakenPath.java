/*
 * Defines the path to a Shaken object and the two child paths that follow its references to a
 * digital-identity-and-trust entry and to an HTTP client. Each child reads the referenced name
 * from the Shaken's config, which is resolved through the parent path, and then looks that name up
 * in the matching table of the object table. A Shaken that does not resolve gives an empty name.
 * Relocation rebuilds a child on top of the relocated parent Shaken path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.anfe.config.shaken.ShakenOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

/**
 * Path for a {@link de.galberex.anfe.config.shaken.Shaken}.
 *
 * @param <RE> Result element type (bottom result value of the latest inner path).
 * @param <BOE> Config-status object element type (top path of the current path chain).
 * @param <PE> Parent element type (result of the super path).
 */
public interface ShakenPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, Shaken> {

    /**
     * Narrows the return type so that a relocated Shaken path still offers both child path
     * factories.
     */
    @Override
    ShakenPath<RE, BOE, PE> relocate(
            final CsObjectRecordName baseObjectName,
            final ConfigStatusConfiguration configuration);

    /**
     * The returned path resolves the entry that the Shaken's config names, not an entry stored
     * inside the Shaken.
     */
    SubDigitalIdentityAndTrustPath<RE, BOE, Shaken> digitalIdentityAndTrustPath();

    SubHttpClientPath<RE, BOE, Shaken> httpClientPath();

    /**
     * Standard implementation of the {@link SubDigitalIdentityAndTrustPath} interface.
     *
     * @param <RE> Result element type (= {@link DigitalIdentityAndTrust}).
     * @param <BOE> Config-status object element type.
     */
    final class DigitalIdentityAndTrustPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubDigitalIdentityAndTrustPathImpl<RE, BOE, Shaken> {

        /**
         * The qualifier is the address of the digital-identity-and-trust name value in the Shaken
         * options.
         */
        public static final String QUALIFIER = ShakenOptions.Values.DIGITAL_IDENTITY_AND_TRUST_NAME
                .getAddress().toString();

        // Constructors

        DigitalIdentityAndTrustPathImpl(
                final ShakenPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        // SubDigitalIdentityAndTrustPath

        @Override
        public ShakenPath<RE, BOE, ?> getParentPath() {
            return (ShakenPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<DigitalIdentityAndTrust> getElement(
                final ConfigStatusConfiguration configuration) {
            // Resolution runs in two steps: getName reads the reference from the Shaken, then the
            // optional name is passed unchanged to the object table's digital-identity-and-trust
            // lookup.
            return getObjectTable(configuration).digitalIdentityAndTrusts().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        // SubObjectBasedChildPath

        @Override
        public PbOptional<CsObjectRecordName> getName(
                final ConfigStatusConfiguration configuration) {
            // The parent element is cast because the parent path is typed with a wildcard parent
            // element type.
            PbOptional<Shaken> parentObject = (PbOptional<Shaken>) getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The reference sits in the Shaken's config, so getConfig is expected to return a
                // value whenever the Shaken resolves.
                return parentObject.get().getConfig().getDigitalIdentityAndTrustName();
            }
            return PbOptional.empty();
        }

        // Path

        @Override
        public DigitalIdentityAndTrustPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration) {
            // The parent is relocated first; the child holds no state of its own, so a new
            // instance over the new parent is all that relocation needs.
            ShakenPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new DigitalIdentityAndTrustPathImpl<>(newParentPath);
        }

    }

    /**
     * Standard implementation of the {@link SubHttpClientPath} interface.
     *
     * @param <RE> Result element type (= {@link HttpClient}).
     * @param <BOE> Config-status object element type.
     */
    final class HttpClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubHttpClientPathImpl<RE, BOE, Shaken> {

        /**
         * The qualifier is the address of the HTTP client name value in the Shaken options.
         */
        public static final String QUALIFIER = ShakenOptions.Values.HTTP_CLIENT_NAME
                .getAddress().toString();

        // Constructors

        HttpClientPathImpl(
                final ShakenPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        // SubHttpClientPath

        @Override
        public ShakenPath<RE, BOE, ?> getParentPath() {
            return (ShakenPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<HttpClient> getElement(
                final ConfigStatusConfiguration configuration) {
            // Same two-step resolution as the sibling path, but against the object table's HTTP
            // client table.
            return getObjectTable(configuration).httpClients().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        // SubObjectBasedChildPath

        @Override
        public PbOptional<CsObjectRecordName> getName(
                final ConfigStatusConfiguration configuration) {
            // When the Shaken does not resolve, the name is empty and no config is read.
            PbOptional<Shaken> parentObject = (PbOptional<Shaken>) getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The HTTP client reference is taken from the Shaken's config.
                return parentObject.get().getConfig().getHttpClientName();
            }
            return PbOptional.empty();
        }

        // Path

        @Override
        public HttpClientPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration) {
            // Relocating rebuilds the child over the relocated Shaken path, so the referenced
            // client is looked up again from the new base object.
            ShakenPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new HttpClientPathImpl<>(newParentPath);
        }

    }

}
