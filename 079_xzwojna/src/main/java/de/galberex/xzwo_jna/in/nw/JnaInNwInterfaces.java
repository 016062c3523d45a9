/*
 * Turns the native list of network interfaces into a Java table. The first `vector` method wraps
 * the native vector, and the second walks it, adding each element's identifier and state to a
 * table builder, then releases every native wrapper before building the table.
 */
package de.galberex.xzwo_jna.in.nw;

import de.galberex.base.refcount.References;
import de.galberex.xzwo.in.nw.InNwInterface;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.in.JnaInLibrary;
import de.galberex.xzwo_jna.pb.JnaPbVector;

public final class JnaInNwInterfaces
{
    /**
     * @param type the access type
     *
     * @return A {@link JnaPbVector} view on all interfaces a service provides.
     *
     * @see    InNwInterfaces#interfaces()
     *
     */

    public static JnaPbVector<JnaInNwInterface> vector(
            final XzwoJnaReturnType type)
    {
        // The two functions given to the wrapper are how it turns raw elements into
        // `JnaInNwInterface` objects for `objAt`.
        return JnaPbVector.wrap(JnaInLibrary.inNwInterfacesVector(),
                JnaInNwInterface.FROM_FUNCTION,
                JnaInNwInterface.OBJ_FUNCTION);
    }

    /**
     * @return the current list of interfaces
     *
     * @see    InNwInterfaces#interfaces()
     */
    public static InNwInterfaceTable vector()
    {
        final InNwInterfaceTable.Builder vector = InNwInterfaceTable.Builder
                .newInstance();
        final JnaPbVector<JnaInNwInterface> jnaVector =
                vector(XzwoJnaReturnType.USE);

        // The finally block releases the native vector even if reading an element throws.
        try {
            final int length = jnaVector.length();
            for (int i = 0; i < length; ++i) {
                final JnaInNwInterface idx = jnaVector.objAt(i);
                try {
                    vector.add(InNwInterface.newInstance(idx.identifier(),
                            idx.state()));
                } finally {
                    // Each element wrapper is released inside the loop, so references do not pile
                    // up over a long interface list.
                    References.cleanup(idx);
                }
            }
        } finally {
            References.cleanup(jnaVector);
        }
        // The table is built only after the native vector has been released.
        return vector.build();
    }
}
