/*
 * Sort-level node for StirDomain objects, registered under StirDomain.SORT. The final objectPath
 * wraps this node and a base object name into a StirDomainPathImpl, which takes its object table
 * from this node.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class StirDomainsChildPathImpl<RE, PE>
		extends ObjectSortChildPathImpl<RE, PE, StirDomain>
		implements StirDomainsChildPath<RE, PE> {

	StirDomainsChildPathImpl(final Path<RE, PE> parentPath) {
		super(parentPath, StirDomain.SORT);
	}

	@Override
	public final BaseStirDomainPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
		return new StirDomainPathImpl<>(this, baseObjectName);
	}
}
