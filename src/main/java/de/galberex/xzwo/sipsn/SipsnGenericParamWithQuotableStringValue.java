/*
 * Generic parameter whose value is a SipsnQuotableString. Comparison and hashing use
 * value.toString() unchanged, while encode writes the name, '=', then value.encode().
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class SipsnGenericParamWithQuotableStringValue extends SipsnGenericParam {

    public static SipsnGenericParamWithQuotableStringValue newInstance(SipsnToken name, SipsnQuotableString value) {
        return new SipsnGenericParamWithQuotableStringValue(name, value);
    }

    private final SipsnQuotableString value;

    private SipsnGenericParamWithQuotableStringValue(SipsnToken name, SipsnQuotableString value) {
        super(name);
        // Runs after super, so a null name is reported before a null value.
        PbArguments.checkNotNull(value, "value");
        this.value = value;
    }

    public SipsnQuotableString value() {
        return value;
    }

    @Override
    protected PbOptional<String> valueNonNormalizedAsString() {
        return PbOptional.of(value.toString());
    }

    @Override
    protected PbOptional<String> valueNormalizedAsString() {
        // No normalization for quoted string.
        return PbOptional.of(value.toString());
    }

    @Override
    public String encode() {
        // Output uses the string's encode form rather than the toString used for comparison.
        return this.getName().toString() + "=" + this.value().encode();
    }

}
