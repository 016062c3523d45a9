/*
 * Declares the child path that leads from a parent element to the SIP authentication stack
 * objects, along with the object path it hands out for one named stack.
 * SipAuthenticationStackPathImpl gets its object table directly from a parent path whose element
 * is that table. Relocating keeps that same parent and swaps only the base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A child path to the {@link SipAuthenticationStack} objects.
 *
 * @param <RE> The root element type of this path.
 * @param <PE> The parent element type of this path.
 * @see ObjectSortChildPath
 */
public interface SipAuthenticationStacksChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, SipAuthenticationStack> {

    @Override
    BaseSipAuthenticationStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    public static final class SipAuthenticationStackPathImpl<RE>
            extends BaseSipAuthenticationStackPathImpl<RE, ConfigStatusObjectTable> {

        SipAuthenticationStackPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
                                       final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            // A null configuration fails here, before the parent path is asked for anything.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @Override
        public SipAuthenticationStackPathImpl<RE> relocate(final CsObjectRecordName baseObjectName,
                                                           final ConfigStatusConfiguration configuration) {
            // The configuration is not used here, since a new base name under the same parent
            // table is all that relocation needs.
            return new SipAuthenticationStackPathImpl<>(parentPath, baseObjectName);
        }
    }
}
