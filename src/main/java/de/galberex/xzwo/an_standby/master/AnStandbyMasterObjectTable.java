/*
 * Keeps an immutable table of AnStandbyMaster objects, sorted and keyed by each object's record
 * name. A nested Builder supplies the keys and copies that the PbBaseTreeTable classes call back
 * for. Masters move between three forms: a PbStore holding one nested store per master under its
 * name's address, a CsObjectTable.Builder that extractFrom empties and insertInto refills, and
 * this table. Building an empty Builder yields the shared empty instance.
 */
package de.galberex.xzwo.an_standby.master;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AnStandbyMasterObjectTable extends PbBaseTreeTable<CsObjectRecordName, AnStandbyMaster, AnStandbyMasterObjectTable.Builder, AnStandbyMasterObjectTable> {
    private static final AnStandbyMasterObjectTable EMPTY_INSTANCE = new AnStandbyMasterObjectTable(ImmutableSortedMap.<CsObjectRecordName, AnStandbyMaster>of());



    public static AnStandbyMasterObjectTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }



    public AnStandbyMasterObjectTable copyOf(Collection<AnStandbyMaster> value) {
        return Builder.copyOf(value).build();
    }



    public static AnStandbyMasterObjectTable restore(PbStore store) {
        return Builder.restore(store).build();
    }



    public static AnStandbyMasterObjectTable extractFrom(CsObjectTable.Builder objects) {
        return Builder.extractFrom(objects).build();
    }



    private AnStandbyMasterObjectTable(ImmutableSortedMap<CsObjectRecordName, AnStandbyMaster> table) {
        super(table);
    }




    /**
     * Each master writes its own store, placed at the address derived from its name; the three
     * flags are passed unchanged to every master.
     */
    public PbStore store(boolean removeDefaults, boolean serverSide, CsConfigurationVariant configurationVariant) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (AnStandbyMaster object : table.values()) {
            storeBuilder.setStore(object.getName().asStoreAddress(), object.store(removeDefaults, serverSide, configurationVariant));
        }

        return storeBuilder.build();
    }



    /**
     * Hands this whole table to replaceAll on the builder's anStandbyMasters section; a null
     * builder is rejected first.
     */
    public void insertInto(CsObjectTable.Builder objects) {
        PbArguments.checkNotNull(objects, "objects");

        objects.anStandbyMasters().replaceAll(this);
    }



    @Override
    public String toString() {
        return store(false, false, CsConfigurationVariant.XZWO).toString();
    }



    @Override
    protected AnStandbyMasterObjectTable copyOfImpl(ImmutableSortedMap<CsObjectRecordName, AnStandbyMaster> table) {
        return new AnStandbyMasterObjectTable(table);
    }



    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<CsObjectRecordName, AnStandbyMaster> table) {
        return new Builder(table);
    }



    public static final class Builder extends PbBaseTreeTable.Builder<CsObjectRecordName, AnStandbyMaster, AnStandbyMasterObjectTable, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }



        public static Builder copyOf(Collection<AnStandbyMaster> value) {
            return new Builder(value);
        }



        public static Builder copyOf(AnStandbyMasterObjectTable source) {
            return new Builder(source);
        }



        /**
         * Each entry's address is read as the master's name and its nested store as the master.
         * Entries holding a plain value are skipped, and a master whose restore throws is dropped
         * without error, so a partly broken store still yields every master that could be read.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            for (PbStore.Entry entry : store.entries()) {
                if(!entry.hasStore()) {
                    continue;
                }

                AnStandbyMaster object;
                try {
                    object = AnStandbyMaster.restore(CsObjectRecordName.newInstance(entry.getAddress()), entry.getStore());
                } catch(PbRestorationException ignored) {
                    continue;
                }

                builder.add(object);
            }

            return builder;
        }



        /**
         * Copies the masters into a new builder and only then clears the source section. The
         * masters are moved out rather than left in both places, and the loop never iterates a
         * collection that is being emptied.
         */
        public static Builder extractFrom(CsObjectTable.Builder objects) {
            PbArguments.checkNotNull(objects, "objects");

            Builder builder = newInstance();

            for (AnStandbyMaster object : objects.anStandbyMasters()) {
                builder.add(object);
            }

            objects.anStandbyMasters().clear();

            return builder;
        }



        private Builder() {
        }



        private Builder(Collection<AnStandbyMaster> value) {
            super(value);
        }



        private Builder(AnStandbyMasterObjectTable source) {
            super(source);
        }



        private Builder(ImmutableSortedMap<CsObjectRecordName, AnStandbyMaster> source) {
            super(source);
        }



        @Override
        protected CsObjectRecordName extractKey(AnStandbyMaster value) {
            PbArguments.checkNotNull(value, "value");

            return value.getName();
        }



        @Override
        protected Builder copyOfImpl(SortedMap<CsObjectRecordName, AnStandbyMaster> table) {
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }



        @Override
        protected AnStandbyMasterObjectTable copyToTableImpl(TreeMap<CsObjectRecordName, AnStandbyMaster> table) {
            PbArguments.checkNotNull(table, "table");

            if(table.isEmpty()) {
                return getEmptyInstance();
            }

            return new AnStandbyMasterObjectTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
