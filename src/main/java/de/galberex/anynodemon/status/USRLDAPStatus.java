/*
 * Models one status record of seven values as an immutable object that is written to and read from
 * a PbStore under fixed string addresses. Values are set on the mutable nested Builder, which
 * starts from defaults or from an existing instance, and build() copies them into final fields.
 * store() writes each value under the address of its Values constant; Builder.restore reads the
 * same addresses and sets only the values it finds, so absent ones keep the Builder defaults.
 * Equality, hashing and toString all work on the field values, with the hash cached after first
 * use.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class USRLDAPStatus {

    /**
     * Built from a fresh Builder, so it carries the defaults: empty strings, no record name, zero
     * counts and both flags false.
     */
    private static final USRLDAPStatus DEFAULT_INSTANCE = new USRLDAPStatus(Builder.newInstance());

    public static USRLDAPStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static USRLDAPStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final String usrldapComment;
    /**
     * Empty when no record name has been set; in that case store() leaves this value out.
     */
    private final PbOptional<CsObjectRecordName> usrldapObjectRecordName;
    private final String usrldapLdapConnectionName;
    private final boolean usrldapLdapConnectionUp;
    /**
     * Unsigned counters; store() writes them through intValue() and restore reads them back with
     * PbIntUnsigned.fromInt.
     */
    private final PbIntUnsigned usrldapSearchSuccessCount;
    private final PbIntUnsigned usrldapSearchErrorCount;
    private final boolean usrldapLastSearchFailed;

    /**
     * Cached hash code; 0 until first computed.
     */
    private int hash;

    /**
     * Copies the builder's field references one by one, so later setter calls on the builder
     * reassign the builder's own fields and leave this instance unchanged.
     */
    private USRLDAPStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        usrldapComment = builder.usrldapComment;
        usrldapObjectRecordName = builder.usrldapObjectRecordName;
        usrldapLdapConnectionName = builder.usrldapLdapConnectionName;
        usrldapLdapConnectionUp = builder.usrldapLdapConnectionUp;
        usrldapSearchSuccessCount = builder.usrldapSearchSuccessCount;
        usrldapSearchErrorCount = builder.usrldapSearchErrorCount;
        usrldapLastSearchFailed = builder.usrldapLastSearchFailed;
    }

    public String getUsrldapComment() {
        return usrldapComment;
    }

    public PbOptional<CsObjectRecordName> getUsrldapObjectRecordName() {
        return usrldapObjectRecordName;
    }

    public String getUsrldapLdapConnectionName() {
        return usrldapLdapConnectionName;
    }

    public boolean isUsrldapLdapConnectionUp() {
        return usrldapLdapConnectionUp;
    }

    public PbIntUnsigned getUsrldapSearchSuccessCount() {
        return usrldapSearchSuccessCount;
    }

    public PbIntUnsigned getUsrldapSearchErrorCount() {
        return usrldapSearchErrorCount;
    }

    public boolean isUsrldapLastSearchFailed() {
        return usrldapLastSearchFailed;
    }

    /**
     * Strings, flags and counts are always written, so even the stored default instance holds
     * empty strings, false and zero; the optional record name is the only value that can be
     * missing from the result.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.USRLDAP_COMMENT.getAddress(), usrldapComment);
        if (usrldapObjectRecordName.isPresent()) {
            storeBuilder.setValue(Values.USRLDAP_OBJECT_RECORD_NAME.getAddress(), usrldapObjectRecordName.get());
        }
        storeBuilder.setValue(Values.USRLDAP_LDAP_CONNECTION_NAME.getAddress(), usrldapLdapConnectionName);
        storeBuilder.setValueBool(Values.USRLDAP_LDAP_CONNECTION_UP.getAddress(), usrldapLdapConnectionUp);
        storeBuilder.setValueInt(Values.USRLDAP_SEARCH_SUCCESS_COUNT.getAddress(), usrldapSearchSuccessCount.intValue());
        storeBuilder.setValueInt(Values.USRLDAP_SEARCH_ERROR_COUNT.getAddress(), usrldapSearchErrorCount.intValue());
        storeBuilder.setValueBool(Values.USRLDAP_LAST_SEARCH_FAILED.getAddress(), usrldapLastSearchFailed);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed; the fields are final, so once computed the
        // result stays valid and is saved. If the sum itself comes out as 0 it is simply
        // recomputed on each call.
        int result = hash;
        if (result == 0) {
            // Each step multiplies the running value by 31 and adds the next field's hash, so the
            // order of the fields affects the result.
            final int prime = 31;
            result = 1;
            result = prime * result + usrldapComment.hashCode();
            result = prime * result + usrldapObjectRecordName.hashCode();
            result = prime * result + usrldapLdapConnectionName.hashCode();
            result = prime * result + Booleans.hashCode(usrldapLdapConnectionUp);
            result = prime * result + usrldapSearchSuccessCount.hashCode();
            result = prime * result + usrldapSearchErrorCount.hashCode();
            result = prime * result + Booleans.hashCode(usrldapLastSearchFailed);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof USRLDAPStatus))
            return false;
        USRLDAPStatus other = (USRLDAPStatus) obj;
        // Equal objects have equal hash codes, so two different cached non-zero hashes prove
        // inequality without comparing fields; a 0 on either side means that side has not been
        // hashed and the shortcut is skipped.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;
        if (!usrldapComment.equals(other.usrldapComment))
            return false;
        if (!usrldapObjectRecordName.equals(other.usrldapObjectRecordName))
            return false;
        if (!usrldapLdapConnectionName.equals(other.usrldapLdapConnectionName))
            return false;
        if (usrldapLdapConnectionUp != other.usrldapLdapConnectionUp)
            return false;
        if (!usrldapSearchSuccessCount.equals(other.usrldapSearchSuccessCount))
            return false;
        if (!usrldapSearchErrorCount.equals(other.usrldapSearchErrorCount))
            return false;
        if (usrldapLastSearchFailed != other.usrldapLastSearchFailed)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Returns the text form of the store built by store(), so values appear under their store
        // addresses.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(USRLDAPStatus source) {
            return new Builder(source);
        }

        /**
         * Each value is read as an optional; where nothing is found, or the conversion yields an
         * empty optional, that Builder field keeps its default instead of failing.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<String> usrldapComment = store.getValue(Values.USRLDAP_COMMENT.getAddress());
            if (usrldapComment.isPresent()) {
                builder.setUsrldapComment(usrldapComment.get());
            }
            // The optional string read at the address is passed on to fromString; when that yields
            // an empty result the record name stays empty.
            final PbOptional<CsObjectRecordName> usrldapObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.USRLDAP_OBJECT_RECORD_NAME.getAddress()));
            if (usrldapObjectRecordName.isPresent()) {
                builder.setUsrldapObjectRecordName(usrldapObjectRecordName.get());
            }
            final PbOptional<String> usrldapLdapConnectionName = store.getValue(Values.USRLDAP_LDAP_CONNECTION_NAME.getAddress());
            if (usrldapLdapConnectionName.isPresent()) {
                builder.setUsrldapLdapConnectionName(usrldapLdapConnectionName.get());
            }
            final PbOptional<Boolean> usrldapLdapConnectionUp = store.getValueBool(Values.USRLDAP_LDAP_CONNECTION_UP.getAddress());
            if (usrldapLdapConnectionUp.isPresent()) {
                builder.setUsrldapLdapConnectionUp(usrldapLdapConnectionUp.get());
            }
            // The stored int goes through PbIntUnsigned.fromInt; an empty result keeps the count
            // at its default of zero.
            final PbOptional<PbIntUnsigned> usrldapSearchSuccessCount = PbIntUnsigned.fromInt(store.getValueInt(Values.USRLDAP_SEARCH_SUCCESS_COUNT.getAddress()));
            if (usrldapSearchSuccessCount.isPresent()) {
                builder.setUsrldapSearchSuccessCount(usrldapSearchSuccessCount.get());
            }
            final PbOptional<PbIntUnsigned> usrldapSearchErrorCount = PbIntUnsigned.fromInt(store.getValueInt(Values.USRLDAP_SEARCH_ERROR_COUNT.getAddress()));
            if (usrldapSearchErrorCount.isPresent()) {
                builder.setUsrldapSearchErrorCount(usrldapSearchErrorCount.get());
            }
            final PbOptional<Boolean> usrldapLastSearchFailed = store.getValueBool(Values.USRLDAP_LAST_SEARCH_FAILED.getAddress());
            if (usrldapLastSearchFailed.isPresent()) {
                builder.setUsrldapLastSearchFailed(usrldapLastSearchFailed.get());
            }
            return builder;
        }

        private String usrldapComment;
        private PbOptional<CsObjectRecordName> usrldapObjectRecordName;
        private String usrldapLdapConnectionName;
        private boolean usrldapLdapConnectionUp;
        private PbIntUnsigned usrldapSearchSuccessCount;
        private PbIntUnsigned usrldapSearchErrorCount;
        private boolean usrldapLastSearchFailed;

        /**
         * Defaults used by newInstance and, through it, by DEFAULT_INSTANCE and by restore for any
         * value the store lacks.
         */
        private Builder() {
            usrldapComment = "";
            usrldapObjectRecordName = PbOptional.empty();
            usrldapLdapConnectionName = "";
            usrldapLdapConnectionUp = false;
            usrldapSearchSuccessCount = PbIntUnsigned.valueOf(0);
            usrldapSearchErrorCount = PbIntUnsigned.valueOf(0);
            usrldapLastSearchFailed = false;
        }

        /**
         * Starts from the given instance's values; newBuilder uses this to derive a changed copy
         * without touching the original.
         */
        private Builder(USRLDAPStatus source) {
            PbArguments.checkNotNull(source, "source");
            usrldapComment = source.usrldapComment;
            usrldapObjectRecordName = source.usrldapObjectRecordName;
            usrldapLdapConnectionName = source.usrldapLdapConnectionName;
            usrldapLdapConnectionUp = source.usrldapLdapConnectionUp;
            usrldapSearchSuccessCount = source.usrldapSearchSuccessCount;
            usrldapSearchErrorCount = source.usrldapSearchErrorCount;
            usrldapLastSearchFailed = source.usrldapLastSearchFailed;
        }

        public String getUsrldapComment() {
            return usrldapComment;
        }

        public Builder setUsrldapComment(String usrldapComment) {
            PbArguments.checkNotNull(usrldapComment, "usrldapComment");
            this.usrldapComment = usrldapComment;
            return this;
        }

        public PbOptional<CsObjectRecordName> getUsrldapObjectRecordName() {
            return usrldapObjectRecordName;
        }

        /**
         * An empty optional is accepted and clears the record name; only null itself is rejected.
         */
        public Builder setUsrldapObjectRecordName(PbOptional<CsObjectRecordName> usrldapObjectRecordName) {
            PbArguments.checkNotNull(usrldapObjectRecordName, "usrldapObjectRecordName");
            this.usrldapObjectRecordName = usrldapObjectRecordName;
            return this;
        }

        /**
         * Wraps the name with PbOptional.of and delegates to the optional setter.
         */
        public Builder setUsrldapObjectRecordName(CsObjectRecordName usrldapObjectRecordName) {
            return setUsrldapObjectRecordName(PbOptional.of(usrldapObjectRecordName));
        }

        public String getUsrldapLdapConnectionName() {
            return usrldapLdapConnectionName;
        }

        public Builder setUsrldapLdapConnectionName(String usrldapLdapConnectionName) {
            PbArguments.checkNotNull(usrldapLdapConnectionName, "usrldapLdapConnectionName");
            this.usrldapLdapConnectionName = usrldapLdapConnectionName;
            return this;
        }

        public boolean isUsrldapLdapConnectionUp() {
            return usrldapLdapConnectionUp;
        }

        public Builder setUsrldapLdapConnectionUp(boolean usrldapLdapConnectionUp) {
            PbArguments.checkNotNull(usrldapLdapConnectionUp, "usrldapLdapConnectionUp");
            this.usrldapLdapConnectionUp = usrldapLdapConnectionUp;
            return this;
        }

        public PbIntUnsigned getUsrldapSearchSuccessCount() {
            return usrldapSearchSuccessCount;
        }

        public Builder setUsrldapSearchSuccessCount(PbIntUnsigned usrldapSearchSuccessCount) {
            PbArguments.checkNotNull(usrldapSearchSuccessCount, "usrldapSearchSuccessCount");
            this.usrldapSearchSuccessCount = usrldapSearchSuccessCount;
            return this;
        }

        public PbIntUnsigned getUsrldapSearchErrorCount() {
            return usrldapSearchErrorCount;
        }

        public Builder setUsrldapSearchErrorCount(PbIntUnsigned usrldapSearchErrorCount) {
            PbArguments.checkNotNull(usrldapSearchErrorCount, "usrldapSearchErrorCount");
            this.usrldapSearchErrorCount = usrldapSearchErrorCount;
            return this;
        }

        public boolean isUsrldapLastSearchFailed() {
            return usrldapLastSearchFailed;
        }

        public Builder setUsrldapLastSearchFailed(boolean usrldapLastSearchFailed) {
            PbArguments.checkNotNull(usrldapLastSearchFailed, "usrldapLastSearchFailed");
            this.usrldapLastSearchFailed = usrldapLastSearchFailed;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so the builder can keep being
         * changed and built again.
         */
        public USRLDAPStatus build() {
            return new USRLDAPStatus(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a temporary instance on each call, so the hash follows the builder's current
         * values and changes when a setter changes a value.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            Builder other = (Builder) obj;
            // Two builders are equal exactly when the instances they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    private static enum Values implements PbStoreField {

        /**
         * Each constant's string is the address under which store() writes and restore reads that
         * value; data stored under an old string is no longer found by restore after a change,
         * which then falls back to the default.
         */
        USRLDAP_COMMENT("usrldapComment"),

        USRLDAP_OBJECT_RECORD_NAME("usrldapObjectRecordName"),

        USRLDAP_LDAP_CONNECTION_NAME("usrldapLdapConnectionName"),

        USRLDAP_LDAP_CONNECTION_UP("usrldapLdapConnectionUp"),

        USRLDAP_SEARCH_SUCCESS_COUNT("usrldapSearchSuccessCount"),

        USRLDAP_SEARCH_ERROR_COUNT("usrldapSearchErrorCount"),

        USRLDAP_LAST_SEARCH_FAILED("usrldapLastSearchFailed");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // The address object is created once per constant when the enum is initialised and
            // then reused by every store and restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private static enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
