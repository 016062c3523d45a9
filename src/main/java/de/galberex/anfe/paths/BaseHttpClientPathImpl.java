/*
 * Resolves a named HTTP client object from a configuration's object table and hands out child
 * paths for its network controller and network security profile; subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base class that implements the BaseHttpClientPathImpl concept. */
public abstract class BaseHttpClientPathImpl<RE, PE> extends
		BaseObjectChildPathImpl<RE, PE, HttpClient> implements BaseHttpClientPath<RE, PE> {

	/** Constructor */
	BaseHttpClientPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, HttpClient.SORT);
	}

	@Override
	public final PbOptional<HttpClient> getElement(final ConfigStatusConfiguration configuration) {
		PbArguments.checkNotNull(configuration, "configuration");
		
		// Empty when the configuration's HTTP clients hold nothing under baseObjectName.
		return getObjectTable(configuration).httpClients().get(baseObjectName);
	}

	@Override
	public abstract BaseHttpClientPathImpl<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

	@Override
	public final SubNetworkControllerPath<RE, HttpClient, HttpClient> networkControllerPath() {
		// Returns a new child path rooted at this one on every call; it is final, so subclasses
		// cannot change which view is returned.
		return new NetworkControllerPathImpl<RE, HttpClient>(this);
	}

	@Override
	public final SubNetworkSecurityProfilePath<RE, HttpClient, HttpClient> networkSecurityProfilePath() {
		// Same pattern as networkControllerPath, for the security profile.
		return new NetworkSecurityProfilePathImpl<RE, HttpClient>(this);
	}

}
