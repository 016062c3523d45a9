/*
 * Represents the collection of rewrite domains below a parent path. The constructor fixes the sort
 * to the rewrite domain sort, and objectPath turns a record name into a path to a single rewrite
 * domain.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * @see TelephonyRewriteDomain#SORT
 * @param <RE> type of root element
 * @param <PE> type of parent element
 */
public abstract class TelephonyRewriteDomainsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, TelephonyRewriteDomain> implements TelephonyRewriteDomainsChildPath<RE, PE> {
	TelephonyRewriteDomainsChildPathImpl(final Path<RE, PE> parentPath) {
		super(parentPath, TelephonyRewriteDomain.SORT);
	}

	@Override
	public final BaseTelephonyRewriteDomainPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
		// Each call builds a new path object with this node as its parent, and no instance is kept
		// between calls.
		return new TelephonyRewriteDomainPathImpl<>(this, baseObjectName);
	}
}
