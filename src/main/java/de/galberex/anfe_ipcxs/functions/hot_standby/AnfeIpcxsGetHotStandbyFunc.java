/*
 * Answers read requests for hot standby configuration from the anynode configuration working copy.
 * Without an "id" parameter, the whole hot standby table is returned as a list. With one, only the
 * matching object's configuration is returned, or a bad request when the id is malformed or not
 * found. Read permission is enough, and both the backend entry and the web backend handle are
 * released in finally blocks whichever branch returns.
 */
package de.galberex.anfe_ipcxs.functions.hot_standby;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.rest.hot_standby.HotStandbyOptionsListRest;
import de.galberex.anfe.rest.hot_standby.HotStandbyOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetHotStandbyFunc implements IpcxInvokeFunc<PbRcObject> {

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

   @Override
   public void invoke( IpcxRequest request, PbOptional<PbRcObject> closure ) {
      PbArguments.checkNotNull( request, "request" );
      try {
         WebBackend webBackend = WebBackend.getInstance().getOrThrow();
         try {
            webBackend.userManagement().checkPermissions( request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS );
            BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry( request ).getOrThrow();
            try {
               // The configuration is required in both branches; if it is absent, a PbException is
               // thrown and becomes the response error through the outer catch.
               AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse( null );
               if ( config == null ) {
                  throw PbException.newInstance( "The anynode configuration is unavailable." );
               }
               PbOptional<String> idStr = request.getParams().getValue( Params.ID.getName() );
               // An absent id is not an error here: it selects the list form of the response.
               if ( !idStr.isPresent() ) {
                  request.setResponse( HotStandbyOptionsListRest.toIpcxStruct( config.getData().getObjects().hotStandbys() ) );
                  return;
               }
               PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString( idStr );
               if ( !id.isPresent() ) {
                  request.setResponseError( IpcxBadRequestException.newInstanceFmt( "Ivalid format for \"id\" parameter." ) );
                  return;
               }

               PbOptional<HotStandby> hotStandby = config.getData().getObjects().hotStandbys().get( id.get() );
               if ( hotStandby.isPresent() ) {
                  // Only the hot standby's config is converted; the two further optional arguments
                  // of toIpcxStruct are passed empty.
                  request.setResponse( HotStandbyOptionsRest.toIpcxStruct( hotStandby.get().getConfig(), PbOptional.empty(), PbOptional.empty() ) );
               } else {
                  // A well-formed id that names no configured hot standby is treated as a bad
                  // request, not as an empty result.
                  request.setResponseError( IpcxBadRequestException.newInstanceFmt( "No object found for id: %s", id.get().toString() ) );
               }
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
