/*
 * Converts enums that carry numeric ids to and from the long values used on the native side. A
 * value goes out as its id() and comes back by id lookup within the supplied values.
 */
package de.galberex.pb.jna;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public final class PbJnaEnumUtils {

    public static <E extends Enum<E> & PbIdEnum> long toJna(final E enumValue) {
        PbArguments.checkNotNull(enumValue, "enumValue");
        return enumValue.id();
    }

    /**
     * Looks up enumValue among enumValues by id. An id that matches none of them fails the
     * presence assertion instead of returning null.
     */
    public static <E extends Enum<E> & PbIdEnum> E fromJna(final long enumValue, final E[] enumValues) {
        final PbOptional<E> result = PbIdEnums.fromId(enumValue, enumValues);
        PbAsserts.assertPresent(result, "result");
        return result.get();
    }

    private PbJnaEnumUtils() {}

}
