/*
 * Converts a certificate issuance state into two parallel views: a JsonObject for the REST monitor
 * and an IPCX dashboard status struct. Both public entry points accept only the ACME variant. Each
 * then walks the same tree top-down (issuance, account, order, authorizations, challenges), with
 * one private method per level and per output form. Optional parts are left out rather than
 * written empty: an order is visited only when an account is present, and authorization and
 * challenge lists are written only when non-empty. The IPCX side maps ACME enum constants to
 * same-named IPCX constants through switches, while the JSON side writes status values as strings.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.acme.authorization.AcmeAuthorizationServiceLifecycleStatus;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceAccountState;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceAuthorizationState;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceAuthorizationStateTable;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceChallengeState;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceOrderState;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceState;
import de.galberex.acme.challenge.AcmeChallengeServiceLifecycleStatus;
import de.galberex.acme.order.AcmeOrderServiceLifecycleStatus;
import de.galberex.acme.order.AcmeOrderServiceOrderCreationStatus;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxAcmeAccountServiceAccountRefreshStatus;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxAcmeAuthorizationServiceLifecycleStatus;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxAcmeChallengeServiceLifecycleStatus;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxAcmeOrderChallengesState;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxAcmeOrderChallengesStateList;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxAcmeOrderServiceLifecycleStatus;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxAcmeOrderServiceOrderCreationStatus;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxDashbardCertificateIssuanceStatus;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxDashboardCertificateIssuanceAccountState;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxDashboardCertificateIssuanceOrderState;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceState;
import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.UnimplementedException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

/**
 * Stateless holder of static converters, so nothing here is shared between calls and the methods
 * can be called in any order.
 */
public class CertificateIssuanceStateRest
{
    /**
     * Keys for the scalar JSON fields; callers must use toString(), which yields the lower-case
     * key, e.g. Values.URL.toString() is "url" while Values.URL.name() would be "URL".
     */
    private enum Values
    {
        URL("url"),

        COMMENT("comment"),

        ERROR("error"),

        STATE("state"),

        CREATION("creation"),

        LIFECYCLE("lifecycle")
        ;


        /**
         * The JSON key this constant stands for, fixed at construction.
         */
        private final String name;


        Values(final String name)
        {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString()
        {
            return this.name;
        }
    }


    /**
     * Keys under which nested JSON objects and arrays are stored, kept apart from the scalar keys
     * in Values; as with Values, toString() and not name() gives the key.
     */
    private enum Stores
    {
        ACCOUNT("account"),

        ORDER("order"),

        AUTHORIZATIONS_STATE("authorizationsState"),

        CHALLENGES_STATE("challengesState")
        ;


        private final String name;


