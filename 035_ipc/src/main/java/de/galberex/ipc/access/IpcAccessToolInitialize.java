/*
 * Holds the fixed object record names for the initialize step of the ipc access tool, with one
 * predicate per name and a combined predicate that tests for any of them. Each predicate checks
 * its argument, then compares it to its constant with equals.
 */
package de.galberex.ipc.access;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;

/**
 * Object names for the initialize of the ipc access tool.
 */
public final class IpcAccessToolInitialize {

    public static final CsObjectRecordName DEPRECATED_TLS_STACK =
            CsObjectRecordName.newInstance("ipcAccessToolInitializeTlsStack");
    public static final CsObjectRecordName INS_STACK =
            CsObjectRecordName.newInstance("ipcAccessToolInitializeInsStack");
    public static final CsObjectRecordName CRY_X509_STACK =
            CsObjectRecordName.newInstance("ipcAccessToolInitializeCryX509Stack");

    public static final CsObjectRecordName IN_STACK =
            CsObjectRecordName.newInstance("ipcAccessToolInitializeInStack");

    public static final CsObjectRecordName IPC_SERVER =
            CsObjectRecordName.newInstance("ipcAccessToolInitializeIpcServer");

    /**
     * In each is* method the argument check on the name runs before the comparison.
     */
    public static boolean isDeprecatedTlsStack(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return DEPRECATED_TLS_STACK.equals(name);
    }

    public static boolean isInsStack(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return INS_STACK.equals(name);
    }

    public static boolean isCryX509Stack(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return CRY_X509_STACK.equals(name);
    }

    public static boolean isInStack(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return IN_STACK.equals(name);
    }

    public static boolean isIpcServer(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return IPC_SERVER.equals(name);
    }

    /**
     * Tries the five names in declaration order and stops at the first match, so a name outside
     * the set returns false. A null name meets the argument check in isDeprecatedTlsStack first.
     */
    public static boolean isObject(CsObjectRecordName name) {

        return isDeprecatedTlsStack(name)
                || isInsStack(name)
                || isCryX509Stack(name)
                || isInStack(name)
                || isIpcServer(name);
    }

    /**
     * Private, so the class serves only as a holder of constants and static predicates.
     */
    private IpcAccessToolInitialize() {
    }
}
