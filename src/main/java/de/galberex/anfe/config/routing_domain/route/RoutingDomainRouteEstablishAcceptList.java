package de.galberex.anfe.config.routing_domain.route;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishAccept;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishAcceptList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An immutable list of {@link RoutingDomainRouteEstablishAccept}s. The order of the contained
 * {@link RoutingDomainRouteEstablishAccept}s will not change during the lifetime of the instance.
 */
public final class RoutingDomainRouteEstablishAcceptList
      extends PbBaseArrayList<RoutingDomainRouteEstablishAccept, RoutingDomainRouteEstablishAcceptList.Builder, RoutingDomainRouteEstablishAcceptList> {

   /**
    * Shared by every empty result of copyOf, so an empty list can be compared by identity as well
    * as by equals.
    */
   private static final RoutingDomainRouteEstablishAcceptList EMPTY_INSTANCE = new RoutingDomainRouteEstablishAcceptList(ImmutableList.of());

   /**
    * Returns the one and only instance containing no {@link RoutingDomainRouteEstablishAccept}s.
    */
   public static RoutingDomainRouteEstablishAcceptList getEmptyInstance() {
      return EMPTY_INSTANCE;
   }

   /**
    * Returns an instance either containing the {@link RoutingDomainRouteEstablishAccept}s from the given {@code collection}
    * or just returns the one and only instance containing no {@link RoutingDomainRouteEstablishAccept}s if the {@code collection} is empty.
    * <p/>
    * This method will not accept {@code null} as {@code collection} nor any {@link RoutingDomainRouteEstablishAccept} from it.
    *
    * @throws NullPointerException if {@code collection} is {@code null} or it contains any {@code null}
    */
   public static RoutingDomainRouteEstablishAcceptList copyOf(Collection<RoutingDomainRouteEstablishAccept> collection) {
      PbArguments.checkNotNull(collection, "collection");

      // An empty collection never creates a new instance; a non-empty one is copied, so later
      // changes to the caller's collection do not reach this list.
      return collection.isEmpty() ? getEmptyInstance() : new RoutingDomainRouteEstablishAcceptList(ImmutableList.copyOf(collection));
   }


   /**
    * Converts each entry in the order of the given list. An empty source yields the shared empty
    * instance through the builder.
    */
   public static RoutingDomainRouteEstablishAcceptList fromXzwo(TelrtRouteEstablishAcceptList accepts) {
      return Builder.fromXzwo(accepts).build();
   }
   /**
    * Returns the list represented by the {@code store}.
    *
    * @throws NullPointerException        if {@code store} is {@code null}
    */
   public static RoutingDomainRouteEstablishAcceptList restore(PbStore store) {
      // Unlike the filter list, a single entry that cannot be restored is not skipped here, so the
      // whole restoration fails.
      return Builder.restore(store).build();
   }

   private RoutingDomainRouteEstablishAcceptList(ImmutableList<RoutingDomainRouteEstablishAccept> routes) {
      super(routes);
   }

   public PbStore store() {
      // Entries are appended as an array store in list order, which is the order restore reads
      // them back in.
      PbStore.Builder builder = PbStore.Builder.newArrayInstance();

      for (RoutingDomainRouteEstablishAccept route : list) { // NOPMD: context specific
         builder.appendStore(route.store());
      }

      return builder.build();
   }

   public TelrtRouteEstablishAcceptList toXzwo() {
      TelrtRouteEstablishAcceptList.Builder builder = TelrtRouteEstablishAcceptList.Builder.newInstance();
      for (RoutingDomainRouteEstablishAccept accept : this) {
         builder.add(accept.toXzwo());
      }
      return builder.build();
   }

   @Override
   public RoutingDomainRouteEstablishAccept[] toArray() {
      // The array is sized to the list, so it is filled in place and the caller gets a fresh array
      // each time.
      return list.toArray(new RoutingDomainRouteEstablishAccept[size()]);
   }

   @Override
   public String toString() {
      // The text form is the stored form, so two lists with the same entries print the same.
      return store().toString();
   }

   @Override
   protected RoutingDomainRouteEstablishAcceptList copyOfImpl(List<RoutingDomainRouteEstablishAccept> list) {
      return new RoutingDomainRouteEstablishAcceptList(ImmutableList.copyOf(list));
   }

   @Override
   protected Builder copyToBuilderImpl(ImmutableList<RoutingDomainRouteEstablishAccept> list) {
      return new Builder(list);
   }


   /**
    * A builder for {@link RoutingDomainRouteEstablishAcceptList}.
    */
   public static final class Builder
         extends PbBaseArrayList.Builder<RoutingDomainRouteEstablishAccept, RoutingDomainRouteEstablishAcceptList, Builder> {

      public static Builder newInstance() {
         return new Builder();
      }

      /**
       * Entries keep the order of the source list; no capacity is reserved up front.
       */
      public static Builder fromXzwo(TelrtRouteEstablishAcceptList accepts) {
         Builder builder = newInstance();

         for (TelrtRouteEstablishAccept accept : accepts) {
            builder.add(RoutingDomainRouteEstablishAccept.fromXzwo(accept));
         }

         return builder;
      }

      public static Builder newInstance(int initialCapacity) {
         return new Builder(initialCapacity);
      }

      public static Builder copyOf(Collection<RoutingDomainRouteEstablishAccept> collection) {
         return new Builder(collection);
      }

      public static Builder copyOf(RoutingDomainRouteEstablishAcceptList routes) {
         return new Builder(routes);
      }

      /**
       * Returns a builder which is filled with the data of the given {@code store}.
       *
       * @throws NullPointerException     if {@code store} is {@code null}
       */
      public static Builder restore(PbStore store) {

         PbArguments.checkNotNull(store, "store");

         // The store length is only a capacity hint; each child store becomes one entry.
         Builder builder = newInstance(store.length());

         for (PbStore route : store.stores()) {
            builder.add(RoutingDomainRouteEstablishAccept.restore(route));
         }

         return builder;
      }

      private Builder() {
         super();
      }

      private Builder(int initialCapacity) {
         super(initialCapacity);
      }

      private Builder(Collection<RoutingDomainRouteEstablishAccept> collection) {
         super(collection);
      }

      private Builder(RoutingDomainRouteEstablishAcceptList routes) {
         super(routes);
      }

      @Override
      public RoutingDomainRouteEstablishAccept[] toArray() {
         return list.toArray(new RoutingDomainRouteEstablishAccept[size()]);
      }

      public PbStore store() {
         return build().store();
      }

      @Override
      protected Builder copyOfImpl(List<RoutingDomainRouteEstablishAccept> list) {
         return copyOf(list);
      }

      @Override
      protected RoutingDomainRouteEstablishAcceptList copyToListImpl(ArrayList<RoutingDomainRouteEstablishAccept> list) {
         // Goes through copyOf, so building an empty builder returns the shared empty instance.
         return RoutingDomainRouteEstablishAcceptList.copyOf(list);
      }
   }

}
