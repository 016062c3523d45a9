/*
 * Builds the SIP-over-WebSocket objects of a node wizard run and adds them to a config status
 * object table builder. buildWebsocket makes sure a network controller exists, creating one in the
 * builder when the optional is empty. It then builds a websocket stack that refers to that
 * controller and to the security profile by name, registers the stack and returns it.
 * builderWebsocketController builds a websocket controller whose backend is the given websocket
 * name and registers it the same way. Both tag their objects with the wizard metadata and with the
 * overriding object information id, or OBJECT_INFORMATION_ID when none is set.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.config_status.object.ObjectGraphOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.websocket.WebsocketOptions;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.websocket.WebsocketStackAnynodefeMetaData;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.anfe.config.websocket_controller.WebsocketControllerAnynodefeMetaData;
import de.galberex.anfe.config.websocket_controller.WebsocketControllerOptions;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.websocket.WebsocketDefaults;

public class SipBasedWebrtcUtils {


	// =================================================================================================================

	/**
	 * Constant with the object information id;
	 */
	public static final PbIdentifier OBJECT_INFORMATION_ID = PbIdentifier.newInstance("698B0B8E33624139A5A1F652A6428FE6");

	// =================================================================================================================

	public static WebsocketStack buildWebsocket(
		final NodeWizardOptions                     options,
		final ConfigStatusObjectTable.Builder       builder,
		final ObjectInformationDb                   objectInformationDb,
		final Overwrite<PbIdentifier>             objectInformationId,
		PbOptional<NetworkController>               networkController,
		final NetworkSecurityProfile                networkSecurityProfile,
		final CsObjectRecordName                    directoryName,
		final NodeWizardMetaData                    nodeWizardMetaData
	) {
		// The optional itself must be non-null even when it is empty; objectInformationDb,
		// objectInformationId and directoryName are not checked here.
		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(builder, "builder");
		PbArguments.checkNotNull(networkController, "networkController");
		PbArguments.checkNotNull(networkSecurityProfile, "networkSecurityProfile");
		PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

		// The parameter is reassigned so the networkController.get() call below always has a
		// value: either the caller's controller or a new graph created in the builder's network
		// controller table, using the resolved object information id and the name page comment.
		if ( !networkController.isPresent() ) {
			// create network controller
			networkController = PbOptional.of(builder
														 .networkControllers()
														 .createGraph(
															 objectInformationDb,
															 ObjectGraphOptions.newInstance(
																 objectInformationId.orElse(OBJECT_INFORMATION_ID),
																 options.getNamePage().getComment()
															 )));
		}

		//
		// create websocket config
		//
		final WebsocketOptions.Builder optionsBuilder = WebsocketOptions.Builder.newInstance();
		// Defaults are set first, then the listen ports from the wizard's WebRTC websocket
		// connection and the names of the network controller and security profile are set on top
		// of them; the stack refers to these objects only by name.
		optionsBuilder
			.setDefaults(WebsocketDefaults.SIP_OVER_WEBSOCKET)   // standard sip over websocket settings
			.setTcpListenPort(options.getWebrtcWebsocketConnection().getTcpListenPort())
			.setTlsListenPort(options.getWebrtcWebsocketConnection().getTlsListenPort())
			.setNetworkControllerName(networkController.get().getName())
			.setNetworkSecurityProfileName(networkSecurityProfile.getName());

		// The same resolved object information id as the one used for a newly created network
		// controller is stored, so every object from one call carries one id.
		final WebsocketStackAnynodefeMetaData anynodefeMetaData = WebsocketStackAnynodefeMetaData.Builder.newInstance()
																									.setNodeWizard(nodeWizardMetaData)
																									.setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID))
																									.build();

		//
		// create websocket stack
		//
		final WebsocketStack websocketStack = WebsocketStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
															 .setConfig(optionsBuilder.build())
															 .setComment(options.getNamePage().getComment())
															 .setAnynodefeMetaData(anynodefeMetaData)
															 .build();

		// Each call adds a new stack under a fresh UUID record name, so calling twice adds two
		// distinct stacks rather than replacing one.
		builder.websocketStacks().add(websocketStack);
		return websocketStack;
	}

	// =================================================================================================================

	public static WebsocketController builderWebsocketController(
		final NodeWizardOptions               options,
		final ConfigStatusObjectTable.Builder builder,
		final Overwrite<PbIdentifier>       objectInformationId,
		final CsObjectRecordName              websocketName,
		final WebsocketControllerOptions      newInstanceOptions,
		final NodeWizardMetaData              nodeWizardMetaData
	) {
		// The controller config starts from the supplied options and only its backend name is
		// changed; unlike buildWebsocket, no argument is null-checked up front.
		final WebsocketControllerOptions.Builder controllerConfigBuilder = newInstanceOptions.newBuilder();


		// use the given websocket stack as backend
		controllerConfigBuilder.setBackendName(websocketName);


		//
		// build anynodefe meta data
		//
		final WebsocketControllerAnynodefeMetaData anynodefeMetaData = WebsocketControllerAnynodefeMetaData.Builder.newInstance()
																											 .setNodeWizard(nodeWizardMetaData)
																											 .setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID))
																											 .build();

		//
		// create websocket controller
		//
		final WebsocketController websocketController = WebsocketController.Builder.newInstance(CsObjectRecordName.newUuidInstance())
																					  .setConfig(controllerConfigBuilder.build())
																					  .setComment(options.getNamePage().getComment())
																					  .setAnynodefeMetaData(anynodefeMetaData)
																					  .build();

		// Like the stack, each call registers a new controller under a fresh UUID record name and
		// returns it to the caller.
		builder.websocketControllers().add(websocketController);
		return websocketController;


	}

}
