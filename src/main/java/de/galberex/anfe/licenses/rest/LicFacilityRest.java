/*
 * Converts a LicFacility to and from a JSON object with two keys: "name" holds the facility's
 * toString form and "value" holds its integer. fromJson requires both keys and then reads them
 * through the same path as copyWithJson, which overlays whichever keys are present onto an
 * existing facility.
 */
package de.galberex.anfe.licenses.rest;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.lic.LicFacility;

public final class LicFacilityRest
{
    public static JsonObject toJson(final LicFacility source)
    {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // The facility's toString is written as its name; reading passes that name back to
        // LicFacility.newInstance, so a round trip depends on the two matching.
        final String name = source.toString();
        builder.putString(Values.NAME.toString(), name);

        final int value = source.getValue();
        builder.putInt(Values.VALUE.toString(), value);

        return builder.build();
    }


    public static LicFacility fromJson(final JsonObject object) throws PbRestorationException
    {
        PbArguments.checkNotNull(object, "object");

        final PbOptional<String> name = object.getString(Values.NAME.toString());
        // A missing key fails with a restoration error naming that key, e.g. {"value": 3} fails
        // for "name".
        if (!name.isPresent()) throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());

        final PbOptional<Integer> value = object.getInt(Values.VALUE.toString());
        if (!value.isPresent()) throw PbRestorationException.newMissingAddressInstance(Values.VALUE.toString());

        // Both keys are known to be present here, so copyWithJson reads the same two values again
        // and the result carries them unchanged.
        return copyWithJson(LicFacility.newInstance(name.get(), value.get()), object);
    }


    /**
     * Returns a new {@link LicFacility} built from the values in the object, falling back
     * to those of the source where the object has none.
     */
    public static LicFacility copyWithJson(final LicFacility source, final JsonObject object)
    {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final PbOptional<String> name = object.getString(Values.NAME.toString());
        final PbOptional<Integer> value = object.getInt(Values.VALUE.toString());

        return LicFacility.newInstance(name.orElse(source.toString()), value.orElse(source.getValue()));
    }


    /**
     * JSON keys; each constant's toString gives the key string.
     */
    private enum Values
    {
        NAME("name"),
        VALUE("value");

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
}
