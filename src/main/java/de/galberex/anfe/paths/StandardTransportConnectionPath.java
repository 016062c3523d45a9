/*
 * Typed path to a StandardTransportConnection used as a SIP route, with three follow-on paths from
 * it. The condition path and the telephony-via-SIP stack path work by reference. Each fetches the
 * connection through its parent path, reads a name from the connection's config and looks that
 * name up in the object table. The authentication policy path instead reads a value stored in the
 * connection's config itself, so it uses no name and no table lookup. All three resolve against a
 * single configuration and relocate by moving their parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface StandardTransportConnectionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SipRoutesRoutePath<RE, BOE, PE, StandardTransportConnection> {

    /**
     * Narrowed so that a relocated connection path keeps this type, which the nested paths rely on
     * when they move their parent.
     */
    @SuppressWarnings("null")
    @Override
    public StandardTransportConnectionPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    @SuppressWarnings("null")
    public SubConditionPath<RE, BOE, StandardTransportConnection> conditionPath();

    @SuppressWarnings("null")
    public SubTelephonyViaSipStackPath<RE, BOE, StandardTransportConnection> telephonyViaSipStackPath();

    @SuppressWarnings("null")
    public SipDialogsClientAuthenticationPolicyPath<RE, BOE, StandardTransportConnection> authenticationPolicyPath();

    /**
     * Follows the connection's condition name into the object table's conditions.
     */
    public static final class ConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubConditionPathImpl<RE, BOE, StandardTransportConnection> {

        public static final String QUALIFIER = StandardTransportConnectionOptions.Values.CONDITION_NAME.getAddress().toString();

        ConditionPathImpl(StandardTransportConnectionPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public StandardTransportConnectionPath<RE, BOE, ?> getParentPath() {
            // The unchecked cast rests on the constructor, whose parameter is typed as
            // StandardTransportConnectionPath.
            @SuppressWarnings("unchecked")
            final StandardTransportConnectionPath<RE, BOE, ?> parentPath = (StandardTransportConnectionPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
            // The optional from getName goes into the lookup with no presence check here.
            return this.getObjectTable(configuration).conditions().get(this.getName(configuration));
        }

        @Override
        public String getQualification() {
            // Fixed per class, not per instance: every condition path reports the same qualifier.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // A missing connection leaves no condition name to follow, so empty is returned.
            @SuppressWarnings("null") final PbOptional<StandardTransportConnection> parentObject = this.getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getConditionName();
            }
            return PbOptional.empty();
        }

        @SuppressWarnings("null")
        @Override
        public ConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Only the parent moves; the condition name is read again from whichever connection
            // the new parent finds.
            final StandardTransportConnectionPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
            return new ConditionPathImpl<>(newParentPath);
        }
    }

    /**
     * Uses the same two-step resolution as the condition path, but through the telephony-via-SIP
     * stack name and table.
     */
    public static final class TelephonyViaSipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyViaSipStackPathImpl<RE, BOE, StandardTransportConnection> {

        public static final String QUALIFIER = StandardTransportConnectionOptions.Values.TELELPHONY_VIA_SIP_STACK_NAME.getAddress().toString();

        TelephonyViaSipStackPathImpl(StandardTransportConnectionPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public StandardTransportConnectionPath<RE, BOE, ?> getParentPath() {
            // The unchecked cast rests on the constructor, whose parameter is typed as
            // StandardTransportConnectionPath.
            @SuppressWarnings("unchecked")
            final StandardTransportConnectionPath<RE, BOE, ?> parentPath = (StandardTransportConnectionPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<TelephonyViaSipStack> getElement(ConfigStatusConfiguration configuration) {
            // Looks up the stack name from getName in the table's telephony-via-SIP stacks; an
            // empty name is passed through unchecked.
            return this.getObjectTable(configuration).telephonyViaSipStacks().get(this.getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // Empty when the connection is absent from this configuration.
            @SuppressWarnings("null") final PbOptional<StandardTransportConnection> parentObject = this.getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getTelephonyViaSipStackName();
            }
            return PbOptional.empty();
        }

        @SuppressWarnings("null")
        @Override
        public TelephonyViaSipStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Only the parent moves; the stack name is read again from the connection that the new
            // parent finds.
            final StandardTransportConnectionPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
            return new TelephonyViaSipStackPathImpl<>(newParentPath);
        }
    }

    /**
     * Differs from its sibling paths in two ways. Its qualifier comes from the Stores group rather
     * than Values, and its element is the policy held inside the connection's config.
     */
    public static final class AuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SipDialogsClientAuthenticationPolicyPathImpl<RE, BOE, StandardTransportConnection> {

        public static final String QUALIFIER = StandardTransportConnectionOptions.Stores.AUTHENTICATION_POLICY.getAddress().toString();

        AuthenticationPolicyPathImpl(StandardTransportConnectionPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public StandardTransportConnectionPath<RE, BOE, ?> getParentPath() {
            @SuppressWarnings("unchecked")
            final StandardTransportConnectionPath<RE, BOE, ?> parentPath = (StandardTransportConnectionPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<SipDialogsClientAuthenticationPolicy> getElement(ConfigStatusConfiguration configuration) {
            // The policy is returned straight from the connection's config, so no object table or
            // name is involved; a missing connection yields empty.
            @SuppressWarnings("null") final PbOptional<StandardTransportConnection> parentObject = this.getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getAuthenticationPolicy();
            }
            return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @SuppressWarnings("null")
        @Override
        public AuthenticationPolicyPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Moving the parent is enough, because the policy is always read from whatever
            // connection the parent resolves.
            final StandardTransportConnectionPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
            return new AuthenticationPolicyPathImpl<>(newParentPath);
        }

    }

}
