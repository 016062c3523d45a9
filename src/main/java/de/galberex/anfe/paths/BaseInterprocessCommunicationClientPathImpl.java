/*
 * Resolves a named interprocess communication client from a configuration's object table and hands
 * out child paths for four referenced settings. These are its network controller, peer whitelist,
 * security profile and QoS profile. Concrete subclasses supply relocate, and each child path is
 * built around this instance.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base class that implements the BaseInterprocessCommunicationClientPathImpl concept. */
public abstract class BaseInterprocessCommunicationClientPathImpl<RE, PE> extends
		BaseObjectChildPathImpl<RE, PE, InterprocessCommunicationClient> implements BaseInterprocessCommunicationClientPath<RE, PE> {

	/** Constructor */
	BaseInterprocessCommunicationClientPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
		// InterprocessCommunicationClient.SORT tells the inherited base which kind of object the
		// stored name refers to.
		super(parentPath, baseObjectName, InterprocessCommunicationClient.SORT);
	}

	@Override
	public final PbOptional<InterprocessCommunicationClient> getElement(final ConfigStatusConfiguration configuration) {
		PbArguments.checkNotNull(configuration, "configuration");
		
		// Empty when the configuration's interprocess communication clients hold nothing under
		// baseObjectName.
		return getObjectTable(configuration).interprocessCommunicationClients().get(baseObjectName);
	}

	@Override
	public abstract BaseInterprocessCommunicationClientPathImpl<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

	@Override
	public final SubNetworkControllerPath<RE, InterprocessCommunicationClient, InterprocessCommunicationClient> networkControllerPath() {
		// Each child-path method returns a new instance rooted at this path on every call and is
		// final, so subclasses cannot redirect it.
		return new NetworkControllerPathImpl<RE, InterprocessCommunicationClient>(this);
	}

	@Override
	public final SubNetworkPeerWhitelistPath<RE, InterprocessCommunicationClient, InterprocessCommunicationClient> networkPeerWhitelistPath() {
		// The peer whitelist view is offered here and on the server path, but not on the HTTP
		// client or server paths.
		return new NetworkPeerWhitelistPathImpl<RE, InterprocessCommunicationClient>(this);
	}

	@Override
	public final SubNetworkSecurityProfilePath<RE, InterprocessCommunicationClient, InterprocessCommunicationClient> networkSecurityProfilePath() {
		return new NetworkSecurityProfilePathImpl<RE, InterprocessCommunicationClient>(this);
	}

	@Override
	public final SubQosProfilePath<RE, InterprocessCommunicationClient, InterprocessCommunicationClient> qosProfilePath() {
		// The QoS profile view exists only on the client path among these interprocess
		// communication types.
		return new QosProfilePathImpl<RE, InterprocessCommunicationClient>(this);
	}

}
