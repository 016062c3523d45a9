/*
 * Creates hot standby conditions for one existing hot standby object in the anynode configuration
 * working copy, then submits the changed configuration. The request needs write permission and an
 * "id" naming a configured hot standby, and its payload holds the creation options. The current
 * object table is copied into a builder and HotStandbyWizardUtils adds the conditions to it. A new
 * configuration with the same system identifier goes to the backend's set-config handler, which is
 * given one callback for failure and one for success. The backend entry and the web backend handle
 * are released in nested finally blocks, innermost first.
 */
package de.galberex.anfe_ipcxs.functions.hot_standby;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.creation_wizard.ConditionsCreationOptions;
import de.galberex.anfe.config.hot_standby.creation_wizard.HotStandbyWizardUtils;
import de.galberex.anfe.rest.hot_standby.ConditionsCreationOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxConditionsCreationOptions;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsCreateHotStandbyConditionsFunc implements IpcxInvokeFunc<PbRcObject> {

   public enum Params {
      ID( "id" );

      private final String name;

      private Params( String name ) {
         this.name = name;
      }

      public String getName() {
         return name;
      }
   }

   /**
    * Failure callback for the set-config request: it wraps the reported error in an internal
    * server error and sets that as the response, so a failed write is not reported as a bad
    * request.
    */
   private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED = ( r, e ) -> r.setResponseError( IpcxInternalServerException.newInstance( e ) );

   @Override
   public void invoke( IpcxRequest request, PbOptional<PbRcObject> closure ) {
      PbArguments.checkNotNull( request, "request" );
      try {
         WebBackend webBackend = WebBackend.getInstance().getOrThrow();
         try {
            webBackend.userManagement().checkPermissions( request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS );
            // Any PbException from getOrThrow reaches the outer catch as the response error; a
            // found entry is released in the inner finally block.
            BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry( request ).getOrThrow();
            try {
               // An absent working-copy configuration is turned into a PbException, which the
               // outer catch reports after both finally blocks have run.
               AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse( null );
               if ( config == null ) {
                  throw PbException.newInstance( "The anynode configuration is unavailable." );
               }
               // Three checks run in order, and each ends with a bad-request response: the id is
               // missing, the id cannot be parsed as a record name, or the hot standby table has
               // no object of that name, for example a well-formed id that is simply not
               // configured.
               PbOptional<String> idStr = request.getParams().getValue( Params.ID.getName() );
               if ( !idStr.isPresent() ) {
                  request.setResponseError( IpcxBadRequestException.newInstance( "Parameter \"id\" is missing." ) );
                  return;
               }
               PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString( idStr );
               if ( !id.isPresent() ) {
                  request.setResponseError( IpcxBadRequestException.newInstanceFmt( "Ivalid format for \"id\" parameter." ) );
                  return;
               }
               PbOptional<HotStandby> hotStandby = config.getData().getObjects().hotStandbys().get( id.get() );
               if ( !hotStandby.isPresent() ) {
                  request.setResponseError( IpcxBadRequestException.newInstanceFmt( "No object found for id: %s", id.get().toString() ) );
                  return;
               }
               // The payload is parsed only after the id checks pass, so a bad id is reported even
               // when the payload is also malformed.
               ConditionsCreationOptions creationOptions = ConditionsCreationOptionsRest.fromIpcxStruct( AnfeIpcxConditionsCreationOptions.restore( request.getPayload() ) );
               ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();
               HotStandbyWizardUtils.createConditions( objectTableBuilder, hotStandby.get(), creationOptions, config.getData().getSorts() );
               ConfigStatusConfiguration newConfiguration = config.getData().newBuilder().setObjects( objectTableBuilder.build() ).build();
               AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance( config.getSystemIdentifier(), newConfiguration );
               // Success callback: it replies with a store holding a confirmation text under
               // AnfeIpcxsModule.VALUE_ADDRESS.
               backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest( request, newConfig, SET_CONFIG_FAILED, ( r, c ) -> {
                  PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                  responseBuilder.setValue( AnfeIpcxsModule.VALUE_ADDRESS, "Conditions successfully created" );
                  request.setResponse( responseBuilder.build() );
               } );
            } finally {
               References.cleanup( backendEntry );
            }
         } finally {
            References.cleanup( webBackend );
         }
      } catch ( PbException e ) {
         request.setResponseError( e );
      }
   }
}
