/*
 * Converts a flag set of privacy values to a JSON string array and back, translating each flag
 * through TelpolSippgSipbnPrivacyRest. Only known flags are written. On reading, strings that name
 * no constant are skipped, so ["RFC3325_ID", "bogus"] restores a set holding just RFC3325_ID.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.telpol.sippg.TelpolSippgSipbnPrivacy;

public class TelpolSippgSipbnPrivacySet {
    public static JsonArray toJson(final PbFlagSet<TelpolSippgSipbnPrivacy> source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (final TelpolSippgSipbnPrivacy flag : source.getKnownFlags()) {
            builder.add(TelpolSippgSipbnPrivacyRest.fromTelpolSippgSipbnPrivacy(flag).toString());
        }

        return builder.build();
    }

    public static PbFlagSet<TelpolSippgSipbnPrivacy> fromJson(final JsonArray array) {
        PbArguments.checkNotNull(array, "array");

        // Starts from the empty instance, so an empty array gives an empty set. addKnownFlags
        // returns the set to keep, and it is reassigned on each pass.
        PbFlagSet<TelpolSippgSipbnPrivacy> flagSet = PbFlagSet.getEmptyInstance();

        for (int i = 0; i < array.size(); i++) {
            final PbOptional<TelpolSippgSipbnPrivacyRest> flag = TelpolSippgSipbnPrivacyRest.fromString(array.getString(i));

            if (flag.isPresent()) {
                flagSet = flagSet.addKnownFlags(TelpolSippgSipbnPrivacyRest.toTelpolSippgSipbnPrivacy(flag.get()));
            }
        }

        return flagSet;
    }
}
