/*
 * Converts a SIP transport template to and from a JSON object, and to and from an IPC struct.
 * Writing to JSON always emits the selection and the usable-by-other-nodes flag, and emits the
 * comment and transport name only when present. Reading is an overlay: fromJson and fromIpcxStruct
 * start from the default template, and the copy methods replace only what the source carries. In
 * the struct path, selection and flag are copied only when present, while the comment and
 * transport id are handed over as optionals every time.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.config.telephony.presets.SipTransportSelection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipTransportTemplate;

public class SipTransportTemplateRest {

    /**
     * The selection is written through its toString, and the flag goes under the key
     * "usedByOtherNodes".
     */
    public static JsonObject toJson(SipTransportTemplate object) {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        builder.putString(
            Values.SELECTION.toString(),
            object.getSelection().toString());

        builder.putBool(
            Values.USED_BY_OTHER_NODES.toString(),
            object.isUsableByOtherNodes());

        if (object.getSharedSipTransportComment().isPresent())
            builder.putString(
                Values.SHARED_SIP_TRANSPORT_COMMENT.toString(),
                object.getSharedSipTransportComment().get());

        // The transport record name is written as text under the key "sipTransportId".
        if (object.getSipTransportName().isPresent())
            builder.putString(
                Values.SIP_TRANSPORT_NAME.toString(),
                object.getSipTransportName().get().toString());

        return builder.build();
    }

    public static SipTransportTemplate fromJson(
        JsonObject source)
    {
        return copyWithJson( SipTransportTemplate.getDefaultInstance(), source);
    }

    /**
     * Bad input is never an error here: an absent or unrecognized selection, a non-boolean flag or
     * an unparsable transport id keeps the template's current value. Example: {"selection":"x"} on
     * the default template returns the default unchanged, assuming "x" names no selection.
     */
    public static SipTransportTemplate copyWithJson(
        SipTransportTemplate object,
        JsonObject source)
    {
        // Starting from the given template's builder is what lets unspecified fields keep their
        // existing values.
        SipTransportTemplate.Builder builder = object.newBuilder();

        PbOptional<SipTransportSelection> selection =
            SipTransportSelection.fromString(
                source.getString( Values.SELECTION.toString()));

        if (selection.isPresent())
            builder.setSelection( selection.get());

        PbOptional<Boolean> usableByOtherNode =
            source.getBool( Values.USED_BY_OTHER_NODES.toString());

        if (usableByOtherNode.isPresent())
            builder.setUsableByOtherNodes( usableByOtherNode.get());

        PbOptional<String> sharedSipTransportComment =
            source.getString( Values.SHARED_SIP_TRANSPORT_COMMENT.toString());

        if (sharedSipTransportComment.isPresent())
            builder.setSharedSipTransportComment(sharedSipTransportComment);

        PbOptional<CsObjectRecordName> sipTransportId =
            CsObjectRecordName.fromString(
                source.getString( Values.SIP_TRANSPORT_NAME.toString()));

        if (sipTransportId.isPresent())
            builder.setSipTransportName( sipTransportId.get());

        return builder.build();
    }

    /**
     * JSON keys for the template; the constructor rejects a null key.
     */
    private enum Values {

        SELECTION("selection"),
        USED_BY_OTHER_NODES("usedByOtherNodes"),
        SHARED_SIP_TRANSPORT_COMMENT("sharedSipTransportComment"),
        SIP_TRANSPORT_NAME("sipTransportId");

        private final String name;

        Values(String name) {
            PbArguments.checkNotNull( name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static AnfeIpcxSipTransportTemplate toIpcxStruct(SipTransportTemplate object) {
        AnfeIpcxSipTransportTemplate.Builder builder = AnfeIpcxSipTransportTemplate.Builder.newInstance();
        // The selection is mapped with getRestType, and copyFromRestStruct reverses it with
        // SipTransportSelection.fromRestType.
        builder.setSelection(object.getSelection().getRestType());
        builder.setUsedByOtherNodes(object.isUsableByOtherNodes());
        builder.setSharedSipTransportComment(object.getSharedSipTransportComment());
        builder.setSipTransportId(object.getSipTransportName());
        return builder.build();
    }


    /**
     * Same overlay as fromJson, but read from the IPC struct and applied to the default template.
     */
    public static SipTransportTemplate fromIpcxStruct(AnfeIpcxSipTransportTemplate restStruct) {
        return copyFromRestStruct(SipTransportTemplate.getDefaultInstance(), restStruct);
    }

    public static SipTransportTemplate copyFromRestStruct(SipTransportTemplate object, AnfeIpcxSipTransportTemplate restStruct) {
        SipTransportTemplate.Builder builder = object.newBuilder();
        if (restStruct.getSelection().isPresent()) {
            builder.setSelection(
                    SipTransportSelection.fromRestType(restStruct.getSelection().get())
            );
        }
        if (restStruct.getUsedByOtherNodes().isPresent()) {
            builder.setUsableByOtherNodes(restStruct.getUsedByOtherNodes().get());
        }
        // Unlike selection and flag, these two are set from the struct's optionals without a
        // presence check, so the struct's value decides the outcome even when it is absent.
        builder.setSharedSipTransportComment(restStruct.getSharedSipTransportComment());
        builder.setSipTransportName(restStruct.getSipTransportId());
        return builder.build();
    }
}
