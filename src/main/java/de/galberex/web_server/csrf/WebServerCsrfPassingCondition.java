/*
 * An immutable value holding two optional parts, a set of HTTP methods and a set of parameter
 * names, with no matching logic of its own. Instances are made only through Builder: fresh, copied
 * from an existing instance via newBuilder, or restored from a PbStore. store() writes each
 * present part under a fixed address, and Builder.restore reads the same addresses back. equals
 * and hashCode compare both optionals, and the hash is cached lazily in the one non-final field.
 */
package de.galberex.web_server.csrf;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerHttpMethodSet;

public final class WebServerCsrfPassingCondition
    {
/** Constants ------------------------------------------------------------------------------------------------------------------------------------------------ **/

    private static final WebServerCsrfPassingCondition DEFAULT_INSTANCE = new WebServerCsrfPassingCondition(Builder.newInstance());
    
    /**
     * Built from an empty builder, so both parts are absent; every call returns this one shared
     * instance.
     */
    public static WebServerCsrfPassingCondition getDefaultInstance()
        {
  /* Return                                   */ return DEFAULT_INSTANCE;
        }

/**-- Restore ------------------------------------------------------------------------------------------------------------------------------------------------ **/
        
    public static WebServerCsrfPassingCondition restore(PbStore store)
        {
  /* Return                                   */ return Builder.restore(store).build();
        }

/** Members -------------------------------------------------------------------------------------------------------------------------------------------------- **/
    
    private final PbOptional<WebServerHttpMethodSet> methods;
    /**
     * Like methods, held as an optional: absent means no parameter set was given, and store() then
     * omits the key.
     */
    private final PbOptional<PbStringSet> parameters;
    /**
     * Cached hash code, where 0 means not computed yet. It is written without synchronization, so
     * a thread that reads 0 simply computes the same value again.
     */
    private int hash;

/** Methods -------------------------------------------------------------------------------------------------------------------------------------------------- **/
    
    /**
     * Constructor of class {@link WebServerCsrfPassingCondition}.
     *   
     */

/**-- Constructor -------------------------------------------------------------------------------------------------------------------------------------------- **/
    
    private WebServerCsrfPassingCondition(Builder builder)
        {
            // The builder must be non-null; its current optionals become this instance's parts.
            PbArguments.checkNotNull(builder, "builder");

            // Builder setters replace their optional instead of mutating it, so later changes to
            // the builder do not reach an instance already built.
            methods    = builder.methods;
            parameters = builder.parameters;
            
        }

 /**-- Public ------------------------------------------------------------------------------------------------------------------------------------------------ **/
    
    public PbOptional<WebServerHttpMethodSet> getMethods()
        {
  /* Return                                   */ return methods;
        }
    
    public PbOptional<PbStringSet> getParameters()
        {
  /* Return                                   */ return parameters;
        }
    
/**-- Store -------------------------------------------------------------------------------------------------------------------------------------------------- **/
    
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Store Builder
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    
    private static enum Values implements PbStoreField
    {
        /**
         * The address string is part of the stored format because store() and Builder.restore both
         * use it. Changing it means restore finds no methods in data stored under the old address.
         */
        METHODS ("methods"),
        ;
        
        public PbStoreAddress getAddress()
        {
            return address;
        }
        
        private final PbStoreAddress address;
        
        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }
    }
    
    /**
     * Kept apart from Values because the parameter set is written as a nested store rather than a
     * single value.
     */
    private static enum Stores implements PbStoreField
    {
        PARAMETERS ("parameters");
        
        public PbStoreAddress getAddress()
        {
            return address;
        }
        
        private final PbStoreAddress address;
        
        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }
    }

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent parts are left out entirely, so the default instance stores as an empty store,
        // and restoring that store gives empty parts again.
        if (methods.isPresent())
        {
            // Methods go in as a plain value. Builder.restore parses that value with
            // WebServerHttpMethodSet.fromString, so the stored form has to be one that fromString
            // accepts.
            storeBuilder.setValue(Values.METHODS.getAddress(), methods.get());
        }
        
        if (parameters.isPresent())
        {
            // The parameter set serializes itself, and PbStringSet.restore rebuilds it from the
            // same nested store.
            storeBuilder.setStore(Stores.PARAMETERS.getAddress(), parameters.get().store());
        }

        return storeBuilder.build();
    }
    
    /**
     * Returns a builder preloaded with both parts, so a caller can change one part and build a new
     * instance while this one stays unchanged.
     */
    public Builder newBuilder()
        {
  /* Return                                   */ return Builder.copyOf(this);
        }
    
