/*
 * Immutable list of NotEmptyString backed by a Guava ImmutableList, with a mutable Builder, both
 * built on BaseArrayList. Lists come from copyOf, from a Builder's build, or from restore, which
 * reads strings out of a Store; store writes each element back at an index address, and toString
 * prints that Store. Every empty result of copyOf shares EMPTY_INSTANCE instead of allocating a
 * new list.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableList;

import de.galberex.base.lists.BaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class NotEmptyStringList
extends
   BaseArrayList<NotEmptyString, NotEmptyStringList.Builder, NotEmptyStringList>
{
   /**
    * Sharing one instance works because the backing ImmutableList cannot change.
    */
   private static final NotEmptyStringList EMPTY_INSTANCE = new NotEmptyStringList(ImmutableList.of());
   
   public static NotEmptyStringList getEmptyInstance()
   {
      return NotEmptyStringList.EMPTY_INSTANCE;
   }
   
   /**
    * Guava's ImmutableList.copyOf throws NullPointerException for null elements, so a collection
    * holding null fails here.
    */
   public static NotEmptyStringList copyOf(Collection<NotEmptyString> collection)
   {
      Arguments.checkNotNull(collection, "collection");
      
      if (collection.isEmpty())
      {
         return getEmptyInstance();
      }
      else
      {
         return new NotEmptyStringList(ImmutableList.copyOf(collection));
      }
   }
   
   public static NotEmptyStringList restore(Store store)
   {
      return Builder.restore(store).build();
   }
   
   private NotEmptyStringList(ImmutableList<NotEmptyString> list)
   {
      super(list);
   }
   
   public Store store()
   {
      final Store.Builder storeBuilder = Store.Builder.newInstance();
      
      int index = 0;
      // Each address comes from the element's position and the total size, e.g. for three elements
      // from (0,3), (1,3) and (2,3), so list order is carried by the index.
      for (NotEmptyString str: this.list)
      {
         storeBuilder.setValue(StoreAddress.fromIndex(index++, size()), str);
      }
      
      return storeBuilder.build();
   }
   
   @Override
   public NotEmptyString[] toArray()
   {
      return this.list.toArray(new NotEmptyString[size()]);
   }
   
   @Override
   public String toString()
   {
      // Builds a new Store on every call, so printing a large list costs a full store pass.
      return store().toString();
   }
   
   @Override
   protected NotEmptyStringList copyOfImpl(List<NotEmptyString> list)
   {
      return new NotEmptyStringList(ImmutableList.copyOf(list));
   }
   
   @Override
   protected Builder copyToBuilderImpl(ImmutableList<NotEmptyString> list)
   {
      return new Builder(list);
   }
   
   public static final class Builder
   extends
      BaseArrayList.Builder<NotEmptyString, NotEmptyStringList, Builder>
   {
      public static Builder newInstance()
      {
         return new Builder();
      }
      
      public static Builder newInstance(int initialCapacity)
      {
         return new Builder(initialCapacity);
      }
      
      public static Builder copyOf(Collection<NotEmptyString> collection)
      {
         return new Builder(collection);
      }
      
      public static Builder copyOf(NotEmptyStringList source)
      {
         return new Builder(source);
      }
      
      /**
       * Capacity is sized to all stored values, but values failing isOk are skipped, so a Store
       * holding "a", "" and "b" restores to the two-element list "a", "b".
       */
      public static Builder restore(Store store)
      {
         Arguments.checkNotNull(store, "store");
         
         final Builder builder = newInstance(store.values().size());
         
         for (String str: store.values())
         {
            if (NotEmptyString.isOk(str))
            {
               builder.add(NotEmptyString.newInstance(str));
            }
         }
         
         return builder;
      }
      
      private Builder()
      {
      }
      
      private Builder(int initialCapacity)
      {
         super(initialCapacity);
      }
      
      private Builder(Collection<NotEmptyString> collection)
      {
         super(collection);
      }
      
      private Builder(NotEmptyStringList source)
      {
         super(source);
      }
      
      @Override
      public NotEmptyString[] toArray()
      {
         return this.list.toArray(new NotEmptyString[size()]);
      }
      
      public Store store()
      {
         // Builds an intermediate immutable list and stores that.
         return build().store();
      }
      
      @Override
      protected Builder copyOfImpl(List<NotEmptyString> list)
      {
         return copyOf(list);
      }
      
      @Override
      protected NotEmptyStringList copyToListImpl(ArrayList<NotEmptyString> list)
      {
         // Going through NotEmptyStringList.copyOf means an empty builder yields the shared empty
         // instance.
         return NotEmptyStringList.copyOf(list);
      }
   }
   
}
