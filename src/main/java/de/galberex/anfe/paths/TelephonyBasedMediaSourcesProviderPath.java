/*
 * Declares a path to a media sources provider backed by telephony. It adds navigation to the
 * telephony stack that the provider's configuration names. The nested implementation resolves that
 * stack in two steps: it reads the stack name from the parent provider's config, then looks that
 * name up among the object table's telephony stacks. Relocation moves the parent first and then
 * rebuilds the child on top of it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesOptions;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface TelephonyBasedMediaSourcesProviderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends MediaSourcesProviderPath<RE, BOE, PE, TelephonyBasedMediaSourcesProvider> {
    @Override
    TelephonyBasedMediaSourcesProviderPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    /**
     * Returns the telephony stack referenced by this provider, as a child path whose parent
     * element is the provider.
     */
    SubTelephonyStackPath<RE, BOE, TelephonyBasedMediaSourcesProvider> telephonyStackPath();

    /**
     * Child path from a telephony-based provider to the telephony stack it names; the parent path
     * is kept by the base class.
     */
    final class TelephonyStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyStackPathImpl<RE, BOE, TelephonyBasedMediaSourcesProvider> {

        /**
         * Evaluated once, when the class is initialized, from the address of the provider option
         * that holds the stack name.
         */
        public static final String QUALIFIER = TelephonyBasedMediaSourcesOptions.Values.TELEPHONY_STACK_NAME.getAddress().toString();

        TelephonyStackPathImpl(TelephonyBasedMediaSourcesProviderPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public TelephonyBasedMediaSourcesProviderPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts a
            // TelephonyBasedMediaSourcesProviderPath as parent.
            return (TelephonyBasedMediaSourcesProviderPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyStack> getElement(ConfigStatusConfiguration configuration) {
            // The stack is looked up by the name resolved below, so a missing provider or an unset
            // name feeds an empty name into the table lookup.
            return getObjectTable(configuration).telephonyStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // The name is re-read from the configuration on each call. For example, if the
            // provider's config names stack "S", this returns "S". If the provider itself is
            // absent, it returns empty.
            PbOptional<TelephonyBasedMediaSourcesProvider> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getTelephonyStackName();
            }
            return PbOptional.empty();
        }

        @Override
        public TelephonyStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            // The parent is relocated first so that the new child resolves its stack name from the
            // provider under the new base object.
            TelephonyBasedMediaSourcesProviderPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new TelephonyStackPathImpl<>(newParentPath);
        }
    }
}