/**-- Base Methods ------------------------------------------------------------------------------------------------------------------------------------------- **/
    
    /**
     * Returns the hash code of this instance.
     * 
     * @return the hash code of this instance.
     * 
     */
    
    public int hashCode()
    {
        // Cached lazily; 0 means not computed yet.
        int result = hash;
        
        // If the combined hash happens to be 0, it is recomputed on every call; the result is
        // still correct.
        if (result == 0)
        {
            final int prime = 31;
            
            result = 1;
            
            // With prime 31 the result is 961 + 31 × methods hash + parameters hash. For example,
            // with hashes 2 and 5 it is 961 + 62 + 5 = 1028.
            result = prime * result + methods.hashCode();
            result = prime * result + parameters.hashCode();
            
            hash = result;
        }
        
        return result;
    }
    
    /**
     * Compares this instance with the given one.
     * 
     * @param obj the other object.
     * 
     * @return <code>true</code>, if both objects are considered equal. Otherwise, the method returns <code>false</code>.
     * 
     */

    
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
  /* Return                                   */ return true;
        }
        
        if (!(obj instanceof WebServerCsrfPassingCondition))
        {
  /* Return                                   */ return false;
        }
        
        WebServerCsrfPassingCondition other = (WebServerCsrfPassingCondition)obj;
        
        // Shortcut used only when both hashes are already cached: equal instances have equal
        // hashes, so two different cached values prove inequality without comparing the parts.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
  /* Return                                   */ return false;
        }
        
        if (!this.methods.equals(other.methods))
        {
  /* Return                                   */ return false;
        }
        
        if (!this.parameters.equals(other.parameters))
        {
  /* Return                                   */ return false;
        }        
        
  /* Return                                   */ return true;
    }

    /**
     * Returns a string representation of this instance.
     * 
     * @return A string representation of this instance.
     * 
     */
    
    public String toString()
    {
  /* Return                                   */ return store().toString();
    }
    
    
    /**
     * Factory of class {@link WebServerCsrfPassingCondition}.
     *
     */
    public static final class Builder
        {
    /** Methods -------------------------------------------------------------------------------------------------------------------------------------------------- **/
            
    /**-- Factories ---------------------------------------------------------------------------------------------------------------------------------------------- **/
        
        public static Builder newInstance()
            {
      /* Return                              */ return new Builder();
            }

        public static Builder copyOf(WebServerCsrfPassingCondition source)
            {
      /* Return                              */ return new Builder(source);
            }

        /**
         * Returns a builder rather than an instance, so the restored parts can still be adjusted
         * before build().
         */
        public static Builder restore(PbStore store)
            {
                PbArguments.checkNotNull(store, "store");
                
                Builder builder = Builder.newInstance();
               
                PbOptional<WebServerHttpMethodSet> methods = WebServerHttpMethodSet.fromString(store.getValue(Values.METHODS.getAddress()));
                
                // Only a present result from fromString is applied; otherwise the builder keeps
                // its default empty methods.
                if (methods.isPresent())
                    {
                    builder.setMethods(methods);
                    }
                
                PbOptional<PbStore> parametersStore = store.getStore(Stores.PARAMETERS.getAddress());
  
                // The parameters entry is a nested store; when it is absent, parameters stay
                // empty.
                if (parametersStore.isPresent())
                    {
                    builder.setParameters(PbStringSet.restore(parametersStore.get()));
                    }
    
  /* Return                              */ return builder;
            }
        
        /**-- Constructors ------------------------------------------------------------------------------------------------------------------------------------------ **/
        
        private Builder()
            {
            }
        
        /**
         * Copies both optionals by reference. Built instances never change them and setters
         * replace rather than mutate, so sharing them does not let one object alter the other.
         */
        private Builder(WebServerCsrfPassingCondition source)
            {
                PbArguments.checkNotNull(source, "source");
            
                methods    = source.methods;
                parameters = source.parameters;
            }

        /** Members -------------------------------------------------------------------------------------------------------------------------------------------------- **/
        
        private PbOptional<WebServerHttpMethodSet> methods = PbOptional.empty();
        /**
         * Both parts default to empty, which the default instance and restore rely on for missing
         * entries.
         */
        private PbOptional<PbStringSet>            parameters = PbOptional.empty();
 
        /**-- Public ------------------------------------------------------------------------------------------------------------------------------------------------ **/
            
        public PbOptional<WebServerHttpMethodSet> getMethods()
            {
      /* Return                              */ return methods;
            }

        /**
         * Rejects a null optional; to clear a part, pass an empty optional instead.
         */
        public Builder setMethods(PbOptional<WebServerHttpMethodSet> methods)
            {
                PbArguments.checkNotNull(methods, "methods");
                
                this.methods = methods;
                
      /* Return                              */ return this;
            }

        public Builder setMethods(WebServerHttpMethodSet methods)
            {
      /* Return                              */ return setMethods(PbOptional.of(methods));
            }
        
        /**
         * The separate first argument means at least one method must be given; the remaining
         * varargs may be empty.
         */
        public Builder setMethods(WebServerHttpMethod method0, WebServerHttpMethod... methods)
            {
      /* Return                              */ return setMethods(WebServerHttpMethodSet.of(method0, methods));
            }
        
        public PbOptional<PbStringSet> getParameters()
            {
      /* Return                              */ return parameters;
            }
        
        public Builder setParameters(PbOptional<PbStringSet> parameters)
            {
                PbArguments.checkNotNull(parameters, "parameters");
            
                this.parameters = parameters;
            
      /* Return                              */ return this;
            }
        
        public Builder setParameters(PbStringSet parameters)
            {
      /* Return                              */ return setParameters(PbOptional.of(parameters));
            }
        
        /**
         * Convenience form that wraps the given names in a new PbStringSet before storing it as
         * present.
         */
        public Builder setParameters(String... parameters)
            {
      /* Return                              */ return setParameters(PbStringSet.newInstance(parameters));
            }

        
        /**
         * Each call creates a new instance holding the builder's current parts, and the builder
         * stays usable afterward.
         */
        public WebServerCsrfPassingCondition build()
            {
      /* Return                              */ return new WebServerCsrfPassingCondition(this);
            }
        
        /**
         * Serializes through a fresh build, so a builder stores exactly like the condition it
         * would build.
         */
        public PbStore store()
            {
      /* Return                              */ return build().store();
            }
        
    /**-- Base Methods ------------------------------------------------------------------------------------------------------------------------------------------- **/
            
        /**
         * Returns the hash code of this instance.
         * 
         * @return the hash code of this instance.
         * 
         */
        
        public int hashCode()
            {
      /* Return                              */ return build().hashCode();
            }
        
        /**
         * Compares this instance with the given one.
         * 
         * @param obj the other object.
         * 
         * @return <code>true</code>, if both objects are considered equal. Otherwise, the method returns <code>false</code>.
         * 
         */
        
        
        public boolean equals(Object obj)
            {
            if (this == obj)
                {
      /* Return                              */ return true;
                }
            
            if (!(obj instanceof Builder))
                {
      /* Return                              */ return false;
                }
            
            // Builders are equal when the conditions they would build are equal. This matches
            // hashCode, which also hashes the built condition.
            Builder other = (Builder)obj;
            
      /* Return                              */ return ( (this.build().equals(other.build())) );
            }
        
        /**
         * Returns a string representation of this instance.
         * 
         * @return A string representation of this instance.
         * 
         */
        
        public String toString()
            {
      /* Return                              */ return build().toString();
            }
        }
    }
