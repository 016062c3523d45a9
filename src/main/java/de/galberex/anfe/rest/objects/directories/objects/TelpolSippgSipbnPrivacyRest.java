/*
 * Defines the REST-facing names of sippg privacy flags and maps them one to one onto
 * TelpolSippgSipbnPrivacy constants in both directions. Each constant's wire string equals its own
 * name. fromString resolves such strings through Enums.fromString and returns an optional. The
 * switch-based converters throw UnimplementedEnumError for a constant without a case, so a flag
 * added on either side needs a case in both switches.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.telpol.sippg.TelpolSippgSipbnPrivacy;

public enum TelpolSippgSipbnPrivacyRest {
    RFC3323_USER("RFC3323_USER"),
    RFC3323_SESSION("RFC3323_SESSION"),
    RFC3325_ID("RFC3325_ID"),
    RFC7044_HISTORY("RFC7044_HISTORY"),

    ;

    /**
     * The wire string returned by toString, against which fromString matches input.
     */
    private final String name;

    private TelpolSippgSipbnPrivacyRest(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A null source fails at the switch with a NullPointerException, as Java does for switching on
     * a null enum.
     */
    public static TelpolSippgSipbnPrivacyRest fromTelpolSippgSipbnPrivacy(final TelpolSippgSipbnPrivacy source) {
        switch (source) {
            case RFC3323_SESSION:
                return RFC3323_SESSION;

            case RFC3323_USER:
                return RFC3323_USER;

            case RFC3325_ID:
                return RFC3325_ID;

            case RFC7044_HISTORY:
                return RFC7044_HISTORY;

            default:
                throw new UnimplementedEnumError(source);
        }
    }

    public static TelpolSippgSipbnPrivacy toTelpolSippgSipbnPrivacy(final TelpolSippgSipbnPrivacyRest source) {
        switch (source) {
            case RFC3323_SESSION:
                return TelpolSippgSipbnPrivacy.RFC3323_SESSION;

            case RFC3323_USER:
                return TelpolSippgSipbnPrivacy.RFC3323_USER;

            case RFC3325_ID:
                return TelpolSippgSipbnPrivacy.RFC3325_ID;

            case RFC7044_HISTORY:
                return TelpolSippgSipbnPrivacy.RFC7044_HISTORY;

            default:
                throw new UnimplementedEnumError(source);
        }
    }

    public static PbOptional<TelpolSippgSipbnPrivacyRest> fromString(final String value) {
        return Enums.fromString(value, TelpolSippgSipbnPrivacyRest.values());
    }

    public static PbOptional<TelpolSippgSipbnPrivacyRest> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, TelpolSippgSipbnPrivacyRest.values());
    }

    /**
     * Sets.immutableEnumSet drops duplicates and iterates in declaration order, so
     * [RFC7044_HISTORY, RFC3323_USER, RFC7044_HISTORY] yields {RFC3323_USER, RFC7044_HISTORY}.
     */
    public static ImmutableSet<TelpolSippgSipbnPrivacyRest> normalize(final Iterable<TelpolSippgSipbnPrivacyRest> values) {
        PbArguments.checkNotNull(values, "values");

        return Sets.immutableEnumSet(values);
    }
}
