/*
 * Declares an object-sort child path whose objectPath yields base rewrite domain paths over the
 * configuration's object table, and supplies the nested implementation of that base path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

//@formatter:off
public interface TelephonyRewriteDomainChildPath<RE, PE>
extends ObjectSortChildPath<RE, PE, TelephonyRewriteDomain>
{

    @Override
    BaseTelephonyRewriteDomainPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName
            baseObjectName);


    public static final class TelephonyRewriteDomainPathImpl
    <RE>
    extends BaseTelephonyRewriteDomainPathImpl<RE, ConfigStatusObjectTable>
    {

        TelephonyRewriteDomainPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
                final CsObjectRecordName baseObjectName)
        {
            super(parentPath, baseObjectName);
        }


        /**
         * The parent path's element is the object table itself, so the table is obtained by
         * resolving the parent once the configuration argument has been checked.
         */
        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration)
        {
            PbArguments.checkNotNull(configuration, "configuration");
            return this.parentPath.getElement(configuration);
        }


        /**
         * Keeps the same parent and swaps only the base object name; the configuration is not
         * consulted.
         */
        @Override
        public TelephonyRewriteDomainPathImpl<RE>
        relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            return new TelephonyRewriteDomainPathImpl<RE>(this.parentPath, baseObjectName);
        }

    }


}
//@formatter:on
