/*
 * Creates the WebRTC configuration objects (a websocket listener, a WebRTC server and a
 * telephony-via-WebRTC node), each under a fresh UUID name, and adds each to the shared
 * ConfigStatusObjectTable.Builder. Settings are read from the wizard option pages (websocket
 * connection and authentication, number assignment), and every object gets the name page comment
 * and the caller's wizard metadata. The methods do not call one another; callers link objects by
 * passing on names returned from earlier calls, for example a returned WebRTC server's name as
 * webrtcServerName. buildWebsocket can also add a network controller when none is supplied.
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
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Stateless helpers that each create one WebRTC-related object, register it in the builder and
 * return it so callers can link it by name.
 */
public class WebrtcUtils {

    /**
     * All members are static, and the private constructor keeps the class from being instantiated.
     */
    private WebrtcUtils() {
        // no instances
    }

    /**
     * directoryName is not checked for null and is stored as the websocket's authentication
     * directory.
     */
    public static WebsocketStack buildWebsocket(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController,
            NetworkSecurityProfile networkSecurityProfile,
            CsObjectRecordName directoryName,
            NodeWizardMetaData nodeWizardMetaData) {
        // The checks run before anything is added to the builder, so a null argument fails without
        // leaving a partial object behind. networkController must be a non-null Optional, but it
        // may be empty.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(networkController, "networkController");
        PbArguments.checkNotNull(networkSecurityProfile, "networkSecurityProfile");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // With no controller given, a new one is created and added to the builder, so this call
        // can add two objects instead of one.
        if (!networkController.isPresent()) {
            // Only the local variable is reassigned, so the caller's Optional stays empty; the new
            // controller can be reached through the builder or through the name stored in the
            // websocket config.
            networkController = PbOptional.of(
                    builder.networkControllers()
                            .createGraph(ObjectGraphOptions.newInstance(options.getNamePage().getComment())));
        }

        WebsocketOptions.Builder optionsBuilder = WebsocketOptions.Builder.newInstance();
        // get() cannot meet an empty Optional here because the branch above fills it. Both listen
        // ports come from the same connection page, while the realm comes from the authentication
        // page.
        optionsBuilder
                .setTcpListenPort(options.getWebrtcWebsocketConnection().getTcpListenPort())
                .setTlsListenPort(options.getWebrtcWebsocketConnection().getTlsListenPort())
                .setAuthenticationDirectoryName(directoryName)
                .setAuthenticationRealm(options.getWebrtcWebsocketAuthentication().getAuthenticationRealm())
                .setNetworkControllerName(networkController.get().getName())
                .setNetworkSecurityProfileName(networkSecurityProfile.getName());
        // The metadata holds only the wizard metadata, which lets objects made by the same wizard
        // run be recognised together.
        WebsocketStackAnynodefeMetaData metaData = WebsocketStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData).build();
        // Each call makes a fresh UUID name, so repeated calls add separate websocket stacks
        // rather than replacing one.
        WebsocketStack websocket = WebsocketStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(optionsBuilder.build())
                .setComment(options.getNamePage().getComment())
                .setAnynodefeMetaData(metaData)
                .build();
        // The object added here is the same instance that is returned, so the caller can read its
        // generated name for later links.
        builder.websocketStacks().add(websocket);

        return websocket;
    }

    /**
     * directoryName is not null-checked and goes into the user directory setting as given.
     */
    public static WebrtcServerStack builderWebrtcServer(NodeWizardOptions options,
                                                        ConfigStatusObjectTable.Builder builder,
                                                        CsObjectRecordName backendName,
                                                        CsObjectRecordName directoryName,
                                                        NodeWizardMetaData nodeWizardMetaData) {
        // backendName is required, but directoryName is not checked and may be passed through as
        // given.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(backendName, "backendName");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        // The assign mode and the listen strategy both come from the number assignment page, so
        // any change to that page affects both settings.
        WebrtcServerOptions.Builder optionsBuilder = WebrtcServerOptions.Builder.newInstance();
        optionsBuilder
                .setBackendName(backendName)
                .setAssignMode(options.getWebrtcNumberAssignment().getAssignMode())
                .setListenStrategy(options.getWebrtcNumberAssignment().getListenStrategy())
                .setUsrDirectoryName(directoryName);

        WebrtcServerStackAnynodefeMetaData metaData = WebrtcServerStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData).build();
        // Every call creates a new UUID name, so two calls add two separate server stacks. The
        // returned name is what buildTelephonyViaWebrtcStack takes as webrtcServerName.
        WebrtcServerStack webrtcServer = WebrtcServerStack.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getNamePage().getComment())
                .setConfig(optionsBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build();
        // Registering in webrtcServerStacks is the method's only side effect on the builder.
        builder.webrtcServerStacks().add(webrtcServer);

        return webrtcServer;
    }

    /**
     * Links an existing WebRTC server and media negotiation stack by name; neither object is
     * looked up or checked to exist.
     */
    public static TelephonyViaWebrtcStack buildTelephonyViaWebrtcStack(NodeWizardOptions options,
                                                                       ConfigStatusObjectTable.Builder builder,
                                                                       CsObjectRecordName webrtcServerName,
                                                                       CsObjectRecordName mediaNegotiationStackName,
                                                                       NodeWizardMetaData nodeWizardMetaData) {
        // Every argument is required here, including both names, because they become the only
        // links the node has.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(webrtcServerName, "backendName");
        PbArguments.checkNotNull(mediaNegotiationStackName, "mediaNegotiationStackName");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        TelephonyViaWebrtcOptions.Builder optionsBuilder = TelephonyViaWebrtcOptions.Builder.newInstance();
        // Only the two names are stored. The node works only if objects with these names end up in
        // the table.
        optionsBuilder.setWebrtcServerStackName(webrtcServerName).setMediaNegotiationStackName(
                mediaNegotiationStackName);

        TelephonyViaWebrtcStackAnynodefeMetaData metaData = TelephonyViaWebrtcStackAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        // A new UUID name is generated on each call, so the returned object's name is the only
        // handle to it.
        TelephonyViaWebrtcStack telephonyViaWebrtcStack = TelephonyViaWebrtcStack.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(optionsBuilder.build())
                .setAnynodefeMetaData(metaData)
                .setComment(options.getNamePage().getComment())
                .build();
        // After this add, the returned stack's name is the handle callers use to refer to the
        // node.
        builder.telephonyViaWebrtcStacks().add(telephonyViaWebrtcStack);

        return telephonyViaWebrtcStack;
    }
}
