/*
 * Declares the sort-level path for domains, whose objectPath yields a top-level domain path rooted
 * in the object table, and supplies that path class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface XcapiControllerDomainsChildPath<R, P>
		extends ObjectSortChildPath<R, P, XcapiControllerDomain> {

	@Override
	BaseXcapiControllerDomainPath<R, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	static final class XcapiControllerDomainPathImpl<R>
			extends BaseXcapiControllerDomainPathImpl<R, ConfigStatusObjectTable> {

		XcapiControllerDomainPathImpl(final Path<R, ConfigStatusObjectTable> parentPath,
				final CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
			PbArguments.checkNotNull(configuration, "configuration");

			// The parent path's element is the object table itself, so this root path answers by
			// resolving its parent rather than walking further up.
			return this.parentPath.getElement(configuration);
		}

		@Override
		public XcapiControllerDomainPathImpl<R> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Ends the relocation chain. Child paths relocate their parents until they reach this
			// one, which keeps the same parent and only swaps the base object name; configuration
			// is unused here.
			return new XcapiControllerDomainPathImpl<R>(this.parentPath, baseObjectName);
		}

	}

}
