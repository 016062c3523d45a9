/*
 * Fixes InterprocessCommunicationServer as the element type of a path that is also a child of a
 * named configuration object. It narrows relocate so a path moved to another name keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base interface for InterprocessCommunicationServerPaths. */
public interface BaseInterprocessCommunicationServerPath<RE, PE> extends InterprocessCommunicationServerPath<RE, InterprocessCommunicationServer, PE>, BaseObjectChildPath<RE, PE, InterprocessCommunicationServer> {

	@Override
	BaseInterprocessCommunicationServerPath<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

}
