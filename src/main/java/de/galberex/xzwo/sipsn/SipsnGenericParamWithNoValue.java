/*
 * Generic parameter made of a name alone: encode writes just the name, and its empty normalized
 * value makes it sort before any valued parameter with the same name.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbOptional;
import de.galberex.pb.deprecated.PbDeprecatedNoValueException;

public final class SipsnGenericParamWithNoValue extends SipsnGenericParam {

    public static SipsnGenericParamWithNoValue newInstance(SipsnToken name) {
        return new SipsnGenericParamWithNoValue(name);
    }

    private SipsnGenericParamWithNoValue(SipsnToken name) {
        super(name);
    }

    @Override
    protected PbOptional<String> valueNonNormalizedAsString() {
        // Asking for the raw value throws PbDeprecatedNoValueException instead of returning an
        // empty optional.
        throw new PbDeprecatedNoValueException();
    }

    @Override
    protected PbOptional<String> valueNormalizedAsString() {
        return PbOptional.empty();
    }

    @Override
    public String encode() {
        return this.getName().toString();
    }

}
