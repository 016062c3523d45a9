/*
 * Declares the sort-level path for router forwarder domains. Its objectPath yields a base domain
 * path over the object table. It also holds that object path's implementation, which reads the
 * object table straight from its parent path after checking the configuration for null.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * @see TelephonyRouterForwarderDomain#SORT
 * @param <RE> type of root element
 * @param <PE> type of parent element
 */
public interface TelephonyRouterForwarderDomainsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, TelephonyRouterForwarderDomain> {
	@Override
	BaseTelephonyRouterForwarderDomainPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

	/**
	 * Single-domain path whose parent path's element is the object table itself.
	 */
	final class TelephonyRouterForwarderDomainPathImpl<RE> extends BaseTelephonyRouterForwarderDomainPathImpl<RE, ConfigStatusObjectTable> {
		TelephonyRouterForwarderDomainPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
			// A null configuration is rejected here, before the parent path is asked for its
			// element.
			PbArguments.checkNotNull(configuration, "configuration");

			// The parent's element is already the table, so no further lookup is needed.
			return parentPath.getElement(configuration);
		}

		/**
		 * The configuration is not used; only the base object name changes.
		 */
		@Override
		public TelephonyRouterForwarderDomainPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			// the parent path is kept, because the object table always is the root
			return new TelephonyRouterForwarderDomainPathImpl<>(parentPath, baseObjectName);
		}
	}
}
