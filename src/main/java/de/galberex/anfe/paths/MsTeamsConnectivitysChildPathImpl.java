/*
 * Supplies the child path for the MS Teams connectivity sort: it hands its parent and the
 * connectivity sort constant to the generic sort path, and turns a record name into an object path
 * below itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class MsTeamsConnectivitysChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, MsTeamsConnectivity> implements MsTeamsConnectivitysChildPath<RE, PE>
{

	MsTeamsConnectivitysChildPathImpl(Path<RE, PE> parentPath)
	{
		super(parentPath, MsTeamsConnectivity.SORT);
	}

	@Override
	public final BaseMsTeamsConnectivityPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName)
	{

		return new MsTeamsConnectivityPathImpl<RE>(this, baseObjectName);
	}

}
