/*
 * Keeps an immutable sorted map from CertificateIssuanceKey to
 * CertificateIssuanceDisplayTableEntry. PbBaseTreeTable holds the shared table logic, and this
 * class supplies the hooks it declares: copyOfImpl and copyToBuilderImpl on the table, and
 * extractKey, copyOfImpl and copyToTableImpl on the builder. Tables are made through the nested
 * Builder, from loose entries, another table or a PbStore, with each entry's own key deciding
 * where it sits. store writes every entry as a sub-store under an index address. restore reads
 * every sub-store back and drops those that fail to restore, so a partly damaged store still
 * yields a table. Building from an empty builder returns the shared empty instance.
 */
package de.galberex.crypt.certificate_issuance;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The database of certificate issuance display names (immutable).
 */
public final
class CertificateIssuanceDisplayTable
extends
    PbBaseTreeTable<CertificateIssuanceKey, CertificateIssuanceDisplayTableEntry, CertificateIssuanceDisplayTable.Builder, CertificateIssuanceDisplayTable>
implements
    PbToStoreConvertible
    {

    /*
     * STATIC INITIALIZATION
     */

        //___________________
        // public RESTORE_FACTORY
        // ~~~~~~~~~~~~~~~~~~~~

            static
            public
            final
            PbRestoreFactory<CertificateIssuanceDisplayTable>
            RESTORE_FACTORY
            =   (store, options) ->
                    restore(
                        store,
                        options
                        );

        //___________________
        // public EMPTY_INSTANCE
        // ~~~~~~~~~~~~~~~~~~~~~

            static
            private
            final
            CertificateIssuanceDisplayTable
            EMPTY_INSTANCE
            =   new CertificateIssuanceDisplayTable(ImmutableSortedMap.of())
                    ;

            /**
             * One shared empty table backed by ImmutableSortedMap.of(); copyToTableImpl hands it
             * out for every empty build, so empty builds allocate no new table.
             */
            static
            public
            CertificateIssuanceDisplayTable
            getEmptyInstance()
                {

                /*
                 * RETURN
                 */

                    return EMPTY_INSTANCE;

                }

        //___________________
        // COPY OF
        // ~~~~~~~

            static
            public
            CertificateIssuanceDisplayTable
            copyOf(
                Collection<CertificateIssuanceDisplayTableEntry>    source)
                {

                /*
                 * USE BUILDER
                 */

                    return
                    CertificateIssuanceDisplayTable
                        .                                   Builder
                        .                                   copyOf(
                                                                source
                                                                )
                        .                                   build();

                }

        //___________________
        // RESTORE
        // ~~~~~~~

            static
            public
            CertificateIssuanceDisplayTable
            restore(
                PbStore    store,
                PbRestoreOptions options)
                {

                /*
                 * USE BUILDER
                 */

                    return
                    CertificateIssuanceDisplayTable
                        .Builder
                        .restore(
                            store,
                            options
                            )
                        .build();

                }

    /*
     * CONSTRUCTORS
     */

        private
        CertificateIssuanceDisplayTable(
            ImmutableSortedMap<CertificateIssuanceKey, CertificateIssuanceDisplayTableEntry>    table)
            {

            /*
             * SUPER
             */

                super(table);

            }

    /*
     * OBJECT CONSTRUCTION OVERRIDES
     */

        @Override
        protected
        CertificateIssuanceDisplayTable
        copyOfImpl(
            ImmutableSortedMap<CertificateIssuanceKey, CertificateIssuanceDisplayTableEntry>    table)
            {

            /*
             * RETURN
             */

                return new CertificateIssuanceDisplayTable(table);

            }

        /**
         * Wraps the current immutable map in a new Builder, giving the base class an editable copy
         * to return.
         */
        @Override
        protected
        Builder
        copyToBuilderImpl(
            ImmutableSortedMap<CertificateIssuanceKey, CertificateIssuanceDisplayTableEntry>    table)
            {

            /*
             * RETURN BUILDER
             */

                return new Builder(table);

            }

    /*
     * STORE CONVERSION
     */

        @Override
        public
        PbStore
        store(
            PbStoreOptions options)
            {

            /*
             * CHECK
             */

                PbArguments.checkNotNull(options, "options");

            /*
             * BUILDER
             */

                final PbStore.Builder
                storeBuilder
                    =   PbStore.Builder.newInstance();

                /*
                 * Iterate
                 */

                    int
                    index
                        =   0;

	                // Entries go out in the map's key order, each under
	                // PbStoreAddress.fromIndex(index, size), with index counting up from 0; for
	                // three entries the addresses come from (0,3), (1,3) and (2,3). Each entry
	                // stores its own key, so restore does not depend on these addresses.
	                for (PbToStoreConvertible
	                     record
	                     :
	                     table.values()
	                    )
	                    {storeBuilder.setStore(
	                        PbStoreAddress.fromIndex(
	                            index++,
	                            table.size()
	                            ),
	                        record.store(options)
	                        );
	                    }

            /*
             * RETURN
             */

                return
                storeBuilder
                    .build();

            }

        /**
         * Same store form as persistence, rendered with the to-string options.
         */
        @Override
        public
        String
        toString()
            {return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
            }

    /*
     * NESTED CLASS "BUILDER"
     */

        static
        public
        final
        class
        Builder
        extends
            PbBaseTreeTable.Builder<CertificateIssuanceKey, CertificateIssuanceDisplayTableEntry, CertificateIssuanceDisplayTable, CertificateIssuanceDisplayTable.Builder>
        implements
            PbToStoreConvertible
            {

        /*
         * STATIC INITIALIZATION
         */

            static
            public
            Builder
            newInstance()
                {

                /*
                 * RETURN
                 */

                    return new Builder();

                }

            /**
             * Builds from loose entries; each entry's map key comes from extractKey, that is, from
             * the entry itself.
             */
            static
            public
            Builder
            copyOf(
                Collection<CertificateIssuanceDisplayTableEntry>    source)
                {

                /*
                 * RETURN
                 */

                    return new Builder(source);

                }

            static
            public
            Builder
            copyOf(
                CertificateIssuanceDisplayTable    source)
                {

                /*
                 * RETURN
                 */

                    return new Builder(source);

                }

            /**
             * Only a null store throws. Any sub-store whose entry fails with
             * PbRestorationException is left out, so a store without restorable entries yields an
             * empty builder, which then builds the shared empty table.
             */
            static
            public
            Builder
            restore(
                PbStore    store,
                PbRestoreOptions options)
                {

                /*
                 * CHECK
                 */

                	PbArguments.checkNotNull(store, "store");

                /*
                 * BUILDER
                 */

                    final Builder
                    builder
                        =   newInstance();

                /*
                 * RESTORE PER RECORD, SKIPPING UNRESTORABLE ONES
                 */

                    CertificateIssuanceDisplayTableEntry
                    record;

                	// Walks every sub-store whatever its address, which is why the index addresses
                	// written by store are never parsed here.
                	for (PbStore
                    	 subStore
                    	 :
                    	 store.stores()
                        )
                        {
                        	// The continue is what lets record be used below: add is reached only
                        	// after the restore in the try has succeeded for this sub-store, so a
                        	// failed entry can never re-add the previous one.
                        	try
                        	{
                        		record =
                        		CertificateIssuanceDisplayTableEntry
                        			.restore(
	                        			subStore,
	                        			options);
                        	}
                            catch (PbRestorationException exception)
                                {continue;
                                }

	                        // Reached only with a freshly restored entry, which is added under the
	                        // key it carries.
	                        builder.add(record);
                        }

                /*
                 * RETURN
                 */

                    return builder;

                }

        /*
         * CONSTRUCTORS
         */

            private
            Builder()
                {

                }

            private
            Builder(
                Collection<CertificateIssuanceDisplayTableEntry>    source)
                {

                /*
                 * SUPER
                 */

                    super(source);

                }

            /**
             * Starts from an existing table's entries.
             */
            private
            Builder(
                CertificateIssuanceDisplayTable    source)
                {

                /*
                 * SUPER
                 */

                    super(source);

                }

            /**
             * Seeds the builder from an already sorted immutable map; copyToBuilderImpl and
             * copyOfImpl both come through here.
             */
            private
            Builder(
                ImmutableSortedMap<CertificateIssuanceKey, CertificateIssuanceDisplayTableEntry>    source)
                {

                /*
                 * SUPER
                 */

                    super(source);

                }

        /*
         * BUILDING OVERRIDES
         */

            @Override
            public PbStore store(PbStoreOptions options) {
            	// Renders through a freshly built table, so the output matches what build() would
            	// return at that moment.
            	return build().store(options);
            }

            /**
             * The map key is taken from the entry itself, so an entry cannot be filed under a key
             * other than its own; a null entry is rejected.
             */
            @Override
            protected
            CertificateIssuanceKey
            extractKey(
                CertificateIssuanceDisplayTableEntry    value)
                {

                /*
                 * CHECK
                 */

                    PbArguments.checkNotNull(value, "value");

                /*
                 * RETURN KEY
                 */

                    return value.getKey();

                }

            /**
             * copyOfSorted keeps the source map's order and comparator without re-sorting.
             */
            @Override
            protected
            Builder
            copyOfImpl(
                SortedMap<CertificateIssuanceKey, CertificateIssuanceDisplayTableEntry>    source)
                {

                /*
                 * RETURN
                 */

                    return new Builder(ImmutableSortedMap.copyOfSorted(source));

                }

            /**
             * An empty map yields the shared empty instance. Otherwise the mutable TreeMap is
             * copied into an ImmutableSortedMap, so later edits to the builder do not reach the
             * built table.
             */
            @Override
            protected
            CertificateIssuanceDisplayTable
            copyToTableImpl(
                TreeMap<CertificateIssuanceKey, CertificateIssuanceDisplayTableEntry>    table)
                {

                /*
                 * CHECK
                 */

                    PbArguments.checkNotNull(table, "table");

                /*
                 * EMPTY INSTANCE
                 */

                    if  ( table.isEmpty()
                        )
                        return CertificateIssuanceDisplayTable.getEmptyInstance();

                /*
                 * RETURN NEW
                 */

                    return new CertificateIssuanceDisplayTable(ImmutableSortedMap.copyOfSorted(table));

                }

            }

    }
