/*
 * Holds an ordered, immutable list of telephony-router route filters and a mutable Builder that
 * produces it. Every instance is created from an ImmutableList, either through copyOf or through
 * Builder.build, which itself calls copyOf. The list converts to and from a PbStore array and the
 * Telrt filter list by converting each element in order. Restoring from a store skips any entry
 * whose restore throws, so a restored list can be shorter than its store. The hash code is
 * computed lazily and cached in a field that equals also reads.
 */
package de.galberex.anfe.config.routing_domain.route;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCollections;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.telrt.route.TelrtRouteFilter;
import de.galberex.xzwo.telrt.route.TelrtRouteFilterList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;

public final class RoutingDomainRouteFilterList implements Iterable<TelephonyRouterRouteFilter> {

   /**
    * Shared instance for every empty list; copyOf returns it for empty input, so build, reverse
    * and subList all yield this same object when nothing is left.
    */
   private static final RoutingDomainRouteFilterList EMPTY_INSTANCE = new RoutingDomainRouteFilterList(ImmutableList.<TelephonyRouterRouteFilter>of());

   private final ImmutableList<TelephonyRouterRouteFilter> filters;
   /**
    * Cached hash, where 0 means not yet computed; a list whose real hash is 0 is recomputed on
    * each call, which gives the same result.
    */
   private int hash;

   public static RoutingDomainRouteFilterList getEmptyInstance() {
      return EMPTY_INSTANCE;
   }

   /**
    * Empty input returns the shared empty instance; otherwise ImmutableList.copyOf takes a
    * snapshot, so later changes to the argument do not show here, and a null element makes it
    * throw NullPointerException.
    */
   public static RoutingDomainRouteFilterList copyOf(List<TelephonyRouterRouteFilter> filters) {
      PbArguments.checkNotNull(filters, "filters");

      return filters.isEmpty() ? getEmptyInstance() : new RoutingDomainRouteFilterList(ImmutableList.copyOf(filters));
   }

   public static RoutingDomainRouteFilterList restore(PbStore store) {
      return Builder.restore(store).build();
   }


   /**
    * Presizes the builder with the source size and converts each Telrt filter in iteration order,
    * so index i here matches index i in the source.
    */
   public static RoutingDomainRouteFilterList fromXzwo(TelrtRouteFilterList xzwoList) {
      PbArguments.checkNotNull(xzwoList, "xzwoList");

      Builder builder = Builder.newInstance(xzwoList.size());
      for (TelrtRouteFilter filter : xzwoList) {
         builder.add(TelephonyRouterRouteFilter.fromXzwo(filter));
      }

      return builder.build();
   }

   private RoutingDomainRouteFilterList(ImmutableList<TelephonyRouterRouteFilter> filters) {
      PbArguments.checkNotNull(filters, "filters");

      this.filters = filters;
   }

   public boolean isEmpty() {
      return filters.isEmpty();
   }

   public int size() {
      return filters.size();
   }

   /**
    * ImmutableList.contains answers false for null instead of throwing, so no argument check is
    * done here.
    */
   public boolean contains(TelephonyRouterRouteFilter filter) {
      return filters.contains(filter);
   }

   public boolean containsAll(RoutingDomainRouteFilterList list) {
      PbArguments.checkNotNull(list, "list");

      return this.filters.containsAll(list.filters);
   }

   public int indexOf(TelephonyRouterRouteFilter filter) {
      PbArguments.checkNotNull(filter, "filter");

      return filters.indexOf(filter);
   }

   public int lastIndexOf(TelephonyRouterRouteFilter filter) {
      PbArguments.checkNotNull(filter, "filter");

      return filters.lastIndexOf(filter);
   }

   public TelephonyRouterRouteFilter get(int index) {
      return filters.get(index);
   }

   @Override
   public Iterator<TelephonyRouterRouteFilter> iterator() {
      return filters.iterator();
   }

   public ListIterator<TelephonyRouterRouteFilter> listIterator() {
      return filters.listIterator();
   }

   public ListIterator<TelephonyRouterRouteFilter> listIterator(int index) {
      return filters.listIterator(index);
   }

   /**
    * Guava's reverse is only a view, and copyOf turns it into a list of its own; for example [a,
    * b, c] becomes [c, b, a].
    */
   public RoutingDomainRouteFilterList reverse() {
      return copyOf(filters.reverse());
   }

   /**
    * Bounds follow the List contract and throw IndexOutOfBoundsException when violated; for
    * example subList(1, 3) of [a, b, c, d] gives [b, c], and equal indexes give the shared empty
    * instance.
    */
   public RoutingDomainRouteFilterList subList(int fromIndex, int toIndex) {
      return copyOf(filters.subList(fromIndex, toIndex));
   }

   public TelephonyRouterRouteFilter[] toArray() {
      return filters.toArray(new TelephonyRouterRouteFilter[size()]);
   }


