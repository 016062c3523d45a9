/*
 * Declares the sub-path form of MsGraphClientPath. Seen as a MsGraphClientPath, its third type
 * argument becomes PbOptional<PE>. Seen as a SubObjectChildPath, it addresses an MsGraphClient
 * under a parent of element type PE.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified sub path interface of {@link MsGraphClientPath}
 *
 *
 */
public interface SubMsGraphClientPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends MsGraphClientPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, MsGraphClient> {

	/**
	 * Redeclared only to narrow the return type, so relocating a sub path still yields a
	 * SubMsGraphClientPath.
	 */
	@Override
	public SubMsGraphClientPath<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);
}
