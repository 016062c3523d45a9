/*
 * Wraps a PbStoreAddress, and equality, hashing, ordering and the text form all come from that
 * address. Strings are checked with PbStoreAddress.isOk, where newInstance throws
 * IllegalArgumentException on a bad string and fromString returns an empty PbOptional instead.
 */
package de.galberex.xzwo.telfw;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

public final class TelfwUnknownAspect
    implements Comparable<TelfwUnknownAspect> {
    private final PbStoreAddress aspect;

    public static TelfwUnknownAspect newInstance(String aspect) {
        if (isOk(aspect)) {
            return newInstance(PbStoreAddress.newInstance(aspect));
        } else {
            throw new IllegalArgumentException("Illegal unknown aspect: " + aspect);
        }
    }

    public static TelfwUnknownAspect newInstance(PbStoreAddress aspect) {
        return new TelfwUnknownAspect(aspect);
    }

    public static PbOptional<TelfwUnknownAspect> fromString(String aspect) {
        // Unlike newInstance, a string that fails isOk is not an error here.
        PbArguments.checkNotNull(aspect, "aspect");

        if (isOk(aspect)) {
            return PbOptional.of(newInstance(aspect));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<TelfwUnknownAspect> fromString(PbOptional<String> aspect) {
        PbArguments.checkNotNull(aspect, "aspect");

        // An absent optional gives an empty result; a present one is checked like a plain string.
        if (aspect.isPresent()) {
            return fromString(aspect.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static final boolean isOk(String aspect) {
        return PbStoreAddress.isOk(aspect);
    }

    private TelfwUnknownAspect(PbStoreAddress aspect) {
        // Every factory ends here, so a null address is rejected whichever path created it.
        PbArguments.checkNotNull(aspect, "aspect");

        this.aspect = aspect;
    }

    public PbStoreAddress asStoreAddress() {
        return aspect;
    }

    @Override
    public int hashCode() {
        return aspect.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two aspects are equal exactly when their addresses are equal, which matches hashCode.
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelfwUnknownAspect)) {
            return false;
        }

        TelfwUnknownAspect other = (TelfwUnknownAspect) obj;

        if (!aspect.equals(other.aspect)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return aspect.toString();
    }

    @Override
    public int compareTo(TelfwUnknownAspect other) {
        return aspect.compareTo(other.aspect);
    }

    public int compareToIgnoreCase(TelfwUnknownAspect other) {
        // Same as compareTo, but using the address's case-insensitive comparison.
        return aspect.compareToIgnoreCase(other.aspect);
    }
}
