/*
 * Lists the choices of built-in status tables, of which STANDARD is the only one. Each constant
 * carries a string name returned by toString and a numeric id reported through PbIdEnum.
 */
package de.galberex.xzwo.telsip.map;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelsipMapStatusDefaults implements PbIdEnum {
    STANDARD("TELSIP_MAP_STATUS_DEFAULTS_STANDARD", 0);
    
    private TelsipMapStatusDefaults(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }
    
    /**
     * Both overloads resolve the value through PbIdEnums against all constants. They return an
     * optional, which Builder.restore treats as absent when nothing matches.
     */
    public static PbOptional<TelsipMapStatusDefaults> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }
    
    public static PbOptional<TelsipMapStatusDefaults> fromString(
            final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
    
    private final String name;
    private final long id;
}
