/*
 * Converts LicLicenceOptions to and from a flat JSON object. Scalars become strings and dates are
 * formatted with DateTimeIsoFormat. Facilities become an array of LicFacilityRest objects. Every
 * other set is flattened into one "[a,b,c]" string by fromSet and split again by fromString. Empty
 * sets and absent optionals are left out entirely. fromJson needs only the identifier and builds
 * bare options, which copyWithJson then overlays with every other key found; copyWithJson can also
 * patch existing options.
 */
package de.galberex.anfe.licenses.rest;

import com.google.common.collect.ImmutableList;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStringSet;
import de.galberex.xzwo.lic.LicConstraint;
import de.galberex.xzwo.lic.LicConstraintSet;
import de.galberex.xzwo.lic.LicFacility;
import de.galberex.xzwo.lic.LicFacilityTable;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.system.LicSystemId;
import de.galberex.xzwo.lic.system.LicSystemIdSet;

import java.util.List;

public final class LicLicenceOptionsRest
{
    /**
     * Uses the default ISO date format.
     */
    public static JsonObject toJson(final LicLicenceOptions source)
    {
        return toJson(source, DateTimeIsoFormat.getDefault());
    }


    public static JsonObject toJson(final LicLicenceOptions source, final DateTimeIsoFormat iso)
    {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final String identifier = source.getIdentifier();
        builder.putString(Values.IDENTIFIER.toString(), identifier);

        final PbOptional<String> comment = source.getComment();
        // The comment is written under the key "name", and copyWithJson reads it back from that
        // same key.
        if (comment.isPresent()) builder.putString(Values.NAME.toString(), comment.get());

        final LicSystemIdSet systemIds = source.getSystemIds();
        // Empty sets are omitted rather than written as "[]". On reading the difference matters: a
        // missing key keeps the builder's current set, while "[]" replaces it with an empty one.
        if (!systemIds.isEmpty())
        {
            final String value = fromSet(systemIds);
            builder.putString(Stores.REQUIRED_SYSTEM_IDS.toString(), value);
        }

        final PbStringSet invalidatedLicences = source.getInvalidatedLicences();
        if (!invalidatedLicences.isEmpty())
        {
            final String value = fromSet(invalidatedLicences);
            builder.putString(Stores.INVALIDATED_LICENCES.toString(), value);
        }

        final PbStringSet products = source.getProducts();
        if (!products.isEmpty())
        {
            final String value = fromSet(products);
            builder.putString(Stores.PRODUCTS.toString(), value);
        }

        final LicFacilityTable facilities = source.getFacilities();
        if (!facilities.isEmpty())
        {
            // Each facility becomes its own object with name and value, so a facility name may
            // contain commas, unlike the items of the string-encoded sets.
            final JsonArray.Builder fjsonList = JsonArray.Builder.newInstance();
            for (final LicFacility facility : facilities)
            {
                fjsonList.add(LicFacilityRest.toJson(facility));
            }
            builder.putArray(Stores.FACILITIES.toString(), fjsonList.build());
        }

        final LicConstraintSet constraints = source.getConstraints();
        if (!constraints.isEmpty())
        {
            final String value = fromSet(constraints);
            builder.putString(Stores.CONSTRAINTS.toString(), value);
        }

        final PbOptional<DateTime> validFrom = source.getValidFrom();
        // Dates are formatted with the caller's ISO format; copyWithJson parses them with
        // DateTimeIsoFormat.dateFromString, which takes no format argument.
        if (validFrom.isPresent()) builder.putString(
                Values.VALID_FROM.toString(),
                DateTimeIsoFormat.dateToString(validFrom.get(), iso));

        final PbOptional<DateTime> validUntil = source.getValidUntil();
        if (validUntil.isPresent()) builder.putString(
                Values.VALID_UNTIL.toString(),
                DateTimeIsoFormat.dateToString(validUntil.get(), iso));

        final PbOptional<DateTime> susUntil = source.getSusUntil();
        if (susUntil.isPresent()) builder.putString(
                Values.SUS_UNTIL.toString(),
                DateTimeIsoFormat.dateToString(susUntil.get(), iso));

        return builder.build();
    }


