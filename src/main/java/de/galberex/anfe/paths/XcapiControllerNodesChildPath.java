/*
 * Declares the sort-level path for controller nodes and the top-level node path it hands out,
 * which reads its object table from the parent path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface XcapiControllerNodesChildPath<R, P>
		extends ObjectSortChildPath<R, P, XcapiControllerNode> {

	@Override
	BaseXcapiControllerNodePath<R, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	static final class XcapiControllerNodePathImpl<R>
			extends BaseXcapiControllerNodePathImpl<R, ConfigStatusObjectTable> {

		XcapiControllerNodePathImpl(final Path<R, ConfigStatusObjectTable> parentPath,
				final CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
			PbArguments.checkNotNull(configuration, "configuration");

			// The parent resolves directly to the object table, so no further walk up the path
			// chain is needed.
			return this.parentPath.getElement(configuration);
		}

		@Override
		public XcapiControllerNodePathImpl<R> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Relocation stops here: the parent is kept, the base object name is new, and
			// configuration is ignored.
			return new XcapiControllerNodePathImpl<R>(this.parentPath, baseObjectName);
		}

	}

}
