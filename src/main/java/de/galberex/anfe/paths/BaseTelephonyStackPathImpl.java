/*
 * Resolves a named telephony stack in a configuration and builds typed paths to what lies beneath
 * it. getElement looks the stored name up in the object table for the given configuration. The
 * factories wrap this path as parent and never touch a configuration. Six backend-stack factories
 * each view the backend as one specific kind, and nothing here decides which of them is actually
 * configured.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base class for the base telephony stack path.
 * @param <RE> Type of the referenced source element (entry point).
 * @param <PE> Type of the parent source element.
 */
public abstract class BaseTelephonyStackPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, TelephonyStack>
        implements BaseTelephonyStackPath<RE, PE> {

    /**
     * Passes the telephony stack SORT, so every subclass addresses telephony stack objects.
     */
    BaseTelephonyStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, TelephonyStack.SORT);
    }

    /** {@inheritDoc} */
    @Override
    public final PbOptional<TelephonyStack> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Looked up by baseObjectName after the configuration check; the PbOptional result lets
        // callers handle an unknown name.
        return getObjectTable(configuration).telephonyStacks().get(baseObjectName);
    }

    /** {@inheritDoc} */
    @Override
    public abstract BaseTelephonyStackPathImpl<RE, PE> relocate(CsObjectRecordName objectName,
                                                                ConfigStatusConfiguration configuration);

    // common child elements

    /** {@inheritDoc} */
    @Override
    public final SubMsTeamsTenantPath<RE, TelephonyStack, TelephonyStack> backendStackAsMsTeamsTenantPath() {
        // Returns a typed path even when the backend is of another kind; a caller who needs the
        // configured kind must resolve each returned path's element itself.
        return new BackendStackAsMsTeamsTenantPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubCapiClientNodePath<RE, TelephonyStack, TelephonyStack> backendStackAsCapiClientNodePath() {
        return new BackendStackAsCapiClientNodePathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public SubXcapiControllerNodePath<RE, TelephonyStack, TelephonyStack> backendStackAsXcapiControllerNodePath() {
        // Unlike the other factories this one is not final, so a subclass may override it.
        return new BackendStackAsXcapiControllerNodePathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubTelephonyViaSipStackPath<RE, TelephonyStack, TelephonyStack>
    backendStackAsTelephonyViaSipStackPath() {
        return new BackendStackAsTelephonyViaSipStackPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubTelephonyViaUcmaStackPath<RE, TelephonyStack, TelephonyStack>
    backendStackAsTelephonyViaUcmaStackPath() {
        return new BackendStackAsTelephonyViaUcmaStackPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubTelephonyViaWebrtcStackPath<RE, TelephonyStack, TelephonyStack>
    backendStackAsTelephonyViaWebrtcStackPath() {
        return new BackendStackAsTelephonyViaWebrtcStackPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final TelephonyMediaSourcesOptionsPath<RE, TelephonyStack, TelephonyStack> telephonyMediaSourcesPath() {
        // The media sources path and the ELIN domain path are built the same way, with this stack
        // as their only argument.
        return new TelephonyMediaSourcesPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubTelephonyElinDomainPath<RE, TelephonyStack, TelephonyStack> telephonyElinDomainPath() {
        return new TelephonyElinDomainPathImpl<>(this);
    }
}
