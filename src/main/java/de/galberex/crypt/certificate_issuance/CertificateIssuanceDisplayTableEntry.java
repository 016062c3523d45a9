/*
 * Pairs a CertificateIssuanceKey with a CertificateIssuanceDisplayName as one immutable record of
 * the display table; both parts are required, and null is rejected at construction. store nests
 * each part's own store under the addresses in the Stores enum. restore reads both back and throws
 * PbRestorationException if either sub-store is missing, which is what lets the table's restore
 * skip that entry. Equality, hashing and ordering use the key first and the display name second,
 * with the hash computed on first use and cached in a field.
 */
package de.galberex.crypt.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/*_____________________________________________________________________
One entry inside the certificate issuance display name table (immutable).
_______________________________________________________________________*/

public final
class CertificateIssuanceDisplayTableEntry
implements
    Comparable<CertificateIssuanceDisplayTableEntry>,
    PbToStoreConvertible
    {

    /*
     * STATIC INITIALIZATION
     */

        //___________________
        // private STORES
        // ~~~~~~~~~~~~~~

            static private
            enum
            Stores
            implements
                PbStoreField
                {

            /*
             * ENUM CONSTANTS
             */

                KEY             ("key"),
                /**
                 * These strings are the sub-store addresses in the persisted form. Renaming one
                 * makes stores written before fail restore with a missing-address error, and the
                 * table's restore then drops those entries.
                 */
                DISPLAY_NAME    ("displayName");

            /*
             * INSTANCE DATA
             */

                private final
                PbStoreAddress
                address;

            /*
             * CONSTRUCTORS
             */

                private
                Stores(
                    String    address_)
                    {PbArguments.checkNotNull(address_, "address");
                    this.address = PbStoreAddress.newInstance(address_);
                    }

            /*
             * GETTERS
             */

                @Override
                public
                PbStoreAddress
                getAddress()
                    {return address;
                    }

            }

    /*
     * STATIC INITIALIZATION
     */

        static
        public
        CertificateIssuanceDisplayTableEntry
        newInstance(
            CertificateIssuanceKey    key,
            CertificateIssuanceDisplayName           displayName)
            {

            /*
             * RETURN
             */

            return new CertificateIssuanceDisplayTableEntry(
                key,
                displayName
                );

            }

        /**
         * Both sub-stores must be present, otherwise restore throws before rebuilding either part.
         * Inside the display name sub-store, missing fields are not errors and become empty
         * strings; exceptions from CertificateIssuanceKey.restore are not caught here.
         */
        static
        public
        CertificateIssuanceDisplayTableEntry
        restore(
            PbStore    store,
            PbRestoreOptions options)
            throws
                PbRestorationException
            {

            /*
             * CHECK - BEGIN
             */

                PbArguments.checkNotNull(store, "store");

            /*
             * KEY - MANDATORY
             */

                PbOptional<PbStore>
                keyStore
                    =   store.getStore(Stores.KEY.getAddress());

                // The exception names the missing address, here the key's.
                if  (!( keyStore.isPresent()
                      )
                    )
                    throw PbRestorationException.newMissingAddressInstance(Stores.KEY.getAddress());

            /*
             * DISPLAY NAME - MANDATORY
             */

                PbOptional<PbStore>
                displayNameStore
                    =   store.getStore(Stores.DISPLAY_NAME.getAddress());

                // Checked after the key, so a store missing both reports the key address.
                if  (!( displayNameStore.isPresent()
                      )
                    )
                    throw PbRestorationException.newMissingAddressInstance(Stores.DISPLAY_NAME.getAddress());

            /*
             * CREATE ENTRY
             */

                return
                newInstance(
                    CertificateIssuanceKey.restore(
                        keyStore.get(),
                        options
                        ),
                    CertificateIssuanceDisplayName.restore(
                        displayNameStore.get(),
                        options
                        )
                    );

            }

    /*
     * INSTANCE DATA
     */

        private final
        CertificateIssuanceKey
        key;
        
        private final
        CertificateIssuanceDisplayName
        displayName;

    /*
     * INSTANCE CACHING DATA
     */

        private
        int
        hash;

    /*
     * CONSTRUCTORS
     */

        private
        CertificateIssuanceDisplayTableEntry(
            CertificateIssuanceKey    key_,
            CertificateIssuanceDisplayName    displayName_)
            {

            /*
             * CHECK - BEGIN
             */

                PbArguments.checkNotNull(key_, "key");
                // Both checks run before any assignment, so an entry never holds a null part and
                // the object methods below can dereference both.
                PbArguments.checkNotNull(displayName_, "displayName");

            /*
             * KEEP
             */

                key
                    =   key_;
                
                displayName
                    =   displayName_;

            }

    /*
     * GETTERS
     */

        public
        CertificateIssuanceKey
        getKey()
            {return key;
            }

        public
        CertificateIssuanceDisplayName
        getDisplayName()
            {return displayName;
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
             * BUILDER
             */

                final PbStore.Builder
                storeBuilder
                    =   PbStore.Builder.newInstance();

                /*
                 * Stores
                 */

                    storeBuilder
                        .setStore(
                            Stores.KEY.getAddress(),
                            key.store(options)
                            )
                        ;
                    
                    // Each part goes in as a nested store rather than as flattened fields, which
                    // is the shape restore expects from getStore.
                    storeBuilder
                    .setStore(
                        Stores.DISPLAY_NAME.getAddress(),
                        displayName.store(options)
                        )
                    ;

            /*
             * RETURN
             */

                return
                storeBuilder
                    .build();

            }

    /*
     * COMPARISON
     */

        @Override
        public
        int
        hashCode()
            {

            /*
             * CACHED
             */

                int
                result
                    =   hash
                        ;

                // 0 means not yet computed; a true hash of 0 is just recomputed on each call.
                if  ( result
                      ==
                      0
                    )
                    {

                    final int
                    prime
                        =   31;
                
                    // Folds in the key, then the display name, as 31 * result + part hash. With a
                    // key hash of 5 and a default display name hashing to 29791, this gives 31 *
                    // (31 * 1 + 5) + 29791 = 1116 + 29791 = 30907.
                    result
                        =   1;

                        /*
                         * Get the hash for the key
                         */

                            result
                                =   prime
                                    *
                                    result
                                    +
                                        key
                                        .
                                        hashCode()
                                    ;
                        
                        result
                            =   prime
                            *
                            result
                            +
                                displayName
                                .
                                hashCode()
                            ;

                    /*
                     * Cache the result
                     */

                        hash
                            =   result
                                ;

                    }

            /*
             * RETURN
             */

                return result;

            }

        /**
         * Checks identity and type, then the cached hashes, then key and display name in turn.
         */
        @Override
        public
        boolean
        equals(
            Object    o)
            {

            /*
             * SAME INSTANCE
             */

                if  ( this
                      ==
                      o
                    )
                    return true;

            /*
             * TYPE
             */

                if  (!( o
                        instanceof
                        CertificateIssuanceDisplayTableEntry
                        )
                    )
                    return false;

            /*
             * FIELDS
             */

                CertificateIssuanceDisplayTableEntry
                other
                    =   (CertificateIssuanceDisplayTableEntry)
                        o;

                // Cached hashes are compared only when both sides have computed them. Differing
                // non-zero values prove inequality without touching the fields, while a 0 on
                // either side falls through to the field checks.
                if  (!( hash == 0
                        ||
                        other.hash == 0
                        ||
                        hash == other.hash
                      )
                    )
                    return false;

                // Key equality alone is not enough: two entries with the same key but different
                // display names are unequal.
                if  (!( key.equals(other.key)
                      )
                    )
                    return false;

                if  (!( displayName.equals(other.displayName)
                      )
                    )
                    return false;


            /*
             * RETURN
             */

                return true;

            }

        /**
         * Orders by key first, then by display name, passing the running result into the second
         * PbObjects.compare call; this is the same field order that equals and hashCode use.
         */
        @Override
        public
        int
        compareTo(
            CertificateIssuanceDisplayTableEntry    o)
            {

            /*
             * BASED ON FIELDS
             */

                int
                result
                    =   PbObjects.compare(key,  o.key);
                
                result
                    =   PbObjects.compare(result,  displayName,  o.displayName);

            /*
             * RETURN
             */

                return result;

            }

        /**
         * Same text as the persisted form under the to-string options, with key and display name
         * nested as sub-stores.
         */
        @Override
        public
        String
        toString()
            {return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
            }

    }
