/*
 * Abstract base that links a StandardTransportConnection child path to its parent under
 * StandardTransportConnection.SORT and offers three sub-paths: condition, SIP telephony stack and
 * authentication policy. Each accessor is final and returns a new path whose parent is this path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubStandardTransportConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, StandardTransportConnection>
        implements SubStandardTransportConnectionPath<RE, BOE, PE> {

    /**
     * Package-private; the sort constant passed on ties this path to StandardTransportConnection
     * objects.
     */
    SubStandardTransportConnectionPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, StandardTransportConnection.SORT);
    }

    /**
     * Abstract with the Impl return type, so relocating keeps the three final accessors below.
     */
    @Override
    public abstract SubStandardTransportConnectionPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                                                 ConfigStatusConfiguration configurationContext);

    @Override
    public final SubConditionPath<RE, BOE, StandardTransportConnection> conditionPath() {
        return new ConditionPathImpl<>(this);
    }

    @Override
    public final SubTelephonyViaSipStackPath<RE, BOE, StandardTransportConnection> telephonyViaSipStackPath() {
        return new TelephonyViaSipStackPathImpl<>(this);
    }

    /**
     * Typed as a client authentication policy path, the same path type the SIP user agent stack
     * uses for its client policies.
     */
    @Override
    public final SipDialogsClientAuthenticationPolicyPath<RE, BOE, StandardTransportConnection> authenticationPolicyPath() {
        return new AuthenticationPolicyPathImpl<>(this);
    }
}