    public static LicLicenceOptions fromJson(final JsonObject object) throws PbRestorationException
    {
        PbArguments.checkNotNull(object, "object");

        final PbOptional<String> identifier = object.getString(Values.IDENTIFIER.toString());
        // Only the identifier is mandatory, and missing it raises a restoration error naming the
        // key; every other key is optional.
        if (!identifier.isPresent()) throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.toString());

        final LicLicenceOptions.Builder builder = LicLicenceOptions.Builder.newInstance(identifier.get());

        // copyWithJson reads the identifier a second time and sets it again to the same value.
        return copyWithJson(builder.build(), object);
    }


    public static LicLicenceOptions copyWithJson(final LicLicenceOptions license, final JsonObject object)
    {
        PbArguments.checkNotNull(license, "license");
        PbArguments.checkNotNull(object, "object");

        // Starts from a builder of the given options, so every key absent from the object keeps
        // its current value. Each present key replaces its field as a whole rather than merging
        // into it.
        final LicLicenceOptions.Builder builder = license.newBuilder();

        final PbOptional<String> identifier = object.getString(Values.IDENTIFIER.toString());
        if (identifier.isPresent()) builder.setIdentifier(identifier.get());

        final PbOptional<String> comment = object.getString(Values.NAME.toString());
        if (comment.isPresent()) builder.setComment(comment);

        final PbOptional<String> systemIds = object.getString(Stores.REQUIRED_SYSTEM_IDS.toString());
        if (systemIds.isPresent())
        {
            // Items that LicSystemId.fromString cannot parse are dropped. For "[x,y]" where only y
            // parses, the set holds just y, and a list of only bad items gives an empty set that
            // still replaces the old one.
            final List<String> list = fromString(systemIds.get());
            final LicSystemIdSet.Builder sysIdsBuilder = LicSystemIdSet.Builder.newInstance();
            for (final String key : list)
            {
                final PbOptional<LicSystemId> sysId = LicSystemId.fromString(key);
                if (!sysId.isPresent()) continue;

                sysIdsBuilder.add(sysId.get());
            }
            builder.setSystemIds(sysIdsBuilder.build());
        }

        final PbOptional<String> invalidatedLicences = object.getString(Stores.INVALIDATED_LICENCES.toString());
        if (invalidatedLicences.isPresent()) builder.setInvalidatedLicences(
                PbStringSet.copyOf(fromString(invalidatedLicences.get())));

        final PbOptional<String> products = object.getString(Stores.PRODUCTS.toString());
        if (products.isPresent()) builder.setProducts(PbStringSet.copyOf(fromString(products.get())));

        // Entries that are not objects, or that LicFacilityRest.fromJson rejects for a missing
        // name or value, are skipped. The remaining entries form the new table, which replaces the
        // old one even when empty.
        final PbOptional<JsonArray> facilities = object.tryGetArray(Stores.FACILITIES.toString());
        if (facilities.isPresent())
        {
            final LicFacilityTable.Builder fbuilder = LicFacilityTable.Builder.newInstance();
            for (int i = 0; i < facilities.get().size(); ++i)
            {
                final PbOptional<JsonObject> facility = facilities.get().getObject(i);
                if (!facility.isPresent()) continue;
                try
                {
                    fbuilder.add(LicFacilityRest.fromJson(facility.get()));
                }
                catch (final PbRestorationException e)
                {
                    // inordinary, but not an error condition.
                }
            }

            builder.setFacilities(fbuilder.build());
        }

        final PbOptional<String> constraints = object.getString(Stores.CONSTRAINTS.toString());
        if (constraints.isPresent())
        {
            final List<String> list = fromString(constraints.get());
            final LicConstraintSet.Builder cBuilder = LicConstraintSet.Builder.newInstance();
            for (final String key : list)
            {
                // Same rule as for system IDs: unparsable constraints are dropped, and the
                // resulting set replaces the old one.
                final PbOptional<LicConstraint> constraint = LicConstraint.fromString(key);
                if (!constraint.isPresent()) continue;

                cBuilder.add(constraint.get());
            }
            builder.setConstraints(cBuilder.build());
        }

        // The optional string goes straight to dateFromString, and only a present result sets the
        // date, so an absent key keeps the existing date.
        final PbOptional<DateTime> validFrom =
                DateTimeIsoFormat.dateFromString(object.getString(Values.VALID_FROM.toString()));
        if (validFrom.isPresent()) builder.setValidFrom(validFrom);

        final PbOptional<DateTime> validUntil =
                DateTimeIsoFormat.dateFromString(object.getString(Values.VALID_UNTIL.toString()));
        if (validUntil.isPresent()) builder.setValidUntil(validUntil);

        final PbOptional<DateTime> susUntil =
                DateTimeIsoFormat.dateFromString(object.getString(Values.SUS_UNTIL.toString()));
        if (susUntil.isPresent()) builder.setSusUntil(susUntil);

        return builder.build();
    }


    /**
     * Joins the items' toString forms with commas inside brackets: items a, b and c give
     * "[a,b,c]", and an empty source gives "[]". fromString recovers the items only if none of
     * them contains a comma.
     */
    private static String fromSet(final Iterable<?> source)
    {
        PbArguments.checkNotNull(source, "source");

        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        int i = 0;
        for (final Object item : source)
        {
            if (i++ != 0) builder.append(",");
            builder.append(item.toString());
        }
        builder.append("]");

        return builder.toString();
    }


    /**
     * Splits a bracketed, comma-separated string without whitespace into its items.
     * A List is returned, although a Set would be more appropriate in all cases.
     */
    private static List<String> fromString(final String source)
    {
        PbArguments.checkNotNull(source, "source");

        final ImmutableList.Builder<String> builder = ImmutableList.builder();

        // "[]" has no items
        if (source.startsWith("[") && source.endsWith("]") && source.length() > 2)
        {
            // split keeps empty inner pieces, drops trailing ones and trims nothing. So "[a,,b]"
            // yields "a", "", "b", "[a,]" yields just "a", and "[a, b]" yields "a" and " b". A
            // string not wrapped in brackets yields no items.
            final String[] separated = source.substring(1, source.length() - 1).split(",");
            for (final String item : separated)
            {
                builder.add(item);
            }
        }

        return builder.build();
    }


    /**
     * Holds static helpers only; no instances are created.
     */
    private LicLicenceOptionsRest()
    {
    }


    /**
     * Keys for single values; NAME carries the options' comment.
     */
    private enum Values
    {
        IDENTIFIER("identifier"),
        NAME("name"),
        VALID_FROM("validFrom"),
        VALID_UNTIL("validUntil"),
        SUS_UNTIL("softwareUpdateServiceUntil");

        Values(final String name)
        {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }


        @Override
        public String toString()
        {
            return this.name;
        }


        private final String name;
    }


    /**
     * Keys for set-valued and structured fields.
     */
    private enum Stores
    {
        CLASSES("classes"),
        SEQUENCES("sequences"),
        REQUIRED_SYSTEM_IDS("requiredSystemIds"),
        INVALIDATED_LICENCES("invalidatedLicences"),
        PRODUCTS("products"),
        APPLICATIONS("applications"),
        FACILITIES("facilities"),
        CONSTRAINTS("constraints"),
        RATES("rates"),
        META_DATA("metaData"),
        SIGNING_CERTIFICATE("signingCertificate"),
        ADDITIONAL_CERTIFICATES("additionalCertificates"),
        SIGNATURE("signature");

        Stores(final String name)
        {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }


        @Override
        public String toString()
        {
            return this.name;
        }


        private final String name;
    }
}
