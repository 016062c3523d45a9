/*
 * Abstract base for sub-paths to a telephony stack. Each accessor returns a new nested
 * implementation from TelephonyStackPath with this instance as its parent. Six accessors view the
 * stack's backend as one specific backend kind. They build their paths without checking which kind
 * is configured, so a caller has to resolve the returned path against a configuration to learn
 * whether it exists. The remaining two accessors lead to media-source options and the ELIN domain.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTelephonyStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyStack>
        implements SubTelephonyStackPath<RE, BOE, PE> {
    /**
     * Passes TelephonyStack.SORT so that the superclass resolves this child to a telephony stack.
     */
    SubTelephonyStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parent) {
        super(parent, TelephonyStack.SORT);
    }

    /**
     * Abstract with a covariant return, leaving relocation to concrete subclasses.
     */
    @Override
    public abstract SubTelephonyStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);

    @Override
    public final SubMsTeamsTenantPath<RE, BOE, TelephonyStack> backendStackAsMsTeamsTenantPath() {
        return new TelephonyStackPath.BackendStackAsMsTeamsTenantPathImpl<>(this);
    }

    @Override
    public final SubCapiClientNodePath<RE, BOE, TelephonyStack> backendStackAsCapiClientNodePath() {
        return new TelephonyStackPath.BackendStackAsCapiClientNodePathImpl<>(this);
    }

    /**
     * Unlike its neighbouring accessors, this one is not declared final, so a subclass may
     * override it.
     */
    @Override
    public SubXcapiControllerNodePath<RE, BOE, TelephonyStack> backendStackAsXcapiControllerNodePath() {
        return new TelephonyStackPath.BackendStackAsXcapiControllerNodePathImpl<>(this);
    }

    @Override
    public final SubTelephonyViaSipStackPath<RE, BOE, TelephonyStack> backendStackAsTelephonyViaSipStackPath() {
        return new TelephonyStackPath.BackendStackAsTelephonyViaSipStackPathImpl<>(this);
    }

    @Override
    public final SubTelephonyViaUcmaStackPath<RE, BOE, TelephonyStack> backendStackAsTelephonyViaUcmaStackPath() {
        return new TelephonyStackPath.BackendStackAsTelephonyViaUcmaStackPathImpl<>(this);
    }

    @Override
    public final SubTelephonyViaWebrtcStackPath<RE, BOE, TelephonyStack> backendStackAsTelephonyViaWebrtcStackPath() {
        return new TelephonyStackPath.BackendStackAsTelephonyViaWebrtcStackPathImpl<>(this);
    }

    /**
     * Returns an options path type rather than a Sub path type.
     */
    @Override
    public final TelephonyMediaSourcesOptionsPath<RE, BOE, TelephonyStack> telephonyMediaSourcesPath() {
        return new TelephonyStackPath.TelephonyMediaSourcesPathImpl<>(this);
    }

    @Override
    public final SubTelephonyElinDomainPath<RE, BOE, TelephonyStack> telephonyElinDomainPath() {
        return new TelephonyStackPath.TelephonyElinDomainPathImpl<>(this);
    }
}
