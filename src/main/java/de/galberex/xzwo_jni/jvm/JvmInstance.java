/*
 * Holds the handle that both output streams pass to their native line calls.
 */
package de.galberex.xzwo_jni.jvm;

final class JvmInstance {
    
    public static long getXzwoJvmInstanceHandle() { return xzwoJvmInstanceHandle; }
    
    private static long xzwoJvmInstanceHandle;
    
}
