/*
 * Converts flag sets to and from the long bit masks used on the native side, using PbFlagSet's own
 * toBits and parseBits.
 */
package de.galberex.pb.jna;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdEnum;

public final class PbJnaFlagSetUtils {

    public static <E extends Enum<E> & PbIdEnum> long toFlagSetJna(final PbFlagSet<E> flagSet) {
        PbArguments.checkNotNull(flagSet, "flagSet");
        return flagSet.toBits();
    }

    /**
     * enumValues and enumClass tell parseBits which enum constants the set bits map to.
     */
    public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> fromFlagSetJna(final long flagSet, final E[] enumValues, final Class<E> enumClass) {
        return PbFlagSet.parseBits(flagSet, enumValues, enumClass);
    }

    private PbJnaFlagSetUtils() {}

}
