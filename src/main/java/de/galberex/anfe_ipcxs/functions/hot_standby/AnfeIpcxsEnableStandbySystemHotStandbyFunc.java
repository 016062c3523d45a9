/*
 * Forwards a request to switch hot standby on the standby system to the web backend's request
 * handle service, once configuration-write permission is confirmed and the "id" parameter parses
 * as a record name. The optional "enabled" boolean is passed along unchecked, present or not. Any
 * PbException becomes the response error.
 */
package de.galberex.anfe_ipcxs.functions.hot_standby;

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

public class AnfeIpcxsEnableStandbySystemHotStandbyFunc implements IpcxInvokeFunc<PbRcObject> {

   public enum Params {
      ID( "id" ), ENABLED( "enabled" );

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
            webBackend.userManagement().checkPermissions( request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS );
            // The id is validated, but enabled is not. A missing id, or an id that does not parse
            // as a CsObjectRecordName, returns a bad-request error before the handle service is
            // reached, and the finally block releases the web backend handle on that path as well.
            PbOptional<String> idStr = request.getParams().getValue( Params.ID.getName() );
            PbOptional<Boolean> enabled = request.getParams().getValueBool( Params.ENABLED.getName() );
            if ( !idStr.isPresent() ) {
               request.setResponseError( IpcxBadRequestException.newInstance( "Parameter \"id\" is missing." ) );
               return;
            }
            PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString( idStr );
            if ( !id.isPresent() ) {
               request.setResponseError( IpcxBadRequestException.newInstanceFmt( "Invalid value \"%s\" for parameter \"id\"", idStr.get() ) );
               return;
            }
            webBackend.ipcxRequestHandleService().handleEnableStandbySystemHotStandbyRequest( request, id.get(), enabled );
         } finally {
            References.cleanup( webBackend );
         }
      } catch ( PbException e ) {
         request.setResponseError( e );
      }
   }
}
