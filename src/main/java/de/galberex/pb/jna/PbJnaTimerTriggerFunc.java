package de.galberex.pb.jna;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

/**
 * Native callback invoked when a timer triggers.
 */
interface PbJnaTimerTriggerFunc extends Callback {
    /**
     * The closure is whatever pointer was given at timer creation.
     */
    void callback(Pointer jnaClosure);
}
