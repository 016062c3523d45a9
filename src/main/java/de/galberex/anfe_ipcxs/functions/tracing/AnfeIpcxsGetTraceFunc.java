/*
 * Starts a trace download for one tracing target after checking permissions against that target's
 * current tracing options. The target comes from the optional "product" parameter and defaults to
 * ANYNODE when that parameter is absent. For the frontend, the options are read from the web
 * backend's own tracing service. For the other targets, they are read from the matching config
 * service of the requested backend. When those options include private data, the caller also needs
 * administration permissions. The download response itself is filled in by the request handle
 * service, not here.
 */
package de.galberex.anfe_ipcxs.functions.tracing;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingTarget;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetTraceFunc implements IpcxInvokeFunc<PbRcObject> {

  /**
   * Downloads a trace from a server.
   */

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {

        // check tracing permission
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.TRACING_PERMISSIONS);

        // The entry is resolved even for the FRONTEND target, because it is passed to the download
        // service below.
        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        try {

          PbOptional<String> targetString = request.getParams().getValue("product");
          AnfeIpcxTracingTarget target;
          // An unknown value is rejected as a bad request, while a missing parameter falls back to
          // the default. For example, product=foo fails, but no product selects ANYNODE.
          if (targetString.isPresent()) {
            PbOptional<AnfeIpcxTracingTarget> optTarget = AnfeIpcxTracingTarget.fromString(targetString);
            if (optTarget.isPresent()) {
              target = optTarget.get();
            } else {
              throw IpcxBadRequestException
                  .newInstance("Invalid value for parameter: \"product\".");
            }
          } else {
            target = AnfeIpcxTracingTarget.ANYNODE; // anynode is default target
          }

          // This starts empty so that a target whose config service has no data leads to the error
          // check after the switch.
          PbOptional<TracingOptions> tracingOptions = PbOptional.empty();
          switch (target) {
          case FRONTEND:
            // This branch always yields options, because the web backend's own tracing config is
            // used rather than the backend entry.
            tracingOptions = PbOptional.of(webBackend.anynodefeTracingService().getOptions().getConfig());
            break;
          case ANYNODE:
            PbOptional<TracingOptionsSystemData> tracingOptionsSystemData = backendEntry.backend().anynodeConfigService()
                .tracingOptions().get();
            if (tracingOptionsSystemData.isPresent()) {
              tracingOptions = PbOptional.of(tracingOptionsSystemData.get().getData());
            }
            break;
          case ANYNODE_MONITOR:
            PbOptional<TracingOptionsSystemData> tracingOptionsSystemDataForMonitor = backendEntry.backend()
                .anynodemonConfigService().getTracingOptions();
            if (tracingOptionsSystemDataForMonitor.isPresent()) {
              tracingOptions = PbOptional.of(tracingOptionsSystemDataForMonitor.get().getData());
            }
            break;
          case ANYNODE_ADMINISTRATION:
            PbOptional<TracingOptionsSystemData> tracingOptionsSystemDataForAdministration = backendEntry.backend()
                .anynodeadConfigService().getTracingOptions();
            if (tracingOptionsSystemDataForAdministration.isPresent()) {
              tracingOptions = PbOptional.of(tracingOptionsSystemDataForAdministration.get().getData());
            }
            break;
          default:
            // Reached only if the enum gains a value this switch does not handle.
            throw new UnimplementedEnumError(target);
          }

          if (!tracingOptions.isPresent()) {
            throw IpcxInternalServerException.newInstance("Unable to read tracing options.");
          }

          // The permission check is layered. Tracing permission is always required, and
          // administration permission is added only when private data would appear in the trace.
          if (tracingOptions.get().isPrivateDataIncluded()) {
            // checking for administration permission
            webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);
          }

          // service will fill the request result
          webBackend.ipcxRequestHandleService().handleTraceDownload(request, target, backendEntry.backend());

        } finally {
          // This release runs after the download service returns, so the backend stays referenced
          // while the download is being set up.
          References.cleanup(backendEntry);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      request.setResponseError(e);
    }
  }
}
