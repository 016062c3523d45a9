/*
 * Base class for the user agent stacks child path: it fixes the sort to SipUserAgentStack.SORT and
 * builds record paths for named stacks.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SipUserAgentStacksChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, SipUserAgentStack>
  implements SipUserAgentStacksChildPath<RE, PE> {

  SipUserAgentStacksChildPathImpl(Path<RE, PE> parentPath) {
    super(parentPath, SipUserAgentStack.SORT);
  }

  @Override
  public final BaseSipUserAgentStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
    // Each call returns a new record path whose parent is this child, so the record reaches its
    // table through this path.
    return new SipUserAgentStackPathImpl<>(this, baseObjectName);
  }
}
