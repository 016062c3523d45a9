/*
 * Static helpers for the runtime's product name, friendly product name and product version. Each
 * value has a pair of methods. The overload taking an XzwoJnaReturnType returns the wrapped native
 * string and leaves it to the caller. The no-argument overload converts that string with toString
 * and passes it to References.cleanup in a finally block, so the cleanup happens even if the
 * conversion throws.
 */
package de.galberex.xzwo_jna.pb.runtime;

import de.galberex.base.refcount.References;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaString;

public final class JnaPbRuntimeVersion {
    public static PbJnaString productName(XzwoJnaReturnType returnType) {
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeVersionProductName());
    }

    public static String productName() {
        var pbs = productName(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public static PbJnaString productFriendlyName(XzwoJnaReturnType returnType) {
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeVersionProductFriendlyName());
    }

    public static String productFriendlyName() {
        var pbs = productFriendlyName(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public static PbJnaString productVersion(XzwoJnaReturnType returnType) {
        return PbJnaString.wrap(PbJnaLibrary.pbRuntimeVersionProductVersion());
    }

    public static String productVersion() {
        var pbs = productVersion(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }
}
