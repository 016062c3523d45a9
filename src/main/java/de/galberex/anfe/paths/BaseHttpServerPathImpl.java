/*
 * Resolves a named HTTP server object from a configuration's object table and hands out child
 * paths for its network controller and network security profile; subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base class that implements the BaseHttpServerPathImpl concept. */
public abstract class BaseHttpServerPathImpl<RE, PE> extends
		BaseObjectChildPathImpl<RE, PE, HttpServer> implements BaseHttpServerPath<RE, PE> {

	/** Constructor */
	BaseHttpServerPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, HttpServer.SORT);
	}

	@Override
	public final PbOptional<HttpServer> getElement(final ConfigStatusConfiguration configuration) {
		PbArguments.checkNotNull(configuration, "configuration");
		
		// Empty when the configuration's HTTP servers hold nothing under baseObjectName.
		return getObjectTable(configuration).httpServers().get(baseObjectName);
	}

	@Override
	public abstract BaseHttpServerPathImpl<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

	@Override
	public final SubNetworkControllerPath<RE, HttpServer, HttpServer> networkControllerPath() {
		// Returns a new child path rooted at this one on every call; it is final, so subclasses
		// cannot change which view is returned.
		return new NetworkControllerPathImpl<RE, HttpServer>(this);
	}

	@Override
	public final SubNetworkSecurityProfilePath<RE, HttpServer, HttpServer> networkSecurityProfilePath() {
		// Same pattern as networkControllerPath, for the security profile.
		return new NetworkSecurityProfilePathImpl<RE, HttpServer>(this);
	}

}
