/*
 * Serves a read request for the working-copy configuration as a downloadable file. invoke obtains
 * the web backend, checks configuration read permission and resolves the backend entry for the
 * request. It then combines the working-copy config with the partitioning into a CsConfiguration,
 * stores and encodes it into a buffer, and sends that buffer as the response stream along with a
 * filename parameter. The filename is taken from the request or, when blank, built by
 * buildFileName from runtime info restored out of the stored configuration plus the current time.
 * Any PbException raised along the way becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.configuration;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.cs.CsConfigUtils;
import de.galberex.cs.CsConfigurationVariant;
import de.galberex.cs.object.CsObjectRecordNameSet;
import de.galberex.ipcx.IpcxBufferReceiveStream;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx_rest.IpcxRestFileDownloadMappingOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRuntimeInfo;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.xzwo.cs.CsConfiguration;

/** Get configuration IPCx function. */
public class AnfeIpcxsGetConfigurationFunc implements IpcxInvokeFunc<PbRcObject> {

    /** Request parameters. */
    public static enum Params {
        /**
         * The only request parameter; its key "filename" is looked up in invoke, and the parameter
         * may be absent.
         */
        FILENAME("filename");

        private final String name;

        private Params(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    /**
     * The nested try/finally blocks mirror the order of acquisition, so the backend entry is
     * cleaned up before the web backend, and each cleanup runs whether or not a later step throws.
     */
    @Override
    public void invoke(final IpcxRequest request, PbOptional<PbRcObject> closure)
    {
        // This check sits outside the try block, so whatever it throws is not caught by the
        // PbException handler below and no error response is set.
        PbArguments.checkNotNull(request, "request");
        try  {
            // get backend
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            // From here on webBackend is held, so the finally below runs for every outcome,
            // including a failed permission check.
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);
                // get backend entry
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                // Everything after the entry lookup runs inside this try, so the entry is cleaned
                // up even when config, partitioning or encoding fails.
                try {
                    // get optional filename
                    String filename = request.getParams().getValue(Params.FILENAME.getName()).orElse("");

                    // get config
                    AnynodeConfigSystemData config = backendEntry.backend()
                        .anynodeConfigWorkingCopyService()
                        .getConfig()
                        .getValue0()
                        .orElse(null);

                    // consistency check
                    if (config == null) {
                        // A missing working copy ends the request with an error response through
                        // the outer catch; no buffer or filename is produced.
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // get partitioning
                    PbOptional<AnynodePartitioningSystemData> partitioning = backendEntry.backend()
                        .anynodeConfigService().getPartitioning();
                    // The partitioning supplies both the builder that receives the config data and
                    // the generation options, so it must be present before the CsConfiguration is
                    // built.
                    if (!partitioning.isPresent()) {
                        throw PbException.newInstance("The anynode partitioning is unavailable.");
                    }

                    // create CsConfiguration from config and partitioning
                    CsConfiguration csConfiguration = partitioning.get()
                        .getData()
                        .newBuilder()
                        .setConfig(config.getData())
                        .toCsConfiguration(partitioning.get().toCsConfigurationGenerationOptions());

                    // store CsConfiguration
                    PbStore configStore = csConfiguration
                        .store(
                        false,
                        true,
                        true,
                        CsObjectRecordNameSet.getEmptyInstance(),
                        CsConfigurationVariant.ANYNODE);

                    // encode
                    PbBuffer buffer = PbStoreEncode.encode(configStore, CsConfigUtils.getStoreHeaderDefault());

                    // build filename if not present in request
                    if (filename.isBlank()) {
                        // restore ConfigStatusConfiguration (for build filename)
                        ConfigStatusConfiguration config2 = ConfigStatusConfiguration.restore(configStore);
                        // build filename
                        filename = buildFileName(config2);
                    }
                    // add xzconfig extension if not present
                    else if (!filename.endsWith(".xzconfig")) {
                        // A caller-supplied name keeps its text and only gains the extension if it
                        // lacks it. For example, "backup" becomes "backup.xzconfig" while
                        // "backup.xzconfig" is unchanged. The check is case-sensitive, so
                        // "backup.XZCONFIG" becomes "backup.XZCONFIG.xzconfig". A blank name, such
                        // as the "" default when the parameter is absent or "  ", is handled by
                        // the branch above and goes to buildFileName instead.
                        filename += ".xzconfig";
                    }

                    // build response parameters
                    PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    // add file name
                    responseBuilder.setValue(IpcxRestFileDownloadMappingOptions.getFilenameAddressDefault(), filename);

                    // build response stream
                    IpcxBufferReceiveStream responseStream = IpcxBufferReceiveStream.newInstance(buffer);
                    // The filename travels in the response parameters under the download mapping's
                    // default filename address. The stream is cleaned up right after setResponse,
                    // even when setResponse throws.
                    try {
                        // set response
                        request.setResponse(responseBuilder.build(), responseStream);
                    }
                    finally {
                        // cleanup stream
                        PbRcReferences.cleanup(responseStream);
                    }
                } finally {
                    PbRcReferences.cleanup(backendEntry);
                }
            } finally {
                PbRcReferences.cleanup(webBackend);
            }
        } catch (PbException exception) {
            // Every PbException from the steps above, including the two unavailable-data cases, is
            // reported to the caller as the response error rather than propagated.
            request.setResponseError(exception);
        }
    }

