/*
 * Abstract collection node for router forwarder domains. The constructor fixes the sort to the
 * forwarder domain sort, and objectPath creates a path to one domain that hangs off this node.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * @see TelephonyRouterForwarderDomain#SORT
 * @param <RE> type of root element
 * @param <PE> type of parent element
 */
public abstract class TelephonyRouterForwarderDomainsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, TelephonyRouterForwarderDomain> implements TelephonyRouterForwarderDomainsChildPath<RE, PE> {
	TelephonyRouterForwarderDomainsChildPathImpl(final Path<RE, PE> parentPath) {
		super(parentPath, TelephonyRouterForwarderDomain.SORT);
	}

	@Override
	public final BaseTelephonyRouterForwarderDomainPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
		// Final, so subclasses cannot change the implementation. The new path takes this node as
		// its parent, and its getObjectTable returns this node's element.
		return new TelephonyRouterForwarderDomainPathImpl<>(this, baseObjectName);
	}
}
