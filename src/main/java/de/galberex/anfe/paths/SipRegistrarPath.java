/*
 * Models typed navigation paths from a SIP registrar object to the objects it refers to in a
 * configuration snapshot. The interface exposes one accessor per related object. Each nested final
 * class resolves its target lazily: it asks the parent registrar path for the registrar in the
 * given configuration, then either reads a referenced name from the registrar's config and looks
 * it up in the object table, or returns a value held inline in that config. Every class's relocate
 * rebuilds its parent path for a new base object and wraps that in a new child, so existing path
 * instances are never modified.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * RE, BOE and PE pass through unchanged from the inherited child path contract; only the element
 * type is fixed to SipRegistrar.
 */
public interface SipRegistrarPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, SipRegistrar> {
    /**
     * Narrows the inherited return type so that a relocated registrar path can still hand out the
     * sub-paths declared below.
     */
    @Override
    SipRegistrarPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    SubConditionPath<RE, BOE, SipRegistrar> upCsConditionPath();

    SubSipStackPath<RE, BOE, SipRegistrar> sipStackPath();

    SipDialogsServerAuthenticationPolicyPath<RE, BOE, SipRegistrar> serverAuthenticationPolicyPath();

    SubTelephonyRewriteDomainPath<RE, BOE, SipRegistrar> rewriteDomainPath();

    /**
     * Resolves the condition that the registrar names as its up condition. The name is read from
     * the registrar on every call, so edits to the registrar's config are seen by the next lookup
     * without rebuilding the path.
     */
    final class UpCsConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubConditionPathImpl<RE, BOE, SipRegistrar> {
        /**
         * Qualification string for this hop, taken from the address of the registrar option that
         * holds the condition name; getQualification returns it unchanged.
         */
        public static final String QUALIFIER =
                SipRegistrarOptions.Values.UP_CS_CONDITION_NAME.getAddress().toString();

        UpCsConditionPathImpl(final SipRegistrarPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipRegistrarPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the constructor accepts only a SipRegistrarPath, and relocate
            // also passes one.
            return (SipRegistrarPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<Condition> getElement(final ConfigStatusConfiguration configuration) {
            // Two steps: getName fetches the registrar through the parent path and reads its
            // condition name, then the conditions table of the object table is queried with that
            // optional name. A missing registrar or an unset name reaches this lookup as an empty
            // optional.
            return getObjectTable(configuration).conditions().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipRegistrar> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getUpCsConditionName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public UpCsConditionPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                       final ConfigStatusConfiguration configuration) {
            // The parent is relocated first so the new child points at the registrar named by
            // baseObjectName; this instance keeps its old parent.
            final SipRegistrarPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new UpCsConditionPathImpl<>(newParentPath);
        }
    }

    final class SipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipStackPathImpl<RE, BOE, SipRegistrar> {
        public static final String QUALIFIER =
                SipRegistrarOptions.Values.SIP_STACK_NAME.getAddress().toString();

        SipStackPathImpl(final SipRegistrarPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipRegistrarPath<RE, BOE, ?> getParentPath() {
            return (SipRegistrarPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipStack> getElement(final ConfigStatusConfiguration configuration) {
            // Same two-step lookup as the condition path, but against the SIP stack table, using
            // the registrar's stack name.
            return getObjectTable(configuration).sipStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipRegistrar> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getSipStackName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public SipStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                  final ConfigStatusConfiguration configuration) {
            final SipRegistrarPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new SipStackPathImpl<>(newParentPath);
        }
    }

    /**
     * Unlike the other sub-paths, the policy is not looked up by name: it is stored inside the
     * registrar's config. This class therefore has no getName override and does not touch the
     * object table.
     */
    final class ServerAuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SipDialogsServerAuthenticationPolicyPathImpl<RE, BOE, SipRegistrar> {
        public static final String QUALIFIER =
                SipRegistrarOptions.Stores.SERVER_AUTHENTICATION_POLICY.getAddress().toString();

        ServerAuthenticationPolicyPathImpl(final SipRegistrarPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipRegistrarPath<RE, BOE, ?> getParentPath() {
            return (SipRegistrarPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipDialogsServerAuthenticationPolicy> getElement(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipRegistrar> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getServerAuthenticationPolicy();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public ServerAuthenticationPolicyPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                    final ConfigStatusConfiguration configuration) {
            final SipRegistrarPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new ServerAuthenticationPolicyPathImpl<>(newParentPath);
        }
    }

    final class TelephonyRewriteDomainResultPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyRewriteDomainPathImpl<RE, BOE, SipRegistrar> {
        /**
         * The qualifier comes from the telephony-via-SIP map address options rather than the
         * registrar options. This matches getName, which reads the name from the registrar's
         * nested map address config.
         */
        public static final String QUALIFIER =
                TelephonyViaSipMapAddress.Values.REWRITE_TABLE_INCOMING_NAME.getAddress().toString();

        TelephonyRewriteDomainResultPathImpl(final SipRegistrarPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipRegistrarPath<RE, BOE, ?> getParentPath() {
            return (SipRegistrarPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyRewriteDomain> getElement(final ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).telephonyRewriteDomains().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipRegistrar> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Two getters deep: the map address object is taken from the registrar config, and
                // its incoming rewrite domain name is returned. This path covers only the incoming
                // direction.
                return parentObject.get().getConfig().getTelsipMapAddress().getIncomingRewriteDomainName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public TelephonyRewriteDomainResultPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                      final ConfigStatusConfiguration configuration) {
            final SipRegistrarPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new TelephonyRewriteDomainResultPathImpl<>(newParentPath);
        }
    }
}
