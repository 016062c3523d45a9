package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base class for the base telephony via WebRTC stack path.
 * @param <RE> Type of the referenced source element (entry point).
 * @param <PE> Type of the parent source element.
 */
public abstract class BaseTelephonyViaWebrtcStackPathImpl<RE, PE>
        extends BaseObjectChildPathImpl<RE, PE, TelephonyViaWebrtcStack>
        implements BaseTelephonyViaWebrtcStackPath<RE, PE> {

    /**
     * The constructor is package-private; the SORT constant ties this path to WebRTC stack
     * elements.
     */
    BaseTelephonyViaWebrtcStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, TelephonyViaWebrtcStack.SORT);
    }

    /** {@inheritDoc} */
    @Override
    public final PbOptional<TelephonyViaWebrtcStack> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // The result is empty when no WebRTC stack with this name exists in the configuration.
        return getObjectTable(configuration).telephonyViaWebrtcStacks().get(baseObjectName);
    }

    /** {@inheritDoc} */
    @Override
    public abstract BaseTelephonyViaWebrtcStackPathImpl<RE, PE> relocate(CsObjectRecordName objectName,
                                                                         ConfigStatusConfiguration configuration);

    // common child elements

    /** {@inheritDoc} */
    @Override
    public final SubMediaNegotiationViaSdpStackPath<RE, TelephonyViaWebrtcStack, TelephonyViaWebrtcStack>
    mediaNegotiationPath() {
        return new MediaNegotiationPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubWebrtcServerStackPath<RE, TelephonyViaWebrtcStack, TelephonyViaWebrtcStack> webrtcServerPath() {
        // The method is named webrtcServerPath, but the object it builds is a WebrtcStackPathImpl.
        return new WebrtcStackPathImpl<>(this);
    }

}
