/*
 * Answers read requests for directories in the working copy of the configuration. After a
 * read-permission check and backend lookup, the optional "id" parameter selects the mode. An id
 * that parses as a record name is looked up directly. Any other id is compared against each
 * directory's comment, and exactly one match is required. With no id, all directories are returned
 * as a list. Not-found and ambiguous lookups become bad-request errors, and every PbException
 * caught is sent as the error response.
 */
package de.galberex.anfe_ipcxs.functions.anynode_directories;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.rest.objects.directories.objects.DirectoryListRest;
import de.galberex.anfe.rest.objects.directories.objects.DirectoryRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.directories.AnfeIpcxDirectory;
import de.galberex.anfe_ipcx.directories.AnfeIpcxDirectoryList;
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

/**
 * Returns the directory given by its ID or name, or all directories. ({@link de.galberex.anfe_ipcx.directories.AnfeIpcxDirectoryFunctionNames#FUNCTION_ANYNODE_GET_DIRECTORY})
 */
public class AnfeIpcxsGetDirectoryFunc implements IpcxInvokeFunc<PbRcObject> {


    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Permission check.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                // Get backend entry.
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // Reads the working copy; an absent configuration is reported as an error
                    // rather than as an empty list.
                    final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Build response by ID param.
                    PbOptional<String> id = request.getParams().getValue("id");
                    // An id present but empty or unparsable still takes this branch and falls
                    // through to the search by comment.
                    if (id.isPresent()) {
                        // Find by ID
                        final PbOptional<CsObjectRecordName> objectName = CsObjectRecordName.fromString(id);
                        // A parsed record name is decisive: a miss throws instead of falling back
                        // to the comment search, so an id that parses but matches no directory
                        // gives "Cannot find directory for id" even if some comment equals it.
                        if (objectName.isPresent()) {
                            final PbOptional<? extends Directory<?, ?>> directory = config.getData().getObjects().directories().get(objectName.get());
                            if (!directory.isPresent()) {
                                throw IpcxBadRequestException.newInstance("Cannot find directory for id: " + id.get());
                            }
                            final AnfeIpcxDirectory result = DirectoryRest.toIpcxStruct(directory.get());
                            request.setResponse(result);
                            // Returning here skips the list response further down; the finally
                            // blocks still release the backend entry and web backend.
                            return;
                        }

                        // Find by name (slow)
                        PbOptional<? extends Directory<?, ?>> directoryByName = PbOptional.empty();
                        for (Directory<?, ?> directory : config.getData().getObjects().directories()) {
                            if (directory.getComment().equals(id.get())) {
                                // A second match throws at once instead of picking the first: two
                                // directories both commented "Sales" with id "Sales" give the
                                // "Multiple directories" error.
                                if (directoryByName.isPresent()) {
                                    // Two objects with the same comment.
                                    throw IpcxBadRequestException.newInstance("Multiple directories found with name: " + id.get());
                                }
                                directoryByName = PbOptional.of(directory);
                            }
                        }

                        // Object found
                        if (directoryByName.isPresent()) {
                            final AnfeIpcxDirectory result = DirectoryRest.toIpcxStruct(directoryByName.get());
                            request.setResponse(result);
                            return;
                        }

                        // Nothing found.
                        throw IpcxBadRequestException.newInstance("Cannot find directory with name: " + id.get());
                    }

                    // no ID, return a list.
                    final AnfeIpcxDirectoryList result = DirectoryListRest.toIpcxStruct(config.getData().getObjects().directories());
                    // Without an id every directory in the configuration is returned, converted
                    // together by DirectoryListRest.
                    request.setResponse(result);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (final PbException e) {
            // Both bad-request errors and the unavailable-configuration error arrive here and
            // become the error response.
            request.setResponseError(e);
        }
    }
}
