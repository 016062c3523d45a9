/*
 * Wraps a SIP proxy status list as the payload of a monitor query response. Serialization to a
 * PbStore and restoring from one both delegate to the list, as do equality, hashing and the text
 * form. A shared default instance wraps the empty list.
 */
package de.galberex.anynodemon.ipc;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anynodemon.status.SipProxyStatusList;
import de.galberex.pb.PbStore;

public final class AnynodeMonitorQuerySipProxyStatusResponseData
{
  public static AnynodeMonitorQuerySipProxyStatusResponseData getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static AnynodeMonitorQuerySipProxyStatusResponseData newInstance(final SipProxyStatusList statusList)
  {
    return new AnynodeMonitorQuerySipProxyStatusResponseData(statusList);
  }

  public static AnynodeMonitorQuerySipProxyStatusResponseData restore(final PbStore store)
  {
    // The store holds only the list's data, so restoring it is the inverse of store() and gives an
    // equal wrapper.
    return newInstance(SipProxyStatusList.restore(store));
  }

  private final SipProxyStatusList statusList;

  private AnynodeMonitorQuerySipProxyStatusResponseData(final SipProxyStatusList statusList)
  {
    // store, hashCode and equals dereference this field without checks, so it is rejected here
    // when null.
    checkNotNull(statusList, "statusList");
    this.statusList = statusList;
  }

  public SipProxyStatusList getSipProxyStatuses()
  {
    return this.statusList;
  }

  public PbStore store()
  {
    // No wrapper-level fields are added, so the result is exactly the list's own store.
    return this.statusList.store();
  }

  @Override
  public int hashCode()
  {
    return this.statusList.hashCode();
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (!(obj instanceof AnynodeMonitorQuerySipProxyStatusResponseData))
    {
      return false;
    }

    final AnynodeMonitorQuerySipProxyStatusResponseData other = (AnynodeMonitorQuerySipProxyStatusResponseData) obj;
    // Only the list is compared, which matches hashCode using the list's hash alone.
    if (!this.statusList.equals(other.statusList))
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    // The text form is that of the serialized store, so it shows the same content store()
    // produces.
    return store().toString();
  }

  private static final AnynodeMonitorQuerySipProxyStatusResponseData DEFAULT_INSTANCE = new AnynodeMonitorQuerySipProxyStatusResponseData(
      SipProxyStatusList.getEmptyInstance());
}
