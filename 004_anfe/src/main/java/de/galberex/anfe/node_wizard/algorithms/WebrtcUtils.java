/*
 * Builds the configuration stacks a node wizard creates for telephony over WebRTC: a websocket
 * listener, a WebRTC server and a telephony-via-WebRTC stack. Each method copies values from the
 * wizard options into an options builder and builds a metadata record holding the wizard metadata
 * and an object information id. It then wraps both in a stack named by a fresh UUID and carrying
 * the wizard's name page comment, adds that stack to the shared ConfigStatusObjectTable.Builder
 * and returns it. Stacks point to each other and to other objects only through record names passed
 * in by the caller.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.config_status.object.ObjectGraphOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcOptions;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStackAnynodefeMetaData;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.webrtc.WebrtcServerStackAnynodefeMetaData;
import de.galberex.anfe.config.websocket.WebsocketOptions;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.websocket.WebsocketStackAnynodefeMetaData;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Holds only static helpers; the private constructor keeps the class from being instantiated.
 */
public class WebrtcUtils {

    /**
     * Fallback object information id, used wherever the caller's objectInformationId overwrite is
     * not set.
     */
    public static final PbIdentifier          OBJECT_INFORMATION_ID                      = PbIdentifier.newInstance("5ABC3AF007C0DE653EA88753138AC6AE");
    public static final PbIdentifier          DTLS_OBJECT_INFORMATION_ID                 = PbIdentifier.newInstance("EF18CBF8E0ABBA422B068D0EFFAE132D");

    private WebrtcUtils() {
    }

