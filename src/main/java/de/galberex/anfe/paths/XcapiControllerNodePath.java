/*
 * Declares the path for a controller node record and its one child path to the node's base
 * controller, and implements that child. The child reads the base controller name from the parent
 * node's config and looks the controller up in the object table. Relocation moves the parent first
 * and then rebuilds the child on it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNodeOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface XcapiControllerNodePath<R, BOE extends ConfigStatusObjectRecord<?, ?>, E>
		extends ObjectChildPath<R, BOE, E, XcapiControllerNode> {

	@Override
	XcapiControllerNodePath<R, BOE, E> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

	SubXcapiControllerPath<R, BOE, XcapiControllerNode> baseXcapiControllerPath();

	static final class BaseXcapiControllerPathImpl<R, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends
			SubXcapiControllerPathImpl<R, BOE, XcapiControllerNode> {

		/**
		 * Fixed qualification taken from the address of the node's base-controller-name value,
		 * with no name suffix, since the config yields a single optional name.
		 */
		public final static String QUALIFIER = XcapiControllerNodeOptions.Values.BASE_XCAPI_CONTROLLER_NAME
				.getAddress()
				.toString();

		BaseXcapiControllerPathImpl(final XcapiControllerNodePath<R, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public XcapiControllerNodePath<R, BOE, ?> getParentPath() {
			return (XcapiControllerNodePath<R, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<XcapiController> getElement(final ConfigStatusConfiguration configuration) {
			// The result is empty whenever the node is absent or its base controller name is
			// unset, because the key comes from getName.
			return getObjectTable(configuration).xcapiControllers()
					.get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<XcapiControllerNode> parentObject = getParentPath().getElement(
					configuration);
			if (parentObject.isPresent()) {
				// Unlike the domain's controller path, there is no membership check: whatever name
				// the node config holds, possibly empty, is used as is.
				return parentObject.get().getConfig().getBaseXcapiControllerName();
			}
			return PbOptional.empty();
		}

		@Override
		public BaseXcapiControllerPathImpl<R, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			final XcapiControllerNodePath<R, BOE, ?> newParentPath = getParentPath().relocate(
					baseObjectName,
					configuration);
			return new BaseXcapiControllerPathImpl<R, BOE>(newParentPath);
		}

	}

}
