/*
 * Types a path to a telephony forwarding stack that is a direct child of a named base object. It
 * combines the stack path with the base-object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseTelephonyForwardingStackPath<RE, PE>
  extends TelephonyForwardingStackPath<RE, TelephonyForwardingStack, PE>,
          BaseObjectChildPath<RE, PE, TelephonyForwardingStack>
{
  /**
   * Overrides relocate only to narrow its return type, so relocating to another base object name
   * keeps this forwarding stack interface.
   */
  @Override
  BaseTelephonyForwardingStackPath<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
