/*
 * Lists the options a registration can switch on, each with a prefixed external string and an id
 * derived from a bit position through PbIdEnumSets.id. normalize enforces one dependency between
 * flags: MAINTENANCE_REGISTERED_LET_LAPSE is kept only when MAINTENANCE_REGISTERED is also set. It
 * returns an immutable enum set, built from the caller's values when normalizing changed nothing.
 */
package de.galberex.xzwo.sipua.registration;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum SipuaRegistrationFlag implements PbIdEnum {
    BINDING_USER_FROM_AOR("SIPUA_REGISTRATION_FLAG_BINDING_USER_FROM_AOR", 0),
    CONTACT_FROM_BINDING("SIPUA_REGISTRATION_FLAG_CONTACT_FROM_BINDING", 1),
    AUTH_CLIENT("SIPUA_REGISTRATION_FLAG_AUTH_CLIENT", 2),
    AUTH_CLIENT_PROXY("SIPUA_REGISTRATION_FLAG_AUTH_CLIENT_PROXY", 3),
    AUTH_SERVER("SIPUA_REGISTRATION_FLAG_AUTH_SERVER", 4),
    MAINTENANCE_REGISTERED("SIPUA_REGISTRATION_FLAG_MAINTENANCE_REGISTERED", 5),
    MAINTENANCE_REGISTERED_LET_LAPSE("SIPUA_REGISTRATION_FLAG_MAINTENANCE_REGISTERED_LET_LAPSE", 6),
    TERMINATE_WHEN_UNREGISTERED("SIPUA_REGISTRATION_FLAG_TERMINATE_WHEN_UNREGISTERED", 7);

    private final String name;
    private final long id;

    private SipuaRegistrationFlag(final String name, final int bit) {
        this.name = name;
        // Ids depend on the bit positions 0 to 7, so reordering constants keeps ids but changing a
        // bit number changes the id.
        id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<SipuaRegistrationFlag> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SipuaRegistrationFlag> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static ImmutableSet<SipuaRegistrationFlag> normalize(
            final Iterable<SipuaRegistrationFlag> values) {
        PbArguments.checkNotNull(values, "values");
        final EnumSet<SipuaRegistrationFlag> newValues = PbEnumSets.copyOf(values,
                SipuaRegistrationFlag.class);
        // Without MAINTENANCE_REGISTERED the lapse flag is dropped, e.g. {AUTH_CLIENT,
        // MAINTENANCE_REGISTERED_LET_LAPSE} becomes {AUTH_CLIENT}.
        if (!newValues.contains(MAINTENANCE_REGISTERED)) {
            newValues.remove(MAINTENANCE_REGISTERED_LET_LAPSE);
        }
        // The caller's values are used only when they equal the cleaned set as a set; a list, even
        // with the same flags, never equals an EnumSet, so it is replaced by the deduplicated
        // copy.
        return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
    }
}
