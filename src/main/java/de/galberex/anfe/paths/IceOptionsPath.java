/*
 * Defines the path type that addresses an ICE options sub-object below a base object record, and
 * the child path that follows its network static mapping reference. The child asks its parent path
 * for the IceOptions element, reads the mapping name from it, and looks that name up in the
 * configuration's object table. Relocating the child relocates the parent first, so parent and
 * child stay bound to the same base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface IceOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectBasedChildPath<RE, BOE, PE, IceOptions> {

    @Override
    IceOptionsPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    SubNetworkStaticMappingPath<RE, BOE, IceOptions> networkStaticMappingPath();

    final class NetworkStaticMappingPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubNetworkStaticMappingPathImpl<RE, BOE, IceOptions> {

        /**
         * The path segment text is the address of the network static mapping name option, turned
         * into a string; getQualification returns it unchanged.
         */
        public static final String QUALIFIER = IceOptions.Values.NETWORK_STATIC_MAPPING_NAME.getAddress().toString();

        NetworkStaticMappingPathImpl(final IceOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public IceOptionsPath<RE, BOE, ?> getParentPath() {
            // The cast relies on the constructor, which only accepts an IceOptionsPath as parent.
            return (IceOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkStaticMapping> getElement(final ConfigStatusConfiguration configuration) {
            // Resolves in two steps. getName reads the referenced name from the parent IceOptions,
            // then that name is looked up among the network static mappings of the object table
            // taken from the same configuration.
            return getObjectTable(configuration).networkStaticMappings().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // The parent element is read from the given configuration on each call, so the result
            // follows what that configuration holds. Without an IceOptions element the name is
            // empty rather than an error.
            final PbOptional<IceOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getNetworkStaticMappingName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkStaticMappingPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // Only the parent path carries the base object name, so relocation moves the parent
            // and wraps it in a new child.
            final IceOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkStaticMappingPathImpl<>(newParentPath);
        }

    }

}
