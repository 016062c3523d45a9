/*
 * Base for sort paths over controller nodes. It is bound to the node sort, and its objectPath
 * creates top-level node paths.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class XcapiControllerNodesChildPathImpl<R, P>
		extends
		ObjectSortChildPathImpl<R, P, XcapiControllerNode>
		implements
		XcapiControllerNodesChildPath<R, P> {

	XcapiControllerNodesChildPathImpl(final Path<R, P> parentPath) {
		super(parentPath, XcapiControllerNode.SORT);
	}

	@Override
	public final BaseXcapiControllerNodePath<R, ConfigStatusObjectTable> objectPath(
			final CsObjectRecordName baseObjectName) {
		// This path becomes the parent, and its element serves as the object table for the node
		// path.
		return new XcapiControllerNodePathImpl<R>(this, baseObjectName);
	}

}
