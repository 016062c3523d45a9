/*
 * Reads three text values from the native runtime: the product name, the friendly product name and
 * the product version. Each value has two forms. One returns the wrapped native string and does
 * not release it. The other copies the text into a Java String and releases the native string
 * straight away.
 */
package de.galberex.pb.jna.runtime;

import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public final class PbJnaRuntimeVersion {

    public static PbJnaString productName(PbJnaReturnType type) {
        // Returns the wrapped native string without releasing it.
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeVersionProductName());
    }

    public static String productName() {
        // The text is copied by toString before the finally releases the native string.
        final PbJnaString pbs = productName(PbJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public static PbJnaString productFriendlyName(PbJnaReturnType type) {
        // Returns the wrapped native string without releasing it.
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeVersionProductFriendlyName());
    }

    public static String productFriendlyName() {
        // The copy is made first, then cleanup runs in finally whether toString succeeds or
        // throws.
        final PbJnaString pbs = productFriendlyName(PbJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public static PbJnaString productVersion(PbJnaReturnType type) {
        // Returns the wrapped native string without releasing it.
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeVersionProductVersion());
    }

    public static String productVersion() {
        // The version text is copied out before cleanup releases the native string.
        final PbJnaString pbs = productVersion(PbJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    private PbJnaRuntimeVersion() {
    }

}
