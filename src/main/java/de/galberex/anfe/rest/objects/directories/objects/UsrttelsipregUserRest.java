/*
 * Converts a user to and from a JSON object that holds its record list and an optional failover.
 * Records go through UsrttelsipregRecordListRest, which hands each element to
 * UsrttelsipregRecordRest, and failover goes through TelsipregFailoverRest.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.usrttelsipreg.UsrttelsipregUser;

/**
 * The records list uses the JSON key "dialStrings", not "records", so clients must send that name.
 */
public class UsrttelsipregUserRest {
    /**
     * The strings are the wire keys, and the Java constant names do not match them.
     */
    private enum Stores {
        RECORDS("dialStrings"),
        FAILOVER("failover"),

        ;

        private final String name;

        private Stores(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static JsonObject toJson(final UsrttelsipregUser source) {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // An empty record list is left out, so a user with no records and no failover is written
        // as {}.
        if (!source.getRecords().isEmpty()) {
            builder.putArray(Stores.RECORDS.toString(), UsrttelsipregRecordListRest.toJson(source.getRecords()));
        }

        // A present failover with no group identifier and no status codes is written as an empty
        // object. It still reads back as a present failover.
        if(source.getFailover().isPresent()) {
            builder.putObject(Stores.FAILOVER.toString(), TelsipregFailoverRest.toJson(source.getFailover().get()));
        }

        return builder.build();
    }

    public static UsrttelsipregUser fromJson(final JsonObject object) {
        final UsrttelsipregUser.Builder builder = UsrttelsipregUser.Builder.newInstance();

        // Both parts are optional; an empty object restores a user with no records and no
        // failover.
        final PbOptional<JsonArray> recordsJson = object.getArray(Stores.RECORDS.toString());

        if (recordsJson.isPresent()) {
            // Records are restored in array order.
            builder.setRecords(UsrttelsipregRecordListRest.fromJson(recordsJson.get()));
        }

        final PbOptional<JsonObject> failoverJson = object.getObject(Stores.FAILOVER.toString());

        if(failoverJson.isPresent()) {
            builder.setFailover(TelsipregFailoverRest.fromJson(failoverJson.get()));
        }

        return builder.build();
    }
}
