/*
 * Holds an immutable, ordered list of audio capabilities and offers a mutable Builder for
 * assembling one. The list wraps an ImmutableList and computes its hash lazily. It answers lookups
 * either by whole capability or by format, and serializes each element into a PbStore addressed by
 * position. The Builder pairs an ArrayList with a format-keyed HashMap, so adding a capability
 * replaces any existing one with the same format instead of sitting beside it. build and restore
 * both end in copyOf, which returns the shared empty instance when there is nothing to hold.
 */
package de.galberex.xzwo.media.audio;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class MediaAudioCapabilityList
      implements Iterable<MediaAudioCapability<?>>
{
   // ==============================================================================================
   // Fields
   // ==============================================================================================

   private static final MediaAudioCapabilityList EMPTY_INSTANCE =
         new MediaAudioCapabilityList(ImmutableList.of());

   /**
    * The private constructor rejects null, and every caller passes an ImmutableList, so the
    * contents cannot change after construction.
    */
   private final ImmutableList<MediaAudioCapability<?>> capabilities;

   /**
    * Cached result of hashCode; zero means not yet computed, so a list whose real hash is zero
    * recomputes it on each call.
    */
   private int hash;

   // ==============================================================================================
   // Methods
   // ==============================================================================================

   public static MediaAudioCapabilityList getEmptyInstance()
   {
      // copyOf returns this same object for every empty result, including those of reverse and
      // subList.
      return EMPTY_INSTANCE;
   }

   public static MediaAudioCapabilityList copyOf(
         List<MediaAudioCapability<?>> capabilities)
   {
      PbArguments.checkNotNull(capabilities, "capabilities");

      // Empty input maps to the shared empty instance instead of a new wrapper.
      if (capabilities.isEmpty())
      {
         return getEmptyInstance();
      }
      else
      {
         // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not
         // show here; it also rejects null elements.
         return new MediaAudioCapabilityList(ImmutableList.copyOf(capabilities));
      }
   }

   public static MediaAudioCapabilityList restore(PbStore store)
   {
      // Builder.restore drops entries that fail to restore. A later entry with an already seen
      // format replaces the earlier one and ends up after the entries before it.
      return Builder.restore(store).build();
   }

   private MediaAudioCapabilityList(
         ImmutableList<MediaAudioCapability<?>> capabilities)
   {
      PbArguments.checkNotNull(capabilities, "capabilities");

      this.capabilities = capabilities;
   }

   public boolean isEmpty()
   {
      return capabilities.isEmpty();
   }

   public int size()
   {
      return capabilities.size();
   }

   public boolean contains(MediaAudioCapability<?> capability)
   {
      return capabilities.contains(capability);
   }

   public boolean containsAll(MediaAudioCapabilityList list)
   {
      PbArguments.checkNotNull(list, "list");

      return capabilities.containsAll(list.capabilities);
   }

   public boolean containsFormat(MediaAudioFormat format)
   {
      // Linear scan through indexOfFormat; a null format throws there.
      return indexOfFormat(format) != -1;
   }

   public boolean containsAllFormats(Collection<MediaAudioFormat> formats)
   {
      PbArguments.checkNotNull(formats, "formats");

      // Stops at the first format that is not present; an empty collection yields true.
      for (var format : formats)
      {
         if (!containsFormat(format))
         {
            return false;
         }
      }

      return true;
   }

   public int indexOf(MediaAudioCapability<?> capability)
   {
      PbArguments.checkNotNull(capability, "capability");

      return capabilities.indexOf(capability);
   }

   public int indexOfFormat(MediaAudioFormat format)
   {
      PbArguments.checkNotNull(format, "format");

      // Formats are compared with equals from the front, so the lowest matching index is returned,
      // or -1 when no element has that format.
      for (int i = 0; i < capabilities.size(); i++)
      {
         if (capabilities.get(i).getFormat().equals(format))
         {
            return i;
         }
      }

      return -1;
   }

   public int lastIndexOf(MediaAudioCapability<?> capability)
   {
      PbArguments.checkNotNull(capability, "capability");

      return capabilities.lastIndexOf(capability);
   }

   public MediaAudioCapability<?> get(int index)
   {
      return capabilities.get(index);
   }

   @Override
   public Iterator<MediaAudioCapability<?>> iterator()
   {
      return capabilities.iterator();
   }

   public ListIterator<MediaAudioCapability<?>> listIterator()
   {
      return capabilities.listIterator();
   }

   public ListIterator<MediaAudioCapability<?>> listIterator(int index)
   {
      return capabilities.listIterator(index);
   }

   public MediaAudioCapabilityList reverse()
   {
      // Guava's reverse returns a view; copyOf snapshots it into a new list.
      return MediaAudioCapabilityList.copyOf(capabilities.reverse());
   }

   public MediaAudioCapabilityList subList(int fromIndex, int toIndex)
   {
      // Bounds follow List.subList, so out-of-range or inverted indices throw; an empty range
      // gives the shared empty instance.
      return MediaAudioCapabilityList
            .copyOf(capabilities.subList(fromIndex, toIndex));
   }

   public MediaAudioCapability<?>[] toArray()
   {
      // Because the array is sized exactly, toArray fills it instead of allocating another, and
      // the caller gets a fresh array to keep.
      return capabilities.toArray(new MediaAudioCapability<?>[size()]);
   }

   public PbStore store(PbStoreOptions storeOptions)
   {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // Each element is stored under an address built from its position and the total count, which
      // keeps list order in the store; every capability receives the same options.
      int            index         = 0;

      for (var capability : capabilities)
      {
         storeBuilder.setStore(
               PbStoreAddress.fromIndex(index++, capabilities.size()),
               capability.store(storeOptions));
      }

      return storeBuilder.build();
   }

   public Builder newBuilder()
   {
      // The builder copies the elements, so edits to it never reach this list.
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode()
   {
      int result = hash;

      // Computed on first use from the element list and kept for later calls.
      if (result == 0)
      {
         result = capabilities.hashCode();
         hash = result;
      }

      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }

      if (!(obj instanceof MediaAudioCapabilityList))
      {
         return false;
      }

      var other = (MediaAudioCapabilityList) obj;

      // When both hashes are already cached and differ, the lists cannot be equal, so the element
      // comparison is skipped; an uncomputed hash of zero disables this shortcut.
      if (hash != 0 && other.hash != 0 && hash != other.hash)
      {
         return false;
      }

      // ImmutableList equality compares elements in order, so the same capabilities in another
      // order are not equal.
      if (!capabilities.equals(other.capabilities))
      {
         return false;
      }

      return true;
   }

   @Override
   public String toString()
   {
      // The text form is the PbStore built with the to-string options, so it follows the same
      // element order as store.
      return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
   }

   // ==============================================================================================
   // Builder
   // ==============================================================================================

   public static final class Builder
   {
      // ===========================================================================================
      // Fields
      // ===========================================================================================

      @SuppressWarnings("synthetic-access")
      private final List<MediaAudioCapability<?>>                   capabilities;
      /**
       * Indexes the list by format. add and set look up a clashing format here and then locate
       * that capability in the list, throwing AssertionError if the list lacks it.
       */
      @SuppressWarnings("synthetic-access")
      private final HashMap<MediaAudioFormat, MediaAudioCapability<?>> capabilitiesMap;

      // ===========================================================================================
      // Methods
      // ===========================================================================================

      public static Builder newInstance()
      {
         return new Builder();
      }

      public static Builder newInstance(int initialCapacity)
      {
         return new Builder(initialCapacity);
      }

      public static Builder copyOf(
            Collection<? extends MediaAudioCapability<?>> capabilities)
      {
         return new Builder(capabilities);
      }

      public static Builder copyOf(MediaAudioCapabilityList source)
      {
         return new Builder(source);
      }

      public static Builder restore(PbStore store)
      {
         PbArguments.checkNotNull(store, "store");

         // The capacity is the number of stored entries; the builder can end up smaller because
         // failed entries are skipped and same-format entries replace each other.
         var builder = newInstance(store.stores().size());

         for (var capabilityStore : store.stores())
         {
            // A single entry that cannot be restored is skipped, so one unknown or damaged
            // capability does not fail the whole list.
            try
            {
               builder.add(MediaAudioCapability.restore(capabilityStore));
            }
            catch (PbRestorationException e)
            {
               // Ignored.
            }
         }

         return builder;
      }

      // -----------------------------------------------------------------------------------------

      private Builder()
      {
         this.capabilities = new ArrayList<>();
         this.capabilitiesMap = new HashMap<>();
      }

      // -----------------------------------------------------------------------------------------

      @SuppressWarnings("synthetic-access")
      private Builder(int initialCapacity)
      {
         this.capabilities = new ArrayList<>(initialCapacity);
         // The map is sized at twice the expected count, so filling it to that count stays below
         // HashMap's default 0.75 load factor and avoids rehashing.
         this.capabilitiesMap = new HashMap<>(2 * initialCapacity);
      }

      // -----------------------------------------------------------------------------------------

      @SuppressWarnings("synthetic-access")
      private Builder(Collection<? extends MediaAudioCapability<?>> capabilities)
      {
         PbArguments.checkNotNull(capabilities, "capabilities");

         this.capabilities = new ArrayList<>(capabilities);
         this.capabilitiesMap = new HashMap<>(2 * capabilities.size());

         // Builds the format index from the given elements in iteration order.
         for (var attribute : capabilities)
         {
            this.capabilitiesMap.put(attribute.getFormat(), attribute);
         }
      }

      // -----------------------------------------------------------------------------------------

      @SuppressWarnings("synthetic-access")
      private Builder(MediaAudioCapabilityList source)
      {
         PbArguments.checkNotNull(source, "source");

         this.capabilities = new ArrayList<>(source.capabilities);
         this.capabilitiesMap =
               new HashMap<>(2 * source.capabilities.size());

         for (var attribute : this.capabilities)
         {
            this.capabilitiesMap.put(attribute.getFormat(), attribute);
         }
      }

      // -----------------------------------------------------------------------------------------

      public int size()
      {
         return capabilities.size();
      }

      public boolean isEmpty()
      {
         return capabilities.isEmpty();
      }

      public boolean contains(MediaAudioCapability<?> capability)
      {
         PbArguments.checkNotNull(capability, "capability");

         return capabilities.contains(capability);
      }

      public boolean containsAll(MediaAudioCapabilityList list)
      {
         PbArguments.checkNotNull(list, "list");

         return capabilities.containsAll(list.capabilities);
      }

      public boolean containsFormat(MediaAudioFormat format)
      {
         PbArguments.checkNotNull(format, "format");

         // Answered from the map by hash lookup rather than by scanning the list.
         return capabilitiesMap.containsKey(format);
      }

      public boolean containsAllFormats(Collection<?> formats)
      {
         PbArguments.checkNotNull(formats, "formats");

         // Any collection is accepted; elements that are not formats just fail to match.
         return capabilitiesMap.keySet().containsAll(formats);
      }

      public int add(MediaAudioCapability<?> capability)
      {
         // Appending passes index == size, which the bounds check in the two-argument add must
         // therefore accept.
         return add(capabilities.size(), capability);
      }

      public int add(int index, MediaAudioCapability<?> capability)
      {
         PbArguments.checkNotNull(capability, "capability");
         PbIndices.checkIndexOutOfBounds(index, "index", capabilities.size(),
               "capabilities.size()", true);

         // A capability with the same format is taken out first, so the new one replaces it
         // instead of being added beside it.
         var removedCapability =
               capabilitiesMap.remove(capability.getFormat());

         if (removedCapability != null)
         {
            final int oldIndex = capabilities.indexOf(removedCapability);

            if (oldIndex == -1)
            {
               throw new AssertionError("List is not synchronized with set.");
            }

            capabilities.remove(oldIndex);

            // Removing an element ahead of the insertion point shifts later positions down by one.
            // Example: adding B2 with format f2 at index 3 to [A(f1), B(f2), C(f3)] removes B at
            // 1, lowers the index to 2, and gives [A, C, B2] with 2 returned.
            if (oldIndex < index)
            {
               index--;
            }
         }

         // The entry for this format was just removed, so a non-null previous value means the map
         // and list disagree.
         if (capabilitiesMap.put(capability.getFormat(),
               capability) != null)
         {
            throw new AssertionError("Unexpected audio capability found.");
         }

         capabilities.add(index, capability);

         // Returns the position actually used, which can be lower than the one requested after a
         // replacement.
         return index;
      }

      public boolean addAll(MediaAudioCapabilityList list)
      {
         return addAll(capabilities.size(), list);
      }

      public boolean addAll(int index, MediaAudioCapabilityList list)
      {
         PbArguments.checkNotNull(list, "list");

         // An empty list changes nothing and reports false; otherwise true is returned even when
         // every element only replaced one with the same format.
         if (list.isEmpty())
         {
            return false;
         }

         for (var capability : list)
         {
            // Continuing from the returned position keeps the added capabilities in the source
            // order, even when a replacement moved the insertion point.
            index = add(index, capability);
            index++;
         }

         return true;
      }

      public boolean remove(MediaAudioCapability<?> capability)
      {
         PbArguments.checkNotNull(capability, "capability");

         // Only the first equal element is removed, and its format key is dropped only when
         // something was actually removed.
         boolean removed = capabilities.remove(capability);

         if (removed)
         {
            capabilitiesMap.remove(capability.getFormat());
         }

         return removed;
      }

      public PbOptional<? extends MediaAudioCapability<?>> remove(final int index)
      {
         // An out-of-range index throws from ArrayList.remove before the map is touched.
         MediaAudioCapability<?> removedCapability = capabilities.remove(index);

         capabilitiesMap.remove(removedCapability.getFormat());

         return PbOptional.ofNullable(removedCapability);
      }

      public boolean removeAll(MediaAudioCapabilityList list)
      {
         PbArguments.checkNotNull(list, "list");

         // The map is pruned by value, so entries whose capability appears in list go too; the
         // return value reflects only the list.
         capabilitiesMap.values().removeAll(list.capabilities);

         return capabilities.removeAll(list.capabilities);
      }

      public boolean retainAll(MediaAudioCapabilityList list)
      {
         PbArguments.checkNotNull(list, "list");

         // Map entries whose capability is not in list are dropped alongside the list entries,
         // keeping the two aligned.
         capabilitiesMap.values().retainAll(list.capabilities);

         return capabilities.retainAll(list.capabilities);
      }

      public void clear()
      {
         capabilitiesMap.clear();
         capabilities.clear();
      }

      public MediaAudioCapability<?> get(int index)
      {
         return capabilities.get(index);
      }

      public int set(int index, MediaAudioCapability<?> capability)
      {
         PbArguments.checkNotNull(capability, "capability");
         PbIndices.checkIndexOutOfBounds(index, "index", capabilities.size(),
               "capabilities.size()", true);

         // When the new capability keeps the slot's format, the map entry is simply overwritten
         // below. Otherwise the slot's old format key is freed and any other capability with the
         // new format is removed.
         if (!capability.getFormat().equals(
               capabilities.get(index).getFormat()))
         {
            capabilitiesMap.remove(capabilities.get(index).getFormat());

            var removedCapability =
                  capabilitiesMap.remove(capability.getFormat());

            if (removedCapability != null)
            {
               final int oldIndex = capabilities.indexOf(removedCapability);

               if (oldIndex == -1)
               {
                  throw new AssertionError("List is not synchronized with set.");
               }

               capabilities.remove(oldIndex);

               // Example: setting B2 with format f2 at index 2 of [A(f1), B(f2), C(f3)] frees f3
               // and removes B at 1, leaving [A, C]. The index drops to 1 and C is replaced,
               // giving [A, B2] with 1 returned.
               if (oldIndex < index)
               {
                  index--;
               }
            }
         }

         capabilitiesMap.put(capability.getFormat(), capability);
         capabilities.set(index, capability);

         return index;
      }

      public int indexOf(MediaAudioCapability<?> capability)
      {
         PbArguments.checkNotNull(capability, "capability");

         return capabilities.indexOf(capability);
      }

      public int indexOfFormat(MediaAudioFormat format)
      {
         PbArguments.checkNotNull(format, "format");

         // The map finds the capability by format and the list gives its position, so -1 means no
         // capability has that format.
         var capability = capabilitiesMap.get(format);

         if (capability != null)
         {
            return capabilities.indexOf(capability);
         }
         else
         {
            return -1;
         }
      }

      public int lastIndexOf(MediaAudioCapability<?> capability)
      {
         PbArguments.checkNotNull(capability, "capability");

         return capabilities.lastIndexOf(capability);
      }

      public Iterator<MediaAudioCapability<?>> iterator()
      {
         return capabilities.iterator();
      }

      public ListIterator<MediaAudioCapability<?>> listIterator()
      {
         return capabilities.listIterator();
      }

      public ListIterator<MediaAudioCapability<?>> listIterator(int index)
      {
         return capabilities.listIterator(index);
      }

      @SuppressWarnings("synthetic-access")
      public Builder subList(int fromIndex, int toIndex)
      {
         // The ArrayList constructor copies the subList view, so the new builder is independent of
         // this one.
         return new Builder(capabilities.subList(fromIndex, toIndex));
      }

      public MediaAudioCapability<?>[] toArray()
      {
         return capabilities.toArray(new MediaAudioCapability<?>[size()]);
      }

      @SuppressWarnings("synthetic-access")
      public MediaAudioCapabilityList build()
      {
         // Each call snapshots the current contents into a new immutable list, or returns the
         // shared empty instance when there are none.
         return MediaAudioCapabilityList.copyOf(capabilities);
      }

      public PbStore store(PbStoreOptions storeOptions)
      {
         return build().store(storeOptions);
      }

      // -----------------------------------------------------------------------------------------

      @Override
      public int hashCode()
      {
         // Hashing, equality and text all go through a freshly built list, so two builders holding
         // the same capabilities in the same order are equal, at the cost of a full copy per call.
         return build().hashCode();
      }

      @Override
      public boolean equals(Object obj)
      {
         if (this == obj)
         {
            return true;
         }

         if (!(obj instanceof Builder))
         {
            return false;
         }

         var other = (Builder) obj;

         return build().equals(other.build());
      }

      @Override
      public String toString()
      {
         return build().toString();
      }
   }
}
