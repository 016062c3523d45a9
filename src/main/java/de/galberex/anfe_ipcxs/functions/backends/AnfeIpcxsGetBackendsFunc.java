/*
 * Lists all backends known to the web backend as pairs of backend name and display name, after
 * checking backend read permission. The map of reference-counted backends is fetched once and
 * walked, and each backend value is released right after its option is added. The map itself is
 * released afterwards, then the web backend. The response is set only after the loop completes, so
 * a PbException on any entry yields an error response instead of a partial list.
 */
package de.galberex.anfe_ipcxs.functions.backends;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.RemoteBackend;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.backends.AnfeIpcxBackendOptions;
import de.galberex.anfe_ipcx.backends.AnfeIpcxBackendOptionsList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetBackendsFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(
            final IpcxRequest request,
            PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Uses backend read permission rather than configuration read permission, because
                // this function reads the backend list and not one backend's config.
                webBackend.userManagement().checkPermissions(
                        request,
                        AnfeIpcxPermissionsUtils.BACKENDS_READ_PERMISSIONS);

                ReferenceCountedObjectMap<AnynodefeBackendName, RemoteBackend> backends = webBackend.backendsService().getBackends();
                try {

                    AnfeIpcxBackendOptionsList.Builder responseBuilder = AnfeIpcxBackendOptionsList.Builder
                            .newInstance();

                    // Options are added in the map's entry iteration order, so two backends give a
                    // list of two options in that order.
                    for (ReferenceCountedObjectMap.Entry<AnynodefeBackendName, RemoteBackend> backendEntry : backends.entrySet()) {
                        PbArguments.checkNotNull(backendEntry, "backendEntry");

                        AnynodefeBackendName backendName = backendEntry.getKey();
                        RemoteBackend backend = backendEntry.getValue();

                        try {

                            // Each option pairs the backend name in string form with the display
                            // name from that backend's options.
                            responseBuilder.add(AnfeIpcxBackendOptions.Builder
                                    .newInstance(backendName.toString(), backend.getOptions().getDisplayName())
                                    .build());
                        } finally {
                            // Each value taken from the map is released in its own finally, so it
                            // is freed even when building its option throws, before the map itself
                            // is released below.
                            References.cleanup(backend);
                        }

                    }

                    // Building the list only after the loop means an empty backend map still gives
                    // a valid, empty list.
                    request.setResponse(responseBuilder.build());
                } finally {
                    References.cleanup(backends);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }

}
