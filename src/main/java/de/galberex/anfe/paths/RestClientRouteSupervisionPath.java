/*
 * Path to a RestClientRouteSupervision object that also offers a sub-path to the HTTP client the
 * supervision refers to. HttpClientPathImpl resolves that client in steps: it reads the parent
 * supervision from the configuration, takes the client name from its config, then looks that name
 * up in the object table's httpClients. Its relocate moves the parent path first and rebuilds the
 * sub-path on top of it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervisionOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface RestClientRouteSupervisionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends RouteSupervisionCollectionPath<RE, BOE, PE, RestClientRouteSupervision> {
    
    @Override
    RestClientRouteSupervisionPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
    
    SubHttpClientPath<RE, BOE, RestClientRouteSupervision> httpClientPath();
    
    final class HttpClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubHttpClientPathImpl<RE, BOE, RestClientRouteSupervision> {
        
        /**
         * The qualifier is the text form of the HTTP client name option's address, so the sub-path
         * is named after that option.
         */
        public static final String QUALIFIER = RestClientRouteSupervisionOptions.Values.HTTP_CLIENT_NAME
                .getAddress().toString();
        
        HttpClientPathImpl(RestClientRouteSupervisionPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }
        
        @Override
        public RestClientRouteSupervisionPath<RE, BOE, ?> getParentPath() {
            // The constructor only accepts a RestClientRouteSupervisionPath, and this cast relies
            // on that.
            return (RestClientRouteSupervisionPath<RE, BOE, ?>)super.getParentPath();
        }
        
        @Override
        public PbOptional<HttpClient> getElement(ConfigStatusConfiguration configuration) {
            // Whatever getName returns, including an empty name, is passed to the httpClients
            // lookup unchanged.
            return getObjectTable(configuration).httpClients().get(getName(configuration));
        }
        
        @Override
        public String getQualification() {
            return QUALIFIER;
        }
        
        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<RestClientRouteSupervision> parentObject = getParentPath().getElement(configuration);
            // When the supervision is missing from the configuration, the name is empty and so no
            // HTTP client is found.
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getHttpClientName();
            }
            return PbOptional.empty();
        }
        
        @Override
        public HttpClientPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Relocation happens on the parent, so the new sub-path follows the client name of the
            // supervision at the new base object.
            RestClientRouteSupervisionPath<RE, BOE, ?> newParentPath = getParentPath().relocate(
                    baseObjectName, configuration);
            return new HttpClientPathImpl<>(newParentPath);
        }
        
    }
    
}
