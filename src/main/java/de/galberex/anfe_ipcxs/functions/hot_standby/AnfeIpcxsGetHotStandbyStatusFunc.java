/*
 * Reports the runtime status of hot standby objects, fetched through per-object status proxies
 * from the backend's object-table status service. With an "id" parameter, it answers with that one
 * object's status. Without one, it walks every hot standby in the working-copy configuration and
 * collects the statuses that have a proxy into a list. Each proxy, the backend entry and the web
 * backend handle are released in finally blocks, so every early return still cleans up.
 */
package de.galberex.anfe_ipcxs.functions.hot_standby;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anynode.object_table_status.AnynodeHotStandbyStatusIpcProxy;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.rest.hot_standby.status.HotStandbyStatusRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.hot_standby.status.AnfeIpcxHotStandbyStatusList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrings;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetHotStandbyStatusFunc implements IpcxInvokeFunc<PbRcObject> {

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
    * Permission set for status reads: it starts from the API-access permissions and sets both the
    * configuration and the monitoring mode to read access.
    */
   private static final Permissions STATUS_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
      .setConfigurationMode( ReadWriteAccessPrivilege.READ_ACCESS ).setMonitoringMode( ReadWriteAccessPrivilege.READ_ACCESS ).build();

   @Override
   public void invoke( IpcxRequest request, PbOptional<PbRcObject> closure ) {
      PbArguments.checkNotNull( request, "request" );
      try {
         WebBackend webBackend = WebBackend.getInstance().getOrThrow();
         try {
            webBackend.userManagement().checkPermissions( request, STATUS_PERMISSIONS );
            BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry( request ).getOrThrow();
            try {
               // The configuration is looked up even when an id is given, so an unavailable
               // configuration fails single-object requests too, not only the list form.
               AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse( null );
               if ( config == null ) {
                  throw PbException.newInstance( "The anynode configuration is unavailable." );
               }

               PbOptional<String> idStr = request.getParams().getValue( Params.ID.getName() );
               if ( idStr.isPresent() ) {
                  PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString( idStr );
                  if ( !id.isPresent() ) {
                     request.setResponseError( IpcxBadRequestException.newInstanceFmt( "Ivalid format for \"id\" parameter." ) );
                     return;
                  }
                  PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy =
                     backendEntry.backend().anynodeConfigObjectTableStatusService().getHotStandbyProxy( id.get() );
                  try {
                     // The early return below still passes through the finally, which releases the
                     // proxy whether or not it holds a value.
                     if ( !statusProxy.isPresent() ) {
                        String reason = PbStrings.format( "Status for Hot standby with id %s not available", id.get() );
                        request.setResponseError( IpcxBadRequestException.newInstance( reason ) );
                        return;
                     }

                     request.setResponse( HotStandbyStatusRest.toIpcxStruct( id.get(), statusProxy.get().getStatus() ) );
                  } finally {
                     References.cleanup( statusProxy );
                  }
               } else {
                  AnfeIpcxHotStandbyStatusList.Builder statusListBuilder = AnfeIpcxHotStandbyStatusList.Builder.newInstance();
                  // Objects without a status proxy are skipped silently, so the list can be
                  // shorter than the configured table. For example, three configured hot standbys
                  // with proxies for two give a two-entry list, and no configured hot standbys
                  // give an empty list.
                  for ( HotStandby hotStandby : config.getData().getObjects().hotStandbys() ) {
                     PbOptional<AnynodeHotStandbyStatusIpcProxy> statusProxy =
                        backendEntry.backend().anynodeConfigObjectTableStatusService().getHotStandbyProxy( hotStandby.getName() );
                     try {
                        if ( statusProxy.isPresent() ) {
                           statusListBuilder.add( HotStandbyStatusRest.toIpcxStruct( hotStandby.getName(), statusProxy.get().getStatus() ) );
                        }
                     } finally {
                        References.cleanup( statusProxy );
                     }
                  }
                  // The list is stored with the serialization store options before being set as
                  // the response.
                  request.setResponse( statusListBuilder.build().store( PbStoreOptions.SERIALIZATION_INSTANCE ) );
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
