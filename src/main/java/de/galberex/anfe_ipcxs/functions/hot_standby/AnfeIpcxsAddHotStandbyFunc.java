/*
 * Handles an IPC request that adds hot standby options. After a configuration-write permission
 * check, it restores the options from the request payload and parses the "mode" parameter into an
 * AddHotStandbyMode. It then hands both to the web backend's request handle service, which
 * produces the response. A PbException raised anywhere inside becomes the response error.
 */
package de.galberex.anfe_ipcxs.functions.hot_standby;

import de.galberex.anfe.rest.hot_standby.AddHotStandbyMode;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyOptions;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsAddHotStandbyFunc implements IpcxInvokeFunc<PbRcObject> {

   /**
    * Lists the names of the request parameters this function reads; getName gives the key used
    * with request.getParams().
    */
   public enum Params {
      MODE( "mode" );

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
         // The handle obtained here is passed to References.cleanup in the finally block below on
         // every path, including the early return for a bad mode.
         WebBackend webBackend = WebBackend.getInstance().getOrThrow();
         try {
            webBackend.userManagement().checkPermissions( request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS );
            AnfeIpcxHotStandbyOptions newHotStandbyOptions = AnfeIpcxHotStandbyOptions.restore( request.getPayload() );
            PbOptional<String> modeStr = request.getParams().getValue( Params.MODE.getName() );
            // If fromString yields nothing, the request is answered with a bad-request error and
            // no options are handed on.
            PbOptional<AddHotStandbyMode> optMode = AddHotStandbyMode.fromString( modeStr );
            if ( !optMode.isPresent() ) {
               String msg = "Invalid mode: " + modeStr;
               request.setResponseError( IpcxBadRequestException.newInstanceFmt( msg ) );
               return;
            }
            AddHotStandbyMode mode = optMode.get();

            webBackend.ipcxRequestHandleService().handleAddHotStandbyRequest( request, newHotStandbyOptions, mode );
         } finally {
            References.cleanup( webBackend );
         }
      } catch ( PbException e ) {
         request.setResponseError( e );
      }
   }
}
