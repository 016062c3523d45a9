/*
 * Immutable snapshot of a USRRT status record made of a comment, an optional object record name, a
 * dial string directory name and two directory flags, up and error. Instances come only from the
 * nested Builder. Builder.restore reads a PbStore field by field, build copies the builder's
 * values into a new status, and store writes them back under the addresses held by the Values
 * enum. newBuilder copies an existing status for editing, and equality, hashing and toString all
 * work on the five field values.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class USRRTStatus {

    // =============================================================
    // STORE FIELDS
    // =============================================================

    private enum Values implements PbStoreField {
        /**
         * Each constant binds one status field to its store key, and both store and restore go
         * through these addresses. Changing a key string changes the persisted layout, so stores
         * written with the old key would no longer restore that field.
         */
        COMMENT("usrrtComment"),
        RECORD_NAME("usrrtObjectRecordName"),
        DIAL_STRING_DIRECTORY_NAME("usrrtDialStringDirectoryName"),
        DIAL_STRING_DIRECTORY_UP("usrrtDialStringDirectoryUp"),
        DIAL_STRING_DIRECTORY_ERROR("usrrtDialStringDirectoryError");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is built once per constant when the enum class initialises, and
            // getAddress returns that same instance on every call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }


    // =============================================================
    // SINGLETON / FACTORY
    // =============================================================

    private static final USRRTStatus DEFAULT_INSTANCE = new USRRTStatus(Builder.newInstance());

    /**
     * Returns one shared instance built from an untouched Builder: empty comment and directory
     * name, no record name, and both flags false.
     */
    public static USRRTStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build, so keys missing from the store keep the
     * builder defaults.
     */
    public static USRRTStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }


    // =============================================================
    // FIELDS
    // =============================================================

    private final String usrrtComment;
    /**
     * Holds an empty optional when no record name is set, and store then writes no RECORD_NAME
     * entry at all.
     */
    private final PbOptional<CsObjectRecordName> usrrtObjectRecordName;
    private final String usrrtDialStringDirectoryName;
    private final boolean usrrtDialStringDirectoryUp;
    private final boolean usrrtDialStringDirectoryError;
    /**
     * Caches the hashCode result, with 0 meaning not yet computed; it cannot be final because it
     * is filled lazily after construction.
     */
    private int hash; // hashcode caching


    // =============================================================
    // CONSTRUCTOR / GETTER
    // =============================================================

    private USRRTStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Copies the builder's current values, so later setter calls on that builder do not change
        // this instance.
        this.usrrtComment = builder.usrrtComment;
        this.usrrtObjectRecordName = builder.usrrtObjectRecordName;
        this.usrrtDialStringDirectoryName = builder.usrrtDialStringDirectoryName;
        this.usrrtDialStringDirectoryUp = builder.usrrtDialStringDirectoryUp;
        this.usrrtDialStringDirectoryError = builder.usrrtDialStringDirectoryError;
    }

    public String getUsrrtComment() {
        return usrrtComment;
    }

    public PbOptional<CsObjectRecordName> getUsrrtObjectRecordName() {
        return usrrtObjectRecordName;
    }

    public String getUsrrtDialStringDirectoryName() {
        return usrrtDialStringDirectoryName;
    }

    public boolean isUsrrtDialStringDirectoryUp() {
        return usrrtDialStringDirectoryUp;
    }

    public boolean isUsrrtDialStringDirectoryError() {
        return usrrtDialStringDirectoryError;
    }


    // =============================================================
    // STORE
    // =============================================================

    public PbStore store() {
        // Comment, directory name and both flags are written on every call, even when they hold
        // the defaults.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.COMMENT.getAddress(), usrrtComment);
        // Skipping an empty record name leaves its key absent, and restore reads an absent key
        // back as an empty optional, the same as the builder default.
        if (usrrtObjectRecordName.isPresent()) {
            storeBuilder.setValue(Values.RECORD_NAME.getAddress(), usrrtObjectRecordName.get());
        }
        storeBuilder.setValue(Values.DIAL_STRING_DIRECTORY_NAME.getAddress(), usrrtDialStringDirectoryName);
        storeBuilder.setValueBool(Values.DIAL_STRING_DIRECTORY_UP.getAddress(), usrrtDialStringDirectoryUp);
        storeBuilder.setValueBool(Values.DIAL_STRING_DIRECTORY_ERROR.getAddress(), usrrtDialStringDirectoryError);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The builder starts with this instance's values, so building it unchanged yields an equal
        // status.
        return Builder.copyOf(this);
    }


    // =============================================================
    // BUILDER
    // =============================================================

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(USRRTStatus source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and overrides only the fields whose key is present. For
         * example, a store holding only usrrtDialStringDirectoryUp=true gives an empty comment and
         * directory name, no record name, up true and error false.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<String> usrrtComment = store.getValue(Values.COMMENT.getAddress());
            if (usrrtComment.isPresent()) builder.setUsrrtComment(usrrtComment.get());

            // The raw optional string goes to CsObjectRecordName.fromString, and the result is
            // kept only when present; otherwise the empty default stays.
            final PbOptional<CsObjectRecordName> usrrtObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.RECORD_NAME.getAddress()));
            if (usrrtObjectRecordName.isPresent()) builder.setUsrrtObjectRecordName(usrrtObjectRecordName);

            final PbOptional<String> usrrtDialStringDirectoryName = store.getValue(Values.DIAL_STRING_DIRECTORY_NAME.getAddress());
            if (usrrtDialStringDirectoryName.isPresent()) builder.setUsrrtDialStringDirectoryName(usrrtDialStringDirectoryName.get());

            // Flags are read with getValueBool to match setValueBool in store.
            final PbOptional<Boolean> usrrtDialStringDirectoryUp = store.getValueBool(Values.DIAL_STRING_DIRECTORY_UP.getAddress());
            if (usrrtDialStringDirectoryUp.isPresent()) builder.setUsrrtDialStringDirectoryUp(usrrtDialStringDirectoryUp.get());

            final PbOptional<Boolean> usrrtDialStringDirectoryError = store.getValueBool(Values.DIAL_STRING_DIRECTORY_ERROR.getAddress());
            if (usrrtDialStringDirectoryError.isPresent()) builder.setUsrrtDialStringDirectoryError(usrrtDialStringDirectoryError.get());

            return builder;
        }

        // ---------------------------------------------------------
        // BUILDER FIELDS
        // ---------------------------------------------------------

        private String usrrtComment;
        private PbOptional<CsObjectRecordName> usrrtObjectRecordName;
        private String usrrtDialStringDirectoryName;
        private boolean usrrtDialStringDirectoryUp;
        private boolean usrrtDialStringDirectoryError;

        // ---------------------------------------------------------
        // CONSTRUCTOR
        // ---------------------------------------------------------

        private Builder() {
            // The defaults are empty strings and an empty optional, so no reference field starts
            // out null; the two booleans default to false.
            usrrtComment = "";
            usrrtObjectRecordName = PbOptional.empty();
            usrrtDialStringDirectoryName = "";
        }

        private Builder(USRRTStatus source) {
            PbArguments.checkNotNull(source, "source");

            this.usrrtComment = source.usrrtComment;
            this.usrrtObjectRecordName = source.usrrtObjectRecordName;
            this.usrrtDialStringDirectoryName = source.usrrtDialStringDirectoryName;
            this.usrrtDialStringDirectoryUp = source.usrrtDialStringDirectoryUp;
            this.usrrtDialStringDirectoryError = source.usrrtDialStringDirectoryError;
        }

        // ---------------------------------------------------------
        // BUILDER GETTER / SETTER (TOP-DOWN ORDER)
        // ---------------------------------------------------------

        public String getUsrrtComment() {
            return usrrtComment;
        }

        /**
         * Rejecting null here lets hashCode and equals call methods on the field without null
         * checks.
         */
        public Builder setUsrrtComment(String usrrtComment) {
            PbArguments.checkNotNull(usrrtComment, "usrrtComment");
            this.usrrtComment = usrrtComment;
            return this;
        }

        public PbOptional<CsObjectRecordName> getUsrrtObjectRecordName() {
            return usrrtObjectRecordName;
        }

        /**
         * Passing an empty PbOptional clears a record name that was set earlier.
         */
        public Builder setUsrrtObjectRecordName(PbOptional<CsObjectRecordName> usrrtObjectRecordName) {
            PbArguments.checkNotNull(usrrtObjectRecordName, "usrrtObjectRecordName");
            this.usrrtObjectRecordName = usrrtObjectRecordName;
            return this;
        }

        /**
         * Convenience overload that wraps the name in PbOptional.of.
         */
        public Builder setUsrrtObjectRecordName(CsObjectRecordName usrrtObjectRecordName) {
            return setUsrrtObjectRecordName(PbOptional.of(usrrtObjectRecordName));
        }

        public String getUsrrtDialStringDirectoryName() {
            return usrrtDialStringDirectoryName;
        }

        public Builder setUsrrtDialStringDirectoryName(String usrrtDialStringDirectoryName) {
            PbArguments.checkNotNull(usrrtDialStringDirectoryName, "usrrtDialStringDirectoryName");
            this.usrrtDialStringDirectoryName = usrrtDialStringDirectoryName;
            return this;
        }

        public boolean isUsrrtDialStringDirectoryUp() {
            return usrrtDialStringDirectoryUp;
        }

        public Builder setUsrrtDialStringDirectoryUp(boolean usrrtDialStringDirectoryUp) {
            PbArguments.checkNotNull(usrrtDialStringDirectoryUp, "usrrtDialStringDirectoryUp");
            this.usrrtDialStringDirectoryUp = usrrtDialStringDirectoryUp;
            return this;
        }

        public boolean isUsrrtDialStringDirectoryError() {
            return usrrtDialStringDirectoryError;
        }

        public Builder setUsrrtDialStringDirectoryError(boolean usrrtDialStringDirectoryError) {
            PbArguments.checkNotNull(usrrtDialStringDirectoryError, "usrrtDialStringDirectoryError");
            this.usrrtDialStringDirectoryError = usrrtDialStringDirectoryError;
            return this;
        }

        // ---------------------------------------------------------
        // BUILD
        // ---------------------------------------------------------

        public USRRTStatus build() {
            // Each call creates a new status, and the builder stays usable to be changed and built
            // again.
            return new USRRTStatus(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Hash, equality and text form all go through a freshly built status, so they follow
            // the builder's current values and change after any setter call; a builder used as a
            // hash key must not be modified.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal exactly when the statuses they currently build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    @Override
    public int hashCode() {
        // Starting from 1, each step multiplies by 31 and adds the next field's hash, in
        // declaration order. With the default empty comment, the first step gives 31 * 1 + 0 = 31.
        // If the final result is 0 it is not cached and is recomputed on each call, still giving
        // the same value.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + usrrtComment.hashCode();
            result = prime * result + usrrtObjectRecordName.hashCode();
            result = prime * result + usrrtDialStringDirectoryName.hashCode();
            result = prime * result + Booleans.hashCode(usrrtDialStringDirectoryUp);
            result = prime * result + Booleans.hashCode(usrrtDialStringDirectoryError);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof USRRTStatus)) {
            return false;
        }
        final USRRTStatus other = (USRRTStatus) obj;
        // Differing cached hashes prove the objects differ, so the field comparisons are skipped;
        // this shortcut applies only when both hashes were already computed.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!usrrtComment.equals(other.usrrtComment)) {
            return false;
        }
        if (!usrrtObjectRecordName.equals(other.usrrtObjectRecordName)) {
            return false;
        }
        if (!usrrtDialStringDirectoryName.equals(other.usrrtDialStringDirectoryName)) {
            return false;
        }
        // The order of these checks does not change the result, only how soon a mismatch returns.
        if (usrrtDialStringDirectoryUp != other.usrrtDialStringDirectoryUp) {
            return false;
        }
        if (usrrtDialStringDirectoryError != other.usrrtDialStringDirectoryError) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the PbStore produced by store, so it shows store keys rather than Java
        // field names and omits the record name when it is empty.
        return store().toString();
    }

}
