/*
 * Converts a PbFlagSet to and from its long bit form for native calls, with PbFlagSet doing the
 * work in both directions; a null flag set is rejected before conversion to bits.
 */
package de.galberex.xzwo_jna.pb;

import de.galberex.base.Arguments;
import de.galberex.base.IdEnum;
import de.galberex.xzwo.pb.PbFlagSet;

public final class JnaPbFlagSetUtils {

    public static <E extends Enum<E> & IdEnum> long toFlagSetJna(PbFlagSet<E> flagSet) {
        Arguments.checkNotNull(flagSet, "flagSet");

        return flagSet.toBits();
    }

    public static <E extends Enum<E> & IdEnum> PbFlagSet<E> fromFlagSetJna(long flagSet, E[] enumValues, Class<E> enumClass) {
        return PbFlagSet.parseBits(flagSet, enumValues, enumClass);
    }

    private JnaPbFlagSetUtils() {
    }
}
