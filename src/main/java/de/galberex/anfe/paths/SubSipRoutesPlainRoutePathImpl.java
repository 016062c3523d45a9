/*
 * Abstract base for nested plain SIP route paths. It passes the parent path and
 * SipRoutesPlainRoute.SORT to SubObjectChildPathImpl. It builds SIP stack and two authentication
 * policy child paths by wrapping itself, and subclasses provide relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubSipRoutesPlainRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, SipRoutesPlainRoute> implements SubSipRoutesPlainRoutePath<RE, BOE, PE> {

    SubSipRoutesPlainRoutePathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {

        super(parentPath, SipRoutesPlainRoute.SORT);
    }

    // updates
    @Override
    abstract public SubSipRoutesPlainRoutePathImpl<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);

    // path builders
    @Override
    final public SubSipStackPath<RE, BOE, SipRoutesPlainRoute> sipStackPath() {

        return new SipRoutesPlainRoutePath.SipStackPathImpl<>(this);
    }

    @Override
    final public SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipRoutesPlainRoute> clientAuthenticationPolicyPath() {

        // Both authentication policy builders return the same path type. Only the implementation
        // class differs, which keeps the plain and proxy policies apart, so the two must not be
        // swapped.
        return new SipRoutesPlainRoutePath.ClientAuthenticationPolicyPathImpl<>(this);
    }

    @Override
    final public SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipRoutesPlainRoute> clientProxyAuthenticationPolicyPath() {

        return new SipRoutesPlainRoutePath.ClientProxyAuthenticationPolicyPathImpl<>(this);
    }
}
