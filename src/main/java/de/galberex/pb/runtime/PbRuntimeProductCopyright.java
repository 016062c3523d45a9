package de.galberex.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class PbRuntimeProductCopyright implements Comparable<PbRuntimeProductCopyright> {
    protected final String productCopyright;

    public static PbRuntimeProductCopyright newInstance(String productCopyright) {
        try {
            return fromStringOrFail(productCopyright);
        } catch (PbRuntimeProductCopyrightInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PbOptional<PbRuntimeProductCopyright> fromString(String productCopyright) {
        PbArguments.checkNotNull(productCopyright, "productCopyright");
        if (isOk(productCopyright)) {
            return PbOptional.of(new PbRuntimeProductCopyright(productCopyright));
        }
        return PbOptional.empty();
    }

    /**
     * Absent input and present but invalid input both give an empty optional.
     */
    public static PbOptional<PbRuntimeProductCopyright> fromString(PbOptional<String> productCopyright) {
        PbArguments.checkNotNull(productCopyright, "productCopyright");
        if (productCopyright.isPresent()) {
            return PbRuntimeProductCopyright.fromString(productCopyright.get());
        }
        return PbOptional.empty();
    }

    public static PbRuntimeProductCopyright fromStringOrFail(String productCopyright)
            throws PbRuntimeProductCopyrightInvalidException {
        PbArguments.checkNotNull(productCopyright, "productCopyright");
        if (!isOk(productCopyright)) {
            throw PbRuntimeProductCopyrightInvalidException.newInstance(productCopyright);
        }
        return new PbRuntimeProductCopyright(productCopyright);
    }

    public static boolean isOk(String productCopyright) {
        PbArguments.checkNotNull(productCopyright, "productCopyright");
        // Length is counted in UTF-16 chars, so only lengths from 1 to 100 can pass.
        if (0 == productCopyright.length() || productCopyright.length() > 100) {
            return false;
        }

        // Single spaces only between words; no leading, trailing or doubled spaces
        boolean special = true;
        // Here special means the previous char was a space, or that no char has been read yet.
        // Tracing "a  b": 'a' clears it, the first space sets it, and the second space finds it
        // set and fails.
        for (int i = 0; i < productCopyright.length(); i++) {
            final char ch = productCopyright.charAt(i);
            if ((ch >= 'A' && ch <= 'Z')
                    || (ch >= 'a' && ch <= 'z')
                    || (ch >= '0' && ch <= '9')
                    || ch == '-'
                    || ch == '('
                    || ch == ')'
                    || ch == ','
                    || ch == ':'
                    || ch == '.'
                    || ch == ';'
                    || ch == '@') {
                // Clearing the flag allows exactly one following space.
                special = false;
            } else if (ch == ' ') {
                // Reached for a space at the very start or right after another space, so " a"
                // fails at its first char.
                if (special) {
                    return false;
                } else {
                    special = true;
                }
            } else {
                // Any other char fails, including tabs, underscores and non-ASCII letters such as
                // 'é'.
                return false;
            }
        }
        // A set flag after the loop means the last char was a space, so "a " fails here; empty
        // input was already rejected above.
        if (special) {
            return false;
        }
        return true;
    }

    private PbRuntimeProductCopyright(String productCopyright) {
        this.productCopyright = productCopyright;
    }

    @Override
    public final int hashCode() {
        return this.productCopyright.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbRuntimeProductCopyright)) {
            return false;
        }
        final PbRuntimeProductCopyright other = (PbRuntimeProductCopyright) obj;
        if (!this.productCopyright.equals(other.productCopyright)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return this.productCopyright;
    }

    @Override
    public final int compareTo(PbRuntimeProductCopyright other) {
        return this.productCopyright.compareTo(other.productCopyright);
    }
}
