/*
 * Holds an immutable ordered list of associated device entries on top of PbBaseArrayList, with a
 * nested Builder for assembling one step by step. Empty input to of or copyOf returns one shared
 * empty instance, while other input is copied into an ImmutableList. store() writes the table as
 * an array store with one nested store per device, and Builder.restore reads it back element by
 * element, dropping entries that fail to restore. The protected copy methods are overrides through
 * which the generic base class creates tables and builders of this concrete type.
 */
package de.galberex.anfe_ipcx.directories;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable
    extends
    PbBaseArrayList<AnfeIpcxDirectoryProvisioningUserAssociatedDevice, AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder, AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable> {

    private static final AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable EMPTY_INSTANCE =
            new AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable(ImmutableList.of());

    public static AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null array is rejected; Guava's ImmutableList.copyOf also throws NullPointerException for
     * any null element, and because the elements are copied, later changes to the array do not
     * reach the table.
     */
    public static AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable of(final AnfeIpcxDirectoryProvisioningUserAssociatedDevice... elements) {

        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        }

        return new AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable(ImmutableList.copyOf(elements));
    }

    /**
     * Works like of for collections: an empty collection yields the shared instance, and a
     * non-empty one is copied in iteration order.
     */
    public static AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable copyOf(final Collection<AnfeIpcxDirectoryProvisioningUserAssociatedDevice> collection) {

        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable(ImmutableList.copyOf(collection));
    }

    /**
     * Unlike the element's restore this declares no PbRestorationException, because
     * Builder.restore skips entries that fail, so the table can be shorter than the input store.
     */
    public static AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable restore(final PbStore store) {

        return Builder.restore(store)
                .build();
    }

    private AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable(
            final ImmutableList<AnfeIpcxDirectoryProvisioningUserAssociatedDevice> list) {
        super(list);
    }

    /**
     * Elements are appended in list order, so position i of the array store holds element i's
     * store, and an empty table gives an empty array store.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (final AnfeIpcxDirectoryProvisioningUserAssociatedDevice element : this.list) {

            storeBuilder.appendStore(element.store());
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxDirectoryProvisioningUserAssociatedDevice[] toArray() {
        // The target array is sized exactly to size(), so List.toArray fills and returns it
        // without allocating another array.
        return this.list.toArray(new AnfeIpcxDirectoryProvisioningUserAssociatedDevice[this.size()]);
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    @Override
    protected AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable copyOfImpl(final List<AnfeIpcxDirectoryProvisioningUserAssociatedDevice> list) {
        // Copies the given list into an ImmutableList, so later changes to that list do not reach
        // the new table.
        return new AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable(ImmutableList.copyOf(list));
    }

    @Override
    protected AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder copyToBuilderImpl(
            final ImmutableList<AnfeIpcxDirectoryProvisioningUserAssociatedDevice> list) {
        return new AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder(list);
    }

    public static final class Builder
        extends
        PbBaseArrayList.Builder<AnfeIpcxDirectoryProvisioningUserAssociatedDevice, AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable, AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder> {

        public static AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder newInstance() {
            return new AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder();
        }

        public static AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder newInstance(final int initialCapacity) {
            return new AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder(initialCapacity);
        }

        public static AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder copyOf(final Collection<AnfeIpcxDirectoryProvisioningUserAssociatedDevice> collection) {
            return new AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder(collection);
        }

        public static AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder copyOf(final AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable source) {
            return new AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder(source);
        }

        /**
         * Preallocates capacity from the store's length, then restores each nested store in order.
         * Any exception from an element, such as a missing device id, is swallowed and that entry
         * is left out; for example, three nested stores where the second lacks a deviceId entry
         * yield a builder holding only the first and third devices.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance(store.length());

            for (final PbStore subStore : store.stores()) {
                try {
                    builder.add(AnfeIpcxDirectoryProvisioningUserAssociatedDevice.restore(subStore));
                } catch (final Exception e) {
                    // ignore
                }
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<AnfeIpcxDirectoryProvisioningUserAssociatedDevice> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable source) {
            super(source);
        }

        @Override
        public AnfeIpcxDirectoryProvisioningUserAssociatedDevice[] toArray() {
            return this.list.toArray(new AnfeIpcxDirectoryProvisioningUserAssociatedDevice[this.size()]);
        }

        public PbStore store() {
            return this.build()
                    .store();
        }

        @Override
        protected AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder copyOfImpl(final List<AnfeIpcxDirectoryProvisioningUserAssociatedDevice> list) {
            return AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.Builder.copyOf(list);
        }

        @Override
        protected AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable copyToListImpl(
                final ArrayList<AnfeIpcxDirectoryProvisioningUserAssociatedDevice> list) {
            // Builds through the table's copyOf, so an empty builder yields the shared empty
            // instance and a non-empty one an ImmutableList copy of its contents.
            return AnfeIpcxDirectoryProvisioningUserAssociatedDeviceTable.copyOf(list);
        }
    }
}