    /**
     * Build file name based on system information (if available), i.e. computer name, product and version.
     * @param config config
     * @return file name.
     */
    private String buildFileName(ConfigStatusConfiguration config)
    {
        // Builds "cs", then optional computer name, product and version parts, then "_" followed
        // by year, month, day, hour, minute and second, and finally ".xzconfig", using whatever
        // runtime info the stored configuration carries.
        PbArguments.checkNotNull(config, "config");
        StringBuilder filenameBuilder = new StringBuilder("cs");
        // Without runtime info the name is just the "cs" prefix, the timestamp and the extension.
        if (config.getInfo().isPresent()) {
            PbRuntimeInfo pbRuntimeInfo = config.getInfo().get();
            if (pbRuntimeInfo.getComputerName().isPresent()) {
                filenameBuilder.append("_").append(pbRuntimeInfo.getComputerName().get());
            }
            // When both product and version are present they are joined with a hyphen, and the
            // version's dots become hyphens, so product P with version 4.2.1 gives "_P-4-2-1".
            if (pbRuntimeInfo.getProduct().isPresent() && pbRuntimeInfo.getVersion().isPresent()) {
                filenameBuilder.append("_")
                    .append(pbRuntimeInfo.getProduct().get())
                    .append("-")
                    .append(pbRuntimeInfo.getVersion().get().replace('.', '-'));
            }
            else {
                // When only one of the two is present it is appended alone after an underscore, so
                // a lone version 4.2.1 gives "_4-2-1".
                if (pbRuntimeInfo.getProduct().isPresent()) {
                    filenameBuilder.append("_")
                        .append(pbRuntimeInfo.getProduct().get());
                }
                if (pbRuntimeInfo.getVersion().isPresent()) {
                    filenameBuilder.append("_")
                        .append(pbRuntimeInfo.getVersion().get().replace('.', '-'));
                }
            }
        }
        // current time/date
        PbDateTime dateTime = PbDateTime.newInstanceNow();
        // After the year, the date and time fields are appended with no separators between them.
        int temp;
        filenameBuilder.append("_").append(dateTime.getYear());
        // append month as 2 digits
        temp = dateTime.getMonth();
        // Values below 10 get a leading zero, so month 3 appends "03" and month 11 appends "11".
        // Each field is therefore two digits for values 0 to 99.
        filenameBuilder.append((temp < 10) ? ("0" + temp) : temp);
        // append day as 2 digits
        temp = dateTime.getDay();
        filenameBuilder.append((temp < 10) ? ("0" + temp) : temp);
        // append hour as 2 digits
        temp = dateTime.getHour();
        filenameBuilder.append((temp < 10) ? ("0" + temp) : temp);
        // append minute as 2 digits
        temp = dateTime.getMinute();
        filenameBuilder.append((temp < 10) ? ("0" + temp) : temp);
        // append second as 2 digits
        temp = dateTime.getSecond();
        filenameBuilder.append((temp < 10) ? ("0" + temp) : temp);

        // The extension is appended here, so generated names never go through the extension check
        // that invoke applies to caller-supplied names.
        filenameBuilder.append(".xzconfig");
        return filenameBuilder.toString();
    }

}
