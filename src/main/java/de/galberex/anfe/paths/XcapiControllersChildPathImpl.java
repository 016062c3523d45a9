/*
 * Base for sort paths over controllers, bound to the controller sort.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class XcapiControllersChildPathImpl<R, P>
		extends
		ObjectSortChildPathImpl<R, P, XcapiController>
		implements
		XcapiControllersChildPath<R, P> {

	XcapiControllersChildPathImpl(final Path<R, P> parentPath) {
		super(parentPath, XcapiController.SORT);
	}

	@Override
	public final BaseXcapiControllerPath<R, ConfigStatusObjectTable> objectPath(
			final CsObjectRecordName baseObjectName) {
		// Each call builds a fresh controller path for the given base object name, with this path
		// as its parent and source of the object table.
		return new XcapiControllerPathImpl<R>(this, baseObjectName);
	}

}
