/*
 * Answers a request for a backend's system identifier and system name by reading two backend
 * services into one response. The web backend is acquired first, then the user's configuration
 * read permissions are checked, and then the backend entry for the request is resolved. Each piece
 * of data is optional: the identifier and its duplicate flag come from the identifier status
 * service, and the name comes from the partitioning config. Both acquired objects are released in
 * nested finally blocks, innermost first, and any PbException becomes the request's error
 * response.
 */
package de.galberex.anfe_ipcxs.functions.system_identifier;

import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.system_identifier_status.SystemIdentifierStatus;
import de.galberex.anfe.system_name.SystemName;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.system_identifier.AnfeIpcxAnynodeSystemIdentifier;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Stateless handler, so one shared instance can serve every request.
 */
public class AnfeIpcxsGetSystemIdentifierFunc implements IpcxInvokeFunc<PbRcObject> {

  /**
   * Get system identifier from the requested system.
   */

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      // getOrThrow fails instead of yielding an empty value, so no later step runs without a web
      // backend.
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {

        // users with configuration read permissions are allowed to do this
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

        // get the corresponding backend
        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        // This inner try ensures the backend entry is released even when reading status or config
        // throws.
        try {

          AnfeIpcxAnynodeSystemIdentifier.Builder responseBuilder = AnfeIpcxAnynodeSystemIdentifier.Builder.newInstance();
          PbOptional<SystemIdentifierStatus> systemIdentifierStatus = backendEntry.backend().systemIdentifierStatusService()
              .getStatus();
          // If no status is known, neither the identifier nor the duplicate flag is set, and the
          // response still goes out without them.
          if (systemIdentifierStatus.isPresent()) {
            responseBuilder.setSystemIdentifier(systemIdentifierStatus.get().getSystemIdentifier());
            responseBuilder.setSystemIdentifierIsDuplicate(systemIdentifierStatus.get().isDuplicateDetected());
          }

          PbOptional<AnynodePartitioningSystemData> anynodePartitioning = backendEntry.backend().anynodeConfigService()
              .getPartitioning();
          // If the partitioning is present but holds no explicit name, the fixed default name is
          // used. If partitioning is absent, no name is set at all.
          if (anynodePartitioning.isPresent()) {
            PbDefaultable<SystemName> systemName = anynodePartitioning.get().getData().getUserFriendlySystemName()
                .getSystemName();
            responseBuilder.setSystemName(systemName.orDefault(SystemName.newInstance("anynode")).toString());
          }

          // return the system identifier as response
          request.setResponse(responseBuilder.build());
        } finally {
          // The entry is released before the web backend it came from, the reverse of the order
          // they were acquired.
          References.cleanup(backendEntry);
        }
      } finally {
        References.cleanup(webBackend);
      }

    } catch (PbException e) {
      // Errors from any step above, including a failed lookup, end up here as an error response
      // rather than propagating to the caller.
      request.setResponseError(e);
    }
  }

}
