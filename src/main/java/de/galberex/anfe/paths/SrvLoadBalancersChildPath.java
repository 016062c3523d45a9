/*
 * Path over the SrvLoadBalancer records of an object table, with objectPath naming one of them.
 * SrvLoadBalancerPathImpl takes the ConfigStatusObjectTable straight from its parent path.
 * Relocation keeps that parent and swaps only the record name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SrvLoadBalancersChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, SrvLoadBalancer> {

    @Override
    public BaseSrvLoadBalancerPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName qualification);

    static final class SrvLoadBalancerPathImpl<RE> extends BaseSrvLoadBalancerPathImpl<RE, ConfigStatusObjectTable> {

        SrvLoadBalancerPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @SuppressWarnings("null")
        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            // Guards the argument before the parent resolves the table from it.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @SuppressWarnings("null")
        @Override
        public SrvLoadBalancerPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Ignores the configuration; relocation swaps only the record name, so the new path
            // reads the same table as this one.
            return new SrvLoadBalancerPathImpl<>(this.parentPath, baseObjectName);
        }

    }

}
