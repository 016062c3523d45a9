/*
 * Puts the seven directory-type tables under the single type Directory, so callers can treat
 * aggregate, Azure, database, LDAP, SIP registrar, static dial-string and static user directories
 * as one group. The built group and its Builder are each made from the same seven tables of their
 * owning table, listed in the same order as SORTS. The Builder's replace sends a new object to the
 * table that matches its runtime class. removeReferences and replaceReferences go through every
 * table whose records can name a directory, so that deleting or renaming a directory leaves no
 * reference pointing at a name that is gone.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.pb.PbSortSet;

public final class DirectoryGroup
extends
    ConfigStatusObjectTableGroup<Directory<?, ?>>
{
    /**
     * The set holds exactly the sorts of the seven tables passed to the constructor, so a sort
     * belongs to this group only if its table does.
     */
    public static PbSortSet SORTS = PbSortSet.of(
        AggregateDirectory.SORT,
        AzureActiveDirectory.SORT,
        DbDirectory.SORT,
        LdapDirectory.SORT,
        SipRegistrar.SORT,
        StaticDialStringDirectory.SORT,
        StaticUserDirectory.SORT);

 // Creation

    DirectoryGroup(ConfigStatusObjectTable table)
    {
        // Each argument is a table already held by the owning table, so the group shares those
        // tables rather than holding objects of its own.
        super(
            table,
            table.aggregateDirectorys(),
            table.azureActiveDirectories(),
            table.dbDirectories(),
            table.ldapDirectories(),
            table.sipRegistrars(),
            table.staticDialStringDirectories(),
            table.staticUserDirectories());
    }

 // Implementation

    public static final class Builder
    extends
        ConfigStatusObjectTableGroup.Builder<Directory<?, ?>>
    {
     // Creation

        Builder(ConfigStatusObjectTable.Builder tableBuilder)
        {
            // Mirrors the built group's constructor, but over the sub-builders, so edits made
            // through the group land in the same sub-builders that tableBuilder later builds.
            super(
                tableBuilder,
                tableBuilder.aggregateDirectorys(),
                tableBuilder.azureActiveDirectories(),
                tableBuilder.dbDirectories(),
                tableBuilder.ldapDirectories(),
                tableBuilder.sipRegistrars(),
                tableBuilder.staticDialStringDirectories(),
                tableBuilder.staticUserDirectories());
        }

     // Operations

        @Override
        public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(
            CsObjectRecordName oldName,
            Directory<?, ?> newObject,
            boolean replaceReferences)
        {
            // Only newObject is checked for null here; oldName and replaceReferences go unchanged
            // to whichever table's replace is chosen.
            PbArguments.checkNotNull(newObject, "newObject");

            // The instanceof chain picks the target table from newObject's runtime class and casts
            // it to that table's type. For example, a StaticUserDirectory fails the first six
            // tests and goes to staticUserDirectories().replace.
            if (newObject instanceof AggregateDirectory)
            {
                return (this.tableBuilder.aggregateDirectorys()
                    .replace(
                        oldName,
                        (AggregateDirectory)newObject,
                        replaceReferences));
            }

            if (newObject instanceof AzureActiveDirectory)
            {
                return (this.tableBuilder.azureActiveDirectories()
                    .replace(
                        oldName,
                        (AzureActiveDirectory)newObject,
                        replaceReferences));
            }

            if (newObject instanceof DbDirectory)
            {
                return (this.tableBuilder.dbDirectories()
                    .replace(
                        oldName,
                        (DbDirectory)newObject,
                        replaceReferences));
            }

            if (newObject instanceof LdapDirectory)
            {
                return (this.tableBuilder.ldapDirectories()
                    .replace(
                        oldName,
                        (LdapDirectory)newObject,
                        replaceReferences));
            }

            if (newObject instanceof SipRegistrar)
            {
                return (this.tableBuilder.sipRegistrars()
                    .replace(
                        oldName,
                        (SipRegistrar)newObject,
                        replaceReferences));
            }

            if (newObject instanceof StaticDialStringDirectory)
            {
                return (this.tableBuilder.staticDialStringDirectories()
                    .replace(
                        oldName,
                        (StaticDialStringDirectory)newObject,
                        replaceReferences));
            }

            else if (newObject instanceof StaticUserDirectory)
            {
                return (this.tableBuilder.staticUserDirectories()
                    .replace(
                        oldName,
                        (StaticUserDirectory)newObject,
                        replaceReferences));
            }

            else
            {
                // Thrown when newObject is a Directory of none of the seven classes tested above.
                throw new PbUnreachableCodeError();
            }
        }

        @Override
        public void removeReferences(CsObjectRecordName name)
        {
            // The order of these calls is not tied to any later step. Each call clears name from
            // one kind of field in one table, starting with rule operands A and B in the plain and
            // hysteresis rulesets of conditions.
            this.tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            this.tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // From here on the calls cover route supervisions, SIP authentication, user-agent,
            // registration and plain-route policies, transport connections, and the establishment
            // and path-replacement route filters and forks of telephony router stacks. All of
            // these can name a directory.
            this.tableBuilder.directoryRouteSupervisions().removeDirectoryName(name);
            this.tableBuilder.sipAuthenticationStacks().removeClientUsrReferenceDirectoryName(name);
            this.tableBuilder.sipAuthenticationStacks().removeServerUserDirectoryName(name);
            this.tableBuilder.sipUserAgentStacks().removeRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipUserAgentStacks().removeRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipUserAgentRegistrations().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipUserAgentRegistrations().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipRoutesPlainRoutes().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipRoutesPlainRoutes().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.standardTransportConnections().removeAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersSourceDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersDestinationDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersAssertedDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersFirstRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersLastRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersTransferrerDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteEstablishForkDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersSourceDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersDestinationDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersAssertedDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersFirstRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersLastRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersTransferrerDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteEstablishForkDirectoryName(name);
            // A directory can list other directories as backends of an aggregate directory, so
            // removing one directory also cuts it out of any aggregate that uses it.
            this.tableBuilder.aggregateDirectorys().removeBackendsDirectoryName(name);
            // This field names a SIP registrar, and it is cleared for any directory name. That is
            // harmless for names that belong to no SIP registrar.
            this.tableBuilder.telephonyViaSipStacks().removeRegistrarOptionsSipRegistrarName(name);
            this.tableBuilder.webrtcServerStacks().removeUsrDirectoryName(name);
            // The sweep ends with WebRTC server and WebSocket stacks, which refer to directories
            // for user lookup and authentication.
            this.tableBuilder.websocketStacks().removeAuthenticationDirectoryName(name);
        }

        /**
         * Goes through the same table-and-field pairs as removeReferences, in the same order, so
         * every place that can be cleared can also be renamed. Add any new referring field to both
         * methods.
         */
        @Override
        public void replaceReferences(
            CsObjectRecordName oldName,
            CsObjectRecordName newName)
        {
            // Both names are wrapped once and reused by every call below, because the table-level
            // replace methods take PbOptional arguments.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            this.tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // For example, renaming a directory from A to B rewrites A to B in route supervisions,
            // in the telephony router filters and forks, and in aggregate backend lists alike.
            this.tableBuilder.directoryRouteSupervisions().replaceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipAuthenticationStacks().replaceClientUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipAuthenticationStacks().replaceServerUserDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipUserAgentStacks().replaceRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipUserAgentStacks().replaceRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipUserAgentRegistrations().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipUserAgentRegistrations().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipRoutesPlainRoutes().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipRoutesPlainRoutes().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.standardTransportConnections().replaceAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersSourceDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersDestinationDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersAssertedDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersLastRedirectDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersTransferrerDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteEstablishForkDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersSourceDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersDestinationDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersAssertedDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersFirstRedirectDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersLastRedirectDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersTransferrerDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteEstablishForkDirectoryName(optOldName, optNewName);
            // Renaming a directory updates aggregate directories that list it as a backend, so
            // such aggregates keep pointing at the renamed directory.
            this.tableBuilder.aggregateDirectorys().replaceBackendsDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyViaSipStacks().replaceRegistrarOptionsSipRegistrarName(optOldName, optNewName);
            this.tableBuilder.webrtcServerStacks().replaceUsrDirectoryName(optOldName, optNewName);
            this.tableBuilder.websocketStacks().replaceAuthenticationDirectoryName(optOldName, optNewName);
        }
    }
}
