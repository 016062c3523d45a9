/*
 * Path to a number validation route supervision, built on the route supervision collection path,
 * with nested sub-paths for two objects the supervision names: its HTTP client and its rewrite
 * domain query. Both sub-paths work the same way. getName fetches the supervision through the
 * parent path and returns the configured reference name. getElement looks that name up in the
 * matching object table collection. relocate moves the parent first and wraps the result. Neither
 * sub-path keeps state besides its parent, so each result depends only on the configuration passed
 * in.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervisionOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NumberValidationRouteSupervisionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends RouteSupervisionCollectionPath<RE, BOE, PE, NumberValidationRouteSupervision>
{
   @Override
   NumberValidationRouteSupervisionPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

   SubHttpClientPath<RE, BOE, NumberValidationRouteSupervision> httpClientPath();

   SubTelephonyRewriteDomainPath<RE, BOE, NumberValidationRouteSupervision> rewriteDomainPath();

   final class HttpClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
           extends SubHttpClientPathImpl<RE, BOE, NumberValidationRouteSupervision>
   {

      /**
       * Taken from the address of the supervision's HTTP client name option and returned as this
       * sub-path's qualification.
       */
      public static final String QUALIFIER = NumberValidationRouteSupervisionOptions.Values.HTTP_CLIENT_NAME.getAddress().toString();

      HttpClientPathImpl(NumberValidationRouteSupervisionPath<RE, BOE, ?> parentPath)
      {
         super(parentPath);
      }

      @Override
      public NumberValidationRouteSupervisionPath<RE, BOE, ?> getParentPath()
      {
         // The constructor accepts only a NumberValidationRouteSupervisionPath, and this cast
         // relies on that.
         return (NumberValidationRouteSupervisionPath<RE, BOE, ?>) super.getParentPath();
      }

      @Override
      public PbOptional<HttpClient> getElement(ConfigStatusConfiguration configuration)
      {
         // The HTTP client name is resolved anew on each call, then looked up among the table's
         // HTTP clients.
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
         PbOptional<NumberValidationRouteSupervision> parentObject = getParentPath().getElement(configuration);
         // A supervision missing from this configuration has no HTTP client reference, so the name
         // is empty.
         if (parentObject.isPresent())
         {
            // The configured optional is returned unchanged and can be empty when no HTTP client
            // is set.
            return parentObject.get().getConfig().getHttpClientName();
         }
         return PbOptional.empty();
      }

      @Override
      public HttpClientPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
      {
         // Only the parent is relocated; this sub-path is then rebuilt around it, so it reads the
         // HTTP client of the supervision at the new base object.
         NumberValidationRouteSupervisionPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
         return new HttpClientPathImpl<>(newParentPath);
      }

   }

   final class TelephonyRewriteDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
           extends SubTelephonyRewriteDomainPathImpl<RE, BOE, NumberValidationRouteSupervision>
   {

      /**
       * The qualifier comes from the rewrite domain query name option, while getElement resolves
       * against telephony rewrite domains. The option label and the element type are therefore
       * named differently.
       */
      public static final String QUALIFIER = NumberValidationRouteSupervisionOptions.Values.REWRITE_DOMAIN_QUERY_NAME.getAddress().toString();

      TelephonyRewriteDomainPathImpl(NumberValidationRouteSupervisionPath<RE, BOE, ?> parentPath)
      {
         super(parentPath);
      }

      @Override
      public NumberValidationRouteSupervisionPath<RE, BOE, ?> getParentPath()
      {
         // The constructor accepts only a NumberValidationRouteSupervisionPath, and this cast
         // relies on that.
         return (NumberValidationRouteSupervisionPath<RE, BOE, ?>) super.getParentPath();
      }

      @Override
      public PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration)
      {
         // Looks up the rewrite domain query name among the table's telephony rewrite domains on
         // every call.
         return getObjectTable(configuration).telephonyRewriteDomains().get(getName(configuration));
      }

      @Override
      public String getQualification()
      {
         return QUALIFIER;
      }

      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
      {
         PbOptional<NumberValidationRouteSupervision> parentObject = getParentPath().getElement(configuration);
         // A missing supervision yields an empty name, and the lookup then receives that empty
         // optional.
         if (parentObject.isPresent())
         {
            // The configured optional is passed through, so it is empty when no rewrite domain
            // query is set.
            return parentObject.get().getConfig().getRewriteDomainQueryName();
         }
         return PbOptional.empty();
      }

      @Override
      public TelephonyRewriteDomainPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
      {
         // Relocating the supervision path first makes the rebuilt sub-path read the rewrite
         // domain of the supervision at the new base object.
         NumberValidationRouteSupervisionPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
         return new TelephonyRewriteDomainPathImpl<>(newParentPath);
      }

   }

}
