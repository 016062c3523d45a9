/*
 * Fetches the native network interface vector through the JNA library, copies each element's
 * identifier and state into a table builder, and releases every native reference it obtained
 * before building the table.
 */
package de.galberex.in.nw.jna;

import de.galberex.in.jna.InJnaLibrary;
import de.galberex.in.nw.InNwInterface;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaVector;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_jna.in.nw.JnaInNwInterface;

public final class InNwJnaInterfaces {

    public static PbJnaVector<JnaInNwInterface> vector(final PbJnaReturnType type) {
        return PbJnaVector.wrap(InJnaLibrary.inNwInterfacesVector(), JnaInNwInterface.WRAP_FUNCTION);
    }

    public static InNwInterfaceTable vector() {
        final InNwInterfaceTable.Builder vector = InNwInterfaceTable.Builder.newInstance();
        final PbJnaVector<JnaInNwInterface> jnaVector = vector(PbJnaReturnType.USE);
        try {
            final int length = jnaVector.length();
            for (int i = 0; i < length; ++i) {
                final JnaInNwInterface intf = jnaVector.objAt(i);
                try {
                    vector.add(InNwInterface.newInstance(intf.identifier(), intf.state()));
                } finally {
                    // Each element reference is released in finally, so a failure while reading
                    // identifier or state does not leak it.
                    References.cleanup(intf);
                }
            }
        } finally {
            // The vector is released even if the loop throws; the table holds only copied values,
            // so it is built after cleanup.
            References.cleanup(jnaVector);
        }
        return vector.build();
    }

}