   /**
    * Writes an array store with one child store per filter, in list order; Builder.restore reads
    * the children back through store.stores().
    */
   public PbStore store() {
      PbStore.Builder builder = PbStore.Builder.newArrayInstance();

      for (TelephonyRouterRouteFilter filter : filters) {
         builder.appendStore(filter.store());
      }

      return builder.build();
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   /**
    * The list is immutable, so the first computed value can be cached; if two threads race, both
    * compute and write the same number.
    */
   @Override
   public int hashCode() {
      int hash = this.hash;
      if (hash == 0) {
         hash = filters.hashCode();
         this.hash = hash;
      }
      return hash;
   }

   @Override
   public boolean equals(Object object) {
      if (this == object) {
         return true;
      }
      if (!(object instanceof RoutingDomainRouteFilterList)) {
         return false;
      }

      RoutingDomainRouteFilterList other = (RoutingDomainRouteFilterList) object;

      // The hashes are only used as a shortcut when both have been cached and differ; otherwise
      // the order-sensitive element comparison decides, so [a, b] and [b, a] are unequal.
      int thisHash = this.hash;
      int otherHash = other.hash;
      if (thisHash != 0 && otherHash != 0 && thisHash != otherHash) {
         return false;
      }

      if (!this.filters.equals(other.filters)) {
         return false;
      }

      return true;
   }

   @Override
   public String toString() {
      // Builds a fresh store on every call, so the text format is whatever PbStore.toString
      // produces.
      return store().toString();
   }

   /**
    * Mirrors fromXzwo: each filter is converted in order into a builder presized to the list
    * length.
    */
   public TelrtRouteFilterList toXzwo() {
      TelrtRouteFilterList.Builder builder = TelrtRouteFilterList.Builder.newInstance(filters.size());

      for (TelephonyRouterRouteFilter filter : this) {
         builder.add(filter.toXzwo());
      }
      return builder.build();
   }

   /**
    * Mutable counterpart of the list, backed by an ArrayList; it can be reused after build because
    * build copies its contents.
    */
   public static final class Builder {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder newInstance(int initialCapacity) {
         return new Builder(initialCapacity);
      }

      public static Builder copyOf(Collection<? extends TelephonyRouterRouteFilter> filters) {
         return new Builder(filters);
      }

      public static Builder copyOf(RoutingDomainRouteFilterList source) {
         return new Builder(source);
      }

      /**
       * The builder is presized to store.length(). Any entry whose restore throws a
       * RuntimeException is dropped and the rest keep their order. For example, with three child
       * stores where the second fails, the result holds the first and third filters, so its size
       * is 2 rather than 3.
       */
      public static Builder restore(PbStore store) {
         PbArguments.checkNotNull(store, "store");

         Builder builder = newInstance(store.length());

         for (PbStore item : store.stores()) {
            try {
               builder.add(TelephonyRouterRouteFilter.restore(item));
            } catch (RuntimeException ignored) {
               // invalid entries are skipped
            }
         }

         return builder;
      }

      private final List<TelephonyRouterRouteFilter> filters;

      private Builder() {
         this.filters = new ArrayList<>();
      }

      private Builder(int initialCapacity) {
         this.filters = new ArrayList<>(initialCapacity);
      }

      /**
       * The collection is copied, so this builder does not share state with the caller. Its
       * elements are not checked here; a null element surfaces as a NullPointerException when
       * build calls ImmutableList.copyOf.
       */
      private Builder(Collection<? extends TelephonyRouterRouteFilter> filters) {
         PbArguments.checkNotNull(filters, "filters");

         this.filters = new ArrayList<>(filters);
      }

      private Builder(RoutingDomainRouteFilterList source) {
         PbArguments.checkNotNull(source, "source");

         this.filters = new ArrayList<>(source.filters);
      }

      public int size() {
         return filters.size();
      }

      public boolean isEmpty() {
         return filters.isEmpty();
      }

      public boolean contains(TelephonyRouterRouteFilter filter) {
         PbArguments.checkNotNull(filter, "filter");

         return filters.contains(filter);
      }

      public boolean containsAll(RoutingDomainRouteFilterList list) {
         PbArguments.checkNotNull(list, "list");

         return this.filters.containsAll(list.filters);
      }

      /**
       * Duplicates are allowed, and ArrayList.add always returns true, so the result does not show
       * whether the filter was already present.
       */
      public boolean add(TelephonyRouterRouteFilter filter) {
         PbArguments.checkNotNull(filter, "filter");

         return filters.add(filter);
      }

      public void add(int index, TelephonyRouterRouteFilter filter) {
         PbArguments.checkNotNull(filter, "filter");

         filters.add(index, filter);
      }

      public boolean addAll(RoutingDomainRouteFilterList list) {
         PbArguments.checkNotNull(list, "list");

         return filters.addAll(list.filters);
      }

      public boolean addAll(Builder builder) {
         PbArguments.checkNotNull(builder, "builder");

         return filters.addAll(builder.filters);
      }

      /**
       * Unlike the list and builder overloads, whose contents are already non-null, an arbitrary
       * collection is also checked for null elements before anything is added.
       */
      public boolean addAll(Collection<TelephonyRouterRouteFilter> filters) {
         PbArguments.checkNotNull(filters, "filters");
         PbCollections.checkContainsNoNull(filters, "filters");

         return this.filters.addAll(filters);
      }

      public boolean addAll(int index, RoutingDomainRouteFilterList list) {
         PbArguments.checkNotNull(list, "list");

         return filters.addAll(index, list.filters);
      }

      public boolean addAll(int index, Builder builder) {
         PbArguments.checkNotNull(builder, "builder");

         return filters.addAll(index, builder.filters);
      }

      /**
       * The index may range from 0 to size(), and the ArrayList rejects anything outside that
       * range with IndexOutOfBoundsException after both null checks have passed.
       */
      public boolean addAll(int index, Collection<TelephonyRouterRouteFilter> filters) {
         PbArguments.checkNotNull(filters, "filters");
         PbCollections.checkContainsNoNull(filters, "filters");

         return this.filters.addAll(index, filters);
      }

      public boolean remove(TelephonyRouterRouteFilter filter) {
         PbArguments.checkNotNull(filter, "filter");

         return filters.remove(filter);
      }

      /**
       * Removes by position and returns the removed filter, while remove(filter) removes only the
       * first equal element and reports whether one was found.
       */
      public TelephonyRouterRouteFilter remove(int index) {
         return filters.remove(index);
      }

      public boolean removeAll(RoutingDomainRouteFilterList list) {
         PbArguments.checkNotNull(list, "list");

         return this.filters.removeAll(list.filters);
      }

      public boolean removeAll(Builder builder) {
         PbArguments.checkNotNull(builder, "builder");

         return this.filters.removeAll(builder.filters);
      }

      /**
       * Null elements in the argument are not rejected; they simply match nothing, since the
       * builder never holds null.
       */
      public boolean removeAll(Collection<TelephonyRouterRouteFilter> filters) {
         PbArguments.checkNotNull(filters, "filters");

         return this.filters.removeAll(filters);
      }

      public boolean retainAll(RoutingDomainRouteFilterList list) {
         PbArguments.checkNotNull(list, "list");

         return this.filters.retainAll(list.filters);
      }

      public boolean retainAll(Builder builder) {
         PbArguments.checkNotNull(builder, "builder");

         return this.filters.retainAll(builder.filters);
      }

      public boolean retainAll(Collection<TelephonyRouterRouteFilter> filters) {
         PbArguments.checkNotNull(filters, "filters");

         return this.filters.retainAll(filters);
      }

      public void clear() {
         filters.clear();
      }

      public TelephonyRouterRouteFilter get(int index) {
         return filters.get(index);
      }

      public TelephonyRouterRouteFilter set(int index, TelephonyRouterRouteFilter filter) {
         PbArguments.checkNotNull(filter, "filter");

         return filters.set(index, filter);
      }

      public int indexOf(TelephonyRouterRouteFilter filter) {
         PbArguments.checkNotNull(filter, "filter");

         return filters.indexOf(filter);
      }

      public int lastIndexOf(TelephonyRouterRouteFilter filter) {
         PbArguments.checkNotNull(filter, "filter");

         return filters.lastIndexOf(filter);
      }

      public Iterator<TelephonyRouterRouteFilter> iterator() {
         return filters.iterator();
      }

      public ListIterator<TelephonyRouterRouteFilter> listIterator() {
         return filters.listIterator();
      }

      public ListIterator<TelephonyRouterRouteFilter> listIterator(int index) {
         return filters.listIterator(index);
      }

      /**
       * The ArrayList subList view is copied into a new Builder, so edits to the result do not
       * write through to this builder.
       */
      public Builder subList(int fromIndex, int toIndex) {
         return new Builder(filters.subList(fromIndex, toIndex));
      }

      public TelephonyRouterRouteFilter[] toArray() {
         return filters.toArray(new TelephonyRouterRouteFilter[size()]);
      }

      /**
       * Goes through copyOf, so an empty builder yields the shared empty instance and the builder
       * keeps its contents for further edits.
       */
      public RoutingDomainRouteFilterList build() {
         return RoutingDomainRouteFilterList.copyOf(filters);
      }

      public PbStore store() {
         return build().store();
      }

      /**
       * Builds a fresh immutable list on each call, so the hash equals that of the list this
       * builder would build, at the cost of a full copy per call.
       */
      @Override
      public int hashCode() {
         return build().hashCode();
      }

      /**
       * Two builders are equal when they would build equal lists, meaning the same filters in the
       * same order; a builder never equals a built list.
       */
      @Override
      public boolean equals(Object object) {
         if (this == object) {
            return true;
         }
         if (!(object instanceof Builder)) {
            return false;
         }

         Builder other = (Builder) object;

         if (!this.build().equals(other.build())) {
            return false;
         }

         return true;
      }

      @Override
      public String toString() {
         return build().toString();
      }


   }

}
