/*
 * Keeps an immutable, sorted, duplicate-free set of IpcFunction values and converts it to and from
 * a PbStore array of their names. Tables come from the static factories, from restore, or from a
 * mutable Builder whose TreeSet is copied into a new table by build. Empty input to any factory,
 * including an empty builder or an empty subSet, maps to one shared empty instance. The toString
 * of both the table and the builder goes through store(), so it shows the names in sorted order.
 */
package de.galberex.xzwo.ipc.function;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class IpcFunctionTable implements Iterable<IpcFunction>
{
  /**
   * Both factories return this for empty input and the constructor is private, so the shown code
   * creates no other empty table.
   */
  private static final IpcFunctionTable EMPTY_INSTANCE = new IpcFunctionTable(ImmutableSortedSet.<IpcFunction>of());

  public static IpcFunctionTable getEmptyInstance()
  {
    return EMPTY_INSTANCE;
  }

  public static IpcFunctionTable newInstance(IpcFunction... functions)
  {
    if (functions.length == 0)
    {
      return getEmptyInstance();
    }
    else
    {
      // Guava's copyOf sorts by IpcFunction.compareTo and keeps one of each equal name; a null
      // element throws.
      return new IpcFunctionTable(ImmutableSortedSet.copyOf(functions));
    }
  }

  public static IpcFunctionTable copyOf(Collection<IpcFunction> results)
  {
    PbArguments.checkNotNull(results, "results");
    if (results.isEmpty())
    {
      return getEmptyInstance();
    }
    else
    {
      return new IpcFunctionTable(ImmutableSortedSet.copyOf(results));
    }
  }

  public static IpcFunctionTable restore(PbStore store)
  {
    // Names that fail IpcFunction.isOk are skipped without error, so the result can hold fewer
    // names than the store, or be the empty instance.
    return Builder.restore(store).build();
  }

  private final ImmutableSortedSet<IpcFunction> results;

  private IpcFunctionTable(ImmutableSortedSet<IpcFunction> results)
  {
    PbArguments.checkNotNull(results, "results");
    this.results = results;
  }

  public boolean isEmpty()
  {
    return results.isEmpty();
  }

  public int size()
  {
    return results.size();
  }

  public boolean contains(IpcFunction result)
  {
    return results.contains(result);
  }

  public boolean containsAll(IpcFunctionTable table)
  {
    PbArguments.checkNotNull(table, "table");
    return results.containsAll(table.results);
  }

  /**
   * Throws NoSuchElementException on an empty table, so check isEmpty first.
   */
  public IpcFunction first()
  {
    return results.first();
  }

  public IpcFunction last()
  {
    return results.last();
  }

  @Override
  public Iterator<IpcFunction> iterator()
  {
    return results.iterator();
  }

  public IpcFunctionTable subSet(IpcFunction fromElement, IpcFunction toElement)
  {
    // The range is half-open: fromElement is included and toElement is not, so for names a, b, c
    // the call subSet(a, c) holds a and b.
    return copyOf(results.subSet(fromElement, toElement));
  }

  public IpcFunction[] toArray()
  {
    return results.toArray(new IpcFunction[size()]);
  }

  public PbStore store()
  {
    // Names are written in ascending order, so equal tables produce the same sequence of values.
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (IpcFunction result : results)
    {
      storeBuilder.appendValue(result.toString());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder()
  {
    // The builder copies the set into its own TreeSet, so changes to the returned builder do not
    // reach this table.
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    return results.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof IpcFunctionTable))
    {
      return false;
    }
    IpcFunctionTable other = (IpcFunctionTable)obj;
    if (!results.equals(other.results))
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    return store().toString();
  }

  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(Collection<? extends IpcFunction> results)
    {
      return new Builder(results);
    }

    public static Builder copyOf(IpcFunctionTable source)
    {
      return new Builder(source);
    }

    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      // Invalid values are filtered out here rather than reported, and duplicate values collapse
      // in the TreeSet.
      for (String value : store.valueStrings())
      {
        if (IpcFunction.isOk(value))
        {
          builder.add(IpcFunction.newInstance(value));
        }
      }
      return builder;
    }

    /**
     * This set is mutable and sorted, and unlike the table it is changed in place by add, remove
     * and the bulk methods.
     */
    private final SortedSet<IpcFunction> results;

    private Builder()
    {
      this.results = new TreeSet<>();
    }

    private Builder(Collection<? extends IpcFunction> results)
    {
      PbArguments.checkNotNull(results, "results");
      this.results = new TreeSet<>(results);
    }

    private Builder(IpcFunctionTable source)
    {
      PbArguments.checkNotNull(source, "source");
      this.results = new TreeSet<>(source.results);
    }

    public int size()
    {
      return results.size();
    }

    public boolean isEmpty()
    {
      return results.isEmpty();
    }

    public boolean contains(IpcFunction result)
    {
      PbArguments.checkNotNull(result, "result");
      return results.contains(result);
    }

    public boolean containsAll(IpcFunctionTable table)
    {
      PbArguments.checkNotNull(table, "table");
      return results.containsAll(table.results);
    }

    public boolean add(IpcFunction result)
    {
      PbArguments.checkNotNull(result, "result");
      // Returns false when an equal name is already present and leaves the set unchanged.
      return results.add(result);
    }

    public boolean addAll(IpcFunctionTable table)
    {
      PbArguments.checkNotNull(table, "table");
      return results.addAll(table.results);
    }

    public boolean remove(IpcFunction result)
    {
      PbArguments.checkNotNull(result, "result");
      return results.remove(result);
    }

    public boolean removeAll(IpcFunctionTable table)
    {
      PbArguments.checkNotNull(table, "table");
      return results.removeAll(table.results);
    }

    public boolean retainAll(IpcFunctionTable table)
    {
      PbArguments.checkNotNull(table, "table");
      // Keeps only the names that are also in table, so an empty table clears the builder.
      return results.retainAll(table.results);
    }

    public void clear()
    {
      results.clear();
    }

    public IpcFunction first()
    {
      return results.first();
    }

    public IpcFunction last()
    {
      return results.last();
    }

    public Iterator<IpcFunction> iterator()
    {
      return results.iterator();
    }

    public IpcFunction[] toArray()
    {
      return results.toArray(new IpcFunction[size()]);
    }

    public IpcFunctionTable build()
    {
      // The current contents are copied, so the builder can be changed and built again without
      // affecting earlier tables; an empty builder yields the shared empty instance.
      return IpcFunctionTable.copyOf(results);
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }
}
