/*
 * Pairs a required record name with an optional comment as an immutable value and converts it to
 * and from a PbStore. store() writes the name under the "name" address, and writes the comment
 * under "comment" only when it is present. restore() reads the same two addresses back, so a
 * stored identity restores to an equal one. Equality covers both fields, and the hash is cached
 * after its first use.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsObjectRecordIdentity {

    private final CsObjectRecordName name;
    private final PbOptional<String> comment;

    public static CsObjectRecordIdentity newInstance(final CsObjectRecordName name, final PbOptional<String> comment) {
        return new CsObjectRecordIdentity(name, comment);
    }

    /**
     * The name address must hold a valid name; an absent value and a string rejected by
     * CsObjectRecordName both end in the same missing-address exception, while an absent comment
     * simply becomes an empty optional.
     */
    public static CsObjectRecordIdentity restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(store.getValue(Values.NAME.getAddress()));
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
        }
        final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
        return newInstance(name.get(), comment);
    }

    /** hashCode cache */
    private int hash;

    private CsObjectRecordIdentity(final CsObjectRecordName name,
                                   final PbOptional<String> comment) {
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(comment, "comment");
        this.name = name;
        this.comment = comment;
    }

    public CsObjectRecordName getName() {
        return name;
    }

    public PbOptional<String> getComment() {
        return comment;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        // An absent comment leaves its address unset rather than storing an empty value, and
        // restore turns that back into an empty optional.
        if (comment.isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
        }
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.name.hashCode();
            result = prime * result + comment.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsObjectRecordIdentity)) {
            return false;
        }
        final CsObjectRecordIdentity other = (CsObjectRecordIdentity) obj;
        // Cached hashes are compared only when both sides have computed theirs, since zero means
        // not cached; differing hashes prove inequality without comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!this.name.equals(other.name)) {
            return false;
        }
        if (!comment.equals(other.comment)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Fixed store addresses for the two fields, created once per constant, so store() and
     * restore() use the same keys.
     */
    private static enum Values implements PbStoreField {
        NAME("name"),
        COMMENT("comment")
        ;
        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
