/*
 * Serves the backend's working configuration as a downloadable file. It checks read permission,
 * loads the working copy and the partitioning, and combines them into a CsConfiguration that is
 * stored into a PbStore. The store is encoded either as headerless legacy text or with the default
 * header, as the request parameters choose. The response carries the file name in its store and
 * the encoded bytes as a stream. The name comes from the filename parameter with an extension
 * added when needed, or is generated from runtime information and the current time by
 * buildFileName.
 */
package de.galberex.anfe_ipcxs.functions.configuration;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxConfigurationEncoding;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.ipcx.IpcxBufferReceiveStream;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx_rest.IpcxRestFileDownloadMappingOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.DateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreEncoding;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.CsConfiguration;

/**
 * The ipcx function for downloading the configuration.
 */
public class AnfeIpcxsGetConfigurationFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        // Checked before the try, because the catch at the end needs a request to report errors
        // to.
        PbArguments.checkNotNull(request, "request");
        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                // Get the backend entry.
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // Get the parameters
                    String filename = request.getParams().getValue(Params.FILENAME.getName()).orElse("");
                    // Any result other than a present LEGACY value leads to the default encoding
                    // below.
                    PbOptional<AnfeIpcxConfigurationEncoding> encoding = AnfeIpcxConfigurationEncoding.fromString(request.getParams().getValue(Params.ENCODING.getName()));

                    // Get the current AnyNode configuration
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    // Create the configuration
                    PbOptional<AnynodePartitioningSystemData> partitioning = backendEntry.backend().anynodeConfigService().getPartitioning();
                    // An absent partitioning produces a PbException response.
                    if (!partitioning.isPresent()) {
                        throw PbException.newInstance("The anynode partitioning is unavailable.");
                    }
                    // The working copy data is set into a copy of the partitioning data, and the
                    // generation options are taken from the same partitioning.
                    CsConfiguration csConfiguration = partitioning.get()
                            .getData().newBuilder()
                            .setConfig(config.getData())
                            .toCsConfiguration(partitioning.get().toCsConfigurationGenerationOptions());

                    // Convert the configuration to a pb store
                    PbStore configStore = csConfiguration.store(false, true, true,
                            CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODE);

                    PbBuffer buffer;
                    // A missing encoding parameter counts as not legacy, so the default encoding
                    // is used.
                    boolean useLegacyText = encoding.isPresent() && encoding.get() == AnfeIpcxConfigurationEncoding.LEGACY;
                    if (useLegacyText) {
                        // The legacy form is written without a header; the default form uses the
                        // header from CsConfigUtils.
                        buffer = PbStoreEncode.encodeHeaderless(configStore, PbStoreEncoding.HEADERLESS_LEGACY_TEXT);
                    } else {
                        buffer = PbStoreEncode.encode(configStore, CsConfigUtils.getStoreHeaderDefault());
                    }

                    // The file name
                    if (filename.isBlank()) {
                        // Generate a file name.
                        ConfigStatusConfiguration csConfig = ConfigStatusConfiguration.restore(configStore);
                        filename = buildFileName(csConfig);
                    } else {
                        // Add a file extension if needed
                        if(!filename.endsWith(".xzconfig")) {
                            filename += ".xzconfig";
                        }
                    }

                    // Create the response store
                    PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    // The name is stored at the default filename address of
                    // IpcxRestFileDownloadMappingOptions, next to the byte stream.
                    responseBuilder.setValue(IpcxRestFileDownloadMappingOptions.getFilenameAddressDefault(), filename);
                    // Create the response stream
                    IpcxBufferReceiveStream responseStream = IpcxBufferReceiveStream.newInstance(buffer);
                    // Return the response
                    try {
                        // This method's reference to the stream is released in the finally,
                        // whether or not setResponse throws.
                        request.setResponse(responseBuilder.build(), responseStream);
                    } finally {
                        References.cleanup(responseStream);
                    }
                } finally {
                    // Released before webBackend, the reverse of the order in which they were
                    // taken.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Missing configuration or partitioning and any other PbException above become the
            // request's error response.
            request.setResponseError(e);
        }
    }

    /**
     * Build a file name include important system information.
     * The name of the computer, the product and the version from the runtime information.
     * It also adds a timestamp in {@code yyyyMMddHHmmss} format.<br>
     *
     * Example:
     * "cs_SERVER01_XWINF-3-6-0_20210318175412.xzconfig"<br>
     *
     * @param config the config status configuration
     * @return The filename.
     */
    private String buildFileName(final ConfigStatusConfiguration config) {
        // Parts are joined with underscores. With no runtime information the result is just "cs_"
        // plus the timestamp, for example "cs_20210318175412.xzconfig".
        PbArguments.checkNotNull(config, "config");

        StringBuilder filenameBuilder = new StringBuilder();
        filenameBuilder.append("cs");

        // Each runtime part that is absent is left out, together with its underscore.
        if (config.getInfo().isPresent()) {
            PbRuntimeInfo pbRuntimeInfo = config.getInfo().get();
            if (pbRuntimeInfo.getComputerName().isPresent()) {
                filenameBuilder.append("_");
                filenameBuilder.append(pbRuntimeInfo.getComputerName().get());
            }
            // Product and version are joined with a hyphen, and the dots in the version become
            // hyphens, so version "3.6.0" of product "XWINF" gives "_XWINF-3-6-0".
            if (pbRuntimeInfo.getProduct().isPresent() && pbRuntimeInfo.getVersion().isPresent()) {
                filenameBuilder.append("_");
                filenameBuilder.append(pbRuntimeInfo.getProduct().get());
                filenameBuilder.append("-");
                filenameBuilder.append(pbRuntimeInfo.getVersion().get().replace('.', '-'));
            } else {
                // With only one of the two present, that one is appended alone after an
                // underscore.
                if (pbRuntimeInfo.getProduct().isPresent()) {
                    filenameBuilder.append("_");
                    filenameBuilder.append(pbRuntimeInfo.getProduct().get());
                }
                if (pbRuntimeInfo.getVersion().isPresent()) {
                    filenameBuilder.append("_");
                    filenameBuilder.append(pbRuntimeInfo.getVersion().get().replace('.', '-'));
                }
            }
        }

        // Timestamp
        DateTime dateTime = DateTime.newInstanceNow();
        // Month, day, hour, minute and second are zero-padded to two digits (month 3 gives "03",
        // month 12 gives "12"), while the year is appended as it is. The time used is the time of
        // this call, not the time the configuration was created.
        int temp;
        filenameBuilder.append("_");
        filenameBuilder.append(dateTime.getYear());
        temp = dateTime.getMonth();
        filenameBuilder.append(temp < 10 ? "0" + temp : temp);
        temp = dateTime.getDay();
        filenameBuilder.append(temp < 10 ? "0" + temp : temp);
        temp = dateTime.getHour();
        filenameBuilder.append(temp < 10 ? "0" + temp : temp);
        temp = dateTime.getMinute();
        filenameBuilder.append(temp < 10 ? "0" + temp : temp);
        temp = dateTime.getSecond();
        filenameBuilder.append(temp < 10 ? "0" + temp : temp);

        // File extension
        filenameBuilder.append(".xzconfig");

        return filenameBuilder.toString();
    }

    /**
     * The supported name of the parameters.
     */
    public enum Params {
        /**
         * These strings are the keys that invoke reads from the request params.
         */
        FILENAME("filename"),
        ENCODING("encoding");

        private final String name;

        Params(final String name) {
            this.name = name;
        }

        /**
         * Returns the name of the parameter.
         *
         * @return The name.
         */
        public String getName() {
            return name;
        }
    }
}
