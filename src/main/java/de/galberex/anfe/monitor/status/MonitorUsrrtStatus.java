/*
 * Holds an immutable snapshot of one USRRT status record with five fields: a comment, an optional
 * object record name, a dial string directory name, and flags for whether that directory is up or
 * in error. Instances are made only through the nested Builder. It can start from defaults, from a
 * USRRTStatus, from an existing instance or from a PbStore, and build() copies its fields into a
 * new object. store() and restore() map the five fields to named values in a PbStore, keyed by the
 * Values enum. toString shows that stored form. Equality compares all five fields, and the hash
 * code is computed lazily and cached.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.USRRTStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class MonitorUsrrtStatus
{
    /**
     * Built from a fresh builder, so it carries the defaults: empty strings, no record name and
     * both flags false.
     */
    private static final MonitorUsrrtStatus DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new MonitorUsrrtStatus(Builder.newInstance());
    }

    public static MonitorUsrrtStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static MonitorUsrrtStatus restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    public static MonitorUsrrtStatus newInstance(USRRTStatus status)
    {
        return Builder.newInstance(status).build();
    }


    /**
     * Declares no constants, so it supplies no addresses; store() writes only the flat values
     * listed in Values.
     */
    private enum Stores
        implements PbStoreField
    {
        ;

        private final PbStoreAddress address;

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Each constant's string is the key that store() writes and Builder.restore reads for the
     * matching field. Renaming a key means stores written under the old key no longer restore that
     * field.
     */
    private enum Values
        implements PbStoreField
    {
        COMMENT("Comment"),
        RECORD_NAME("ObjectRecordName"),
        DIAL_STRING_DIRECTORY_NAME("DialStringDirectoryName"),
        DIAL_STRING_DIRECTORY_UP("DialStringDirectoryUp"),
        DIAL_STRING_DIRECTORY_ERROR("DialStringDirectoryError");

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }


    private final String comment;
    private final PbOptional<CsObjectRecordName> objectRecordName;
    private final String dialStringDirectoryName;
    private final boolean dialStringDirectoryUp;
    private final boolean dialStringDirectoryError;

    /**
     * Cache for hashCode, where zero means "not yet computed". A hash that truly works out to zero
     * is therefore recomputed on every call.
     */
    private int hash;


    /**
     * Copies the builder's current values. Later setter calls replace only the builder's own
     * fields and leave this instance unchanged.
     */
    private MonitorUsrrtStatus(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        comment = builder.comment;
        objectRecordName = builder.objectRecordName;

        dialStringDirectoryName = builder.dialStringDirectoryName;
        dialStringDirectoryUp = builder.dialStringDirectoryUp;
        dialStringDirectoryError = builder.dialStringDirectoryError;
    }


    public String getComment()
    {
        return comment;
    }

    public PbOptional<CsObjectRecordName> getObjectRecordName()
    {
        return objectRecordName;
    }



    public String getDialStringDirectoryName()
    {
        return dialStringDirectoryName;
    }

    public boolean isDialStringDirectoryUp()
    {
        return dialStringDirectoryUp;
    }

    public boolean isDialStringDirectoryError()
    {
        return dialStringDirectoryError;
    }



    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.COMMENT.getAddress(), comment);

        // An absent record name writes no value at all. restore then finds nothing under that key
        // and keeps the empty default.
        if (objectRecordName.isPresent()) {
            storeBuilder.setValue(Values.RECORD_NAME.getAddress(), objectRecordName.get());
        }

        storeBuilder.setValue(Values.DIAL_STRING_DIRECTORY_NAME.getAddress(), dialStringDirectoryName);
        // Flags are written with the boolean setter so that restore can read them back through
        // getValueBool.
        storeBuilder.setValueBool(Values.DIAL_STRING_DIRECTORY_UP.getAddress(), dialStringDirectoryUp);
        storeBuilder.setValueBool(Values.DIAL_STRING_DIRECTORY_ERROR.getAddress(), dialStringDirectoryError);

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode()
    {
        int result = hash;

        // All fields are final, so the hash is computed once and cached. It follows the
        // 31-multiplier scheme over the five fields in a fixed order. Starting from 1, the comment
        // step gives 31 + comment.hashCode(), and each later field multiplies the running value by
        // 31 before adding its own hash.
        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + comment.hashCode();
            result = prime * result + objectRecordName.hashCode();

            result = prime * result + dialStringDirectoryName.hashCode();
            result = prime * result + Booleans.hashCode(dialStringDirectoryUp);
            result = prime * result + Booleans.hashCode(dialStringDirectoryError);

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MonitorUsrrtStatus)) {
            return false;
        }

        MonitorUsrrtStatus other = (MonitorUsrrtStatus) obj;

        // If both hashes are cached and differ, the objects cannot be equal, so the field checks
        // are skipped. If either cache is still zero, the full field comparison runs.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        // All fields are non-null by builder rule, so equals can be called on them directly.
        if (!comment.equals(other.comment)) {
            return false;
        }

        if (!objectRecordName.equals(other.objectRecordName)) {
            return false;
        }

        if (!dialStringDirectoryName.equals(other.dialStringDirectoryName)) {
            return false;
        }

        if (dialStringDirectoryUp != other.dialStringDirectoryUp) {
            return false;
        }

        if (dialStringDirectoryError != other.dialStringDirectoryError) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Shows the serialized store form, so each call builds a full store.
        return store().toString();
    }



    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Copies the comment and the three dial string directory fields from the USRRT status. The
         * object record name is not taken from it and stays at the empty default.
         */
        public static Builder newInstance(USRRTStatus status)
        {
            Builder builder = newInstance();

            builder.setComment(status.getUsrrtComment())
                    .setDialStringDirectoryName(status.getUsrrtDialStringDirectoryName())
                    .setDialStringDirectoryUp(status.isUsrrtDialStringDirectoryUp())
                    .setDialStringDirectoryError(status.isUsrrtDialStringDirectoryError());

            return builder;
        }

        public static Builder copyOf(MonitorUsrrtStatus source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Starts from defaults, so any key missing from the store leaves its field at the
            // empty or false default instead of failing.
            Builder builder = newInstance();

            PbOptional<String> optionalComment = store.getValue(Values.COMMENT.getAddress());

            if (optionalComment.isPresent()) {
                builder.setComment(optionalComment.get());
            }

            // Parses the stored record name string with CsObjectRecordName.fromString. The name is
            // set only when parsing gives a present result; otherwise it stays empty.
            PbOptional<CsObjectRecordName> optionalObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.RECORD_NAME.getAddress()));

            if (optionalObjectRecordName.isPresent()) {
                builder.setObjectRecordName(optionalObjectRecordName);
            }

            PbOptional<String> optionalDialStringDirectoryName = store.getValue(Values.DIAL_STRING_DIRECTORY_NAME.getAddress());

            if (optionalDialStringDirectoryName.isPresent()) {
                builder.setDialStringDirectoryName(optionalDialStringDirectoryName.get());
            }

            PbOptional<Boolean> optionalDialStringDirectoryUp = store.getValueBool(Values.DIAL_STRING_DIRECTORY_UP.getAddress());

            if (optionalDialStringDirectoryUp.isPresent()) {
                builder.setDialStringDirectoryUp(optionalDialStringDirectoryUp.get());
            }

            PbOptional<Boolean> optionalDialStringDirectoryError = store.getValueBool(Values.DIAL_STRING_DIRECTORY_ERROR.getAddress());

            if (optionalDialStringDirectoryError.isPresent()) {
                builder.setDialStringDirectoryError(optionalDialStringDirectoryError.get());
            }

            return builder;
        }


        /**
         * Mutable working values. The no-argument constructor sets them to defaults, or they are
         * copied from a source instance.
         */
        private String comment;
        private PbOptional<CsObjectRecordName> objectRecordName;

        private String dialStringDirectoryName;
        private boolean dialStringDirectoryUp;
        private boolean dialStringDirectoryError;


        /**
         * These defaults keep every field non-null. The built instance relies on that, because
         * hashCode and equals call methods on the strings and on the optional directly.
         */
        private Builder()
        {
            comment = "";
            objectRecordName = PbOptional.empty();

            dialStringDirectoryName = "";
            dialStringDirectoryUp = false;
            dialStringDirectoryError = false;
        }

        /**
         * Used by newBuilder to start editing from an existing instance's values.
         */
        private Builder(MonitorUsrrtStatus source)
        {
            PbArguments.checkNotNull(source, "source");
            comment = source.comment;
            objectRecordName = source.objectRecordName;

            dialStringDirectoryName = source.dialStringDirectoryName;
            dialStringDirectoryUp = source.dialStringDirectoryUp;
            dialStringDirectoryError = source.dialStringDirectoryError;
        }

        public String getComment()
        {
            return comment;
        }

        public Builder setComment(String comment)
        {
            // Rejects null so the built instance's equals and hashCode can dereference the
            // comment.
            PbArguments.checkNotNull(comment, "Comment");
            this.comment = comment;
            return this;
        }

        public PbOptional<CsObjectRecordName> getObjectRecordName()
        {
            return objectRecordName;
        }

        public Builder setObjectRecordName(PbOptional<CsObjectRecordName> objectRecordName)
        {
            // Takes the optional itself, so callers can clear the name by passing an empty
            // PbOptional.
            PbArguments.checkNotNull(objectRecordName, "ObjectRecordName");
            this.objectRecordName = objectRecordName;
            return this;
        }

        /**
         * Convenience overload that wraps the given name in a present PbOptional.
         */
        public Builder setObjectRecordName(CsObjectRecordName objectRecordName)
        {
            return setObjectRecordName(PbOptional.of(objectRecordName));
        }



        public String getDialStringDirectoryName()
        {
            return dialStringDirectoryName;
        }

        public Builder setDialStringDirectoryName(String dialStringDirectoryName)
        {
            // Rejects null for the same reason as the comment: the built instance hashes and
            // compares this string directly.
            PbArguments.checkNotNull(dialStringDirectoryName, "DialStringDirectoryName");
            this.dialStringDirectoryName = dialStringDirectoryName;
            return this;
        }

        public boolean isDialStringDirectoryUp()
        {
            return dialStringDirectoryUp;
        }

        public Builder setDialStringDirectoryUp(boolean dialStringDirectoryUp)
        {
            PbArguments.checkNotNull(dialStringDirectoryUp, "DialStringDirectoryUp");
            this.dialStringDirectoryUp = dialStringDirectoryUp;
            return this;
        }

        public boolean isDialStringDirectoryError()
        {
            return dialStringDirectoryError;
        }

        public Builder setDialStringDirectoryError(boolean dialStringDirectoryError)
        {
            PbArguments.checkNotNull(dialStringDirectoryError, "DialStringDirectoryError");
            this.dialStringDirectoryError = dialStringDirectoryError;
            return this;
        }



        public MonitorUsrrtStatus build()
        {
            // Each call creates a new instance from the current values, so one builder can keep
            // changing and building more instances.
            return new MonitorUsrrtStatus(this);
        }

        public PbStore store()
        {
            // Builds a snapshot first, so the stored form matches what build() would return right
            // now.
            return build().store();
        }


        @Override
        public int hashCode()
        {
            // Hashes the instance the builder would build now. The value therefore changes
            // whenever a setter changes a field.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            // Two builders are equal when the instances they would build now are equal. A builder
            // never equals a built MonitorUsrrtStatus, because the type check above rejects it.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            // Delegates to the built snapshot, so the text is the serialized store form.
            return build().toString();
        }
    }
}
