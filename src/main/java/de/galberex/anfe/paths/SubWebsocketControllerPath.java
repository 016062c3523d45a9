/*
 * Defines a path type that is both a websocket controller path, with its third type argument
 * wrapped in PbOptional, and a sub WebRTC server backend path bound to WebsocketController.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

/**
 * Both parent interfaces share RE and BOE, but only SubWebrtcServerBackendPath receives PE
 * unwrapped.
 */
public interface SubWebsocketControllerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends WebsocketControllerPath<RE, BOE, PbOptional<PE>>,
		SubWebrtcServerBackendPath<RE, BOE, PE, WebsocketController> {
	/**
	 * Narrows the return type so a relocated path keeps this sub-path type and its type arguments.
	 */
	@Override
	public SubWebsocketControllerPath<RE, BOE, PE> relocate(
			CsObjectRecordName newObjectRecordName,
			ConfigStatusConfiguration newConfig);
}