        Stores(final String name)
        {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString()
        {
            return this.name;
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Public Services
    // ---------------------------------------------------------------------------------------------

    public static JsonObject toJson(final CertificateIssuanceState state)
    {
        // Dispatch is by runtime type; a null state fails the instanceof test, so null and every
        // non-ACME implementation end in UnimplementedException.
        if (state instanceof AcmeCertificateIssuanceState)
            return acmeCertificateIssuanceStateToJson((AcmeCertificateIssuanceState) state);

        throw new UnimplementedException();
    }


    public static AnfeIpcxDashbardCertificateIssuanceStatus toIpcxStruct(final CertificateIssuanceState state)
    {
        // Same dispatch as toJson, so the two views support exactly the same state types.
        if (state instanceof AcmeCertificateIssuanceState)
            return acmeCertificateIssuanceStateToRestStruct((AcmeCertificateIssuanceState) state);

        throw new UnimplementedException();
    }


    // ---------------------------------------------------------------------------------------------
    // Private Services
    // ---------------------------------------------------------------------------------------------

    private static AnfeIpcxDashbardCertificateIssuanceStatus acmeCertificateIssuanceStateToRestStruct(final AcmeCertificateIssuanceState state)
    {
        final AnfeIpcxDashbardCertificateIssuanceStatus.Builder builder = AnfeIpcxDashbardCertificateIssuanceStatus.Builder.newInstance();

        // The URL is handed to the builder as returned by getAcmeUrl(), without the presence check
        // the JSON form applies before writing "url".
        builder.setUrl(state.getAcmeUrl());

        builder.setComment(state.getComment());

        final PbOptional<AcmeCertificateIssuanceAccountState> accountState = state.getAccount();

        // The order is reachable only through the account, so with no account neither account nor
        // order is set on the struct.
        if (accountState.isPresent())
        {
            builder.setAccount(accountStateToRestStruct(accountState.get()));

            final PbOptional<AcmeCertificateIssuanceOrderState> orderState = accountState.get().getOrder();

            // The order is set on the top-level status struct, beside the account, not inside the
            // account struct.
            if (orderState.isPresent())
                builder.setOrder(orderStateToRestStruct(orderState.get()));
        }

        return builder.build();
    }


    private static JsonObject acmeCertificateIssuanceStateToJson(final AcmeCertificateIssuanceState state)
    {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // An absent URL leaves the "url" key out entirely; a present one is written via its
        // toString().
        if (state.getAcmeUrl().isPresent())
            builder.putString(Values.URL.toString(), state.getAcmeUrl().get().toString());

        // The comment is always written, unlike url, account and order, which depend on presence.
        builder.putString(Values.COMMENT.toString(), state.getComment());

        final PbOptional<AcmeCertificateIssuanceAccountState> accountState = state.getAccount();

        if (accountState.isPresent())
        {
            // The account is nested as its own object under "account".
            builder.putObject(Stores.ACCOUNT.toString(), accountStateToJson(accountState.get()));

            final PbOptional<AcmeCertificateIssuanceOrderState> orderState = accountState.get().getOrder();

            // The order lands at the top level as a sibling of the account, e.g.
            // {"url":"...","comment":"...","account":{"comment":"...","state":"IDLE"},"order":{"comment":"...","lifecycle":"..."}}.
            if (orderState.isPresent())
                builder.putObject(Stores.ORDER.toString(), orderStateToJson(orderState.get()));
        }

        return builder.build();
    }


    private static JsonObject accountStateToJson(final AcmeCertificateIssuanceAccountState accountState)
    {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        builder.putString(Values.COMMENT.toString(), accountState.getComment());

        // Uses the enum's name(), so the value is the constant identifier such as "REFRESHING",
        // whereas the other levels write their statuses with toString().
        builder.putString(Values.STATE.toString(), accountState.getAccountRefresh().getStatus().name());

        return builder.build();
    }


    private static AnfeIpcxDashboardCertificateIssuanceAccountState accountStateToRestStruct(final AcmeCertificateIssuanceAccountState accountState)
    {
        final AnfeIpcxDashboardCertificateIssuanceAccountState.Builder builder = AnfeIpcxDashboardCertificateIssuanceAccountState.Builder
                                                                                                                                      .newInstance();
        builder.setComment(accountState.getComment());

        // Maps the three refresh statuses one to one; any other constant throws
        // UnimplementedEnumError, so a new refresh status needs a case here before such an account
        // can be shown.
        switch (accountState.getAccountRefresh().getStatus())
        {
            case IDLE:
                builder.setState(AnfeIpcxAcmeAccountServiceAccountRefreshStatus.IDLE);
                break;

            case REFRESHING:
                builder.setState(AnfeIpcxAcmeAccountServiceAccountRefreshStatus.REFRESHING);
                break;

            case UPDATING:
                builder.setState(AnfeIpcxAcmeAccountServiceAccountRefreshStatus.UPDATING);
                break;

            default:
                throw new UnimplementedEnumError(accountState.getAccountRefresh().getStatus());
        }

        return builder.build();
    }


    /**
     * Only the comment is always written; creation, lifecycle and authorizationsState appear only
     * when their source values are present or non-empty.
     */
    private static JsonObject orderStateToJson(final AcmeCertificateIssuanceOrderState orderState)
    {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        builder.putString(Values.COMMENT.toString(), orderState.getComment());

        // The creation status is optional; when absent the "creation" key is omitted rather than
        // written as null.
        if (orderState.getOrderCreation().getStatus().isPresent())
            builder.putString(Values.CREATION.toString(), orderState.getOrderCreation().getStatus().get().toString());

        if (orderState.getLifecycle().getStatus().isPresent())
            builder.putString(Values.LIFECYCLE.toString(), orderState.getLifecycle().getStatus().get().toString());

        // An empty authorization table leaves the "authorizationsState" key out instead of writing
        // an empty array.
        if (!orderState.getAuthorizations().isEmpty())
            builder.putArray(Stores.AUTHORIZATIONS_STATE.toString(), orderAuthorizationsToJson(orderState.getAuthorizations()));

        return builder.build();
    }


    private static AnfeIpcxDashboardCertificateIssuanceOrderState orderStateToRestStruct(final AcmeCertificateIssuanceOrderState orderState)
    {
        final AnfeIpcxDashboardCertificateIssuanceOrderState.Builder builder = AnfeIpcxDashboardCertificateIssuanceOrderState.Builder.newInstance();

        builder.setComment(orderState.getComment());

        // With no creation status the struct's creation stays unset; IDLE and RUNNING map
        // directly, and any other constant throws UnimplementedEnumError.
        if (orderState.getOrderCreation().getStatus().isPresent())
        {
            switch (orderState.getOrderCreation().getStatus().get())
            {
                case IDLE:
                    builder.setCreation(AnfeIpcxAcmeOrderServiceOrderCreationStatus.IDLE);
                    break;

                case RUNNING:
                    builder.setCreation(AnfeIpcxAcmeOrderServiceOrderCreationStatus.RUNNING);
                    break;

                default:
                    throw new UnimplementedEnumError(orderState.getOrderCreation().getStatus().get());
            }
        }

        // Each of the nine listed lifecycle constants maps to the IPCX constant of the same name;
        // an unlisted one throws UnimplementedEnumError, and an absent status leaves lifecycle
        // unset.
        if (orderState.getLifecycle().getStatus().isPresent())
        {
            switch (orderState.getLifecycle().getStatus().get())
            {
                case END:
                    builder.setLifecycle(AnfeIpcxAcmeOrderServiceLifecycleStatus.END);
                    break;

                case FINALIZING:
                    builder.setLifecycle(AnfeIpcxAcmeOrderServiceLifecycleStatus.FINALIZING);
                    break;

                case GETTING_CERTIFICATE:
                    builder.setLifecycle(AnfeIpcxAcmeOrderServiceLifecycleStatus.GETTING_CERTIFICATE);
                    break;

                case IDLE:
                    builder.setLifecycle(AnfeIpcxAcmeOrderServiceLifecycleStatus.IDLE);
                    break;

                case PENDING:
                    builder.setLifecycle(AnfeIpcxAcmeOrderServiceLifecycleStatus.PENDING);
                    break;

                case PROCESSING:
                    builder.setLifecycle(AnfeIpcxAcmeOrderServiceLifecycleStatus.PROCESSING);
                    break;

                case READY:
                    builder.setLifecycle(AnfeIpcxAcmeOrderServiceLifecycleStatus.READY);
                    break;

                case VALID:
                    builder.setLifecycle(AnfeIpcxAcmeOrderServiceLifecycleStatus.VALID);
                    break;

                case WAITING_FOR_PROCESSING:
                    builder.setLifecycle(AnfeIpcxAcmeOrderServiceLifecycleStatus.WAITING_FOR_PROCESSING);
                    break;

                default:
                    throw new UnimplementedEnumError(orderState.getLifecycle().getStatus().get());
            }
        }

        // As in the JSON form, an empty authorization table leaves authorizationsState unset.
        if (!orderState.getAuthorizations().isEmpty())
            builder.setAuthorizationsState(orderAuthorizationsToRestStruct(orderState.getAuthorizations()));

        return builder.build();
    }


    /**
     * One array element per authorization, in the table's iteration order.
     */
    private static JsonArray orderAuthorizationsToJson(final AcmeCertificateIssuanceAuthorizationStateTable authorizations)
    {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (final AcmeCertificateIssuanceAuthorizationState auth : authorizations)
            builder.add(orderAuthorizationToJson(auth));

        return builder.build();
    }


    /**
     * Mirrors orderAuthorizationsToJson: one list element per authorization, in the table's
     * iteration order.
     */
    private static AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList orderAuthorizationsToRestStruct(final AcmeCertificateIssuanceAuthorizationStateTable authorizations)
    {
        final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList.Builder builder = AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList
                                                                                                                                                                .Builder
                                                                                                                                                                .newInstance();
        for (final AcmeCertificateIssuanceAuthorizationState auth : authorizations)
            builder.add(orderAuthorizationToRestStruct(auth));

        return builder.build();
    }


    private static JsonObject orderAuthorizationToJson(final AcmeCertificateIssuanceAuthorizationState state)
    {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // Exactly one of "state" and "error" is written: the status string when present, otherwise
        // the message of the error held by the status.
        if (state.getLifecycle().getStatus().isPresent())
            builder.putString(Values.STATE.toString(), state.getLifecycle().getStatus().get().toString());
        else
            builder.putString(Values.ERROR.toString(), state.getLifecycle().getStatus().getError().getMessage());

        // Challenges are nested per authorization, and the key is omitted when the authorization
        // has none.
        if (!state.getChallenges().isEmpty())
        {
            final JsonArray.Builder challengesBuilder = JsonArray.Builder.newInstance();

            for (final AcmeCertificateIssuanceChallengeState challenge : state.getChallenges())
                challengesBuilder.add(challengeToJson(challenge));

            builder.putArray(Stores.CHALLENGES_STATE.toString(), challengesBuilder.build());
        }

        return builder.build();
    }


    private static AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState orderAuthorizationToRestStruct(final AcmeCertificateIssuanceAuthorizationState state)
    {
        final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState.Builder builder = AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState.Builder
                                                                                                                                                         .newInstance();

        // Six authorization lifecycle constants map by name and any other throws
        // UnimplementedEnumError; state and error are exclusive, as in the JSON form.
        if (state.getLifecycle().getStatus().isPresent())
        {
            switch (state.getLifecycle().getStatus().get())
            {
                case DEACTIVATED:
                    builder.setState(AnfeIpcxAcmeAuthorizationServiceLifecycleStatus.DEACTIVATED);
                    break;

                case EXPIRED:
                    builder.setState(AnfeIpcxAcmeAuthorizationServiceLifecycleStatus.EXPIRED);
                    break;

                case IDLE:
                    builder.setState(AnfeIpcxAcmeAuthorizationServiceLifecycleStatus.IDLE);
                    break;

                case PENDING:
                    builder.setState(AnfeIpcxAcmeAuthorizationServiceLifecycleStatus.PENDING);
                    break;

                case REVOKED:
                    builder.setState(AnfeIpcxAcmeAuthorizationServiceLifecycleStatus.REVOKED);
                    break;

                case VALID:
                    builder.setState(AnfeIpcxAcmeAuthorizationServiceLifecycleStatus.VALID);
                    break;

                default:
                    throw new UnimplementedEnumError(state.getLifecycle().getStatus().get());
            }
        }
        else
        {
            // Without a status the error message is carried instead, so a failed lookup still
            // shows up on the dashboard.
            builder.setError(state.getLifecycle().getStatus().getError().getMessage());
        }

        // An authorization without challenges leaves challengesState unset rather than setting an
        // empty list.
        if (!state.getChallenges().isEmpty())
        {
            final AnfeIpcxAcmeOrderChallengesStateList.Builder challengesBuilder = AnfeIpcxAcmeOrderChallengesStateList.Builder.newInstance();

            for (final AcmeCertificateIssuanceChallengeState challenge : state.getChallenges())
                challengesBuilder.add(challengeToRestStruct(challenge));

            builder.setChallengesState(challengesBuilder.build());
        }

        return builder.build();
    }


    /**
     * Challenge JSON holds only one key, "state" or "error", chosen the same way as for
     * authorizations.
     */
    private static JsonObject challengeToJson(final AcmeCertificateIssuanceChallengeState state)
    {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        if (state.getLifecycle().getStatus().isPresent())
            builder.putString(Values.STATE.toString(), state.getLifecycle().getStatus().get().toString());
        else
            builder.putString(Values.ERROR.toString(), state.getLifecycle().getStatus().getError().getMessage());

        return builder.build();
    }


    private static AnfeIpcxAcmeOrderChallengesState challengeToRestStruct(final AcmeCertificateIssuanceChallengeState state)
    {
        final AnfeIpcxAcmeOrderChallengesState.Builder builder = AnfeIpcxAcmeOrderChallengesState.Builder.newInstance();

        // A present challenge status is mapped by name to the IPCX challenge status, for the six
        // listed constants.
        if (state.getLifecycle().getStatus().isPresent())
        {
            switch (state.getLifecycle().getStatus().get())
            {
                case IDLE:
                    builder.setState(AnfeIpcxAcmeChallengeServiceLifecycleStatus.IDLE);
                    break;

                case PREPARING:
                    builder.setState(AnfeIpcxAcmeChallengeServiceLifecycleStatus.PREPARING);
                    break;

                case PROCESSING:
                    builder.setState(AnfeIpcxAcmeChallengeServiceLifecycleStatus.PROCESSING);
                    break;

                case SENDING_RESPONSE:
                    builder.setState(AnfeIpcxAcmeChallengeServiceLifecycleStatus.SENDING_RESPONSE);
                    break;

                case VALID:
                    builder.setState(AnfeIpcxAcmeChallengeServiceLifecycleStatus.VALID);
                    break;

                case WAITING_FOR_PROCESSING:
                    builder.setState(AnfeIpcxAcmeChallengeServiceLifecycleStatus.WAITING_FOR_PROCESSING);
                    break;

                default:
            }
        }
        else
        {
            // An absent status carries the error message instead of a state, matching the
            // authorization mapping.
            builder.setError(state.getLifecycle().getStatus().getError().getMessage());
        }

        return builder.build();
    }
}
