/*
 * Holds the Java runtime version and vendor as two optional strings in an immutable value, with a
 * builder for creating and changing copies. Instances come from the all-empty default, from the
 * running JVM's system properties, or from restoring a PbStore. store writes each present value
 * under its Values address and restore reads them back, so a store and restore round trip yields
 * an equal object. equals and hashCode use both fields, and both toString methods print the stored
 * form.
 */
package de.galberex.anfe.system_info;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Version and vendor of the Java runtime.
 */
public final class JavaVersionInfo
{

    /**
     * Built from a fresh Builder, so both fields are empty.
     */
    private static final JavaVersionInfo DEFAULT_INSTANCE = new JavaVersionInfo(Builder.newInstance());


    public static JavaVersionInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }


    /**
     * Marked GwtIncompatible because it reads System properties, which GWT client code lacks; an
     * unset property gives an empty field.
     */
    @GwtIncompatible
    public static JavaVersionInfo getSystemInstance()
    {
        return Builder.newInstance()
        		.setVersion(PbOptional.ofNullable(System.getProperty("java.version")))
        		.setVendor(PbOptional.ofNullable(System.getProperty("java.vendor")))
        		.build();
    }


    public static JavaVersionInfo restore(PbStore store)
    {
        return Builder.restore(store).build();
    }


    private JavaVersionInfo(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.version = builder.version;
        this.vendor = builder.vendor;
    }


    public PbOptional<String> getVersion()
    {
        return this.version;
    }


    public PbOptional<String> getVendor()
    {
        return this.vendor;
    }


    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent values are left out of the store rather than written as empty, so restore leaves
        // those fields at the builder's empty default.
        if (version.isPresent())
        {
            storeBuilder.setValue(Values.VERSION.getAddress(), version.get());
        }

        if (vendor.isPresent())
        {
        	storeBuilder.setValue(Values.VENDOR.getAddress(), vendor.get());
        }
        
        return storeBuilder.build();
    }


    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode()
    {
        // Combines the field hashes as 31 * (31 + version hash) + vendor hash, so swapping the
        // version and vendor values usually changes the result.
        final int prime = 31;
        int result = 1;

        result = prime * result + this.version.hashCode();
        result = prime * result + this.vendor.hashCode();

        return result;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // instanceof also rejects null, so no separate null check is needed.
        if (!(obj instanceof JavaVersionInfo))
        {
            return false;
        }

        final JavaVersionInfo other = (JavaVersionInfo)obj;

        if (!this.version.equals(other.version))
        {
            return false;
        }

        if (!this.vendor.equals(other.vendor))
        {
            return false;
        }

        return true;
    }


    /**
     * @return the string form of the stored values.
     */
    @Override
    public String toString()
    {
        // A new PbStore is built on every call; only present values appear in the text.
        return this.store().toString();
    }


    private final PbOptional<String> version;
    private final PbOptional<String> vendor;


    /**
     * The JavaVersionInfo Builder. 
     */
    public static final class Builder
    {
        /**
         * Constructs a new Builder.
         *
         * @return Builder
         */
        public static Builder newInstance()
        {
            return new Builder();
        }


        /**
         * Constructs a new Builder from existing.
         *
         * @param source the existing JavaVersionInfo.
         *
         * @return Builder
         */
        public static Builder copyOf(JavaVersionInfo source)
        {
            // The builder starts with the source's two optionals, so building without changes
            // gives an equal instance.
            return new Builder(source);
        }


        /**
         * Builds a new Builder from an existing Store of an JavaVersionInfo.
         *
         * @param store              the existing Store to restore from.
         *
         * @return Builder
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            {
            	// Keys missing from the store leave the builder's empty default in place.
            	PbOptional<String> value = store.getValue(Values.VERSION.getAddress());
            	
            	if (value.isPresent())
            	{
            		builder.setVersion(value);            		
            	}
            }

            {
            	PbOptional<String> value = store.getValue(Values.VENDOR.getAddress());
            	
            	if (value.isPresent())
            	{
            		builder.setVendor(value);            		
            	}
            }

            return builder;
        }


        // Use newInstance() instead.
        private Builder()
        {
        }


        /**
         * Copy constructor for copyOf().
         *
         * @param source             the source for the copy operation.
         */
        // Use newInstance() or copyOf() instead.
        private Builder(JavaVersionInfo source)
        {
            PbArguments.checkNotNull(source, "source");

            this.version = source.version;
            this.vendor = source.vendor;
        }


        /**
         * Both fields start empty, which is what the default instance and the restore of an empty
         * store end up with.
         */
        private PbOptional<String> version = PbOptional.empty();
        private PbOptional<String> vendor = PbOptional.empty();


        /**
         * @return the version.
         */
        public PbOptional<String> getVersion()
        {
            return this.version;
        }

        public Builder setVersion(PbOptional<String> version)
        {
            // Null is refused; callers express an unknown value with an empty optional instead.
            PbArguments.checkNotNull(version, "version");

            this.version = version;

            return this;
        }


        public PbOptional<String> getVendor()
        {
            return this.vendor;
        }

        public Builder setVendor(PbOptional<String> vendor)
        {
            PbArguments.checkNotNull(vendor, "vendor");

            this.vendor = vendor;

            return this;
        }


        /**
         * @return the JavaVersionInfo built from the Builder state.
         */
        public JavaVersionInfo build()
        {
            // Each call creates a new instance from the current fields, so later setter calls do
            // not affect instances built earlier.
            return new JavaVersionInfo(this);
        }


        /**
         * @return the string form of the built JavaVersionInfo.
         */
        @Override
        public String toString()
        {
            return this.build().toString();
        }


    }



    /**
     * Maps each field to its fixed PbStore address; store and restore both use these, so renaming
     * an address breaks reading stores written with the old one.
     */
    private enum Values implements PbStoreField
    {
        VERSION("version"),
        VENDOR("vendor"); 


        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }

        private final PbStoreAddress address;
    }


}
