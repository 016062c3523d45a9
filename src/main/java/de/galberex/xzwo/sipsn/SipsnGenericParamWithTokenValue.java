/*
 * Holds a generic parameter with a token value, which it gives back as raw text for encoding and
 * as normalized text for comparison through the superclass's protected value hooks.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Token-valued param; encode writes the token unchanged.
 */
public final class SipsnGenericParamWithTokenValue extends SipsnGenericParam {

    public static SipsnGenericParamWithTokenValue newInstance(SipsnToken name, SipsnToken value) {
        return new SipsnGenericParamWithTokenValue(name, value);
    }

    private final SipsnToken value;

    private SipsnGenericParamWithTokenValue(SipsnToken name, SipsnToken value) {
        super(name);
        // A null value is rejected at construction, so value() and both string hooks can rely on
        // it being present.
        PbArguments.checkNotNull(value, "value");
        this.value = value;
    }

    public SipsnToken value() {
        return value;
    }

    @Override
    protected PbOptional<String> valueNonNormalizedAsString() {
        return PbOptional.of(value.toString());
    }

    @Override
    protected PbOptional<String> valueNormalizedAsString() {
        // Equality and hash use this lower-cased token.
        return PbOptional.of(value.normalize().toString());
    }

    @Override
    public String encode() {
        // Builds the text directly from the raw name and token, e.g. name ttl and token abc give
        // ttl=abc.
        return this.getName().toString() + "=" + this.value().toString();
    }

}
