package de.galberex.xzwo.xml;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

/**
 * Contains individual, common XML flags.
 *
 */
public enum XmlFlags implements PbIdEnum {
    /**
     * Omit the XML declaration ({@code <?xml version="1.0"?>}) when saving
     * XML data.
     */
    ENCODE_OMIT_XML_DECLARATION("XML_FLAG_ENCODE_OMIT_XML_DECLARATION", 0x0);

    /**
     * Display name used by toString; the fromString lookups go through PbEnums with values(),
     * which presumably match against this name.
     */
    private final String name;
    /**
     * Fixed numeric id of this flag, exposed through id().
     */
    private final long id;

    private XmlFlags(String name, long id) {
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

    /**
     * Returns the {@code XmlFlags} instance that the given {@code String}
     * represents, if it is a valid {@code XmlFlags}.
     *
     * @param value the string to convert.
     * @return the matching {@code XmlFlags} instance wrapped in a
     * {@link PbOptional}.
     */
    public static PbOptional<XmlFlags> fromString(String value) {
        // The lookup covers every constant returned by values(), so a newly added flag can be
        // parsed without changing this method.
        return Enums.fromString(value, XmlFlags.values());
    }

    /**
     * Returns the {@code XmlFlags} instance that the given {@code String}
     * represents, if it is present and a valid {@code XmlFlags}.
     *
     * @param value the string to convert with the possibility that it is not
     * present.
     * @return the matching {@code XmlFlags} instance wrapped in a
     * {@link PbOptional}.
     */
    public static PbOptional<XmlFlags> fromString(PbOptional<String> value) {
        // Same lookup as above, for input that may itself be absent.
        return Enums.fromString(value, XmlFlags.values());
    }

    /**
     * Cleans the given {@code values} from all duplicate entries
     * and returns them as a distinct and immutable {@code Collection}.
     *
     * @param values the values to process
     * @return a clean and immutable {@code Collection} of the given values
     */
    public static ImmutableSet<XmlFlags> normalize(Iterable<XmlFlags> values) {
        // Rejects a null iterable up front under the parameter name "values", rather than failing
        // inside Guava.
        PbArguments.checkNotNull(values, "values");
        // Guava's immutableEnumSet drops duplicates and iterates in declaration order, whatever
        // the input order. A null element makes it throw.
        return Sets.immutableEnumSet(values);
    }
}
