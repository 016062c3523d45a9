/*
 * Resolves a named telephony via UCMA stack in a configuration and builds paths to its two
 * children, the interprocess communication client and the SDP media negotiation stack. getElement
 * reads the object table for the given configuration. Both factories only wrap this path as
 * parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base class for the base telephony via UCMA stack path.
 * @param <RE> Type of the referenced source element (entry point).
 * @param <PE> Type of the parent source element.
 */
public abstract class BaseTelephonyViaUcmaStackPathImpl<RE, PE>
        extends BaseObjectChildPathImpl<RE, PE, TelephonyViaUcmaStack>
        implements BaseTelephonyViaUcmaStackPath<RE, PE> {

    /**
     * Binds every subclass to the UCMA stack SORT through the superclass.
     */
    BaseTelephonyViaUcmaStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, TelephonyViaUcmaStack.SORT);
    }

    /** {@inheritDoc} */
    @Override
    public final PbOptional<TelephonyViaUcmaStack> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Looked up by baseObjectName once the configuration has been checked; callers must test
        // the PbOptional for presence.
        return getObjectTable(configuration).telephonyViaUcmaStacks().get(baseObjectName);
    }

    /** {@inheritDoc} */
    @Override
    public abstract BaseTelephonyViaUcmaStackPathImpl<RE, PE> relocate(CsObjectRecordName objectName,
                                                                       ConfigStatusConfiguration configuration);

    // common child elements

    /** {@inheritDoc} */
    @Override
    public final SubInterprocessCommunicationClientPath<RE, TelephonyViaUcmaStack, TelephonyViaUcmaStack>
    interprocessCommunicationClientPath() {
        // Builds a new path on each call without reading any configuration, so it can be created
        // even for a stack that is not configured.
        return new InterprocessCommunicationClientPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubMediaNegotiationViaSdpStackPath<RE, TelephonyViaUcmaStack, TelephonyViaUcmaStack>
    mediaNegotiationViaSdpStackPath() {
        return new MediaNegotiationViaSdpStackPathImpl<>(this);
    }

}
