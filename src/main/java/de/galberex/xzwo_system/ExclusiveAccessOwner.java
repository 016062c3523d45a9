/*
 * Pairs the token holding exclusive access with the priority it was granted at, and decides
 * whether a new request outranks it.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;

public final class ExclusiveAccessOwner
{
  public static ExclusiveAccessOwner newInstance(ExclusiveAccessToken token, ExclusiveAccessPriority priority)
  {
    return new ExclusiveAccessOwner(token, priority);
  }


  private final ExclusiveAccessToken token;
  private final ExclusiveAccessPriority priority;


  private ExclusiveAccessOwner(ExclusiveAccessToken token, ExclusiveAccessPriority priority)
  {
    PbArguments.checkNotNull(token, "token");
    PbArguments.checkNotNull(priority, "priority");

    this.token = token;
    this.priority = priority;
  }


  public ExclusiveAccessToken getToken()
  {
    return token;
  }

  public ExclusiveAccessPriority getPriority()
  {
    return priority;
  }

  /**
   * True when the other priority is strictly higher in enum order, or equal and enforced. Example:
   * owner PREFERRED, other PREFERRED with enforce true gives true, with enforce false gives false;
   * other OVERRIDE gives true either way.
   */
  public boolean isOtherPriorityHigher(boolean otherEnforce, ExclusiveAccessPriority otherPriority)
  {
    return (otherEnforce && (priority == otherPriority)) || (otherPriority.compareTo(priority) > 0);
  }
}
