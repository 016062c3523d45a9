/*
 * Declares the path to a controller record reached from a base object record, and narrows relocate
 * so that the result stays a controller path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface XcapiControllerPath<R, BOE extends ConfigStatusObjectRecord<?, ?>, E>
		extends ObjectChildPath<R, BOE, E, XcapiController> {

	@Override
	XcapiControllerPath<R, BOE, E> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

}
