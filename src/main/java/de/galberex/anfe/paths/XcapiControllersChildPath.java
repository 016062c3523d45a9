/*
 * Declares the sort-level path for controllers and the top-level controller path it creates, which
 * is rooted directly in the object table.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface XcapiControllersChildPath<R, P>
		extends ObjectSortChildPath<R, P, XcapiController> {

	@Override
	BaseXcapiControllerPath<R, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	static final class XcapiControllerPathImpl<R>
			extends BaseXcapiControllerPathImpl<R, ConfigStatusObjectTable> {

		XcapiControllerPathImpl(final Path<R, ConfigStatusObjectTable> parentPath,
				final CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
			PbArguments.checkNotNull(configuration, "configuration");

			// The parent path's element is the object table, so after the configuration passes
			// PbArguments.checkNotNull it is handed straight to the parent.
			return this.parentPath.getElement(configuration);
		}

		@Override
		public XcapiControllerPathImpl<R> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Only the base object name changes; the parent is kept and configuration is not
			// consulted.
			return new XcapiControllerPathImpl<R>(this.parentPath, baseObjectName);
		}

	}

}
