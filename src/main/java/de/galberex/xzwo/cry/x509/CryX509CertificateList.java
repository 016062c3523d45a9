/*
 * Holds an immutable, ordered list of certificates on top of a Guava ImmutableList, plus a mutable
 * Builder used to assemble one. Lists are made by wrapping one or more certificates, by converting
 * a PEM list label by label, or by restoring nested stores, where entries that fail are dropped.
 * Every path that could produce an empty list goes through copyOf or getEmptyInstance, and
 * Builder.build also ends in copyOf. store writes each certificate under an index-based address,
 * and restore reads the nested stores back through the Builder.
 */
package de.galberex.xzwo.cry.x509;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.base.DecodingException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.CryPemList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Immutable ordered list of certificates; duplicates are allowed and order counts for equality,
 * hashing and storage.
 */
public final class CryX509CertificateList implements Iterable<CryX509Certificate> {

    /**
     * Shared empty instance; copyOf and of(empty optional) return it, so empty lists may be
     * identical objects.
     */
    private static final CryX509CertificateList EMPTY_INSTANCE = new CryX509CertificateList(ImmutableList.<CryX509Certificate> of());

    /**
     * Each factory hands out this object instead of building a new empty list, so every empty list
     * is this one instance.
     */
    public static CryX509CertificateList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static CryX509CertificateList of(CryX509Certificate certificate) {
        // ImmutableList.of rejects null, so a null certificate fails here with a
        // NullPointerException.
        return new CryX509CertificateList(ImmutableList.of(certificate));
    }

    /**
     * A present value gives a one-element list, and an absent one gives the shared empty instance.
     */
    public static CryX509CertificateList of(PbOptional<CryX509Certificate> certificate) {
        PbArguments.checkNotNull(certificate, "certificate");
        if (certificate.isPresent() == false) {
            return getEmptyInstance();
        }
        return new CryX509CertificateList(ImmutableList.of(certificate.get()));
    }

    /**
     * ImmutableList.copyOf copies the elements and rejects null elements, so later changes to the
     * argument never reach the result.
     */
    public static CryX509CertificateList copyOf(List<CryX509Certificate> certificates) {
        PbArguments.checkNotNull(certificates, "certificates");
        if (certificates.isEmpty()) {
            return getEmptyInstance();
        }
        return new CryX509CertificateList(ImmutableList.copyOf(certificates));
    }

    /**
     * Swallows only decoding failures; a null list still throws from the check in
     * fromPemListOrFail.
     */
    public static PbOptional<CryX509CertificateList> fromPemList(CryPemList pemList) {
        // Delegates to the strict variant and turns its DecodingException into an empty optional.
        try {
            return PbOptional.of(fromPemListOrFail(pemList));
        } catch (DecodingException e) {
            return PbOptional.<CryX509CertificateList> empty();
        }
    }

    /**
     * All-or-nothing: the first PEM with a wrong label aborts the whole conversion.
     */
    public static CryX509CertificateList fromPemListOrFail(CryPemList pemList) throws DecodingException {
        PbArguments.checkNotNull(pemList, "pemList");
        // Sized to the PEM count, since each PEM either yields exactly one certificate or aborts.
        Builder result = Builder.newInstance(pemList.size());
        for (CryPem pem : pemList) {
            // fromPemOrFail throws DecodingException on the first PEM whose label is not
            // CERTIFICATE, and the partly filled builder is discarded.
            result.add(CryX509Certificate.fromPemOrFail(pem));
        }
        // An empty PEM list yields the shared empty instance.
        return result.build();
    }

    /**
     * Unlike the chain, this never throws for bad entries; unrestorable certificates are skipped
     * by the builder.
     */
    public static CryX509CertificateList restore(PbStore store) {
        // A null store fails in the null check of Builder.restore.
        return Builder.restore(store).build();
    }

    private final ImmutableList<CryX509Certificate> certificates;

    /**
     * Cached hash with 0 meaning not yet computed, as in the chain class.
     */
    private int hash;

    /**
     * Private, and every caller passes an ImmutableList, so no one can mutate the contents after
     * construction.
     */
    private CryX509CertificateList(ImmutableList<CryX509Certificate> certificates) {
        PbArguments.checkNotNull(certificates, "certificates");
        this.certificates = certificates;
    }

    public boolean isEmpty() {
        return certificates.isEmpty();
    }

    public int size() {
        return certificates.size();
    }

    /**
     * The returned list is immutable, so callers cannot change this instance through it.
     */
    public ImmutableList<CryX509Certificate> asList() {
        return certificates;
    }

    public boolean contains(CryX509Certificate certificate) {
        return certificates.contains(certificate);
    }

    public boolean containsAll(CryX509CertificateList list) {
        PbArguments.checkNotNull(list, "list");
        // Ignores counts and order, so a list [A] contains all of [A, A].
        return certificates.containsAll(list.certificates);
    }

    public int indexOf(CryX509Certificate certificate) {
        PbArguments.checkNotNull(certificate, "certificate");
        // Matches by CryX509Certificate.equals, which compares PEMs, and returns -1 when absent.
        return certificates.indexOf(certificate);
    }

