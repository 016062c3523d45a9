/*
 * Models navigation paths from a plain SIP route object to its SIP stack and its two client
 * authentication policies within a configuration snapshot. The stack is found by reading the
 * route's stack name and looking it up in the object table, while both policies are read straight
 * from the route's config. Each nested class re-resolves the route through its parent path on
 * every call and returns an empty optional when the route is absent. Relocate builds a new parent
 * path plus a new child instead of changing the existing one.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Fixes the route element type to SipRoutesPlainRoute while inheriting the route path contract
 * shared with other route kinds.
 */
public interface SipRoutesPlainRoutePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SipRoutesRoutePath<RE, BOE, PE, SipRoutesPlainRoute> {
    @Override
    SipRoutesPlainRoutePath<RE, BOE, PE> relocate(final CsObjectRecordName baseObjectName,
                                                  final ConfigStatusConfiguration configuration);

    SubSipStackPath<RE, BOE, SipRoutesPlainRoute> sipStackPath();

    SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipRoutesPlainRoute> clientAuthenticationPolicyPath();

    SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipRoutesPlainRoute> clientProxyAuthenticationPolicyPath();

    /**
     * Follows the same pattern as the registrar's SIP stack path; only the parent type, the
     * qualifier option and the config getter differ.
     */
    final class SipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipStackPathImpl<RE, BOE, SipRoutesPlainRoute> {
        public static final String QUALIFIER =
                SipRoutesPlainOptions.Values.SIP_STACK_NAME.getAddress().toString();

        SipStackPathImpl(final SipRoutesPlainRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipRoutesPlainRoutePath<RE, BOE, ?> getParentPath() {
            // The cast holds because both the constructor and relocate supply a
            // SipRoutesPlainRoutePath.
            return (SipRoutesPlainRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipStack> getElement(final ConfigStatusConfiguration configuration) {
            // getName supplies the key. If the route is absent or names no stack, the stacks table
            // is queried with an empty optional.
            return getObjectTable(configuration).sipStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipRoutesPlainRoute> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getSipStackName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public SipStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                  final ConfigStatusConfiguration configuration) {
            final SipRoutesPlainRoutePath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new SipStackPathImpl<>(newParentPath);
        }
    }

    /**
     * The two policy classes share a base type and differ only in their qualifier and in which
     * config getter they call. Swapping one getter would point the path at the other policy
     * without any type error.
     */
    final class ClientAuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SipDialogsClientAuthenticationPolicyPathImpl<RE, BOE, SipRoutesPlainRoute> {
        public static final String QUALIFIER =
                SipRoutesPlainOptions.Stores.CLIENT_AUTHENTICATION_POLICY.getAddress().toString();

        ClientAuthenticationPolicyPathImpl(final SipRoutesPlainRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipRoutesPlainRoutePath<RE, BOE, ?> getParentPath() {
            return (SipRoutesPlainRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipDialogsClientAuthenticationPolicy> getElement(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipRoutesPlainRoute> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // An empty result can mean either that the route is missing or that this getter
                // returned empty; callers cannot tell the two cases apart from the returned value.
                return parentObject.get().getConfig().getClientAuthenticationPolicy();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public ClientAuthenticationPolicyPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                    final ConfigStatusConfiguration configuration) {
            final SipRoutesPlainRoutePath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            // Relocating moves only the base route; which policy is read is fixed by the class.
            return new ClientAuthenticationPolicyPathImpl<>(newParentPath);
        }
    }

    final class ClientProxyAuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SipDialogsClientAuthenticationPolicyPathImpl<RE, BOE, SipRoutesPlainRoute> {
        public static final String QUALIFIER =
                SipRoutesPlainOptions.Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress().toString();

        ClientProxyAuthenticationPolicyPathImpl(final SipRoutesPlainRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipRoutesPlainRoutePath<RE, BOE, ?> getParentPath() {
            return (SipRoutesPlainRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipDialogsClientAuthenticationPolicy> getElement(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipRoutesPlainRoute> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Same as the client policy path, but reads the proxy authentication policy.
                return parentObject.get().getConfig().getClientProxyAuthenticationPolicy();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public ClientProxyAuthenticationPolicyPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                         final ConfigStatusConfiguration configuration) {
            final SipRoutesPlainRoutePath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new ClientProxyAuthenticationPolicyPathImpl<>(newParentPath);
        }
    }
}
