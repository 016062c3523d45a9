/*
 * Holds an immutable display name made of three strings: type, section and name. None of them can
 * be null, because the builder rejects null and defaults each to the empty string. Instances come
 * only from the nested Builder: directly, by copyOf on an existing value, or by restore, which
 * reads each field from a PbStore under the addresses held by the Values enum and leaves absent
 * fields empty. store writes the same three addresses back, so store and restore round-trip.
 * Equality, hashing and ordering all use the three fields in the order type, section, name, and
 * the hash is computed on first use and cached.
 */
package de.galberex.crypt.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/*_____________________________________________________________________
The (immutable) certificate issuance display name.
_______________________________________________________________________*/

public final
class CertificateIssuanceDisplayName
implements
    Comparable<CertificateIssuanceDisplayName>,
    PbToStoreConvertible
    {
    
    /*
     * STATIC INITIALIZATION
     */

    //___________________
    // private Values
    // ~~~~~~~~~~~~~~

        static private
        enum
        Values
        implements
            PbStoreField
            {
            
        /*
         * ENUM CONSTANTS
         */

            TYPE    ("type"),

            /**
             * The order of the constants does not affect storage; each field is found by its
             * address string, not by position.
             */
            SECTION ("section"),

            NAME    ("name")
            ;
            
        /*
         * DATA FIELDS
         */

            private
            final
            PbStoreAddress
            address;
            
        /*
         * CONSTRUCTORS
         */
            
            private
            Values(
                String           address_)
                {PbArguments.checkNotNull(address_, "address");
                // Each address is built once per constant and shared by store and restore.
                // Changing a constant's string changes the persisted format, and stores written
                // before would then restore that field as the empty default.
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
            
    //___________________
    // public DEFAULT_INSTANCE
    // ~~~~~~~~~~~~~~~~~~~~~~~

        static private final
        CertificateIssuanceDisplayName
        DEFAULT_INSTANCE
            =   Builder.newInstance()
                    .build();

        /**
         * Returns the same shared instance on every call, with all three fields empty, built once
         * from a fresh Builder when the class loads.
         */
        static
        public
        CertificateIssuanceDisplayName
        getDefaultInstance()
            {

            /*
             * RETURN
             */

                return DEFAULT_INSTANCE;

            }

    /*
     * DATA FIELDS
     */
    
    	private final
        String
        type;

    	/**
    	 * Like type and name, this is never null, since every builder path either defaults to the
    	 * empty string or checks against null; hashCode, equals and compareTo dereference all
    	 * three without null checks.
    	 */
    	private final
        String
        section;
        
        private final
        String
        name;
        
        /**
         * Stays 0 until hashCode first runs and stores a result. equals reads it as a shortcut,
         * and a real hash of 0 is simply recomputed on each call.
         */
        private
        int
        hash;
    
    /*
     * RESTORATION
     */

        static
        public
        CertificateIssuanceDisplayName
        restore(
            PbStore    store,
            PbRestoreOptions options)
            {
            
        /*
         * RESTORE AS BUILDER
         */
        
        	/*
        	 * Restore the builder
        	 */
	        
        		Builder
	            builder =
	            Builder.restore(
	                store,
	                options);

        /*
         * BUILD AND RETURN
         */
        
        	/*
        	 * Build and return the new instance
        	 */

        		return
                	builder
                		.build();

            }

    /*
     * CONSTRUCTORS
     */

        private
        CertificateIssuanceDisplayName(
            Builder    builder)
            {

            /*
             * CHECK
             */

                PbArguments.checkNotNull(builder, "builder");

            /*
             * KEEP
             */

                type =
                builder.type;

                // Field values are copied out of the builder, so later setter calls on that
                // builder leave this instance unchanged.
                section =
                builder.section;
                
                name =
                builder.name;

            }

    /*
     * GETTERS
     */
    
       public
       String
       getType()
            {return type;
            }
            
       public
       String
       getSection()
           {return section;
           }
       
       public
       String
       getName()
           {return name;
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
         * DESTINATION STORE BUILDER
         */

            final PbStore.Builder
            storeBuilder =
            PbStore.Builder.newInstance();

            /*
             * Set the data fields
             */

            storeBuilder
	            .setValue(
	                Values.TYPE.getAddress(),
	                type);
            
            // All three fields are written even when empty, so restore reads them back and yields
            // an instance equal to this one.
            storeBuilder
		    .setValue(
		        Values.SECTION.getAddress(),
		        section);
            
            storeBuilder
		    .setValue(
		        Values.NAME.getAddress(),
		        name);
            
        /*
         * RETURN
         */

            return
            storeBuilder
                .build();

            }

    /*
     * BUILDER CONVERSION
     */
        
        public
        Builder
        newBuilder()
            {
            
        /*
         * RETURN BUILDER
         */
        
            return Builder.copyOf(this);
            }
    
    /*
     * OBJECT IMPLEMENTATION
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
                result =
                hash;

                // 0 marks the cache as empty: the first call computes and stores the hash, and
                // later calls return the stored value.
                if  ( result
                      ==
                      0
                    )
                    {

                    final int
                    prime
                        =   31;

                    // Starts at 1 and folds in each field as 31 * result + field hash, in type,
                    // section, name order, wrapping on int overflow. For the default instance all
                    // empty strings hash to 0, giving 31, then 961, then 29791.
                    result
                        =   1;

                    /*
                     * Add the hash codes
                     */

                        result
                            =   prime
                                *
                                result
                                +
                                type.hashCode();
                        
                        // A change in any one field normally changes the hash, but different
                        // display names can still collide, which is why equals compares the
                        // strings after the hash test.
                        result
                            =   prime
                            *
                            result
                            +
                            section.hashCode();
                
                        result
                            =   prime
                            *
                            result
                            +
                            name.hashCode();

                    /*
                     * Cache the result
                     */

                        hash =
                        result;

                    }

            /*
             * RETURN
             */

                return result;

            }

        /**
         * Checks identity, then type, then the cached hashes, and only then the three strings.
         */
        @Override
        public
        boolean
        equals(
            Object o)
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
                        CertificateIssuanceDisplayName
                      )
                    )
                    return false;

            /*
             * FIELDS
             */

                CertificateIssuanceDisplayName
                other
                    =   (CertificateIssuanceDisplayName)
                        o;

                // Uses the cached hashes only when both are computed; if either is still 0 the
                // test passes through. So equals never forces a hash computation, while two
                // different non-zero hashes prove the values differ.
                if  (!( hash == 0
                        ||
                        other.hash == 0
                        ||
                        hash == other.hash
                      )
                    )
                    return false;

                // String.equals, so the comparison is exact and case-sensitive; an empty string
                // differs from any other value.
                if  (!( type.equals(other.type)
                      )
                    )
                    return false;

                if  (!( section.equals(other.section)
                      )
                    )
                    return false;

                if  (!( name.equals(other.name)
                      )
                    )
                    return false;


            /*
             * RETURN
             */

                return true;

            }

        /**
         * The first comparison seeds result, and each later PbObjects.compare call receives that
         * running result with the next pair of fields, chaining type, section and name in the same
         * order equals and hashCode use.
         */
        @Override
        public
        int
        compareTo(
            CertificateIssuanceDisplayName    o)
            {

            /*
             * BASED ON FIELDS
             */

                int
                result
                    =   PbObjects.compare(type,    o.type);

                    result
                        =   PbObjects.compare(result, section,     o.section);
                        
                    result
                        =   PbObjects.compare(result, name,     o.name);


            /*
             * RETURN
             */

                return result;

            }

        /**
         * Renders the store form with the to-string options, so the text shows the same three
         * addresses used for persistence.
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
             * Starts from an existing value's fields; a null source is rejected by the private
             * copy constructor.
             */
            static
            public
            Builder
            copyOf(
                CertificateIssuanceDisplayName source)
                {

                /*
                 * RETURN
                 */

                    return new Builder(source);

                }

            /**
             * Never fails for missing data: each absent address keeps the builder's empty-string
             * default, so an empty store restores to a value equal to getDefaultInstance(). Only a
             * null store is rejected.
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

                	/*
                	 * Check that the given store is not null
                	 */
                		
                		PbArguments.checkNotNull(store, "store");

                /*
                 * COLLECT THE CREATED BUILDER
                 */
                 
                	/*
                	 * Create a new builder
                	 */
                		
                		final Builder
                		builder =
                		newInstance();

                	/* 
                	 * Set the type, if given
                	 */
                		
                		PbOptional<String>
                		type =
                		store.getValue(
	                		  Values.TYPE.getAddress());
                		
                		// Only a present value overrides the default, and it goes through setType,
                		// so the setter's null check still applies; section and name below follow
                		// the same pattern.
                		if (type.isPresent())
                		{
                			builder
                				.setType(
                					type.get());
                		}

                	/* 
                	 * Set the section, if given
                	 */
                		
                		PbOptional<String>
                		section =
                		store.getValue(
                		    Values.SECTION.getAddress());
                		
                		if (section.isPresent())
                		{
                			builder
                				.setSection(
                						section.get());
                		}
                		
                	/* 
                	 * Set the name, if given
                	 */
                		
                		PbOptional<String>
                		name =
                		store.getValue(
                		    Values.NAME.getAddress());
                		
                		if (name.isPresent())
                		{
                			builder
                				.setName(
                					name.get());
                		}
                		
                		
                /*
                 * RETURN
                 */
                
                    return builder;
                }
        /*
         * DATA FIELDS
         */

            private
            String
            type;

            private
            String
            section;
            
            private
            String
            name;
       
        /*
         * CONSTRUCTORS
         */

            private
            Builder()
                {

                /*
                 * DEFAULT VALUE
                 */

                    type = "";
                
                    // All three start as empty strings rather than null, which keeps built
                    // instances non-null when a setter is never called.
                    section = "";
                
                    name = "";


                }

            /**
             * Takes the source's field values; edits to this builder then produce new instances
             * and never reach the source.
             */
            private
            Builder(
                CertificateIssuanceDisplayName    source)
                {

                /*
                 * CHECK
                 */

                    PbArguments.checkNotNull(source, "source");

                /*
                 * COPY DATA FIELDS
                 */

                    type =
                    source.type;

                    section =
                    source.section;

                    name =
                    source.name;


                }

        /*
         * ACCESSORS
         */

        	public
            String
            getType()
                {return type;
                }

            /**
             * Rejects null but accepts the empty string, and returns this so calls can be chained,
             * e.g. newInstance().setType(a).setName(b).build(); setSection and setName follow the
             * same rule.
             */
            public
            Builder
            setType(
                String    type_)
                {

                /*
                 * CHECK INCOMING
                 */

                    PbArguments.checkNotNull(type_, "type");

                /*
                 * KEEP
                 */

                    type =
                    type_;

                /*
                 * RETURN SAME
                 */

                    return this;

                }
            
            public
            String
            getSection()
                {return section;
                }

            public
            Builder
            setSection(
                String    section_)
                {

                /*
                 * CHECK INCOMING
                 */

                    PbArguments.checkNotNull(section_, "section");

                /*
                 * KEEP
                 */

                    section =
                    section_;

                /*
                 * RETURN SAME
                 */

                    return this;

                }
            
            public
            String
            getName()
                {return name;
                }

            public
            Builder
            setName(
                String    name_)
                {

                /*
                 * CHECK INCOMING
                 */

                    PbArguments.checkNotNull(name_, "name");

                /*
                 * KEEP
                 */

                    name =
                    name_;

                /*
                 * RETURN SAME
                 */

                    return this;

                }

        /*
         * BUILD
         */

            public
            CertificateIssuanceDisplayName
            build()
                {

                /*
                 * BUILD
                 */

                    return
                    new CertificateIssuanceDisplayName(
                        this
                        );

                }
                
        /*
         * OBJECT IMPLEMENTATION
         */

            public PbStore store(PbStoreOptions options) {
            	// Builds a temporary instance on each call, so the stored form reflects the
            	// builder's current fields.
            	return build().store(options);
            }
            
            @Override
            public int hashCode() {
                // Hashes through a freshly built instance, so the result changes whenever a setter
                // changes a field; a builder held in a hash-based collection must not be changed
                // afterwards.
                return build().hashCode();
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) return true;
                // Builders are equal only to Builders: a built CertificateIssuanceDisplayName with
                // the same fields is not equal to a builder.
                if (obj instanceof Builder == false) return false;
                final Builder other = (Builder) obj;
                // Two builders are equal when their current fields would build equal instances.
                return build().equals(other.build());
            }

            @Override
            public String toString() {
                return build().toString();
            }
            
        }

    }