    public int lastIndexOf(CryX509Certificate certificate) {
        PbArguments.checkNotNull(certificate, "certificate");
        // With duplicates these differ: in [A, B, A], indexOf(A) is 0 and lastIndexOf(A) is 2.
        return certificates.lastIndexOf(certificate);
    }

    public PbOptional<CryX509Certificate> getFirst() {
        // An empty list gives an empty optional rather than an IndexOutOfBoundsException.
        if (certificates.size() > 0) {
            return PbOptional.of(certificates.get(0));
        }
        return PbOptional.<CryX509Certificate> empty();
    }

    public PbOptional<CryX509Certificate> getLast() {
        if (certificates.size() > 0) {
            // The last index is size minus one, so a list of three returns the element at index 2.
            return PbOptional.of(certificates.get(certificates.size() - 1));
        }
        return PbOptional.<CryX509Certificate> empty();
    }

    public CryX509Certificate get(int index) {
        // An index outside 0 to size minus one throws IndexOutOfBoundsException.
        return certificates.get(index);
    }

    @Override
    public Iterator<CryX509Certificate> iterator() {
        // The Guava iterator does not support remove, which keeps the list immutable.
        return certificates.iterator();
    }

    public ListIterator<CryX509Certificate> listIterator() {
        // Calling set, add or remove on the returned iterator throws
        // UnsupportedOperationException.
        return certificates.listIterator();
    }

    public ListIterator<CryX509Certificate> listIterator(int index) {
        return certificates.listIterator(index);
    }

    public CryX509CertificateList reverse() {
        // reverse and subList return views; copyOf takes an immutable snapshot, or the shared
        // empty instance when nothing is left.
        return copyOf(certificates.reverse());
    }

    public CryX509CertificateList subList(int fromIndex, int toIndex) {
        // The range is half-open: subList(1, 3) of [A, B, C, D] gives [B, C], and equal indices
        // give the shared empty instance.
        return copyOf(certificates.subList(fromIndex, toIndex));
    }