    /**
     * Creates the websocket stack and, if the caller supplies none, a new network controller in
     * the same table for it to use.
     */
    public static WebsocketStack buildWebsocket(final NodeWizardOptions options,
                                                final ConfigStatusObjectTable.Builder builder,
                                                final ObjectInformationDb objectInformationDb,
                                                PbOverwrite<PbIdentifier> objectInformationId,
                                                PbOptional<NetworkController> networkControllerOption,
                                                final NetworkSecurityProfile networkSecurityProfile,
                                                final CsObjectRecordName directoryName,
                                                final NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(networkControllerOption, "networkController");
        PbArguments.checkNotNull(networkSecurityProfile, "networkSecurityProfile");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");
        final NetworkController networkController;
        // With no controller given, a new controller graph is created through the table's
        // networkControllers() builder from objectInformationDb, using the same id fallback and
        // the wizard's comment, so the websocket and its controller share one object information
        // id.
        if (!networkControllerOption.isPresent()) {
            final NetworkController createdNetworkController;
            createdNetworkController = builder.networkControllers().createGraph(
                    objectInformationDb,
                    ObjectGraphOptions.newInstance(objectInformationId
                            .orElse(OBJECT_INFORMATION_ID), options.getNamePage().getComment())
            );
            networkController = PbOptional.of(createdNetworkController).get();
        }
        else {
            networkController = networkControllerOption.get();
        }

        final WebsocketOptions.Builder optionsBuilder;
        optionsBuilder = WebsocketOptions.Builder.newInstance();
        // Listen ports come from the wizard's websocket connection page and the realm from its
        // authentication page; the controller and security profile are stored by name only, so the
        // websocket links to them by record name.
        optionsBuilder.setTcpListenPort(options.getWebrtcWebsocketConnection().getTcpListenPort())
                .setTlsListenPort(options.getWebrtcWebsocketConnection().getTlsListenPort())
                .setAuthenticationDirectoryName(directoryName)
                .setAuthenticationRealm(options.getWebrtcWebsocketAuthentication().getAuthenticationRealm())
                .setNetworkControllerName(networkController.getName())
                .setNetworkSecurityProfileName(networkSecurityProfile.getName());

        final WebsocketStackAnynodefeMetaData metaData;
        // Tags the stack with the wizard that produced it and the object information id, using the
        // same fallback as for the controller above.
        metaData = WebsocketStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID))
                .build();

        final WebsocketStack.Builder websocketBuilder;
        // A new UUID record name is made on every call, so two calls produce two stacks with
        // different names.
        websocketBuilder = WebsocketStack.Builder.newInstance(CsObjectRecordName.newUuidInstance());
        websocketBuilder.setConfig(optionsBuilder.build());
        websocketBuilder.setComment(options.getNamePage().getComment());
        websocketBuilder.setAnynodefeMetaData(metaData);

        final WebsocketStack websocket;
        websocket = websocketBuilder.build();
        // The stack is already added to the table here; the return value is for callers that need
        // its name or config.
        builder.websocketStacks().add(websocket);
        return websocket;
    }

    /**
     * Creates the WebRTC server stack, bound to a backend by record name and given number
     * assignment settings and the user directory name.
     */
    public static WebrtcServerStack builderWebrtcServer(final NodeWizardOptions options,
                                                        final ConfigStatusObjectTable.Builder builder,
                                                        final ObjectInformationDb objectInformationDb,
                                                        PbOverwrite<PbIdentifier> objectInformationId,
                                                        final CsObjectRecordName backendName,
                                                        final CsObjectRecordName directoryName,
                                                        final NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(backendName, "backendName");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final WebrtcServerOptions.Builder optionsBuilder;
        optionsBuilder = WebrtcServerOptions.Builder.newInstance();
        // Assign mode and listen strategy both come from the wizard's WebRTC number assignment
        // page; directoryName is passed through as the user directory name.
        optionsBuilder.setBackendName(backendName)
                .setAssignMode(options.getWebrtcNumberAssignment().getAssignMode())
                .setListenStrategy(options.getWebrtcNumberAssignment().getListenStrategy())
                .setUsrDirectoryName(directoryName);

        final WebrtcServerStackAnynodefeMetaData metaData;
        // Metadata follows the same pattern as the websocket: the wizard metadata plus the
        // caller's id or OBJECT_INFORMATION_ID.
        metaData = WebrtcServerStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID))
                .build();

        final WebrtcServerStack.Builder webrtcServerBuilder;
        // Gets its own UUID record name, independent of the websocket built by buildWebsocket.
        webrtcServerBuilder = WebrtcServerStack.Builder.newInstance(CsObjectRecordName.newUuidInstance());

        // The stack carries the same name page comment as the other stacks the wizard builds here.
        webrtcServerBuilder.setComment(options.getNamePage().getComment())
                .setConfig(optionsBuilder.build())
                .setAnynodefeMetaData(metaData);

        final WebrtcServerStack webrtcServer;
        webrtcServer = webrtcServerBuilder.build();
        // Adds the server stack to the table's WebRTC server list before returning it.
        builder.webrtcServerStacks().add(webrtcServer);
        return webrtcServer;
    }


    /**
     * Creates the telephony-via-WebRTC stack, which ties a WebRTC server stack and a media
     * negotiation stack together by their record names.
     */
    public static TelephonyViaWebrtcStack buildTelephonyViaWebrtcStack(final NodeWizardOptions options,
                                                                       final ConfigStatusObjectTable.Builder builder,
                                                                       final ObjectInformationDb objectInformationDb,
                                                                       PbOverwrite<PbIdentifier> objectInformationId,
                                                                       final CsObjectRecordName webrtcServerName,
                                                                       final CsObjectRecordName mediaNegotiationStackName,
                                                                       final NodeWizardMetaData nodeWizardMetaData){
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(webrtcServerName, "backendName");
        PbArguments.checkNotNull(mediaNegotiationStackName, "mediaNegotiationStackName");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final TelephonyViaWebrtcOptions.Builder optionsBuilder;
        optionsBuilder = TelephonyViaWebrtcOptions.Builder.newInstance();
        // Only names are stored here, so the stacks they name are looked up by record name rather
        // than held as objects.
        optionsBuilder.setWebrtcServerStackName(webrtcServerName)
                .setMediaNegotiationStackName(mediaNegotiationStackName);

        final TelephonyViaWebrtcStackAnynodefeMetaData telephonyViaWebrtcStackMetaData;
        // Uses the same object information id fallback as the other two builders, so stacks built
        // with one unset overwrite all share OBJECT_INFORMATION_ID.
        telephonyViaWebrtcStackMetaData = TelephonyViaWebrtcStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID))
                .build();

        TelephonyViaWebrtcStack.Builder telephonyViaWebrtcStackBuilder;
        // A fresh UUID name again, so this stack never takes the name of the server stack it
        // refers to.
        telephonyViaWebrtcStackBuilder = TelephonyViaWebrtcStack.Builder.newInstance(CsObjectRecordName.newUuidInstance());
        telephonyViaWebrtcStackBuilder.setConfig(optionsBuilder.build())
                .setAnynodefeMetaData(telephonyViaWebrtcStackMetaData)
                .setComment(options.getNamePage().getComment());

        final TelephonyViaWebrtcStack telephonyViaWebrtcStack;
        telephonyViaWebrtcStack = telephonyViaWebrtcStackBuilder.build();
        // Adds the telephony stack to the table's telephony-via-WebRTC list and returns it, like
        // the other builders.
        builder.telephonyViaWebrtcStacks().add(telephonyViaWebrtcStack);
        return telephonyViaWebrtcStack;
    }
}
