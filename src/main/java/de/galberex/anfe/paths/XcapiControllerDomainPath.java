/*
 * Declares the path from a controller domain record down to the controllers it names and to its
 * interprocess communication server, and implements both child paths. Each child holds its parent
 * path and resolves against a given configuration. getName asks the parent for the domain element
 * and reads a name from its config, and getElement looks that name up in the object table.
 * Relocating a child relocates its parent first and then rebuilds the child on top, so one call
 * moves the whole chain to a new base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomainOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface XcapiControllerDomainPath<R, BOE extends ConfigStatusObjectRecord<?, ?>, E>
		extends ObjectChildPath<R, BOE, E, XcapiControllerDomain> {

	@Override
	XcapiControllerDomainPath<R, BOE, E> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

	SubXcapiControllerPath<R, BOE, XcapiControllerDomain> xcapiControllerPath(
			CsObjectRecordName name);

	SubInterprocessCommunicationServerPath<R, BOE, XcapiControllerDomain> interprocessCommunicationServerPath();

	static final class XcapiControllerPathImpl<R, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends
			SubXcapiControllerPathImpl<R, BOE, XcapiControllerDomain> {

		/**
		 * Shared prefix for every qualification of this path, taken from the address of the
		 * domain's controller-names store.
		 */
		public final static String QUALIFIER = XcapiControllerDomainOptions.Stores.XCAPI_CONTROLLER_NAMES
				.getAddress()
				.toString();

		/**
		 * Controller name this path selects. It stays fixed across relocation, and getName returns
		 * it only while the parent domain lists it.
		 */
		private final CsObjectRecordName name;

		XcapiControllerPathImpl(final XcapiControllerDomainPath<R, BOE, ?> parentPath,
				final CsObjectRecordName name) {
			super(parentPath);

			PbArguments.checkNotNull(name, "name");

			this.name = name;
		}

		@Override
		public XcapiControllerDomainPath<R, BOE, ?> getParentPath() {
			return (XcapiControllerDomainPath<R, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<XcapiController> getElement(final ConfigStatusConfiguration configuration) {
			// The lookup goes through getName, so the table's get receives an empty optional
			// rather than this.name whenever the domain is missing or no longer lists the
			// controller.
			return getObjectTable(configuration).xcapiControllers().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			// For a name N the result is QUALIFIER followed by "(N)", using the name's toString,
			// which keeps paths to different controllers of one domain apart.
			return QUALIFIER + '(' + this.name + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<XcapiControllerDomain> parentObject = getParentPath().getElement(
					configuration);
			// Both checks are needed: with domain controllers A and B and a path named C, the
			// domain is present but C is not listed, so the result is empty.
			if (parentObject.isPresent() &&
					parentObject.get().getConfig().getXcapiControllerNames().contains(this.name)) {
				return PbOptional.of(this.name);
			}

			return PbOptional.empty();
		}

		@Override
		public XcapiControllerPathImpl<R, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// The parent is relocated first, so the rebuilt path keeps this.name but resolves
			// against the domain under the new base object.
			final XcapiControllerDomainPath<R, BOE, ?> newParentPath = getParentPath().relocate(
					baseObjectName,
					configuration);
			return new XcapiControllerPathImpl<R, BOE>(newParentPath, this.name);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Combines the runtime class, the inherited parentPath, controlTarget and sort fields,
			// and the name, which are the same fields that equals compares.
			result = prime * result + getClass().hashCode();
			result = prime * result + this.parentPath.hashCode();
			result = prime * result + this.controlTarget.hashCode();
			result = prime * result + this.sort.hashCode();
			result = prime * result + this.name.hashCode();
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final XcapiControllerPathImpl<?, ?> other = (XcapiControllerPathImpl<?, ?>) obj;
			if (!this.parentPath.equals(other.parentPath))
				return false;
			if (!this.controlTarget.equals(other.controlTarget))
				return false;
			if (!this.sort.equals(other.sort))
				return false;
			if (!this.name.equals(other.name))
				return false;
			return true;
		}

	}

	static final class InterprocessCommunicationServerPathImpl<R, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends
			SubInterprocessCommunicationServerPathImpl<R, BOE, XcapiControllerDomain> {

		/**
		 * Qualification is this fixed string alone, with no name suffix, because the domain config
		 * yields a single optional server name.
		 */
		public final static String QUALIFIER = TelephonyViaUcmaOptions.Values.INTERPROCESS_COMMUNICATION_CLIENT_NAME
				.getAddress()
				.toString();

		InterprocessCommunicationServerPathImpl(
				final XcapiControllerDomainPath<R, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public XcapiControllerDomainPath<R, BOE, ?> getParentPath() {
			return (XcapiControllerDomainPath<R, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<InterprocessCommunicationServer> getElement(
				final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).interprocessCommunicationServers().get(
					getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<XcapiControllerDomain> parentObject = getParentPath().getElement(
					configuration);
			if (parentObject.isPresent()) {
				// The name comes straight from the domain's config and is already optional, so an
				// unset server name also yields empty.
				return parentObject.get().getConfig().getInterprocessCommunicationServerName();
			}
			return PbOptional.empty();
		}

		@Override
		public InterprocessCommunicationServerPathImpl<R, BOE> relocate(
				CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			// Same order as the controller path: the parent is relocated first, then a new server
			// path is built on top of it.
			final XcapiControllerDomainPath<R, BOE, ?> newParentPath = getParentPath().relocate(
					baseObjectName,
					configuration);
			return new InterprocessCommunicationServerPathImpl<R, BOE>(newParentPath);
		}

	}

}