    public CryX509Certificate[] toArray() {
        // The array is created here on each call, so writing to it leaves the list unchanged.
        return certificates.toArray(new CryX509Certificate[size()]);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (CryX509Certificate certificate : certificates) {
            // Each entry is keyed by its position, with the total size also passed in so the
            // address can take the list length into account; restore reads the entries back in
            // store order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), certificate.store());
        }
        // An empty list gives a store with no nested entries.
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The builder gets its own copy of the elements, so editing it leaves this list unchanged.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The race between threads is benign: the list never changes, so any thread that computes
        // the hash gets the same value.
        int result = hash;
        if (result == 0) {
            // ImmutableList hashes by element order, so [A, B] and [B, A] usually differ.
            result = certificates.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof CryX509CertificateList) == false) {
            return false;
        }
        CryX509CertificateList other = (CryX509CertificateList) obj;
        // Differing cached hashes prove inequality; otherwise the element-wise comparison decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Compares element by element in order, so equal sets of certificates in another order are
        // not equal.
        if (certificates.equals(other.certificates) == false) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A new store is built on every call, so the string follows the stored form.
        return store().toString();
    }

    /**
     * Mutable, unsynchronized counterpart of the list; it rejects null on every add or set, so a
     * built list never holds null.
     */
    public static final class Builder implements Iterable<CryX509Certificate> {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The capacity only preallocates space and does not limit the size.
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Unlike add, this does not check elements for null; a null element makes build throw
         * later in ImmutableList.copyOf.
         */
        public static Builder copyOf(Collection<? extends CryX509Certificate> certificates) {
            return new Builder(certificates);
        }

        public static Builder copyOf(CryX509CertificateList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Sized for every nested store, although failed entries are skipped and the result may
            // be shorter.
            Builder builder = Builder.newInstance(store.stores().size());
            // The nested stores are read in the order store.stores() returns them.
            for (PbStore certificateStore : store.stores()) {
                try {
                    // A wrong label is reported as PbRestorationException by
                    // CryX509Certificate.restore, so such entries are skipped; other exceptions
                    // are not caught here.
                    builder.add(CryX509Certificate.restore(certificateStore));
                } catch (PbRestorationException e) {
                    // Entries that cannot be restored are skipped
                }
            }
            return builder;
        }

        private final List<CryX509Certificate> certificates;

        private Builder() {
            certificates = new ArrayList<>();
        }

        private Builder(int initialCapacity) {
            certificates = new ArrayList<>(initialCapacity);
        }

        private Builder(Collection<? extends CryX509Certificate> certificates) {
            PbArguments.checkNotNull(certificates, "certificates");
            // Copies the source so later changes to either side do not affect the other.
            this.certificates = new ArrayList<>(certificates);
        }

        private Builder(CryX509CertificateList source) {
            PbArguments.checkNotNull(source, "source");
            this.certificates = new ArrayList<>(source.certificates);
        }

        public int size() {
            return certificates.size();
        }

        public boolean isEmpty() {
            return certificates.isEmpty();
        }

        public boolean contains(CryX509Certificate certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            return certificates.contains(certificate);
        }

        public boolean containsAll(CryX509CertificateList list) {
            PbArguments.checkNotNull(list, "list");
            return certificates.containsAll(list.certificates);
        }

        /**
         * ArrayList.add always returns true.
         */
        public boolean add(CryX509Certificate certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            return certificates.add(certificate);
        }

        /**
         * The index may equal size to append, and anything larger throws
         * IndexOutOfBoundsException.
         */
        public void add(int index, CryX509Certificate certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            certificates.add(index, certificate);
        }

        public boolean addAll(CryX509CertificateList list) {
            PbArguments.checkNotNull(list, "list");
            // Returns true only when the given list is non-empty.
            return certificates.addAll(list.certificates);
        }

        public boolean addAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            // ArrayList.addAll takes a copy of the source first, so adding a builder to itself
            // doubles it: [A, B] becomes [A, B, A, B].
            return certificates.addAll(builder.certificates);
        }

        public boolean addAll(Collection<CryX509Certificate> certificates) {
            PbArguments.checkNotNull(certificates, "certificates");
            // As with copyOf, elements of a plain collection are not checked for null here.
            return this.certificates.addAll(certificates);
        }

        public boolean addAll(int index, CryX509CertificateList list) {
            PbArguments.checkNotNull(list, "list");
            return certificates.addAll(index, list.certificates);
        }

        public boolean addAll(int index, Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return certificates.addAll(index, builder.certificates);
        }

        public boolean addAll(int index, Collection<CryX509Certificate> certificates) {
            PbArguments.checkNotNull(certificates, "certificates");
            return this.certificates.addAll(index, certificates);
        }

        public boolean remove(CryX509Certificate certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            // Removes only the first occurrence: [A, B, A] becomes [B, A].
            return certificates.remove(certificate);
        }

        public CryX509Certificate remove(int index) {
            // The int overload removes by position and returns the removed certificate.
            return certificates.remove(index);
        }

        public boolean removeAll(CryX509CertificateList list) {
            PbArguments.checkNotNull(list, "list");
            // Removes every occurrence: [A, B, A] minus [A] becomes [B].
            return certificates.removeAll(list.certificates);
        }

        public boolean removeAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return certificates.removeAll(builder.certificates);
        }

        public boolean removeAll(Collection<CryX509Certificate> certificates) {
            PbArguments.checkNotNull(certificates, "certificates");
            return this.certificates.removeAll(certificates);
        }

        public boolean retainAll(CryX509CertificateList list) {
            PbArguments.checkNotNull(list, "list");
            // Keeps every copy of a retained element: [A, B, A] retaining [A] becomes [A, A].
            return certificates.retainAll(list.certificates);
        }

        public boolean retainAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return certificates.retainAll(builder.certificates);
        }

        public boolean retainAll(Collection<CryX509Certificate> certificates) {
            PbArguments.checkNotNull(certificates, "certificates");
            return this.certificates.retainAll(certificates);
        }

        public void clear() {
            certificates.clear();
        }

        public CryX509Certificate get(int index) {
            return certificates.get(index);
        }

        public CryX509Certificate set(int index, CryX509Certificate certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            // Returns the certificate that was at the index before.
            return certificates.set(index, certificate);
        }

        public int indexOf(CryX509Certificate certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            return certificates.indexOf(certificate);
        }

        public int lastIndexOf(CryX509Certificate certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            return certificates.lastIndexOf(certificate);
        }

        @Override
        public Iterator<CryX509Certificate> iterator() {
            // The ArrayList iterator is fail-fast, so changing the builder during iteration, other
            // than through the iterator, throws ConcurrentModificationException.
            return certificates.iterator();
        }

        public ListIterator<CryX509Certificate> listIterator() {
            return certificates.listIterator();
        }

        public ListIterator<CryX509Certificate> listIterator(int index) {
            return certificates.listIterator(index);
        }

        public Builder subList(int fromIndex, int toIndex) {
            // Copies the range into a new builder; changes to it are not written back to this one.
            return new Builder(certificates.subList(fromIndex, toIndex));
        }

        public CryX509Certificate[] toArray() {
            return certificates.toArray(new CryX509Certificate[size()]);
        }

        public CryX509CertificateList build() {
            // Snapshot: later changes to the builder do not affect lists already built.
            return CryX509CertificateList.copyOf(certificates);
        }

        public PbStore store() {
            // Builds a snapshot list on each call, so the store reflects the contents at that
            // moment.
            return build().store();
        }

        @Override
        public int hashCode() {
            // Hash and equality follow the current contents, so a builder used as a map key or set
            // member is lost once it is modified.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if ((obj instanceof Builder) == false) {
                return false;
            }
            Builder other = (Builder) obj;
            // Builds both sides on each call, so a builder never equals a CryX509CertificateList,
            // even with the same contents.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
