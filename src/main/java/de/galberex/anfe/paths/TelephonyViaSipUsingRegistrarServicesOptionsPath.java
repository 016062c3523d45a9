/*
 * Declares the path to a TelephonyViaSipRegistrarOptions object and two child paths that follow
 * name references out of those options. Each child asks its parent options path for the options
 * element and reads one name from it. It then looks that name up in a table from getObjectTable:
 * the SIP registrars table for one child and the telephony stacks table for the other. Absent
 * options give an empty name. Relocation relocates the parent options path and rebuilds the child
 * around it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A {@code ObjectPath} pointing to a {@link TelephonyViaSipRegistrarOptions object}.
 */
public interface TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPath<RE, BOE, PE, TelephonyViaSipRegistrarOptions> {

    /**
     * Narrows the return type so that a relocated options path still exposes both child accessors.
     */
    @Override
    TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    SubSipRegistrarPath<RE, BOE, TelephonyViaSipRegistrarOptions> sipRegistrarPath();

    SubTelephonyStackPath<RE, BOE, TelephonyViaSipRegistrarOptions> fallbackTelephonyStackPath();

    /**
     * Follows the options' SIP registrar name into the sipRegistrars table. It does this through
     * the parent options element, not through a stack config.
     */
    final class SipRegistrarPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipRegistrarPathImpl<RE, BOE, TelephonyViaSipRegistrarOptions> {

        public static final String QUALIFIER = TelephonyViaSipRegistrarOptions.Values.SIP_REGISTRAR_NAME.getAddress()
                .toString();

        SipRegistrarPathImpl(final TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, ?> getParentPath() {
            return (TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
            // Resolves the options, reads the name, and then looks it up. Each step can yield
            // empty, and the table receives the possibly empty name.
            return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<TelephonyViaSipRegistrarOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The name is read directly from the options object, without a getConfig step.
                return parentObject.get().getSipRegistrarName();
            }
            return PbOptional.empty();
        }

        @Override
        public SipRegistrarPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                      ConfigStatusConfiguration configuration) {
            final TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, ?> newParentPath = getParentPath()
                    .relocate(baseObjectName, configuration);
            return new SipRegistrarPathImpl<>(newParentPath);
        }
    }

    /**
     * Follows the options' fallback telephony stack name into the telephonyStacks table.
     */
    final class FallbackTelephonyStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyStackPathImpl<RE, BOE, TelephonyViaSipRegistrarOptions> {

        public static final String QUALIFIER = TelephonyViaSipRegistrarOptions.Values.FALLBACK_TELEPHONY_STACK_NAME
                .getAddress().toString();

        FallbackTelephonyStackPathImpl(final TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, ?> getParentPath() {
            return (TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyStack> getElement(ConfigStatusConfiguration configuration) {
            // The lookup uses the general telephony stacks table, not the SIP user agent stacks
            // table.
            return getObjectTable(configuration).telephonyStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<TelephonyViaSipRegistrarOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getFallbackTelephonyStackName();
            }
            return PbOptional.empty();
        }

        @Override
        public FallbackTelephonyStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                ConfigStatusConfiguration configuration) {
            // Only the parent options path is relocated. The fallback name is then read again from
            // the options found under the new base object.
            final TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, ?> newParentPath = getParentPath()
                    .relocate(baseObjectName, configuration);
            return new FallbackTelephonyStackPathImpl<>(newParentPath);
        }
    }
}
