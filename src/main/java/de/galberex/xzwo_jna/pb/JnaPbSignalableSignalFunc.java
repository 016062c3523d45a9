/*
 * JNA callback type that the native signalable invokes with its closure pointer.
 */
package de.galberex.xzwo_jna.pb;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

interface JnaPbSignalableSignalFunc extends Callback {

    /**
     * void (*PbSignalableSignalFunc)(void*)
     */
    void callback(Pointer closure);

}
