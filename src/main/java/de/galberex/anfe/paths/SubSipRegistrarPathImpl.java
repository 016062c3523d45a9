/*
 * Abstract base for nested SIP registrar paths. It passes the parent path and SipRegistrar.SORT to
 * SubObjectChildPathImpl. It builds child paths for the up condition, SIP stack, server
 * authentication policy and rewrite domain by wrapping itself in SipRegistrarPath's nested
 * implementation classes, while subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubSipRegistrarPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, SipRegistrar> implements SubSipRegistrarPath<RE, BOE, PE> {

    SubSipRegistrarPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {

        super(parentPath, SipRegistrar.SORT);
    }

    // updates
    @Override
    abstract public SubSipRegistrarPathImpl<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);

    // path builders
    @Override
    final public SubConditionPath<RE, BOE, SipRegistrar> upCsConditionPath() {

        return new SipRegistrarPath.UpCsConditionPathImpl<>(this);
    }

    @Override
    final public SubSipStackPath<RE, BOE, SipRegistrar> sipStackPath() {

        return new SipRegistrarPath.SipStackPathImpl<>(this);
    }

    @Override
    final public SipDialogsServerAuthenticationPolicyPath<RE, BOE, SipRegistrar> serverAuthenticationPolicyPath() {

        return new SipRegistrarPath.ServerAuthenticationPolicyPathImpl<>(this);
    }

    /**
     * Unlike the other builders here, this method is not final, so a subclass may return a
     * different rewrite-domain path.
     */
    @Override
    public SubTelephonyRewriteDomainPath<RE, BOE, SipRegistrar> rewriteDomainPath() {

        return new SipRegistrarPath.TelephonyRewriteDomainResultPathImpl<>(this);
    }
}
