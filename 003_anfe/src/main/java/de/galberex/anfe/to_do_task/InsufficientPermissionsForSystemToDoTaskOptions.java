package de.galberex.anfe.to_do_task;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Only two instances ever exist, one for each importance value, so identity comparison in equals
 * and hashCode is enough.
 */
public final class
InsufficientPermissionsForSystemToDoTaskOptions
implements ToDoTaskOptions
{
  private final static InsufficientPermissionsForSystemToDoTaskOptions IMPORTANT_TASK   = new InsufficientPermissionsForSystemToDoTaskOptions(true);
  private final static InsufficientPermissionsForSystemToDoTaskOptions UNIMPORTANT_TASK = new InsufficientPermissionsForSystemToDoTaskOptions(false);

  public static InsufficientPermissionsForSystemToDoTaskOptions
  getInstance(boolean important)
  {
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

  /**
   * A stored true or false maps back to the shared instance, which keeps restored values identical
   * to the originals.
   */
  public static InsufficientPermissionsForSystemToDoTaskOptions
  restore(
    Store store)
    throws PbRestorationException
  {
    Arguments.checkNotNull(store, "store");

    Optional<Boolean> important = store.getValueBool(Values.IMPORTANT.getAddress());
    if (!important.isPresent())
    {
      // A store without the flag is rejected rather than treated as unimportant.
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
    // Type tag written by store(); it tells a restore which options class a stored entry belongs
    // to.
    return "INSUFFICIENT_PERMISSIONS_FOR_TASK";
  }

  @Override
  public boolean
  isImportant()
  {
    return important;
  }

  public final Store
  store()
  {
    Store.Builder storeBuilder = Store.Builder.newInstance();

    ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, getOptionsType());

    storeBuilder.setValueBool(Values.IMPORTANT.getAddress(), important);

    return storeBuilder.build();
  }

  @Override
  public final int
  hashCode()
  {
    // Identity-based on purpose: getInstance and restore never hand out any other instance.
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
    return store().toString();
  }

  /*----- inner classes -----*/

  private enum
  Values
  implements StoreField
  {
    /*----- values -----*/

    IMPORTANT("important"),
    ;

    /*----- member variables -----*/

    private final StoreAddress address;

    /*----- methods -----*/

    Values(
      String address)
    {
      Arguments.checkNotNull(address, "address");

      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress
    getAddress()
    {
      return address;
    }
  }
}
