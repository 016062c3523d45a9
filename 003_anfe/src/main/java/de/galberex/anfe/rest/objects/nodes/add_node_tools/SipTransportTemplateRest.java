/*
 * Converts a SIP transport template between its domain form and two outside forms, an IPCX struct
 * and a JSON object, in both directions. Each reader starts from a base template, either the
 * default instance or one the caller passes. It copies in only what the source supplies, so a
 * partial source acts as an update. JSON keys come from the private Values enum.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.config.telephony.presets.SipTransportSelection;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipTransportSelection;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipTransportTemplate;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonObject;

/**
 * Conversion methods for SipTransportTemplate to and from its IPCX and JSON representations.
 */
public class SipTransportTemplateRest {
    
    /**
     * Selection is mapped through getRestType, and the other three values are copied across one to
     * one.
     */
    public static AnfeIpcxSipTransportTemplate toIpcxStruct(SipTransportTemplate object) {
        AnfeIpcxSipTransportTemplate.Builder builder = AnfeIpcxSipTransportTemplate.Builder.newInstance();
        builder.setSelection(object.getSelection().getRestType());
        builder.setUsedByOtherNodes(object.isUsableByOtherNodes());
        builder.setSharedSipTransportComment(object.getSharedSipTransportComment());
        builder.setSipTransportId(object.getSipTransportName());
        return builder.build();
    }

    /**
     * Starts from the default template, so a field the struct leaves absent keeps its default
     * value.
     */
    public static SipTransportTemplate fromIpcxStruct(AnfeIpcxSipTransportTemplate restStruct) {
        return copyFromRestStruct(SipTransportTemplate.getDefaultInstance(), restStruct);
    }
    
    /**
     * The builder is seeded from object, and the struct's values are laid over it.
     */
    public static SipTransportTemplate copyFromRestStruct(SipTransportTemplate object, AnfeIpcxSipTransportTemplate restStruct) {
        SipTransportTemplate.Builder builder = object.newBuilder();
        // Selection and the used-by-other-nodes flag are only taken when present, so otherwise the
        // values from object survive.
        if (restStruct.getSelection().isPresent()) {
            builder.setSelection(
                    SipTransportSelection.fromRestType((AnfeIpcxSipTransportSelection) restStruct.getSelection().get())
            );
        }
        if (restStruct.getUsedByOtherNodes().isPresent()) {
            builder.setUsableByOtherNodes(restStruct.getUsedByOtherNodes().get());
        }
        // These two values are always copied, with no presence check, unlike the two above.
        builder.setSharedSipTransportComment(restStruct.getSharedSipTransportComment());
        builder.setSipTransportName(restStruct.getSipTransportId());
        return builder.build();
    }

    /**
     * Selection and the flag are always written, while the comment and name keys are left out when
     * empty. The name is written through its toString form.
     */
    public static PbJsonObject toJson(final SipTransportTemplate object) {
        final PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();
        builder.putString(Values.SELECTION.toString(), object.getSelection().toString());
        builder.putBool(Values.USED_BY_OTHER_NODES.toString(), object.isUsableByOtherNodes());
        if (object.getSharedSipTransportComment().isPresent()) {
            builder.putString(Values.SHARED_SIP_TRANSPORT_COMMENT.toString(), object.getSharedSipTransportComment().get());
        }
        if (object.getSipTransportName().isPresent()) {
            builder.putString(Values.SIP_TRANSPORT_NAME.toString(), object.getSipTransportName().get().toString());
        }
        return builder.build();
    }
    
    /**
     * For example, JSON holding only usedByOtherNodes=true gives CREATE_NEW, true, no comment and
     * no name.
     */
    public static SipTransportTemplate fromJson(final PbJsonObject source) {
        return copyWithJson(SipTransportTemplate.getDefaultInstance(), source);
    }

    public static SipTransportTemplate copyWithJson(final SipTransportTemplate object, final PbJsonObject source) {
        final SipTransportTemplate.Builder builder = object.newBuilder();
        
        // If the key is missing or fromString yields nothing, the selection already held by object
        // is kept.
        final PbOptional<SipTransportSelection> selection = SipTransportSelection.fromString(source.getString(Values.SELECTION.toString()));
        if (selection.isPresent()) {
            builder.setSelection(selection.get());
        }
        final PbOptional<Boolean> usableByOtherNode = source.getBool(Values.USED_BY_OTHER_NODES.toString());
        if (usableByOtherNode.isPresent()) {
            builder.setUsableByOtherNodes(usableByOtherNode.get());
        }
        final PbOptional<String> sharedSipTransportComment = source.getString(Values.SHARED_SIP_TRANSPORT_COMMENT.toString());
        if (sharedSipTransportComment.isPresent()) {
            builder.setSharedSipTransportComment(sharedSipTransportComment);
        }
        // The name is read from the "sipTransportId" key and only replaces the existing one when
        // it parses.
        final PbOptional<CsObjectRecordName> sipTransportId = CsObjectRecordName.fromString(source.getString(Values.SIP_TRANSPORT_NAME.toString()));
        if (sipTransportId.isPresent()) {
            builder.setSipTransportName(sipTransportId.get());
        }
        return builder.build();
    }
    
    /**
     * These are the JSON key names. SIP_TRANSPORT_NAME is written as "sipTransportId", while the
     * store in SipTransportTemplate uses "sipTransportName".
     */
    private enum Values {
        SELECTION("selection"),
        USED_BY_OTHER_NODES("usedByOtherNodes"),
        SHARED_SIP_TRANSPORT_COMMENT("sharedSipTransportComment"),
        SIP_TRANSPORT_NAME("sipTransportId"),;

        private final String name;
        
        private Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
        
    }
    
}
