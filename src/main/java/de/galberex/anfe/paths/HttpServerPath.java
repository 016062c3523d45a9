/*
 * Describes a path to an HTTP server object and the two child paths that follow the server's
 * network controller and network security profile references. Resolving a child goes from the
 * parent path to the server element, from its config to the referenced name, and from that name
 * into the configuration's object table. Each getElement call repeats this walk against the
 * configuration it is given.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.http.server.HttpServerOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface HttpServerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, HttpServer> {

    @Override
    HttpServerPath<RE, BOE, PE>
            relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    SubNetworkControllerPath<RE, BOE, HttpServer> networkControllerPath();

    SubNetworkSecurityProfilePath<RE, BOE, HttpServer> networkSecurityProfilePath();

    final class NetworkControllerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubNetworkControllerPathImpl<RE, BOE, HttpServer> {

        /**
         * Built at class load from the HttpServerOptions value address; getQualification reports
         * this string for the controller child.
         */
        public static final String QUALIFIER = HttpServerOptions.Values.NETWORK_CONTROLLER_NAME.getAddress().toString();

        NetworkControllerPathImpl(final HttpServerPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public HttpServerPath<RE, BOE, ?> getParentPath() {
            // The narrowing holds because the constructor only accepts HttpServerPath parents;
            // getName and relocate depend on the server-typed result.
            return (HttpServerPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkController> getElement(final ConfigStatusConfiguration configuration) {
            // The lookup receives the optional from getName as it is, so an absent server or an
            // unset reference is passed on as an empty name.
            return getObjectTable(configuration).networkControllers().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<HttpServer> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The controller name is stored on the server's config, so both references are
                // read through getConfig.
                return parentObject.get().getConfig().getNetworkControllerName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkControllerPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // Relocates the server path first, so the new child follows the same reference from
            // the server under the new base object.
            final HttpServerPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkControllerPathImpl<RE, BOE>(newParentPath);
        }

    }

    final class NetworkSecurityProfilePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubNetworkSecurityProfilePathImpl<RE, BOE, HttpServer> {

        public static final String QUALIFIER = HttpServerOptions.Values.NETWORK_SECURITY_PROFILE_NAME.getAddress().toString();

        NetworkSecurityProfilePathImpl(final HttpServerPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public HttpServerPath<RE, BOE, ?> getParentPath() {
            return (HttpServerPath<RE, BOE, ?>) super.getParentPath();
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
            final PbOptional<HttpServer> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Same walk as the controller child, ending in the security profile reference,
                // which getElement then resolves in networkSecurityProfiles.
                return parentObject.get().getConfig().getNetworkSecurityProfileName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkSecurityProfilePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // A new child is returned around the relocated parent, and this instance keeps
            // pointing at its old parent.
            final HttpServerPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkSecurityProfilePathImpl<RE, BOE>(newParentPath);
        }

    }

}
