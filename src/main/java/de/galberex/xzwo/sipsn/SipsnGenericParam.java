/*
 * Base of name-value parameters read from text of the form name, name=token, name=host or
 * name=quoted-string. decode picks the subclass by trying the value forms in that order, and
 * whichever form matches must reach the end of the input. Subclasses supply encode and a
 * normalized value string; equals, hashCode and compareTo combine the name with that normalized
 * string. Parameters of different subclasses therefore compare equal when name and normalized text
 * agree.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

public abstract class SipsnGenericParam implements Comparable<SipsnGenericParam> {

    public final static SipsnGenericParam decode(String param) throws PbParsingException {
        int[] src = PbStrings.getCodePoints(param);
        // A name is required; if no token starts at position 0 the parse fails, and a bare name
        // such as "lr" becomes a no-value parameter.
        int pos = SipsnSkip.skipToken(src, 0);
        if (pos == 0) {
            throw PbParsingException.newInstance("No name found.");
        }
        SipsnToken name = SipsnToken.newInstance(new String(src, 0, pos - 0));
        if (pos == src.length) {
            return SipsnGenericParamWithNoValue.newInstance(name);
        }
        // Equal sign.
        int i = SipsnSkip.skipEqual(src, pos);
        if (i == pos) {
            throw PbParsingException.newInstance("Equal sign not found.");
        }
        pos = i;

        // Value.
        i = SipsnSkip.skipToken(src, pos);
        if (i != pos) {
            SipsnToken value = SipsnToken.newInstance(new String(src, pos, i - pos));
            pos = i;
            if (pos != src.length) {
                throw PbParsingException.newInstance("Remaining char(s) after token value.");
            }
            return SipsnGenericParamWithTokenValue.newInstance(name, value);
        }
        // Value.
        i = SipsnSkip.skipHost(src, pos);
        if (i != pos) {
            SipsnHost value = SipsnHost.decode(new String(src, pos, i - pos));
            pos = i;
            if (pos != src.length) {
                throw PbParsingException.newInstance("Remaining char(s) after host value.");
            }
            return SipsnGenericParamWithHostValue.newInstance(name, value);
        }
        // Value.
        i = SipsnSkip.skipQuotedString(src, pos);
        if (i != pos) {
            SipsnQuotableString value = SipsnQuotableString.decode(new String(src, pos, i - pos));
            pos = i;
            if (pos != src.length) {
                throw PbParsingException.newInstance("Remaining char(s) after quotable string value.");
            }
            return SipsnGenericParamWithQuotableStringValue.newInstance(name, value);
        }
        throw PbParsingException.newInstance("Invalid value type.");
    }

    private final SipsnToken name;

    SipsnGenericParam(SipsnToken name) {
        PbArguments.checkNotNull(name, "name");
        this.name = name;
    }

    public SipsnToken getName() {
        return this.name;
    }

    protected abstract PbOptional<String> valueNonNormalizedAsString();

    protected abstract PbOptional<String> valueNormalizedAsString();

    public abstract String encode();

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Name hash and normalized-value hash combined with multiplier 31.
        result = prime * result + this.name.hashCode();
        result = prime * result + this.valueNormalizedAsString().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipsnGenericParam)) {
            return false;
        }
        SipsnGenericParam other = (SipsnGenericParam) obj;
        // Delegating to compareTo keeps equals consistent with the ordering.
        return this.compareTo(other) == 0;
    }

    @Override
    public int compareTo(SipsnGenericParam other) {
        int result;
        // Names are ordered first; values decide only when names tie.
        result = this.getName().compareTo(other.getName());
        if (result != 0) {
            return result;
        }
        PbOptional<String> normalizedA = this.valueNormalizedAsString();
        PbOptional<String> normalizedB = other.valueNormalizedAsString();
        // With equal names a parameter without value sorts first, e.g. "lr" before "lr=x".
        if (normalizedA.isPresent()) {
            if (normalizedB.isPresent()) {
                result = normalizedA.get().compareTo(normalizedB.get());
            } else {
                // normalizedA > normalizedB
                result = 1;
            }
        } else {
            if (normalizedB.isPresent()) {
                // normalizedA < normalizedB
                result = -1;
            } else {
                result = 0;
            }
        }
        return result;
    }

}
