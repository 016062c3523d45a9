/*
 * Converts between IdEnum constants and the long ids used by the native side; fromJna fails an
 * assertion when none of the given constants has the id.
 */
package de.galberex.xzwo_jna.pb;

import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.IdEnum;
import de.galberex.base.IdEnums;
import de.galberex.base.Optional;

public final class JnaPbEnumUtils {

    public static <E extends Enum<E> & IdEnum> long toJna(E enumValue) {
        Arguments.checkNotNull(enumValue, "enumValue");

        return enumValue.id();
    }

    public static <E extends Enum<E> & IdEnum> E fromJna(long enumValue, E[] enumValues) {
        Optional<E> result = IdEnums.fromId(enumValue, enumValues);
        Asserts.assertPresent(result, "result");

        return result.get();
    }

    private JnaPbEnumUtils() {
    }
}
