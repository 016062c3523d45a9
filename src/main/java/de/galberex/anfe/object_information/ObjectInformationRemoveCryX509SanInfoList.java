/*
 * An immutable list of SAN-removal records, built on PbBaseArrayList and paired with a mutable
 * Builder. The creation factories and the builder's conversion hook return one shared empty
 * instance for empty input. Store restoration converts each sub-store and silently drops entries
 * that fail. Community JSON import instead throws on the first element that fails. store() writes
 * an array store of the element stores in list order, and containsCryX509San scans the list for a
 * matching SAN.
 */
package de.galberex.anfe.object_information;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableList;

import de.galberex.cry.x509.CryX509San;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ObjectInformationRemoveCryX509SanInfoList
extends PbBaseArrayList<
        ObjectInformationRemoveCryX509SanInfo,
        ObjectInformationRemoveCryX509SanInfoList.Builder,
        ObjectInformationRemoveCryX509SanInfoList> {

    // ********************************************************************************
    // * Predefined constants.
    // ********************************************************************************

    private static final ObjectInformationRemoveCryX509SanInfoList EMPTY_INSTANCE
        = new ObjectInformationRemoveCryX509SanInfoList(ImmutableList.of());

    // ********************************************************************************
    // * Creation.
    // ********************************************************************************

    public static ObjectInformationRemoveCryX509SanInfoList getEmptyInstance() {
        // Returns the same shared object on every call, so an empty result can be compared by
        // identity with this instance.
        return EMPTY_INSTANCE;
    }

    public static ObjectInformationRemoveCryX509SanInfoList
    of(final ObjectInformationRemoveCryX509SanInfo... elements) {
        PbArguments.checkNotNull(elements, "elements");
        // Empty varargs reuse the shared empty instance instead of allocating a new list.
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf takes a snapshot, so later writes to the caller's array do not show
        // in the list. It rejects null elements.
        return new ObjectInformationRemoveCryX509SanInfoList(ImmutableList.copyOf(elements));
    }

    public static ObjectInformationRemoveCryX509SanInfoList
    copyOf(final Collection<ObjectInformationRemoveCryX509SanInfo> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // Same empty shortcut as for varargs. Non-empty input is snapshotted, and null elements
        // are rejected.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new ObjectInformationRemoveCryX509SanInfoList(ImmutableList.copyOf(collection));
    }

    // ********************************************************************************
    // * Restoration.
    // ********************************************************************************

    public static ObjectInformationRemoveCryX509SanInfoList restore(final PbStore store) {
        // Declares no checked exception because the builder skips entries that fail to restore.
        return Builder.restore(store).build();
    }

    // ********************************************************************************
    // * Import community.
    // ********************************************************************************

    @GwtIncompatible
    public static ObjectInformationRemoveCryX509SanInfoList
    fromCommunityJson(final JsonArray jsonArray)
    throws PbConversionException {
        return Builder.fromCommunityJson(jsonArray).build();
    }

    // ********************************************************************************
    // * Constructors.
    // ********************************************************************************

    private ObjectInformationRemoveCryX509SanInfoList(
            final ImmutableList<ObjectInformationRemoveCryX509SanInfo> list) {
        super(list);
    }

    // ********************************************************************************
    // * Storage.
    // ********************************************************************************

    public PbStore store() {
        // Element order is preserved, so restoring this array store yields the records in the same
        // order.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final ObjectInformationRemoveCryX509SanInfo element : this.list) {
            storeBuilder.appendStore(element.store());
        }
        return storeBuilder.build();
    }

    // ********************************************************************************
    // * Properties.
    // ********************************************************************************

    @Override
    public ObjectInformationRemoveCryX509SanInfo[] toArray() {
        // Passes an array of exactly size() elements so toArray can fill it and return it with the
        // element type.
        return this.list.toArray(new ObjectInformationRemoveCryX509SanInfo[this.size()]);
    }

    // ********************************************************************************
    // * Identity based methods for Object and the list itself.
    // ********************************************************************************

    @Override
    public String toString() {
        return store().toString();
    }

    // ********************************************************************************
    // * List functions.
    // ********************************************************************************

    public boolean containsCryX509San(final CryX509San san) {
        PbArguments.checkNotNull(san, "san");
        // Linear scan comparing SANs with equals. It returns on the first match, so duplicates do
        // not matter. Example: for a list of three records whose second holds the SAN, two
        // comparisons are made.
        for (final ObjectInformationRemoveCryX509SanInfo element : this.list) {
            if (element.getSan().equals(san)) {
                return true;
            }
        }
        return false;
    }

    // ********************************************************************************
    // * Conversion.
    // ********************************************************************************

    @Override
    protected ObjectInformationRemoveCryX509SanInfoList
    copyOfImpl(final List<ObjectInformationRemoveCryX509SanInfo> list) {
        // Wraps the given list in this concrete type, taking an immutable snapshot of it.
        return new ObjectInformationRemoveCryX509SanInfoList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder
    copyToBuilderImpl(final ImmutableList<ObjectInformationRemoveCryX509SanInfo> list) {
        // Creates a builder holding the list's elements.
        return new Builder(list);
    }

    // ********************************************************************************
    // * Sub classes.
    // ********************************************************************************

    public static final class Builder
    extends PbBaseArrayList.Builder<
            ObjectInformationRemoveCryX509SanInfo,
            ObjectInformationRemoveCryX509SanInfoList,
            Builder> {

        // ********************************************************************************
        // * Creation.
        // ********************************************************************************
    
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The capacity only presizes the builder; it does not limit how many elements can be
         * added.
         */
        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        // ********************************************************************************
        // * Copying.
        // ********************************************************************************

        public static Builder copyOf(
                final Collection<ObjectInformationRemoveCryX509SanInfo> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final ObjectInformationRemoveCryX509SanInfoList source) {
            return new Builder(source);
        }

        // ********************************************************************************
        // * Restoration.
        // ********************************************************************************

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Presizes to the number of entries in the store. The final size can be smaller
            // because failing entries are skipped.
            final Builder builder = newInstance(store.length());
            for (final PbStore subStore : store.stores()) {
                try {
                    // A sub-store that fails conversion is dropped without notice. For example, a
                    // store of 3 entries with one lacking "san" restores to a 2-element list.
                    builder.add(ObjectInformationRemoveCryX509SanInfo.restore(subStore));
                } catch (final PbConversionException exception) {
                    // Ignore failing entries.
                }
            }
            return builder;
        }

        // ********************************************************************************
        // * Import community.
        // ********************************************************************************

        @GwtIncompatible
        public static Builder fromCommunityJson(final JsonArray jsonArray)
        throws PbConversionException {
            PbArguments.checkNotNull(jsonArray, "jsonArray");
            // Unlike restore, there is no catch here. One element without a usable host aborts the
            // whole import with the exception.
            final Builder builder = newInstance(jsonArray.size());
            for (int i = 0 ; i < jsonArray.size() ; i++) {
                builder.add(ObjectInformationRemoveCryX509SanInfo.
                            fromCommunityJson(jsonArray.getObject2(i)));
            }
            return builder;
        }
    
        // ********************************************************************************
        // * Constructors.
        // ********************************************************************************
    
        private Builder() {
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<ObjectInformationRemoveCryX509SanInfo> collection) {
            super(collection);
        }

        private Builder(final ObjectInformationRemoveCryX509SanInfoList source) {
            super(source);
        }

        // ********************************************************************************
        // * Properties.
        // ********************************************************************************

        @Override
        public ObjectInformationRemoveCryX509SanInfo[] toArray() {
            // Same typed-array conversion as on the list.
            return this.list.toArray(new ObjectInformationRemoveCryX509SanInfo[this.size()]);
        }

        // ********************************************************************************
        // * Build the instance.
        // ********************************************************************************

        public PbStore store() {
            // Builds the list first, so the output equals the built list's store.
            return build().store();
        }

        // ********************************************************************************
        // * Conversion implementations.
        // ********************************************************************************

        @Override
        protected Builder copyOfImpl(final List<ObjectInformationRemoveCryX509SanInfo> list) {
            // Delegates to copyOf, which creates a new builder from the given list.
            return copyOf(list);
        }

        @Override
        protected
        ObjectInformationRemoveCryX509SanInfoList
        copyToListImpl(final ArrayList<ObjectInformationRemoveCryX509SanInfo> list) {
            // Uses copyOf, so an empty builder builds the shared empty instance.
            return ObjectInformationRemoveCryX509SanInfoList.copyOf(list);
        }
    }
}
