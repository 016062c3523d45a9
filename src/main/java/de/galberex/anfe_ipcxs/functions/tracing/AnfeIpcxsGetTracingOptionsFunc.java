/*
 * Returns the tracing options of one target in their Ipcx form. The caller needs tracing
 * permissions. The target is chosen from the optional "product" parameter and defaults to ANYNODE.
 * The frontend target reads from the web backend's own tracing service, and the other targets read
 * from the requested backend's matching config service. An optional "includeDefaults" flag, false
 * when absent, controls how the options are converted. If the chosen target has no options, the
 * request fails with an internal server error.
 */
package de.galberex.anfe_ipcxs.functions.tracing;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.config.tracing.rest.TracingOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingOptions;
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

public class AnfeIpcxsGetTracingOptionsFunc implements IpcxInvokeFunc<PbRcObject> {

  /**
   * Gets the tracing options from the target.
   */

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {

        // check tracing permission
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.TRACING_PERMISSIONS);

        // handle request on given host
        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        // This try block ensures the backend entry is released on every path, including the bad
        // request and missing options errors.
        try {

          PbOptional<String> targetString = request.getParams().getValue("product");
          AnfeIpcxTracingTarget target;
          // A parameter that is present but unrecognized raises a bad request. A missing parameter
          // selects ANYNODE.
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

          // This stays empty for any backend target whose config service returns nothing, which
          // triggers the error below.
          PbOptional<TracingOptions> tracingOptions = PbOptional.empty();
          switch (target) {
          case FRONTEND:
            // Frontend options come from the web backend itself, so this branch never leaves the
            // value empty.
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
            // Reached only if the enum has a value that no case here handles.
            throw new UnimplementedEnumError(target);
          }

          if (!tracingOptions.isPresent()) {
            throw IpcxInternalServerException.newInstance("Unable to read tracing options.");
          }

          // A missing parameter means false. For example, with no includeDefaults in the request,
          // toIpcx is called with false.
          Boolean includeDefaults = request.getParams().getValueBool("includeDefaults").orElse(false);

          // TracingOptionsRest performs the conversion, and includeDefaults is passed through
          // unchanged.
          AnfeIpcxTracingOptions responseData = TracingOptionsRest.toIpcx(tracingOptions.get(), includeDefaults);

          request.setResponse(responseData);
        } finally {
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
