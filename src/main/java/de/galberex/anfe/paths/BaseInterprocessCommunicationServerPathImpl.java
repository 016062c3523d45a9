/*
 * Resolves a named interprocess communication server from a configuration's object table and hands
 * out child paths for its network controller, peer whitelist and security profile. Concrete
 * subclasses supply relocate, and each child path is built around this instance.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base class that implements the BaseInterprocessCommunicationServerPathImpl concept. */
public abstract class BaseInterprocessCommunicationServerPathImpl<RE, PE> extends
		BaseObjectChildPathImpl<RE, PE, InterprocessCommunicationServer> implements BaseInterprocessCommunicationServerPath<RE, PE> {

	/** Constructor */
	BaseInterprocessCommunicationServerPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
		// InterprocessCommunicationServer.SORT tells the inherited base which kind of object the
		// stored name refers to.
		super(parentPath, baseObjectName, InterprocessCommunicationServer.SORT);
	}

	@Override
	public final PbOptional<InterprocessCommunicationServer> getElement(final ConfigStatusConfiguration configuration) {
		PbArguments.checkNotNull(configuration, "configuration");
		
		// Empty when the configuration's interprocess communication servers hold nothing under
		// baseObjectName.
		return getObjectTable(configuration).interprocessCommunicationServers().get(baseObjectName);
	}

	@Override
	public abstract BaseInterprocessCommunicationServerPathImpl<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

	@Override
	public final SubNetworkControllerPath<RE, InterprocessCommunicationServer, InterprocessCommunicationServer> networkControllerPath() {
		// Each child-path method returns a new instance rooted at this path on every call and is
		// final, so subclasses cannot redirect it.
		return new NetworkControllerPathImpl<RE, InterprocessCommunicationServer>(this);
	}

	@Override
	public final SubNetworkPeerWhitelistPath<RE, InterprocessCommunicationServer, InterprocessCommunicationServer> networkPeerWhitelistPath() {
		return new NetworkPeerWhitelistPathImpl<RE, InterprocessCommunicationServer>(this);
	}

	@Override
	public final SubNetworkSecurityProfilePath<RE, InterprocessCommunicationServer, InterprocessCommunicationServer> networkSecurityProfilePath() {
		// Unlike the client path, the server path offers no QoS profile view.
		return new NetworkSecurityProfilePathImpl<RE, InterprocessCommunicationServer>(this);
	}

}
