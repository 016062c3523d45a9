/*
 * Options for a to-do task about insufficient permissions, holding only whether the task is
 * important. The constructor is private and just two shared instances exist, one per flag value.
 * getInstance, the two named getters and restore each hand back one of those two. store writes the
 * options type plus the flag, and restore reads back only the flag. hashCode and equals keep
 * Object's identity behaviour, which matches comparison by value because no other instances can be
 * created.
 */
package de.galberex.anfe.to_do_task;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class
InsufficientPermissionsForSystemToDoTaskOptions
implements ToDoTaskOptions
{
  private final static InsufficientPermissionsForSystemToDoTaskOptions IMPORTANT_TASK   = new InsufficientPermissionsForSystemToDoTaskOptions(true);
  private final static InsufficientPermissionsForSystemToDoTaskOptions UNIMPORTANT_TASK = new InsufficientPermissionsForSystemToDoTaskOptions(false);

  public static InsufficientPermissionsForSystemToDoTaskOptions
  getInstance(boolean important)
  {
    // For example, getInstance(true) returns the same object as getImportantInstance().
    if (important)
    {
      return IMPORTANT_TASK;
    }
    else
    {
      return UNIMPORTANT_TASK;
    }
  }

  public static InsufficientPermissionsForSystemToDoTaskOptions
  getImportantInstance()
  {
    return IMPORTANT_TASK;
  }

  public static InsufficientPermissionsForSystemToDoTaskOptions
  getUnimportantInstance()
  {
    return UNIMPORTANT_TASK;
  }

  public static InsufficientPermissionsForSystemToDoTaskOptions
  restore(
    PbStore store)
    throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");

    // The stored options type is not checked here; a store without the "important" value throws
    // PbRestorationException.
    PbOptional<Boolean> important = store.getValueBool(Values.IMPORTANT.getAddress());
    if (!important.isPresent())
    {
      throw PbRestorationException.newMissingAddressInstance(Values.IMPORTANT.getAddress());
    }

    if (important.get())
    {
      return IMPORTANT_TASK;
    }
    else
    {
      return UNIMPORTANT_TASK;
    }
  }

  private final boolean important;

  private
  InsufficientPermissionsForSystemToDoTaskOptions(
    boolean important)
  {
    this.important = important;
  }

  @Override
  public final String
  getOptionsType()
  {
    return "INSUFFICIENT_PERMISSIONS_FOR_TASK";
  }

  @Override
  public boolean
  isImportant()
  {
    return important;
  }

  public final PbStore
  store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, getOptionsType());

    storeBuilder.setValueBool(Values.IMPORTANT.getAddress(), important);

    return storeBuilder.build();
  }

  @Override
  public final int
  hashCode()
  {
    return super.hashCode();
  }

  @Override
  public final boolean
  equals(
    Object obj)
  {
    return super.equals(obj);
  }

  @Override
  public final String
  toString()
  {
    // Builds a complete store on every call, so the text matches exactly what store would persist.
    return store().toString();
  }

  /*----- inner classes -----*/

  private enum
  Values
  implements PbStoreField
  {
    /*----- values -----*/

    IMPORTANT("important"),
    ;

    /*----- member variables -----*/

    private final PbStoreAddress address;

    /*----- methods -----*/

    Values(
      String address)
    {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress
    getAddress()
    {
      return address;
    }
  }
}
