package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.VoipEnvironmentType;
import de.galberex.anfe.config.telephony.presets.instances.PredefinedTelephonyStackPresetTable;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.ProviderTemplate;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.ProviderTemplateRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the predefined presets of environment type SIP_PROVIDER, either as id and display name
 * pairs or as full templates when "completeData" is set.
 */
public class AnfeIpcxsGetProviderProfiles implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // A null request is rejected before the try block, so it never reaches setResponseError.
        PbArguments.checkNotNull(request, "request");

        try {
            //DATA RETRIEVAL
            //references
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            // No backend entry is needed here because presets come from the predefined table; only
            // the web backend reference has to be released.
            try {
                //permission check
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                //RESPONSE BUILD
                PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                //check if complete template data is requested
                boolean completeData = request.getPayload().getValueBool("completeData").orElse(false);

                //copy of the telephony stack preset table
                ArrayList<TelephonyStackPreset> presetTable = new ArrayList<>(PredefinedTelephonyStackPresetTable.getInstance().asCollection());
                //sort by comment, presets whose comment starts with '[' are moved to the front
                Collections.sort(presetTable, (o1, o2) -> {
                    // Both comments are tested for a leading '[', so the comparator is symmetric, and
                    // an empty comment is treated as not bracketed.
                    boolean bracket1 = o1.getComment().startsWith("[");
                    boolean bracket2 = o2.getComment().startsWith("[");
                    if (bracket1 != bracket2) {
                        return bracket1 ? -1 : 1;
                    } else {
                        return (o1.getComment().compareToIgnoreCase(o2.getComment()));
                    }
                });

                // Sorting runs before filtering, so presets of other environment types also go
                // through the comparator.
                for (TelephonyStackPreset preset : presetTable) {
                    //predefined templates are filtered based on environment type
                    if (preset.getEnvironmentType() != VoipEnvironmentType.SIP_PROVIDER) {
                        continue;
                    }
                    // "completeData" is read from the payload, while the node functions read their
                    // flags from the params.
                    if (completeData) {
                        //copy the template
                        ProviderTemplate template = ProviderTemplate.fromTelephonyStackPreset(preset);
                        //append to store object
                        responseBuilder.appendStore(ProviderTemplateRest.toIpcxStruct(template).store(PbStoreOptions.SERIALIZATION_INSTANCE));
                    } else {
                        //copy the template
                        PbStore.Builder simpleTemplateBuilder = PbStore.Builder.newInstance();
                        //name
                        simpleTemplateBuilder.setValue("id", preset.getName().toString());
                        //comment
                        simpleTemplateBuilder.setValue("displayName", preset.getComment());
                        //append to store object
                        responseBuilder.appendStore(simpleTemplateBuilder.build());
                    }
                }

                //RESPONSE
                request.setResponse(responseBuilder.build());
            } finally {
                // Runs on both success and failure.
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            //error
            request.setResponseError(e);
        }
    }
}
