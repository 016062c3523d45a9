/*
 * Declares the child path that lists SIP user agent stacks, together with its path for one named
 * stack record that sits directly under the object table.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SipUserAgentStacksChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, SipUserAgentStack> {

  @Override
  BaseSipUserAgentStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

  /**
   * A stack record path whose parent resolves directly to the object table, so the table is just
   * the parent's element.
   */
  final class SipUserAgentStackPathImpl<RE> extends BaseSipUserAgentStackPathImpl<RE, ConfigStatusObjectTable> {
    SipUserAgentStackPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
                              CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    @Override
    public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
      // A null configuration is rejected before the parent is asked for anything.
      PbArguments.checkNotNull(configuration, "configuration");
      return parentPath.getElement(configuration);
    }

    @Override
    public SipUserAgentStackPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
                                                  ConfigStatusConfiguration configuration) {
      // Relocation keeps the same parent and swaps only the base object name; the configuration
      // argument is not used here.
      return new SipUserAgentStackPathImpl<>(parentPath, baseObjectName);
    }
  }
}
