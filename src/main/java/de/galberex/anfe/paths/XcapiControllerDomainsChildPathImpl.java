/*
 * Base for sort paths over domains. It fixes the sort to the domain sort and builds object paths
 * with itself as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class XcapiControllerDomainsChildPathImpl<R, P>
		extends
		ObjectSortChildPathImpl<R, P, XcapiControllerDomain>
		implements
		XcapiControllerDomainsChildPath<R, P> {

	XcapiControllerDomainsChildPathImpl(final Path<R, P> parentPath) {
		super(parentPath, XcapiControllerDomain.SORT);
	}

	@Override
	public final BaseXcapiControllerDomainPath<R, ConfigStatusObjectTable> objectPath(
			final CsObjectRecordName baseObjectName) {
		// Passing this as the parent lets the built path resolve its object table through this
		// path's element.
		return new XcapiControllerDomainPathImpl<R>(this, baseObjectName);
	}

}
