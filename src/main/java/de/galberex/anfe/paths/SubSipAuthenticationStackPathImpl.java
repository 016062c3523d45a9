/*
 * Abstract path to a SIP authentication stack object that sits below another object-based path. It
 * hands its parent and SipAuthenticationStack.SORT to SubObjectChildPathImpl. Each builder wraps
 * this path in a nested implementation class of SipAuthenticationStackPath, and relocate is left
 * to subclasses. The server user directory choice is settled against a given configuration: each
 * possible directory path is tried in turn, and the first one whose element is present is
 * returned.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The type parameters RE, BOE and PE pass unchanged to the superclass and to every child path
 * built here. Only the object element type is fixed, to SipAuthenticationStack.
 */
public abstract class SubSipAuthenticationStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, SipAuthenticationStack> implements SubSipAuthenticationStackPath<RE, BOE, PE> {

    /**
     * The constructor is package-private, so only classes in this package can subclass. The parent
     * may be an ObjectBasedChildPath with any child type; the SORT constant tells the superclass
     * which object sort this path addresses.
     */
    SubSipAuthenticationStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {

        super(parentPath, SipAuthenticationStack.SORT);
    }

    // updates
    @Override
    abstract public SubSipAuthenticationStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);

    // path builders
    @Override
    final public UsrReferencePath<RE, BOE, SipAuthenticationStack> clientUsrReferencePath() {

        // Each call builds a new path object and nothing is cached, so two calls return distinct
        // instances.
        return new SipAuthenticationStackPath.ClientUsrReferencePathImpl<>(this);
    }

    // 'choice' accessors
    @Override
    public PbOptional<? extends SubDirectoryPath<RE, BOE, SipAuthenticationStack, ?>> serverUserDirectoryPath(ConfigStatusConfiguration configStatusConfiguration) {


        // The probes run in a fixed order: Azure Active Directory, aggregate, LDAP, DB, SIP
        // registrar, static dial string, static user. When several elements are present, the
        // earlier one wins. For example, with both an LDAP and a static user directory present,
        // the LDAP path is returned. Each probe performs its own getElement lookup, so a miss
        // costs up to seven lookups. This order differs from the order of the builder methods
        // below, where DB comes before LDAP.
        SubDirectoryPath<RE, BOE, SipAuthenticationStack, ?> azureActiveDirectory = this.serverUserDirectoryAsAzureActiveDirectoryPath();

        if (azureActiveDirectory.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(azureActiveDirectory);
        }


        SubAggregateDirectoryPath<RE, BOE, SipAuthenticationStack> aggregateDirectory = this.serverUserDirectoryAsAggregateDirectoryPath();

        if (aggregateDirectory.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(aggregateDirectory);
        }


        SubLdapDirectoryPath<RE, BOE, SipAuthenticationStack> ldapDirectory = this.serverUserDirectoryAsLdapDirectoryPath();

        if (ldapDirectory.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(ldapDirectory);
        }


        SubDbDirectoryPath<RE, BOE, SipAuthenticationStack> dbDirectory = this.serverUserDirectoryAsDbDirectoryPath();

        if (dbDirectory.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(dbDirectory);
        }


        SubSipRegistrarPath<RE, BOE, SipAuthenticationStack> sipRegistrarDirectory = this.serverUserDirectoryAsSipRegistrarPath();

        if (sipRegistrarDirectory.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(sipRegistrarDirectory);
        }


        SubStaticDialStringDirectoryPath<RE, BOE, SipAuthenticationStack> staticDialStringDirectory = this.serverUserDirectoryAsStaticDialStringDirectoryPath();

        if (staticDialStringDirectory.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(staticDialStringDirectory);
        }


        SubStaticUserDirectoryPath<RE, BOE, SipAuthenticationStack> staticUserDirectory = this.serverUserDirectoryAsStaticUserDirectoryPath();

        if (staticUserDirectory.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(staticUserDirectory);
        }


        // Empty only when none of the seven directory elements resolves in the given
        // configuration.
        return PbOptional.empty();
    }

    /**
     * These builders return a path whether or not the element exists; only getElement in the
     * choice accessor checks for presence.
     */
    @Override
    final public SubAzureActiveDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsAzureActiveDirectoryPath() {

        return new SipAuthenticationStackPath.UserDirectoryAsAzureActiveDirectoryPathImpl<>(this);
    }

    @Override
    final public SubAggregateDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsAggregateDirectoryPath() {

        return new SipAuthenticationStackPath.UserDirectoryAsAggregateDirectoryPathImpl<>(this);
    }

    @Override
    final public SubDbDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsDbDirectoryPath() {

        return new SipAuthenticationStackPath.UserDirectoryAsDbDirectoryPathImpl<>(this);
    }

    @Override
    final public SubLdapDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsLdapDirectoryPath() {

        return new SipAuthenticationStackPath.UserDirectoryAsLdapDirectoryPathImpl<>(this);
    }

    @Override
    final public SubSipRegistrarPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsSipRegistrarPath() {

        return new SipAuthenticationStackPath.UserDirectoryAsSipRegistrarPathImpl<>(this);
    }

    @Override
    final public SubStaticDialStringDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsStaticDialStringDirectoryPath() {

        return new SipAuthenticationStackPath.UserDirectoryAsStaticDialStringDirectoryPathImpl<>(this);
    }

    @Override
    final public SubStaticUserDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsStaticUserDirectoryPath() {

        return new SipAuthenticationStackPath.UserDirectoryAsStaticUserDirectoryPathImpl<>(this);
    }
}
