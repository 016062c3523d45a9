/*
 * Holds an immutable, ordered list of route establish-accept templates and converts it to and from
 * a PbStore array. Empty input goes to one shared empty instance. Other input is copied into an
 * ImmutableList, so later changes to the source collection do not reach the list. The nested
 * Builder collects templates in a mutable list: restore reads each element store through it and
 * build produces the list, while store writes the elements back in the same order.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RouteEstablishAcceptTemplateList
    extends PbBaseArrayList<RouteEstablishAcceptTemplate,
    RouteEstablishAcceptTemplateList.Builder, RouteEstablishAcceptTemplateList>
{
  /**
   * copyOf returns this instance for every empty input. Builds of an empty Builder also get it,
   * because copyToListImpl goes through copyOf.
   */
  private static final RouteEstablishAcceptTemplateList EMPTY_INSTANCE =
      new RouteEstablishAcceptTemplateList(ImmutableList.<RouteEstablishAcceptTemplate>of()
      );

  public static RouteEstablishAcceptTemplateList getEmptyInstance()
  {
    return EMPTY_INSTANCE;
  }

  public static RouteEstablishAcceptTemplateList copyOf(
      Collection<RouteEstablishAcceptTemplate> collection)
  {
    PbArguments.checkNotNull(collection, "collection");
    // An empty collection returns the shared instance instead of allocating a new one, so two
    // empty lists may be the same object.
    if (collection.isEmpty())
    {
      return getEmptyInstance();
    }
    return new RouteEstablishAcceptTemplateList(ImmutableList.copyOf(collection));
  }

  @SuppressWarnings("CallToSimpleGetterFromWithinClass")
  public static RouteEstablishAcceptTemplateList restore(PbStore store)
  {
    return Builder.restore(store).build();
  }

  private RouteEstablishAcceptTemplateList(ImmutableList<RouteEstablishAcceptTemplate> list)
  {
    super(list);
  }

  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

    // Each template is stored with store(false) and appended in list order, so restore rebuilds
    // the same order.
    for (RouteEstablishAcceptTemplate route : list)
    {
      storeBuilder.appendStore(route.store(false));
    }

    return storeBuilder.build();
  }

  @Override
  @SuppressWarnings("ZeroLengthArrayAllocation")
  public RouteEstablishAcceptTemplate[] toArray()
  {
    // The array is sized to size(), so toArray fills it directly and returns it instead of
    // allocating a second array.
    return list.toArray(new RouteEstablishAcceptTemplate[size()]);
  }

  @Override
  public String toString()
  {
    // The text form is the store's text, so it shows exactly what store() would persist.
    return store().toString();
  }

  @Override
  protected RouteEstablishAcceptTemplateList copyOfImpl(List<RouteEstablishAcceptTemplate> list)
  {
    // Unlike copyOf, this always makes a new instance, even for an empty list.
    return new RouteEstablishAcceptTemplateList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableList<RouteEstablishAcceptTemplate> list)
  {
    return new Builder(list);
  }

  public final static class Builder extends PbBaseArrayList.Builder<RouteEstablishAcceptTemplate,
      RouteEstablishAcceptTemplateList, Builder>
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder newInstance(int initialCapacity)
    {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(Collection<RouteEstablishAcceptTemplate> collection)
    {
      return new Builder(collection);
    }

    public static Builder copyOf(RouteEstablishAcceptTemplateList list)
    {
      return new Builder(list);
    }

    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");
      // Capacity is pre-set to the number of element stores. A null store fails the check above
      // before any element is read.
      Builder builder = newInstance(store.length());
      for (PbStore nextStore : store.stores())
      {
        builder.add(RouteEstablishAcceptTemplate.restore(nextStore));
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

    private Builder(Collection<RouteEstablishAcceptTemplate> collection)
    {
      super(collection);
    }

    private Builder(RouteEstablishAcceptTemplateList list)
    {
      super(list);
    }

    @Override
    @SuppressWarnings("ZeroLengthArrayAllocation")
    public RouteEstablishAcceptTemplate[] toArray()
    {
      return list.toArray(new RouteEstablishAcceptTemplate[size()]);
    }

    @SuppressWarnings("CallToSimpleGetterFromWithinClass")
    public PbStore store()
    {
      // Builds a list snapshot first, so the result equals build().store() at the moment of the
      // call.
      return build().store();
    }

    @Override
    protected Builder copyOfImpl(List<RouteEstablishAcceptTemplate> list)
    {
      return copyOf(list);
    }

    @Override
    protected RouteEstablishAcceptTemplateList copyToListImpl(
        ArrayList<RouteEstablishAcceptTemplate> list)
    {
      // Goes through the outer copyOf, so an empty builder yields the shared empty instance.
      return RouteEstablishAcceptTemplateList.copyOf(list);
    }
  }
  
}
