/*
 * An immutable list of CSRF passing conditions built on PbBaseArrayList and backed by a Guava
 * ImmutableList, with a mutable Builder for assembling one. store() writes the list as an array
 * store holding one nested store per condition, in list order. Builder.restore walks those nested
 * stores in the same order and restores each through WebServerCsrfPassingCondition.restore. copyOf
 * returns a single shared instance for empty input. The protected methods create the concrete list
 * and builder types for copies.
 */
package de.galberex.web_server.csrf;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class WebServerCsrfPassingConditionList extends PbBaseArrayList<WebServerCsrfPassingCondition, WebServerCsrfPassingConditionList.Builder, WebServerCsrfPassingConditionList>
{
/** Constants ------------------------------------------------------------------------------------------------------------------------------------------------ **/

    private static final WebServerCsrfPassingConditionList EMPTY_INSTANCE = new WebServerCsrfPassingConditionList(ImmutableList.of());
    

    /**
     * Shared instance for zero conditions, returned by copyOf whenever the collection is empty.
     */
    public static WebServerCsrfPassingConditionList getEmptyInstance()
        {
  /* Return                                   */ return EMPTY_INSTANCE;
        }


/**-- Factories ---------------------------------------------------------------------------------------------------------------------------------------------- **/
    
    public static WebServerCsrfPassingConditionList copyOf(Collection<WebServerCsrfPassingCondition> collection)
        {
            PbArguments.checkNotNull(collection, "collection");
            
            // Empty input returns the shared instance instead of allocating, so empty lists built
            // through copyOf are the same object.
            if (collection.isEmpty())
            {
  /* Return                                   */ return getEmptyInstance();
            }
            
  /* Return                                   */ return new WebServerCsrfPassingConditionList(ImmutableList.copyOf(collection));
        }


/**-- Restore ------------------------------------------------------------------------------------------------------------------------------------------------ **/
    
    public static WebServerCsrfPassingConditionList restore(PbStore store)
    {
        // Delegates to the builder, so the list and the builder share one restore path.
        return Builder.restore(store).build();
    }


/** Methods -------------------------------------------------------------------------------------------------------------------------------------------------- **/
        
/**-- Constructors ------------------------------------------------------------------------------------------------------------------------------------------- **/
    
    private WebServerCsrfPassingConditionList(ImmutableList<WebServerCsrfPassingCondition> list)
    {
        super(list);
    }

/**-- Store -------------------------------------------------------------------------------------------------------------------------------------------------- **/
    
    public PbStore store()
    {
        // Conditions are appended one by one in list order. Restore reads them back through
        // store.stores() and adds them in the order returned.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        
        for (WebServerCsrfPassingCondition entry : list)
        {
            storeBuilder.appendStore(entry.store());
        }
        
        return storeBuilder.build();
    }
    
    /**
     * The array is sized to the list, so toArray fills that array and returns it directly.
     */
    public WebServerCsrfPassingCondition[] toArray()
    {
  /* Return                                   */ return list.toArray(new WebServerCsrfPassingCondition[size()]);
    }
    
    /**
     * Uses the store form, so the text shows each condition's stored parts.
     */
    public String toString()
    {
  /* Return                                   */ return store().toString();
    }
    
/**-- Protected ---------------------------------------------------------------------------------------------------------------------------------------------- **/

    protected WebServerCsrfPassingConditionList copyOfImpl(List<WebServerCsrfPassingCondition> list)
        {
  /* Return                                   */ return new WebServerCsrfPassingConditionList(ImmutableList.copyOf(list));
        }
    
    /**
     * Hands the backing immutable list to a new builder through the builder's collection
     * constructor.
     */
    protected WebServerCsrfPassingConditionList.Builder copyToBuilderImpl(ImmutableList<WebServerCsrfPassingCondition> list)
        {
  /* Return                                   */ return new WebServerCsrfPassingConditionList.Builder(list);
        }

/** Builder -------------------------------------------------------------------------------------------------------------------------------------------------- **/
    
    public static final class Builder extends PbBaseArrayList.Builder<WebServerCsrfPassingCondition, WebServerCsrfPassingConditionList, Builder>
    {
/**-- Factories ---------------------------------------------------------------------------------------------------------------------------------------------- **/
        
        public static Builder newInstance()
        {
  /* Return                                   */ return new Builder();
        }
        
        /**
         * Presizes the backing list; restore uses it with the size reported by the store.
         */
        public static Builder newInstance(int initialCapacity)
        {
  /* Return                                   */ return new Builder(initialCapacity);
        }
        
        public static Builder copyOf(Collection<WebServerCsrfPassingCondition> collection)
        {
  /* Return                                   */ return new Builder(collection);
        }
        
        public static Builder copyOf(WebServerCsrfPassingConditionList  source)
        {
  /* Return                                   */ return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Presized with store.length() before the nested stores are added one by one.
            Builder builder = Builder.newInstance(store.length());

            for (PbStore subStore : store.stores())
            {
                // Each nested store must hold a condition in the form written by
                // WebServerCsrfPassingCondition.store().
                builder.add(WebServerCsrfPassingCondition.restore(subStore));
            }
            
  /* Return                                   */ return builder;
        }
        
/**-- Constructors ------------------------------------------------------------------------------------------------------------------------------------------- **/
        
        private Builder()
        {
        }
        
        private Builder(int initialCapacity)
        {
            super(initialCapacity);
        }
        
        private Builder(Collection<WebServerCsrfPassingCondition> collection)
        {
            super(collection);
        }

        private Builder(WebServerCsrfPassingConditionList source)
        {
            super(source);
        }
        
/**-- Public ------------------------------------------------------------------------------------------------------------------------------------------------- **/
        
        public WebServerCsrfPassingCondition[] toArray()
        {
  /* Return                                   */ return list.toArray(new WebServerCsrfPassingCondition[size()]);
        }

        public PbStore store()
        {
  /* Return                                   */ return build().store();
        }
        
        
/**-- Protected ---------------------------------------------------------------------------------------------------------------------------------------------- **/

        protected WebServerCsrfPassingConditionList.Builder copyOfImpl(List<WebServerCsrfPassingCondition> list)
        {
            // Routes through the public copyOf factory, so builder copies use the collection
            // constructor.
            return copyOf(list);
        }
        
        protected WebServerCsrfPassingConditionList copyToListImpl(ArrayList<WebServerCsrfPassingCondition> list)
        {
            // Goes through the list's copyOf, so a builder with no elements yields the shared
            // empty instance.
            return WebServerCsrfPassingConditionList.copyOf(list);
        }
    }

}
