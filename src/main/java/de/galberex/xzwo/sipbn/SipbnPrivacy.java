/*
 * Lists the privacy values, each with a stored name and an id derived from a bit position, so that
 * several values can be combined as a set. Lookup goes through PbIdEnums. normalize copies the
 * input into an EnumSet and removes RFC3323_NONE whenever other values are also present, before
 * returning an immutable set.
 */
package de.galberex.xzwo.sipbn;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum SipbnPrivacy implements PbIdEnum {

    RFC3323_USER("SIPBN_PRIVACY_RFC3323_USER", 0),
    RFC3323_HEADER("SIPBN_PRIVACY_RFC3323_HEADER", 1),
    RFC3323_SESSION("SIPBN_PRIVACY_RFC3323_SESSION", 2),
    RFC3323_NONE("SIPBN_PRIVACY_RFC3323_NONE", 3),
    RFC3323_CRITICAL("SIPBN_PRIVACY_RFC3323_CRITICAL", 4),
    RFC3325_ID("SIPBN_PRIVACY_RFC3325_ID", 5),
    RFC7044_HISTORY("SIPBN_PRIVACY_RFC7044_HISTORY", 6);

    private final String name;
    private final long id;

    /**
     * The second argument is a bit position from 0 to 6, not the id itself; PbIdEnumSets.id
     * derives the stored id from it.
     */
    private SipbnPrivacy(String name, int idBit) {
        this.name = name;
        this.id = PbIdEnumSets.id(idBit);
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<SipbnPrivacy> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SipbnPrivacy> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static ImmutableSet<SipbnPrivacy> normalize(Iterable<SipbnPrivacy> values) {
        PbArguments.checkNotNull(values, "values");
        EnumSet<SipbnPrivacy> newValues = PbEnumSets.copyOf(values, SipbnPrivacy.class);
        // Keeps NONE only when it stands alone: {RFC3323_NONE, RFC3325_ID} becomes {RFC3325_ID},
        // while {RFC3323_NONE} stays as it is.
        if (newValues.size() > 1 && newValues.contains(RFC3323_NONE)) {
            newValues.remove(RFC3323_NONE);
        }
        // If nothing was removed and the input is a set with the same members, the original
        // iterable is passed on, so Guava can reuse it when it already is an immutable enum set;
        // otherwise the copy is used.
        return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
    }
}
