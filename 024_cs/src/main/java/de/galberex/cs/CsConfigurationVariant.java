/*
 * Lists the product configuration variants, each with a string name and a numeric id, and parses
 * strings into them through PbIdEnums.
 */
package de.galberex.cs;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CsConfigurationVariant
    implements PbIdEnum {
    /**
     * Ids run from 0 to 5 in declaration order, and each string name equals its constant name, so
     * toString matches name().
     */
    XZWO("XZWO",0),
    ANYNODE("ANYNODE",1),
    ANYNODEMON("ANYNODEMON",2),
    ANYNODEUCMA("ANYNODEUCMA",3),
    ANYNODEAD("ANYNODEAD",4),
    ANYNODEFE("ANYNODEFE",5);

    private final String name;
    private final long id;

    private CsConfigurationVariant(String name,
                                   long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<CsConfigurationVariant> fromString(String value) {
        return PbIdEnums.fromString(value,values());
    }

    public static PbOptional<CsConfigurationVariant> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value,values());
    }
}
