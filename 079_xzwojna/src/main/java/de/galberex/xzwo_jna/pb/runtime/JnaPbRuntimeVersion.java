package de.galberex.xzwo_jna.pb.runtime;

import de.galberex.base.refcount.References;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.pb.JnaPbLibrary;
import de.galberex.xzwo_jna.pb.JnaPbString;

/**
 * Product metadata of the runtime. Each value comes in two forms: a native string the caller must
 * release, and a Java String copy.
 */
public final class JnaPbRuntimeVersion {
    /**
     * returnType is not read; it only tells this overload apart from the one that returns a
     * String.
     */
    public static JnaPbString productName(XzwoJnaReturnType returnType) {
        return JnaPbString.wrap(JnaPbLibrary.pbRuntimeVersionProductName());
    }

    /**
     * The native string is released even if toString throws.
     */
    public static String productName() {
        var pbs = productName(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public static JnaPbString productFriendlyName(XzwoJnaReturnType returnType) {
        return JnaPbString.wrap(JnaPbLibrary.pbRuntimeVersionProductFriendlyName());
    }

    /**
     * The native string is released even if toString throws.
     */
    public static String productFriendlyName() {
        var pbs = productFriendlyName(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public static JnaPbString productVersion(XzwoJnaReturnType returnType) {
        return JnaPbString.wrap(JnaPbLibrary.pbRuntimeVersionProductVersion());
    }

    /**
     * The native string is released even if toString throws.
     */
    public static String productVersion() {
        var pbs = productVersion(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }
}
