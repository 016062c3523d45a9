/*
 * Declares the path to an OAuth client, plus a nested path to the HTTP client that the OAuth
 * client names. HttpClientPathImpl reads the OAuth client through its parent path, takes its HTTP
 * client name, and looks that name up among the object table's HTTP clients. Relocation moves the
 * parent path and rebuilds the sub-path around it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface OauthClientPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, OauthClient>
{

   @Override
   OauthClientPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

   SubHttpClientPath<RE, BOE, OauthClient> httpClientPath();

   final class HttpClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubHttpClientPathImpl<RE, BOE, OauthClient>
   {

      /**
       * Built from the address of the OAuth client's HTTP client name option and used as this
       * sub-path's qualification.
       */
      public static final String QUALIFIER = OauthClientOptions.Values.HTTP_CLIENT_NAME.getAddress().toString();

      HttpClientPathImpl(OauthClientPath<RE, BOE, ?> parentPath)
      {
         super(parentPath);
      }

      @Override
      public OauthClientPath<RE, BOE, ?> getParentPath()
      {
         // The constructor accepts only an OauthClientPath, and this cast relies on that.
         return (OauthClientPath<RE, BOE, ?>) super.getParentPath();
      }

      @Override
      public PbOptional<HttpClient> getElement(ConfigStatusConfiguration configuration)
      {
         // Resolves the name on each call, so the returned HTTP client follows the configuration
         // passed in.
         return getObjectTable(configuration).httpClients().get(getName(configuration));
      }

      @Override
      public String getQualification()
      {
         return QUALIFIER;
      }

      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
      {
         PbOptional<OauthClient> parentObject = getParentPath().getElement(configuration);
         // Without the OAuth client in this configuration there is no reference to follow, so the
         // name is empty.
         if(parentObject.isPresent())
         {
            // The configured optional is handed back unchanged and may be empty when no HTTP
            // client is named.
            return parentObject.get().getConfig().getHttpClientName();
         }
         return PbOptional.empty();
      }

      @Override
      public HttpClientPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
      {
         // The sub-path has no state besides its parent, so relocating the parent and wrapping it
         // points at the HTTP client of another OAuth client.
         OauthClientPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
         return new HttpClientPathImpl<>(newParentPath);
      }

   }

}
