/*
 * Generic parameter whose value is a SipsnHost. Both value strings used for comparison and hashing
 * are value.toString() unchanged, while encode joins the name and value.encode() with '='.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class SipsnGenericParamWithHostValue extends SipsnGenericParam {

    public static SipsnGenericParamWithHostValue newInstance(SipsnToken name, SipsnHost value) {
        return new SipsnGenericParamWithHostValue(name, value);
    }

    private final SipsnHost value;

    private SipsnGenericParamWithHostValue(SipsnToken name, SipsnHost value) {
        super(name);
        // The name was already checked by the super constructor; the host value must also be
        // non-null.
        PbArguments.checkNotNull(value, "value");
        this.value = value;
    }

    public SipsnHost getValue() {
        return value;
    }

    @Override
    protected PbOptional<String> valueNonNormalizedAsString() {
        return PbOptional.of(value.toString());
    }

    @Override
    protected PbOptional<String> valueNormalizedAsString() {
        // No normalization for hosts.
        return PbOptional.of(value.toString());
    }

    @Override
    public String encode() {
        // Output uses the host's encode form, not the toString used for comparison.
        return this.getName().toString() + "=" + this.getValue().encode();
    }

}
