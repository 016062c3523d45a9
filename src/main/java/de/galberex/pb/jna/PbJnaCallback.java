package de.galberex.pb.jna;

import com.sun.jna.Callback;
import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Native;

/**
 * Base for native callbacks; each instance registers how the native threads that call it are
 * attached to the JVM.
 */
public class PbJnaCallback implements Callback {
    protected PbJnaCallback() {
        final boolean deamon = true; // C code should not block the JVM to terminate
        final boolean detach = false; // keep the thread attached to the JVM between callbacks
        final CallbackThreadInitializer callbackThreadInitializer = new CallbackThreadInitializer(deamon, detach);
        Native.setCallbackThreadInitializer(this, callbackThreadInitializer);
    }
}
