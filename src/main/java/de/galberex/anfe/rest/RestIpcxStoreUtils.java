package de.galberex.anfe.rest;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbArguments;
import de.galberex.pb.json.PbJsonMissingMandatoryNameException;
import de.galberex.pb.json.PbJsonType;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;

/**
 * Converts between the JSON form of the REST API and the store form of the IPCX structs. Both
 * forms use the same names, so an IPCX struct is the store of the REST JSON: objects become
 * stores, arrays become array stores (addresses "0", "1", ...), and strings, numbers and booleans
 * become values ("true" / "false" for booleans). JSON nulls are left out.
 * <p>
 * The way back yields strings for all values; the JSON readers of this package read numbers and
 * booleans from such strings as well.
 */
public final class RestIpcxStoreUtils
{
  /**
   * Null members are left out entirely, so the resulting store cannot tell a JSON null from an
   * absent name.
   */
  public static PbStore toStore(final JsonObject json)
  {
    PbArguments.checkNotNull(json, "json");

    final PbStore.Builder builder = PbStore.Builder.newInstance();
    for (final String name : json.getNames())
    {
      final PbJsonType type = typeOf(json, name);
      switch (type)
      {
        case NULL:
          break;
        case BOOLEAN:
          builder.setValue(name, json.getBool(name).get() ? "true" : "false");
          break;
        case NUMBER:
          // A number is kept as the text of the JSON element, so 42 becomes "42" and 1.5 becomes
          // "1.5".
          builder.setValue(name, json.get(name).get().toString());
          break;
        case STRING:
          builder.setValue(name, json.getString(name).get());
          break;
        case OBJECT:
          builder.setStore(name, toStore(json.getObject(name).get()));
          break;
        case ARRAY:
          builder.setStore(name, toStore(json.getArray(name).get()));
          break;
        default:
          throw new AssertionError(type);
      }
    }
    return builder.build();
  }

  /**
   * A NULL element is appended rather than skipped, unlike a null member in toStore(JsonObject).
   */
  public static PbStore toStore(final JsonArray json)
  {
    PbArguments.checkNotNull(json, "json");

    // The array store is sized from json.size(), which is also the number of elements appended
    // below.
    final PbStore.Builder builder = PbStore.Builder.newArrayInstance(json.size());
    for (int i = 0; i < json.size(); i++)
    {
      final PbJsonType type = typeOf(json, i);
      switch (type)
      {
        case NULL:
          builder.appendNull();
          break;
        case BOOLEAN:
          builder.appendValue(json.getBool(i).get() ? "true" : "false");
          break;
        case NUMBER:
          builder.appendValue(json.get(i).get().toString());
          break;
        case STRING:
          builder.appendValue(json.getString(i).get());
          break;
        case OBJECT:
          builder.appendStore(toStore(json.getObject(i).get()));
          break;
        case ARRAY:
          builder.appendStore(toStore(json.getArray(i).get()));
          break;
        default:
          throw new AssertionError(type);
      }
    }
    return builder.build();
  }

  /**
   * Sub-stores that are arrays (see isArray) become JSON arrays.
   */
  public static JsonObject toJsonObject(final PbStore store)
  {
    PbArguments.checkNotNull(store, "store");

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();
    for (final PbStoreEntry entry : store)
    {
      final String name = entry.getAddress().toString();
      final PbOptional<PbStore> subStore = entry.getStore();
      if (subStore.isPresent())
      {
        // An empty sub-store is not an array (see isArray), so an empty JSON array comes back as
        // an empty object.
        if (isArray(subStore.get()))
        {
          builder.putArray(name, toJsonArray(subStore.get()));
        }
        else
        {
          builder.putObject(name, toJsonObject(subStore.get()));
        }
      }
      else if (entry.getValueString().isPresent())
      {
        builder.putString(name, entry.getValueString().get());
      }
    }
    return builder.build();
  }

  /**
   * The entries in address order, whatever their addresses.
   */
  public static JsonArray toJsonArray(final PbStore store)
  {
    PbArguments.checkNotNull(store, "store");

    final JsonArray.Builder builder = JsonArray.Builder.newInstance();
    for (final PbStoreEntry entry : store)
    {
      final PbOptional<PbStore> subStore = entry.getStore();
      if (subStore.isPresent())
      {
        if (isArray(subStore.get()))
        {
          builder.add(toJsonArray(subStore.get()));
        }
        else
        {
          builder.add(toJsonObject(subStore.get()));
        }
      }
      else if (entry.getValueString().isPresent())
      {
        // As in toJsonObject, every value is added as a string, and entries with neither a store
        // nor a value leave no element.
        builder.add(entry.getValueString().get());
      }
    }
    return builder.build();
  }

  /**
   * A non-empty store whose addresses are the indices 0, 1, ... in address order.
   */
  public static boolean isArray(final PbStore store)
  {
    PbArguments.checkNotNull(store, "store");

    // An empty store is never an array, so empty sub-stores are converted as objects.
    if (store.isEmpty())
    {
      return false;
    }
    int index = 0;
    for (final PbStoreEntry entry : store)
    {
      final PbStoreAddress address = entry.getAddress();
      // Addresses must run 0, 1, 2, ... in iteration order; addresses "0", "2" fail at the second
      // entry.
      if (address.toIndex() != index++)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * The names and indices passed in are taken from the element itself, so they are never missing.
   */
  private static PbJsonType typeOf(final JsonObject json, final String name)
  {
    try
    {
      return json.getType(name);
    }
    catch (final PbJsonMissingMandatoryNameException e)
    {
      // Cannot happen, because the name comes from json.getNames() of the same object.
      throw new AssertionError(e);
    }
  }

  private static PbJsonType typeOf(final JsonArray json, final int index)
  {
    try
    {
      return json.getType(index);
    }
    catch (final PbJsonMissingMandatoryNameException e)
    {
      // Cannot happen, because the index stays below json.size() of the same array.
      throw new AssertionError(e);
    }
  }

  private RestIpcxStoreUtils()
  {
  }
}
