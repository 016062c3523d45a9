/*
 * Gives typed access to a Microsoft Graph client record and to the HTTP client and OAuth client
 * that its configuration names. Each nested sub-path resolves in two steps. It asks its parent
 * path for the graph client in the given configuration, reads the referenced client name from that
 * client's config, then looks that name up in the object table's httpClients or oauthClients.
 * Relocating a sub-path first relocates its parent and then wraps the result, so the sub-path
 * follows the graph client to the new base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_graph.client.MsGraphClientOptions;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Type safe path reference to a microsoft graph client.
 *
 * @param <RE> Type of the root element.
 * @param <BOE> Type of the base object element.
 * @param <PE> Type of the parent element.
 */
public interface MsGraphClientPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends ObjectChildPath<RE, BOE, PE, MsGraphClient> {

    /**
     * Narrows the return type so that a relocated graph client path still offers httpClientPath
     * and oauthClientPath.
     */
    @Override
    MsGraphClientPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    SubHttpClientPath<RE, BOE, MsGraphClient> httpClientPath();

    SubOauthClientPath<RE, BOE, MsGraphClient> oauthClientPath();

    /**
     * Implementation of http client access for the microsoft graph client.
     *
     * @param <RE> Type of the root element.
     * @param <BOE> Type of the base object element.
     */
    final class HttpClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubHttpClientPathImpl<RE, BOE, MsGraphClient> {

        /**
         * The qualification is the address of the HTTP client name option in the graph client
         * options, so it marks which option of the parent this sub-path follows.
         */
        public static final String QUALIFIER = MsGraphClientOptions.Values.HTTP_CLIENT_NAME.getAddress().toString();

        HttpClientPathImpl(final MsGraphClientPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public MsGraphClientPath<RE, BOE, ?> getParentPath() {
            // The cast relies on the constructor, which only accepts a MsGraphClientPath as
            // parent.
            return (MsGraphClientPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<HttpClient> getElement(final ConfigStatusConfiguration configuration) {
            // The name comes from getName, so when the graph client or its HTTP client name is
            // absent, the table lookup receives an empty name.
            return getObjectTable(configuration).httpClients().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // If the graph client is missing from the configuration there is no name to follow and
            // the result is empty; otherwise the graph client's config decides, and it may itself
            // hold no name.
            final PbOptional<MsGraphClient> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getHttpClientName();
            }
            return PbOptional.empty();
        }

        @Override
        public HttpClientPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The parent is relocated first, so the new sub-path reads the name from the graph
            // client at the new base object; the name is resolved again at lookup time and not
            // copied here.
            final MsGraphClientPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new HttpClientPathImpl<>(newParentPath);
        }
    }

    /**
     * Implementation of oauth client access for microsoft graph clients.
     *
     * @param <RE> Type of the root element.
     * @param <BOE> Type of the base object element.
     */
    final class OauthClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubOauthClientPathImpl<RE, BOE, MsGraphClient> {

        /**
         * The address of the OAuth client name option in the graph client options, used as this
         * sub-path's qualification.
         */
        public static final String QUALIFIER = MsGraphClientOptions.Values.OAUTH_CLIENT_NAME.getAddress().toString();

        OauthClientPathImpl(final MsGraphClientPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public MsGraphClientPath<RE, BOE, ?> getParentPath() {
            return (MsGraphClientPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<OauthClient> getElement(final ConfigStatusConfiguration configuration) {
            // Mirrors the HTTP variant but looks the resolved name up in the OAuth clients table.
            return getObjectTable(configuration).oauthClients().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // An empty result means either that no graph client exists at the parent path or that
            // its config names no OAuth client.
            final PbOptional<MsGraphClient> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getOauthClientName();
            }
            return PbOptional.empty();
        }

        @Override
        public OauthClientPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // As with the HTTP sub-path, relocation moves the parent graph client path and then
            // builds a fresh sub-path over it.
            final MsGraphClientPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new OauthClientPathImpl<>(newParentPath);
        }
    }
}
