/*
 * Lists objects or sorts from a configuration generated by combining the partitioning data with
 * the working copy. The optional "displayName" and "sort" parameters choose one of three modes.
 * With a display name it scans the objects by display name, narrowed to a sort if one is given.
 * With only a sort it returns every object in that sort's table, and with neither it returns the
 * list of all sorts. Object entries carry the record name as id, the comment as display name, and
 * the sort, and backend references are released in finally blocks on every path, including the
 * early returns.
 */
package de.galberex.anfe_ipcxs.functions.detached_objects;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxPbSortList;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObject;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObjectList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsSortObjectTable;

public class AnfeIpcxsGetObjectSortsFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // The permission check comes before any backend lookup.
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {

                    AnynodePartitioningSystemData partitioningSystemData = backendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
                    if (partitioningSystemData == null) {
                        throw IpcxInternalServerException.newInstance("The composite anynode configuration is unavailable.");
                    }

                    AnynodeConfigSystemData anynodeConfigSystemData = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (anynodeConfigSystemData == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Both parameters are optional here; an empty sort either turns off sort
                    // filtering or leads to the sorts listing below.
                    PbOptional<PbSort> sort = PbSort.fromString((request.getParams().getValue("sort")));
                    PbOptional<String> displayName = request.getParams().getValue("displayName");

                    // The generated configuration built here is what every branch below reads
                    // objects and sorts from.
                    CsConfiguration csConfiguration = partitioningSystemData.getData().newBuilder()
                            .setConfig(anynodeConfigSystemData.getData())
                            .toCsConfiguration(partitioningSystemData.toCsConfigurationGenerationOptions());

                    // A display name takes precedence: when it is present, the sort only filters
                    // and never selects a sort table.
                    if (displayName.isPresent()) {
                        // No object carries that comment, so an empty list is returned without
                        // scanning.
                        if (!csConfiguration.getObjects().containsComment(displayName.get())) {
                            request.setResponse(AnfeIpcxSimpleObjectList.getEmptyInstance());
                            return;
                        }

                        AnfeIpcxSimpleObjectList.Builder builder = AnfeIpcxSimpleObjectList.Builder.newInstance();

                        for (CsObjectRecord<?> object : csConfiguration.getObjects()) {
                            if (!displayName.equals(object.getComment())) {
                                continue;
                            }

                            // Among the objects kept, a missing sort keeps all of them, and a
                            // given sort keeps only those whose sort equals it.
                            if (!sort.isPresent() || sort.get().equals(object.getSort())) {
                                AnfeIpcxSimpleObject.Builder objectBuilder = AnfeIpcxSimpleObject.Builder.newInstance();
                                objectBuilder.setId(object.getName());
                                objectBuilder.setDisplayName(object.getComment());
                                objectBuilder.setSort(object.getSort());
                                builder.add(objectBuilder.build());
                            }
                        }
                        // The cast picks the setResponse overload that takes a
                        // PbToStoreConvertible.
                        request.setResponse((PbToStoreConvertible) builder.build());

                    } else if (sort.isPresent()) {

                        PbOptional<CsSortObjectTable<?>> sortTable = csConfiguration.getObjects().sortTable(sort.get());
                        // A sort without a table is a bad request here, whereas in the
                        // display-name branch an unmatched sort just yields no entries.
                        if (!sortTable.isPresent()) {
                            String msg = "No sort table found for " + "\"" + sort.get() + "\".";
                            throw IpcxBadRequestException.newInstance(msg);
                        }
                        // A table that exists but is empty returns the shared empty list.
                        if (sortTable.get().isEmpty()) {
                            request.setResponse(AnfeIpcxSimpleObjectList.getEmptyInstance());
                            return;
                        }
                        AnfeIpcxSimpleObjectList.Builder builder = AnfeIpcxSimpleObjectList.Builder.newInstance();

                        for (CsObjectRecord<?> object : sortTable.get()) {
                            AnfeIpcxSimpleObject.Builder objectBuilder = AnfeIpcxSimpleObject.Builder.newInstance();
                            objectBuilder.setId(object.getName());
                            objectBuilder.setDisplayName(object.getComment());
                            objectBuilder.setSort(object.getSort());
                            builder.add(objectBuilder.build());
                        }
                        request.setResponse((PbToStoreConvertible) builder.build());

                    } else {
                        // Without either parameter, the response is a copy of the configuration's
                        // sort list rather than a list of objects.
                        request.setResponse(AnfeIpcxPbSortList.copyOf(csConfiguration.getSorts().toArrayList()));
                    }
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // A PbException from any step becomes the error response; nothing is rethrown.
            request.setResponseError(e);
        }
    }
}
