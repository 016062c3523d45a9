/*
 * Abstract sort-level path for interprocess communication servers. It registers the server sort
 * with its superclass and creates an object path for each requested name, with itself as the
 * parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base implementation of {@link InterprocessCommunicationServersChildPath}.
 *
 * @see InterprocessCommunicationServersChildPath
 */
public abstract class InterprocessCommunicationServersChildPathImpl<RE, PE>
	extends ObjectSortChildPathImpl<RE, PE, InterprocessCommunicationServer>
	implements InterprocessCommunicationServersChildPath<RE, PE> {

	InterprocessCommunicationServersChildPathImpl(Path<RE, PE> parentPath) {
		super(parentPath, InterprocessCommunicationServer.SORT);
	}

	@Override
	public final BaseInterprocessCommunicationServerPath<RE, ConfigStatusObjectTable> objectPath(
		CsObjectRecordName baseObjectName) {
		// The nested class can be named without qualification because member types of an
		// implemented interface are inherited. Each call builds a new path object.
		return new InterprocessCommunicationServerPathImpl<>(this, baseObjectName);
	}

}
