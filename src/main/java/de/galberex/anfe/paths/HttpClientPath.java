/*
 * Describes a path to an HTTP client object and adds child paths that follow its network
 * controller and network security profile references into the matching tables of the same
 * configuration. Each child asks its parent for the client element, reads the reference name from
 * the client's config and looks that name up in the object table. Relocation rebuilds the parent
 * first and then wraps it in a new child of the same kind.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.http.client.HttpClientOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface HttpClientPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, HttpClient> {

    @Override
    HttpClientPath<RE, BOE, PE>
            relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    SubNetworkControllerPath<RE, BOE, HttpClient> networkControllerPath();

    SubNetworkSecurityProfilePath<RE, BOE, HttpClient> networkSecurityProfilePath();

    final class NetworkControllerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubNetworkControllerPathImpl<RE, BOE, HttpClient> {

        /**
         * The qualifier comes from the HttpClientOptions value address even though the element
         * here is the HttpClient; getName reads the matching name through getConfig.
         */
        public static final String QUALIFIER = HttpClientOptions.Values.NETWORK_CONTROLLER_NAME.getAddress().toString();

        NetworkControllerPathImpl(final HttpClientPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public HttpClientPath<RE, BOE, ?> getParentPath() {
            // The constructor accepts only HttpClientPath parents, which keeps this narrowing of
            // the superclass's parent valid.
            return (HttpClientPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkController> getElement(final ConfigStatusConfiguration configuration) {
            // getName supplies an optional name, and when the client or its reference is absent,
            // that empty optional is what reaches the networkControllers lookup.
            return getObjectTable(configuration).networkControllers().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<HttpClient> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The reference lives in the client's config object, not on the client itself.
                return parentObject.get().getConfig().getNetworkControllerName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkControllerPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The parent decides where the client sits under the new base object; this child only
            // reattaches to it.
            final HttpClientPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkControllerPathImpl<RE, BOE>(newParentPath);
        }

    }

    final class NetworkSecurityProfilePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubNetworkSecurityProfilePathImpl<RE, BOE, HttpClient> {

        /**
         * Distinct from the controller qualifier, so the two children of one client report
         * different qualifications.
         */
        public static final String QUALIFIER = HttpClientOptions.Values.NETWORK_SECURITY_PROFILE_NAME.getAddress().toString();

        NetworkSecurityProfilePathImpl(final HttpClientPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public HttpClientPath<RE, BOE, ?> getParentPath() {
            return (HttpClientPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkSecurityProfile> getElement(final ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).networkSecurityProfiles().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<HttpClient> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Parallel to the controller lookup but reading the security profile reference,
                // which getElement resolves in networkSecurityProfiles.
                return parentObject.get().getConfig().getNetworkSecurityProfileName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkSecurityProfilePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            final HttpClientPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkSecurityProfilePathImpl<RE, BOE>(newParentPath);
        }

    }

}
