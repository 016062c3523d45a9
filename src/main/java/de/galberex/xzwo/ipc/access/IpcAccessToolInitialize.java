/*
 * Defines five fixed record names and one predicate per name that tests a given name for equality
 * with it, plus isObject, which tests against all five. Every predicate, isObject included through
 * its first check, rejects a null name before comparing.
 */
package de.galberex.xzwo.ipc.access;

import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class IpcAccessToolInitialize {
    public static boolean isDeprecatedTlsStack(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        // Calls equals on the constant, so the match follows CsObjectRecordName.equals and not
        // reference identity.
        return DEPRECATED_TLS_STACK.equals(name);
    }
    public static final CsObjectRecordName DEPRECATED_TLS_STACK = CsObjectRecordName.newInstance("ipcAccessToolInitializeTlsStack");

    public static boolean isInsStack(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return INS_STACK.equals(name);
    }
    public static final CsObjectRecordName INS_STACK = CsObjectRecordName.newInstance("ipcAccessToolInitializeInsStack");

    public static boolean isCryX509Stack(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return CRY_X509_STACK.equals(name);
    }
    public static final CsObjectRecordName CRY_X509_STACK = CsObjectRecordName.newInstance("ipcAccessToolInitializeCryX509Stack");

    public static boolean isInStack(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return IN_STACK.equals(name);
    }
    public static final CsObjectRecordName IN_STACK = CsObjectRecordName.newInstance("ipcAccessToolInitializeInStack");

    public static boolean isIpcServer(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return IPC_SERVER.equals(name);
    }
    public static final CsObjectRecordName IPC_SERVER = CsObjectRecordName.newInstance("ipcAccessToolInitializeIpcServer");

    /**
     * Stops at the first match; a name equal to none of the five returns false after five
     * comparisons, and a null name throws in the first check.
     */
    public static boolean isObject(CsObjectRecordName name) {
        return isDeprecatedTlsStack(name) ||
                isInsStack(name) || isCryX509Stack(name) || isInStack(name) ||
                isIpcServer(name);
    }

    private IpcAccessToolInitialize() { }
}
