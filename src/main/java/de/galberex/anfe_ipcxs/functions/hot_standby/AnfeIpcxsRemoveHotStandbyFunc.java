/*
 * Deletes one hot standby entry from the anynode configuration of the backend the request
 * addresses. After a configuration write permission check, it loads that backend's working copy,
 * validates the "id" parameter and looks the entry up. It then builds a new configuration without
 * the entry and passes it to the backend's set-configuration handler. One of two callbacks
 * produces the reply: a failure callback that reports an internal server error, or a success
 * callback that echoes options with the removed entry's name and comment.
 */
package de.galberex.anfe_ipcxs.functions.hot_standby;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe.rest.hot_standby.HotStandbyOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyOptions;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Implements the remove hot standby function.
 */
public class AnfeIpcxsRemoveHotStandbyFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Shared failure callback: the exception handed over by the set-configuration handler is
     * wrapped as an internal server error on the same request.
     */
    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED =
            (request, exception) -> request.setResponseError(IpcxInternalServerException.newInstance(exception));

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {

        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // Resolves the backend this request targets. The entry is released in the inner
                // finally, before the web backend is released.
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // getValue0 yields an optional configuration, and an absent one is mapped to
                    // null so the check below can turn it into an exception.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        // This is thrown instead of set on the request, so the outer catch reports
                        // it and both finally blocks still run.
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    PbOptional<String> idStr = request.getParams().getValue(Params.ID.getName());

                    // Parameters are validated only after the configuration is known to exist, so
                    // an unavailable configuration is reported ahead of a missing id.
                    if (!idStr.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstance("Parameter \"id\" is missing."));
                        return;
                    }

                    PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(idStr);
                    if (!id.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstanceFmt("Ivalid format for \"id\" parameter."));
                        return;
                    }

                    // Looks the id up in the current object table. An id that parses but matches
                    // no entry is answered as a bad request.
                    PbOptional<HotStandby> hotStandby = config.getData().getObjects().hotStandbys().get(id.get());
                    if (!hotStandby.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstanceFmt("No object found for id: %s", id.get().toString()));
                        return;
                    }

                    // The payload's options are not written into the configuration. They are used
                    // only to build the success response.
                    HotStandbyOptions hotStandbyOptions = HotStandbyOptionsRest.fromIpcxStruct(AnfeIpcxHotStandbyOptions.restore(request.getPayload()));

                    // Remove hotStandby from the table
                    ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();

                    // The builder starts from the existing table, so all other objects are kept.
                    // The entry is removed by the name of the object that was found.
                    objectTableBuilder.hotStandbys().remove(hotStandby.get().getName());

                    // Only the object table changes. The rest of the configuration data is carried
                    // over through its builder.
                    final ConfigStatusConfiguration newConfiguration = config.getData().newBuilder().setObjects(objectTableBuilder.build()).build();
                    // The existing system identifier is reused, so the new configuration targets
                    // the same system.
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfiguration);

                    // The success callback uses the outer request, not its _request argument. It
                    // captures hotStandby and hotStandbyOptions, so those locals must stay
                    // effectively final.
                    backendEntry.backend()
                            .backendIpcxRequestHandleService()
                            .handleSetAnynodeConfigRequest(request, newConfig, SET_CONFIG_FAILED, (_request, _config) -> {
                                // Set response to return
                                request.setResponse(HotStandbyOptionsRest.toIpcxStruct(hotStandbyOptions, PbOptional.of(hotStandby.get().getName()),
                                        PbOptional.of(hotStandby.get().getComment())));
                            });
                } finally {
                    // Releases the backend entry on every exit path, including the early bad
                    // request returns above.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Any PbException, such as the unavailable-configuration case, becomes the response
            // error.
            request.setResponseError(e);
        }
    }

    /**
     * IPCX parameters accepted by the remove hot standby function.
     */
    public enum Params {
        /**
         * The hotStandby unique Record-Name.
         */
        ID("id");

        /**
         * Wire name under which the parameter is read from the request's params.
         */
        private final String name;

        Params(String name) {
            this.name = name;
        }

        /**
         * The name of the parameter.
         */
        public String getName() {
            return name;
        }
    }
}
