/*
 * Holds the OAuth client records of a configuration status table and keeps their links to other
 * records consistent. The immutable table finds which MS Graph clients name a given OAuth client.
 * It also walks from each OAuth client to the HTTP client it names, sharing a visited set so that
 * cycles end. Its Builder creates OAuth clients, either with a generated HTTP client or detached.
 * For the MS Graph client-credentials grant, the generated HTTP client also gets a network
 * security profile that holds a fixed certificate list. When records are renamed or removed, the
 * Builder rewrites or clears names in condition rules, MS Graph clients and its own HTTP client
 * references. Tables come only from Builder.build, and newBuilder copies a table back into a
 * builder bound to a table builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.oauth.client.OauthClientAnynodefeMetaData;
import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.oauth.OauthGrantType;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Table of OAuth client records. Each record references one HTTP client by name and may itself be
 * referenced by MS Graph clients and condition rules.
 */
public final class OauthClientTable extends ConfigStatusSortObjectTable<OauthClient>
{
    /**
     * The table shares the sort of the OauthClient record type, so the table, its Builder and the
     * records all report one and the same PbSort value.
     */
    public static final PbSort SORT = OauthClient.SORT;

    /**
     * Returns the shared constant rather than a per-instance value, so every OauthClientTable and
     * every Builder answers with the same sort.
     */
    @Override
    public PbSort getSort()
    {
        // SORT is a static final copy of OauthClient.SORT taken at class initialization, so no
        // per-call lookup happens here.
        return SORT;
    }

    /**
     * Adds to the builder every MS Graph client whose configured OAuth client name equals this
     * object's name. Clients with no OAuth client name are skipped.
     */
    @SuppressWarnings("boxing")
    public void addByOauthClientNameReferencingMsGraphClients(
        OauthClient object, ConfigStatusObjectTable.Builder builder)
    {
        // Both arguments are checked before the scan begins, so a null never reaches the loop, and
        // no partial set of clients is added to the builder.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // table is the parent object table given at construction. The scan is linear over all of
        // its MS Graph clients, so the cost grows with their count, and the result follows that
        // table's iteration order.
        for (MsGraphClient referencingObject : table.msGraphClients())
        {
            // The OAuth client name is optional in the MS Graph client config. An absent name
            // means that client refers to no OAuth client at all.
            PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getOauthClientName();
            // Both conditions are needed: get() is only reached after isPresent() is true. For
            // example, a client whose name is empty is skipped, while a client whose name equals
            // this object's name, say n1, is added; one naming n2 is not.
            if (name.isPresent()
                && object.getName().equals(name.get()))
            {
                // Each matching client is added as it is found, so several matches produce several
                // add calls into the same msGraphClients section of the builder.
                builder.msGraphClients().add(referencingObject);
            }
        }
    }

    /**
     * Collects the matching MS Graph clients into a fresh table that holds only those references.
     */
    public ConfigStatusObjectTable getByOauthClientNameReferencingMsGraphClients(
        OauthClient object)
    {
        // A new, empty builder is used so that the result holds only the MS Graph clients found
        // for this object and nothing collected elsewhere.
        ConfigStatusObjectTable.Builder builder =
            ConfigStatusObjectTable.Builder.newInstance();
        // This reuses the add variant, so both methods always apply the same matching rule.
        addByOauthClientNameReferencingMsGraphClients(object, builder);
        // build turns the collected references into a table. The caller gets a separate result on
        // each call, and the table owned by this object is not changed.
        return builder.build();
    }

    /**
     * The base references come first, then the MS Graph clients that point at this object by name.
     */
    @Override
    public void addReferencingObjects(
        OauthClient object, ConfigStatusObjectTable.Builder builder)
    {
        // The superclass runs first, so any references it collects come before the MS Graph
        // clients in the builder. The overridden method adds to that set; it does not replace it.
        super.addReferencingObjects(object, builder);

        // This is the one kind of reference this table adds on top of the base class, and it
        // matches the MS Graph part that removeReferences and replaceReferences handle in the
        // Builder.
        addByOauthClientNameReferencingMsGraphClients(object, builder);
    }

    /**
     * Visits this object once and then its HTTP client, if any. Every argument must be non-null.
     */
    @Override
    public void traverse(
        OauthClient object,
        PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
        HashSet<CsObjectRecordName> visitedObjects,
        ConfigStatusObjectRecordTraverseVisitor visitor)
    {
        // The four checks run before the visited set is read or changed, so a bad argument leaves
        // visitedObjects untouched.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is marked as visited before the visitor runs, so a reference cycle back to this
        // object ends here instead of recursing. It stays marked even when the visitor declines
        // it, so a second path to it is not visited either.
        if (!visitedObjects.contains(object.getName()))
        {
            // The set is keyed by CsObjectRecordName, so two record objects that share a name
            // count as the same node for the cycle check.
            visitedObjects.add(object.getName());

            // The referenced HTTP client is traversed only when the visitor accepts this object. A
            // false return prunes everything below it.
            if (visitor.visit(parent, object))
            {
                // If no HTTP client with the configured name exists in the table, the traversal
                // stops at this object without error.
                PbOptional<HttpClient> httpClient =
                    table.httpClients().get(object.getConfig().getHttpClientName());
                // For example, if the config names an HTTP client h1 and the table holds h1, the
                // walk goes on to h1 with this object as parent. If h1 was removed without its
                // references being cleared, the lookup is empty and nothing more is visited.
                if (httpClient.isPresent())
                {
                    // This object is passed as the parent, so the visitor sees the HTTP client as
                    // a child of this OAuth client. The shared visited set is passed on unchanged.
                    table.httpClients().traverse(
                        httpClient.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    /**
     * The new builder starts as a copy of this table's contents and is bound to the given table
     * builder.
     */
    @Override
    OauthClientTable.Builder newBuilder(
        ConfigStatusObjectTable.Builder tableBuilder)
    {
        // copyOf seeds the new builder with this table's current records, so edits made through it
        // start from this state and do not change this immutable table.
        return OauthClientTable.Builder.copyOf(tableBuilder, this);
    }

    /**
     * The constructor is private, so the only way to obtain an OauthClientTable is Builder.build,
     * which passes the builder holding the records.
     */
    private OauthClientTable(
        ConfigStatusObjectTable table, OauthClientTable.Builder builder)
    {
        // The parent table and the builder go to the superclass, which keeps the records; this
        // class adds no fields of its own.
        super(table, builder);
    }

    /**
     * This mutable builder collects OauthClient records, creates new ones and keeps names in other
     * parts of the shared table builder in step when OAuth clients or HTTP clients are renamed or
     * removed.
     */
    public static final class Builder
        extends ConfigStatusSortObjectTable.Builder<OauthClient>
    {
        /**
         * An empty builder bound to the given table builder. The binding is what lets createGraph
         * and the reference methods reach other tables through tableBuilder.
         */
        static OauthClientTable.Builder newInstance(
            ConfigStatusObjectTable.Builder tableBuilder)
        {
            // The constructors are private, so this factory and copyOf are the only ways to create
            // a Builder.
            return new OauthClientTable.Builder(tableBuilder);
        }

        /**
         * The copy starts with every record of source and is bound to tableBuilder, which may be a
         * different table builder from the one that produced source.
         */
        static OauthClientTable.Builder copyOf(
            ConfigStatusObjectTable.Builder tableBuilder, OauthClientTable source)
        {
            // Copying the records is left to the superclass constructor, which receives the source
            // table.
            return new OauthClientTable.Builder(tableBuilder, source);
        }

        /**
         * Used by newInstance; the superclass keeps tableBuilder for later cross-table calls.
         */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder)
        {
            // No records are added here, so a builder made this way starts empty.
            super(tableBuilder);
        }

        /**
         * Used by copyOf; the two constructors differ only in whether a source table is given.
         */
        private Builder(
            ConfigStatusObjectTable.Builder tableBuilder, OauthClientTable source)
        {
            // The superclass takes the records from source, so this builder starts with its
            // contents.
            super(tableBuilder, source);
        }

        /**
         * Must match the table's sort, and it does, because both return the same SORT constant.
         */
        @Override
        public PbSort getSort()
        {
            // The builder has no sort of its own; this returns the table's constant.
            return SORT;
        }

        /**
         * Uses the default for the HTTP client name, so a new HTTP client is always created
         * alongside the OAuth client.
         */
        @Override
        public OauthClient createGraph(ObjectGraphOptions options)
        {
            // The type witness is needed to fix the generic type of the default value. The call
            // then takes the isDefault branch of the two-argument overload.
            return createGraph(options, PbDefaultable.<PbOptional<CsObjectRecordName>>getDefault());
        }

        /**
         * Creates a new OAuth client with a fresh UUID name, adds it to this builder and returns
         * it. If the HTTP client name is explicitly given, that value is used as-is. It may be
         * empty, which leaves the client without an HTTP client.
         */
        public OauthClient createGraph(
            ObjectGraphOptions options,
            // Defaultable.getDefault() creates a new HTTP client object
            PbDefaultable<PbOptional<CsObjectRecordName>> httpClientName)
        {
            // Only the options are checked here. The HTTP client name is used directly by the
            // isDefault call below.
            PbArguments.checkNotNull(options, "options");

            // The OAuth options are collected in this builder first and built only once the HTTP
            // client name is set, because the finished options are immutable.
            OauthClientOptions.Builder config = OauthClientOptions.Builder.newInstance();

            // A default value means no name was chosen, so an HTTP client is created and its
            // generated name is used. An explicit value, empty or not, skips all creation.
            if (httpClientName.isDefault())
            {
                // The grant type is read from a freshly created options builder, so this falls
                // back to the grant type default unless the new builder already carries one.
                OauthGrantType grantType =
                    config.getGrantType().orDefault(OauthClientOptions.getGrantTypeDefault());

                // The variable has no initial value, and each branch below assigns it once, so the
                // compiler can prove it is set before getName is called.
                HttpClient httpClient;

                // For this grant type the HTTP client needs its own network security profile with
                // a fixed set of trusted certificates. The profile is created first so that its
                // name can be handed to the HTTP client.
                if (grantType == OauthGrantType.MS_GRAPH_CLIENT_CREDENTIALS)
                {
                    // The profile goes into the shared table builder, not into this builder, so it
                    // becomes a record of the network security profile table in the same
                    // configuration build.
                    NetworkSecurityProfile networkSecurityProfile =
                        tableBuilder.networkSecurityProfiles().createGraph(
                            options, Overwrite.with(MS_GRAPH_CLIENT_TRUSTED_CERTIFICATES));

                    // The first argument after the options stays at its default, and only the
                    // network security profile name is set.
                    httpClient =
                        tableBuilder.httpClients().createGraph(
                            options,
                            PbDefaultable.getDefault(),
                            PbDefaultable.of(PbOptional.of(
                                networkSecurityProfile.getName())));
                }
                else
                {
                    // Other grant types get an HTTP client with all-default settings.
                    httpClient = tableBuilder.httpClients().createGraph(options);
                }

                // The generated HTTP client is referenced by name only, so it must already be in
                // the table builder before this OAuth client is built.
                config.setHttpClientName(httpClient.getName());
            }
            else
            {
                // The given name is not checked against the HTTP client table here. If it names no
                // existing client, traverse simply stops at this OAuth client.
                config.setHttpClientName(httpClientName.get());
            }

            // Comment, visibility, enabled state and the generated-by marker all come from the
            // options. The name is a new UUID, so repeated calls never collide.
            OauthClient object =
                OauthClient.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(
                        OauthClientAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .setConfig(config.build())
                    .build();
            // The object is added before it is returned, so the caller receives an entry that
            // already belongs to this builder.
            add(object);
            // The returned object is the exact instance stored by add, so the caller can read its
            // generated name to reference it elsewhere.
            return object;
        }

        /**
         * Unlike createGraph, this sets no config and no meta data and creates no HTTP client.
         * Only the comment must be non-null.
         */
        @Override
        public OauthClient createDetached(String comment, boolean visible, boolean enabled)
        {
            // visible and enabled are primitives and cannot be null, so the comment is the only
            // argument that needs a check.
            PbArguments.checkNotNull(comment, "comment");

            // A new UUID name is used, as in createGraph, so detached clients never collide with
            // generated ones by name.
            OauthClient object =
                OauthClient.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            // Added before returning, so the new record is part of this builder right away.
            add(object);
            // The caller gets the stored instance and can use its name to fill in config later
            // through other builder operations.
            return object;
        }

        /**
         * Rewrites the HTTP client reference in every OAuth client that currently points at
         * oldName. Empty values are compared like any other value: an empty oldName matches
         * clients that have no HTTP client, and an empty newName clears the reference.
         */
        public void replaceHttpClientName(
            PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
        {
            // Both values are required objects, even though the optionals inside may be empty; an
            // absent name is given as an empty optional, not as null.
            PbArguments.checkNotNull(oldName, "oldName");
            // Checked before the early return, so a null newName is rejected even when oldName is
            // also null.
            PbArguments.checkNotNull(newName, "newName");

            // Equal names would rebuild every matching object with no change, so the call returns
            // early instead.
            if (newName.equals(oldName))
            {
                // For example, replacing h1 with h1, or empty with empty, leaves every record as
                // it was, so nothing is rebuilt or replaced.
                return;
            }

            // The loop visits every OAuth client held by this builder, so all clients that point
            // at the old name are rewritten in a single pass.
            for (OauthClient object : this)
            {
                // The comparison is between whole optionals. With oldName = h1, a client
                // configured with h1 matches, while one with h2 or with no name does not; with an
                // empty oldName, only clients without a name match.
                if (object.getConfig().getHttpClientName().equals(oldName))
                {
                    // The options and the client are immutable, so a changed copy is built and
                    // then stored under the same name through replace.
                    OauthClientOptions config =
                        object.getConfig()
                            .newBuilder()
                            .setHttpClientName(newName)
                            .build();

                    // Only the config changes. Name, comment, visibility, enabled state and meta
                    // data are carried over through newBuilder.
                    object = object.newBuilder().setConfig(config).build();

                    // The rebuilt record keeps its name, so replace swaps it in under the same
                    // name rather than adding a second entry.
                    replace(object);
                }
            }
        }

        /**
         * Clears the HTTP client reference of every OAuth client that points at the given name.
         * Those clients are kept, not removed.
         */
        public void removeHttpClientName(CsObjectRecordName name)
        {
            // The empty newName means a matching client has its reference cleared. Since the given
            // name is present, clients that already have no HTTP client never match.
            replaceHttpClientName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Called when an OAuth client with this name goes away. Condition rules may name it as
         * operand A or B in normal or hysteresis rulesets, and MS Graph clients may refer to it,
         * so all of these places are cleared.
         */
        @Override
        public void removeReferences(CsObjectRecordName name)
        {
            // Rules that use this name as operand A are removed from the normal rulesets.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            // The same for operand B, since a rule can name the client on either side.
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            // Hysteresis rulesets are kept apart from normal ones, so they are cleared with their
            // own calls, first for operand A.
            tableBuilder.conditions()
                .removeHysteresisRulesetRulesOperandAObjectName(name);
            // Operand B of the hysteresis rules; together with the three calls above, this covers
            // both operands in both ruleset kinds.
            tableBuilder.conditions()
                .removeHysteresisRulesetRulesOperandBObjectName(name);
            // MS Graph clients are not removed. Their optional OAuth client name is cleared, which
            // matches the present-name check used by
            // addByOauthClientNameReferencingMsGraphClients.
            tableBuilder.msGraphClients().removeOauthClientName(name);
        }

        /**
         * Keeps every reference consistent when an OAuth client is renamed. It covers the same
         * places that removeReferences clears, so both methods must be changed together when a new
         * referencing kind is added.
         */
        @SuppressWarnings("boxing")
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
        {
            // Both names are wrapped because the target methods take optional names. Since
            // Optional.of is used, neither argument may be absent.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            // The new name is wrapped the same way, so each target gets a present old name and a
            // present new name.
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            // Operand A in normal rulesets; each call below targets one of the places that
            // removeReferences clears, in the same order.
            tableBuilder.conditions()
                .replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            // Operand B in normal rulesets gets the same rename.
            tableBuilder.conditions()
                .replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            // Operand A in hysteresis rulesets.
            tableBuilder.conditions()
                .replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            // Operand B in hysteresis rulesets.
            tableBuilder.conditions()
                .replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // MS Graph clients that named the old OAuth client now name the new one, so the
            // matching in the table still finds them after the rename.
            tableBuilder.msGraphClients().replaceOauthClientName(optOldName, optNewName);
        }

        /**
         * Turns the collected entries into an immutable table bound to the given parent table.
         */
        @Override
        OauthClientTable build(ConfigStatusObjectTable table)
        {
            // The new table takes its records from this builder, and its table field is set to the
            // parent table passed in here.
            return new OauthClientTable(table, this);
        }

        /**
         * These certificates become the trusted list of the network security profile that
         * createGraph makes for the MS Graph client-credentials grant.
         */
        private static final CryX509CertificateList MS_GRAPH_CLIENT_TRUSTED_CERTIFICATES;
        /**
         * This static block runs once, when the Builder class is initialized. Because
         * AssertionError is an Error, Java rethrows it as it is, and any later use of this class
         * fails with NoClassDefFoundError.
         */
        static
        {
            // The builder capacity of 10 matches the ten certificates added below. If more are
            // added, the builder may need to grow past this size.
            CryX509CertificateList.Builder builder =
                CryX509CertificateList.Builder.newInstance(10);
            // The PEM texts are fixed constants, so a parse failure is treated as a programming
            // error. It is rethrown as AssertionError, which makes class initialization fail
            // rather than leave the list incomplete.
            try
            {
                // Each constant goes through two steps: CryPem reads the PEM text, and
                // CryX509Certificate builds the certificate from it. Either step may throw the
                // PbParsingException caught below.
                CryX509Certificate certificate = CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                        "MIIDdzCCAl+gAwIBAgIEAgAAuTANBgkqhkiG9w0BAQUFADBaMQswCQYDVQQGEwJJ\n" +
                        "RTESMBAGA1UEChMJQmFsdGltb3JlMRMwEQYDVQQLEwpDeWJlclRydXN0MSIwIAYD\n" +
                        "VQQDExlCYWx0aW1vcmUgQ3liZXJUcnVzdCBSb290MB4XDTAwMDUxMjE4NDYwMFoX\n" +
                        "DTI1MDUxMjIzNTkwMFowWjELMAkGA1UEBhMCSUUxEjAQBgNVBAoTCUJhbHRpbW9y\n" +
                        "ZTETMBEGA1UECxMKQ3liZXJUcnVzdDEiMCAGA1UEAxMZQmFsdGltb3JlIEN5YmVy\n" +
                        "VHJ1c3QgUm9vdDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKMEuyKr\n" +
                        "mD1X6CZymrV51Cni4eiVgLGw41uOKymaZN+hXe2wCQVt2yguzmKiYv60iNoS6zjr\n" +
                        "IZ3AQSsBUnuId9Mcj8e6uYi1agnnc+gRQKfRzMpijS3ljwumUNKoUMMo6vWrJYeK\n" +
                        "mpYcqWe4PwzV9/lSEy/CG9VwcPCPwBLKBsua4dnKM3p31vjsufFoREJIE9LAwqSu\n" +
                        "XmD+tqYF/LTdB1kC1FkYmGP1pWPgkAx9XbIGevOF6uvUA65ehD5f/xXtabz5OTZy\n" +
                        "dc93Uk3zyZAsuT3lySNTPx8kmCFcB5kpvcY67Oduhjprl3RjM71oGDHweI12v/ye\n" +
                        "jl0qhqdNkNwnGjkCAwEAAaNFMEMwHQYDVR0OBBYEFOWdWTCCR1jMrPoIVDaGezq1\n" +
                        "BE3wMBIGA1UdEwEB/wQIMAYBAf8CAQMwDgYDVR0PAQH/BAQDAgEGMA0GCSqGSIb3\n" +
                        "DQEBBQUAA4IBAQCFDF2O5G9RaEIFoN27TyclhAO992T9Ldcw46QQF+vaKSm2eT92\n" +
                        "9hkTI7gQCvlYpNRhcL0EYWoSihfVCr3FvDB81ukMJY2GQE/szKN+OMY3EU/t3Wgx\n" +
                        "jkzSswF07r51XgdIGn9w/xZchMB5hbgF/X++ZRGjD8ACtPhSNzkE1akxehi/oCr0\n" +
                        "Epn3o0WC4zxe9Z2etciefC7IpJ5OCBRLbf1wbWsaY71k5h+3zvDyny67G7fyUIhz\n" +
                        "ksLi4xaNmjICq44Y3ekQEe5+NauQrz4wlHrQMz2nZQ/1/I6eYs9HRCwBXbsdtTLS\n" +
                        "R9I4LtD+gdwyah617jzV/OeBHRnDJELqYzmp\n" +
                        "-----END CERTIFICATE-----\n"));
                // Certificates are added in the order written here, and that order is kept in the
                // built list.
                builder.add(certificate);

                // The same variable is reused for each certificate. The one before is already held
                // by the builder, so reassigning it drops nothing.
                certificate = CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                        "MIIE6DCCA9CgAwIBAgIQAnQuqhfKjiHHF7sf/P0MoDANBgkqhkiG9w0BAQsFADBh\n" +
                        "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\n" +
                        "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBD\n" +
                        "QTAeFw0yMDA5MjMwMDAwMDBaFw0zMDA5MjIyMzU5NTlaME0xCzAJBgNVBAYTAlVT\n" +
                        "MRUwEwYDVQQKEwxEaWdpQ2VydCBJbmMxJzAlBgNVBAMTHkRpZ2lDZXJ0IFNIQTIg\n" +
                        "U2VjdXJlIFNlcnZlciBDQTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEB\n" +
                        "ANyuWJBNwcQwFZA1W248ghX1LFy949v/cUP6ZCWA1O4Yok3wZtAKc24RmDYXZK83\n" +
                        "nf36QYSvx6+M/hpzTc8zl5CilodTgyu5pnVILR1WN3vaMTIa16yrBvSqXUu3R0bd\n" +
                        "KpPDkC55gIDvEwRqFDu1m5K+wgdlTvza/P96rtxcflUxDOg5B6TXvi/TC2rSsd9f\n" +
                        "/ld0Uzs1gN2ujkSYs58O09rg1/RrKatEp0tYhG2SS4HD2nOLEpdIkARFdRrdNzGX\n" +
                        "kujNVA075ME/OV4uuPNcfhCOhkEAjUVmR7ChZc6gqikJTvOX6+guqw9ypzAO+sf0\n" +
                        "/RR3w6RbKFfCs/mC/bdFWJsCAwEAAaOCAa4wggGqMB0GA1UdDgQWBBQPgGEcgjFh\n" +
                        "1S8o541GOLQs4cbZ4jAfBgNVHSMEGDAWgBQD3lA1VtFMu2bwo+IbG8OXsj3RVTAO\n" +
                        "BgNVHQ8BAf8EBAMCAYYwHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUFBwMCMBIG\n" +
                        "A1UdEwEB/wQIMAYBAf8CAQAwdgYIKwYBBQUHAQEEajBoMCQGCCsGAQUFBzABhhho\n" +
                        "dHRwOi8vb2NzcC5kaWdpY2VydC5jb20wQAYIKwYBBQUHMAKGNGh0dHA6Ly9jYWNl\n" +
                        "cnRzLmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEdsb2JhbFJvb3RDQS5jcnQwewYDVR0f\n" +
                        "BHQwcjA3oDWgM4YxaHR0cDovL2NybDMuZGlnaWNlcnQuY29tL0RpZ2lDZXJ0R2xv\n" +
                        "YmFsUm9vdENBLmNybDA3oDWgM4YxaHR0cDovL2NybDQuZGlnaWNlcnQuY29tL0Rp\n" +
                        "Z2lDZXJ0R2xvYmFsUm9vdENBLmNybDAwBgNVHSAEKTAnMAcGBWeBDAEBMAgGBmeB\n" +
                        "DAECATAIBgZngQwBAgIwCAYGZ4EMAQIDMA0GCSqGSIb3DQEBCwUAA4IBAQB3MR8I\n" +
                        "l9cSm2PSEWUIpvZlubj6kgPLoX7hyA2MPrQbkb4CCF6fWXF7Ef3gwOOPWdegUqHQ\n" +
                        "S1TSSJZI73fpKQbLQxCgLzwWji3+HlU87MOY7hgNI+gH9bMtxKtXc1r2G1O6+x/6\n" +
                        "vYzTUVEgR17vf5irF0LKhVyfIjc0RXbyQ14AniKDrN+v0ebHExfppGlkTIBn6rak\n" +
                        "f4994VH6npdn6mkus5CkHBXIrMtPKex6XF2firjUDLuU7tC8y7WlHgjPxEEDDb0G\n" +
                        "w6D0yDdVSvG/5XlCNatBmO/8EznDu1vr72N8gJzISUZwa6CCUD7QBLbKJcXBBVVf\n" +
                        "8nwvV9GvlW+sbXlr\n" +
                        "-----END CERTIFICATE-----\n"));
                // This is the second addition. A parse failure in any later block still discards
                // these as well, because the builder is never built.
                builder.add(certificate);

                // The third constant is parsed the same way. A failure here skips every later
                // block in the try.
                certificate = CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                        "MIIF8zCCBNugAwIBAgIQCq+mxcpjxFFB6jvh98dTFzANBgkqhkiG9w0BAQwFADBh\n" +
                        "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\n" +
                        "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBH\n" +
                        "MjAeFw0yMDA3MjkxMjMwMDBaFw0yNDA2MjcyMzU5NTlaMFkxCzAJBgNVBAYTAlVT\n" +
                        "MR4wHAYDVQQKExVNaWNyb3NvZnQgQ29ycG9yYXRpb24xKjAoBgNVBAMTIU1pY3Jv\n" +
                        "c29mdCBBenVyZSBUTFMgSXNzdWluZyBDQSAwMTCCAiIwDQYJKoZIhvcNAQEBBQAD\n" +
                        "ggIPADCCAgoCggIBAMedcDrkXufP7pxVm1FHLDNA9IjwHaMoaY8arqqZ4Gff4xyr\n" +
                        "RygnavXL7g12MPAx8Q6Dd9hfBzrfWxkF0Br2wIvlvkzW01naNVSkHp+OS3hL3W6n\n" +
                        "l/jYvZnVeJXjtsKYcXIf/6WtspcF5awlQ9LZJcjwaH7KoZuK+THpXCMtzD8XNVdm\n" +
                        "GW/JI0C/7U/E7evXn9XDio8SYkGSM63aLO5BtLCv092+1d4GGBSQYolRq+7Pd1kR\n" +
                        "EkWBPm0ywZ2Vb8GIS5DLrjelEkBnKCyy3B0yQud9dpVsiUeE7F5sY8Me96WVxQcb\n" +
                        "OyYdEY/j/9UpDlOG+vA+YgOvBhkKEjiqygVpP8EZoMMijephzg43b5Qi9r5UrvYo\n" +
                        "o19oR/8pf4HJNDPF0/FJwFVMW8PmCBLGstin3NE1+NeWTkGt0TzpHjgKyfaDP2tO\n" +
                        "4bCk1G7pP2kDFT7SYfc8xbgCkFQ2UCEXsaH/f5YmpLn4YPiNFCeeIida7xnfTvc4\n" +
                        "7IxyVccHHq1FzGygOqemrxEETKh8hvDR6eBdrBwmCHVgZrnAqnn93JtGyPLi6+cj\n" +
                        "WGVGtMZHwzVvX1HvSFG771sskcEjJxiQNQDQRWHEh3NxvNb7kFlAXnVdRkkvhjpR\n" +
                        "GchFhTAzqmwltdWhWDEyCMKC2x/mSZvZtlZGY+g37Y72qHzidwtyW7rBetZJAgMB\n" +
                        "AAGjggGtMIIBqTAdBgNVHQ4EFgQUDyBd16FXlduSzyvQx8J3BM5ygHYwHwYDVR0j\n" +
                        "BBgwFoAUTiJUIBiV5uNu5g/6+rkS7QYXjzkwDgYDVR0PAQH/BAQDAgGGMB0GA1Ud\n" +
                        "JQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjASBgNVHRMBAf8ECDAGAQH/AgEAMHYG\n" +
                        "CCsGAQUFBwEBBGowaDAkBggrBgEFBQcwAYYYaHR0cDovL29jc3AuZGlnaWNlcnQu\n" +
                        "Y29tMEAGCCsGAQUFBzAChjRodHRwOi8vY2FjZXJ0cy5kaWdpY2VydC5jb20vRGln\n" +
                        "aUNlcnRHbG9iYWxSb290RzIuY3J0MHsGA1UdHwR0MHIwN6A1oDOGMWh0dHA6Ly9j\n" +
                        "cmwzLmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEdsb2JhbFJvb3RHMi5jcmwwN6A1oDOG\n" +
                        "MWh0dHA6Ly9jcmw0LmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEdsb2JhbFJvb3RHMi5j\n" +
                        "cmwwHQYDVR0gBBYwFDAIBgZngQwBAgEwCAYGZ4EMAQICMBAGCSsGAQQBgjcVAQQD\n" +
                        "AgEAMA0GCSqGSIb3DQEBDAUAA4IBAQAlFvNh7QgXVLAZSsNR2XRmIn9iS8OHFCBA\n" +
                        "WxKJoi8YYQafpMTkMqeuzoL3HWb1pYEipsDkhiMnrpfeYZEA7Lz7yqEEtfgHcEBs\n" +
                        "K9KcStQGGZRfmWU07hPXHnFz+5gTXqzCE2PBMlRgVUYJiA25mJPXfB00gDvGhtYa\n" +
                        "+mENwM9Bq1B9YYLyLjRtUz8cyGsdyTIG/bBM/Q9jcV8JGqMU/UjAdh1pFyTnnHEl\n" +
                        "Y59Npi7F87ZqYYJEHJM2LGD+le8VsHjgeWX2CJQko7klXvcizuZvUEDTjHaQcs2J\n" +
                        "+kPgfyMIOY1DMJ21NxOJ2xPRC/wAh/hzSBRVtoAnyuxtkZ4VjIOh\n" +
                        "-----END CERTIFICATE-----\n"));
                // The third addition, kept in the order written.
                builder.add(certificate);

                // The fourth constant goes through the same two-step parse.
                certificate = CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                        "MIIF8zCCBNugAwIBAgIQDGrpfM7VmYOGkKAKnqUyFDANBgkqhkiG9w0BAQwFADBh\n" +
                        "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\n" +
                        "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBH\n" +
                        "MjAeFw0yMDA3MjkxMjMwMDBaFw0yNDA2MjcyMzU5NTlaMFkxCzAJBgNVBAYTAlVT\n" +
                        "MR4wHAYDVQQKExVNaWNyb3NvZnQgQ29ycG9yYXRpb24xKjAoBgNVBAMTIU1pY3Jv\n" +
                        "c29mdCBBenVyZSBUTFMgSXNzdWluZyBDQSAwMjCCAiIwDQYJKoZIhvcNAQEBBQAD\n" +
                        "ggIPADCCAgoCggIBAOBiO1K6Fk4fHI6t3mJkpg7lxoeUgL8tz9wuI2z0UgY8vFra\n" +
                        "3VBo7QznC4K3s9jqKWEyIQY11Le0108bSYa/TK0aioO6itpGiigEG+vH/iqtQXPS\n" +
                        "u6D804ri0NFZ1SOP9IzjYuQiK6AWntCqP4WAcZAPtpNrNLPBIyiqmiTDS4dlFg1d\n" +
                        "skMuVpT4z0MpgEMmxQnrSZ615rBQ25vnVbBNig04FCsh1V3S8ve5Gzh08oIrL/g5\n" +
                        "xq95oRrgEeOBIeiegQpoKrLYyo3R1Tt48HmSJCBYQ52Qc34RgxQdZsLXMUrWuL1J\n" +
                        "LAZP6yeo47ySSxKCjhq5/AUWvQBP3N/cP/iJzKKKw23qJ/kkVrE0DSVDiIiXWF0c\n" +
                        "9abSGhYl9SPl86IHcIAIzwelJ4SKpHrVbh0/w4YHdFi5QbdAp7O5KxfxBYhQOeHy\n" +
                        "is01zkpYn6SqUFGvbK8eZ8y9Aclt8PIUftMG6q5BhdlBZkDDV3n70RlXwYvllzfZ\n" +
                        "/nV94l+hYp+GLW7jSmpxZLG/XEz4OXtTtWwLV+IkIOe/EDF79KCazW2SXOIvVInP\n" +
                        "oi1PqN4TudNv0GyBF5tRC/aBjUqply1YYfeKwgRVs83z5kuiOicmdGZKH9SqU5bn\n" +
                        "Kse7IlyfZLg6yAxYyTNe7A9acJ3/pGmCIkJ/9dfLUFc4hYb3YyIIYGmqm2/3AgMB\n" +
                        "AAGjggGtMIIBqTAdBgNVHQ4EFgQUAKuR/CFiJpeaqHkbYUGQYKliZ/0wHwYDVR0j\n" +
                        "BBgwFoAUTiJUIBiV5uNu5g/6+rkS7QYXjzkwDgYDVR0PAQH/BAQDAgGGMB0GA1Ud\n" +
                        "JQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjASBgNVHRMBAf8ECDAGAQH/AgEAMHYG\n" +
                        "CCsGAQUFBwEBBGowaDAkBggrBgEFBQcwAYYYaHR0cDovL29jc3AuZGlnaWNlcnQu\n" +
                        "Y29tMEAGCCsGAQUFBzAChjRodHRwOi8vY2FjZXJ0cy5kaWdpY2VydC5jb20vRGln\n" +
                        "aUNlcnRHbG9iYWxSb290RzIuY3J0MHsGA1UdHwR0MHIwN6A1oDOGMWh0dHA6Ly9j\n" +
                        "cmwzLmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEdsb2JhbFJvb3RHMi5jcmwwN6A1oDOG\n" +
                        "MWh0dHA6Ly9jcmw0LmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEdsb2JhbFJvb3RHMi5j\n" +
                        "cmwwHQYDVR0gBBYwFDAIBgZngQwBAgEwCAYGZ4EMAQICMBAGCSsGAQQBgjcVAQQD\n" +
                        "AgEAMA0GCSqGSIb3DQEBDAUAA4IBAQAzo/KdmWPPTaYLQW7J5DqxEiBT9QyYGUfe\n" +
                        "Zd7TR1837H6DSkFa/mGM1kLwi5y9miZKA9k6T9OwTx8CflcvbNO2UkFW0VCldEGH\n" +
                        "iyx5421+HpRxMQIRjligePtOtRGXwaNOQ7ySWfJhRhKcPKe2PGFHQI7/3n+T3kXQ\n" +
                        "/SLu2lk9Qs5YgSJ3VhxBUznYn1KVKJWPE07M55kuUgCquAV0PksZj7EC4nK6e/UV\n" +
                        "bPumlj1nyjlxhvNud4WYmr4ntbBev6cSbK78dpI/3cr7P/WJPYJuL0EsO3MgjS3e\n" +
                        "DCX7NXp5ylue3TcpQfRU8BL+yZC1wqX98R4ndw7X4qfGaE7SlF7I\n" +
                        "-----END CERTIFICATE-----\n"));
                // The fourth addition; the list now holds four certificates.
                builder.add(certificate);

                // The fifth constant.
                certificate = CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                        "MIIF8zCCBNugAwIBAgIQDXvt6X2CCZZ6UmMbi90YvTANBgkqhkiG9w0BAQwFADBh\n" +
                        "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\n" +
                        "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBH\n" +
                        "MjAeFw0yMDA3MjkxMjMwMDBaFw0yNDA2MjcyMzU5NTlaMFkxCzAJBgNVBAYTAlVT\n" +
                        "MR4wHAYDVQQKExVNaWNyb3NvZnQgQ29ycG9yYXRpb24xKjAoBgNVBAMTIU1pY3Jv\n" +
                        "c29mdCBBenVyZSBUTFMgSXNzdWluZyBDQSAwNTCCAiIwDQYJKoZIhvcNAQEBBQAD\n" +
                        "ggIPADCCAgoCggIBAKplDTmQ9afwVPQelDuu+NkxNJ084CNKnrZ21ABewE+UU4GK\n" +
                        "DnwygZdK6agNSMs5UochUEDzz9CpdV5tdPzL14O/GeE2gO5/aUFTUMG9c6neyxk5\n" +
                        "tq1WdKsPkitPws6V8MWa5d1L/y4RFhZHUsgxxUySlYlGpNcHhhsyr7EvFecZGA1M\n" +
                        "fsitAWVp6hiWANkWKINfRcdt3Z2A23hmMH9MRSGBccHiPuzwrVsSmLwvt3WlRDgO\n" +
                        "bJkE40tFYvJ6GXAQiaGHCIWSVObgO3zj6xkdbEFMmJ/zr2Wet5KEcUDtUBhA4dUU\n" +
                        "oaPVz69u46V56Vscy3lXu1Ylsk84j5lUPLdsAxtultP4OPQoOTpnY8kxWkH6kgO5\n" +
                        "gTKE3HRvoVIjU4xJ0JQ746zy/8GdQA36SaNiz4U3u10zFZg2Rkv2dL1Lv58EXL02\n" +
                        "r5q5B/nhVH/M1joTvpRvaeEpAJhkIA9NkpvbGEpSdcA0OrtOOeGtrsiOyMBYkjpB\n" +
                        "5nw0cJY1QHOr3nIvJ2OnY+OKJbDSrhFqWsk8/1q6Z1WNvONz7te1pAtHerdPi5pC\n" +
                        "HeiXCNpv+fadwP0k8czaf2Vs19nYsgWn5uIyLQL8EehdBzCbOKJy9sl86S4Fqe4H\n" +
                        "GyAtmqGlaWOsq2A6O/paMi3BSmWTDbgPLCPBbPte/bsuAEF4ajkPEES3GHP9AgMB\n" +
                        "AAGjggGtMIIBqTAdBgNVHQ4EFgQUx7KcfxzjuFrv6WgaqF2UwSZSamgwHwYDVR0j\n" +
                        "BBgwFoAUTiJUIBiV5uNu5g/6+rkS7QYXjzkwDgYDVR0PAQH/BAQDAgGGMB0GA1Ud\n" +
                        "JQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjASBgNVHRMBAf8ECDAGAQH/AgEAMHYG\n" +
                        "CCsGAQUFBwEBBGowaDAkBggrBgEFBQcwAYYYaHR0cDovL29jc3AuZGlnaWNlcnQu\n" +
                        "Y29tMEAGCCsGAQUFBzAChjRodHRwOi8vY2FjZXJ0cy5kaWdpY2VydC5jb20vRGln\n" +
                        "aUNlcnRHbG9iYWxSb290RzIuY3J0MHsGA1UdHwR0MHIwN6A1oDOGMWh0dHA6Ly9j\n" +
                        "cmwzLmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEdsb2JhbFJvb3RHMi5jcmwwN6A1oDOG\n" +
                        "MWh0dHA6Ly9jcmw0LmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEdsb2JhbFJvb3RHMi5j\n" +
                        "cmwwHQYDVR0gBBYwFDAIBgZngQwBAgEwCAYGZ4EMAQICMBAGCSsGAQQBgjcVAQQD\n" +
                        "AgEAMA0GCSqGSIb3DQEBDAUAA4IBAQAe+G+G2RFdWtYxLIKMR5H/aVNFjNP7Jdeu\n" +
                        "+oZaKaIu7U3NidykFr994jSxMBMV768ukJ5/hLSKsuj/SLjmAfwRAZ+w0RGqi/kO\n" +
                        "vPYUlBr/sKOwr3tVkg9ccZBebnBVG+DLKTp2Ox0+jYBCPxla5FO252qpk7/6wt8S\n" +
                        "Zk3diSU12Jm7if/jjkhkGB/e8UdfrKoLytDvqVeiwPA5FPzqKoSqN75byLjsIKJE\n" +
                        "dNi07SY45hN/RUnsmIoAf93qlaHR/SJWVRhrWt3JmeoBJ2RDK492zF6TGu1moh4a\n" +
                        "E6e00YkwTPWreuwvaLB220vWmtgZPs+DSIb2d9hPBdCJgvcho1c7\n" +
                        "-----END CERTIFICATE-----\n"));
                // The fifth addition.
                builder.add(certificate);

                // The sixth constant.
                certificate = CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                        "MIIF8zCCBNugAwIBAgIQAueRcfuAIek/4tmDg0xQwDANBgkqhkiG9w0BAQwFADBh\n" +
                        "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\n" +
                        "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBH\n" +
                        "MjAeFw0yMDA3MjkxMjMwMDBaFw0yNDA2MjcyMzU5NTlaMFkxCzAJBgNVBAYTAlVT\n" +
                        "MR4wHAYDVQQKExVNaWNyb3NvZnQgQ29ycG9yYXRpb24xKjAoBgNVBAMTIU1pY3Jv\n" +
                        "c29mdCBBenVyZSBUTFMgSXNzdWluZyBDQSAwNjCCAiIwDQYJKoZIhvcNAQEBBQAD\n" +
                        "ggIPADCCAgoCggIBALVGARl56bx3KBUSGuPc4H5uoNFkFH4e7pvTCxRi4j/+z+Xb\n" +
                        "wjEz+5CipDOqjx9/jWjskL5dk7PaQkzItidsAAnDCW1leZBOIi68Lff1bjTeZgMY\n" +
                        "iwdRd3Y39b/lcGpiuP2d23W95YHkMMT8IlWosYIX0f4kYb62rphyfnAjYb/4Od99\n" +
                        "ThnhlAxGtfvSbXcBVIKCYfZgqRvV+5lReUnd1aNjRYVzPOoifgSx2fRyy1+pO1Uz\n" +
                        "aMMNnIOE71bVYW0A1hr19w7kOb0KkJXoALTDDj1ukUEDqQuBfBxReL5mXiu1O7WG\n" +
                        "0vltg0VZ/SZzctBsdBlx1BkmWYBW261KZgBivrql5ELTKKd8qgtHcLQA5fl6JB0Q\n" +
                        "gs5XDaWehN86Gps5JW8ArjGtjcWAIP+X8CQaWfaCnuRm6Bk/03PQWhgdi84qwA0s\n" +
                        "sRfFJwHUPTNSnE8EiGVk2frt0u8PG1pwSQsFuNJfcYIHEv1vOzP7uEOuDydsmCjh\n" +
                        "lxuoK2n5/2aVR3BMTu+p4+gl8alXoBycyLmj3J/PUgqD8SL5fTCUegGsdia/Sa60\n" +
                        "N2oV7vQ17wjMN+LXa2rjj/b4ZlZgXVojDmAjDwIRdDUujQu0RVsJqFLMzSIHpp2C\n" +
                        "Zp7mIoLrySay2YYBu7SiNwL95X6He2kS8eefBBHjzwW/9FxGqry57i71c2cDAgMB\n" +
                        "AAGjggGtMIIBqTAdBgNVHQ4EFgQU1cFnOsKjnfR3UltZEjgp5lVou6UwHwYDVR0j\n" +
                        "BBgwFoAUTiJUIBiV5uNu5g/6+rkS7QYXjzkwDgYDVR0PAQH/BAQDAgGGMB0GA1Ud\n" +
                        "JQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjASBgNVHRMBAf8ECDAGAQH/AgEAMHYG\n" +
                        "CCsGAQUFBwEBBGowaDAkBggrBgEFBQcwAYYYaHR0cDovL29jc3AuZGlnaWNlcnQu\n" +
                        "Y29tMEAGCCsGAQUFBzAChjRodHRwOi8vY2FjZXJ0cy5kaWdpY2VydC5jb20vRGln\n" +
                        "aUNlcnRHbG9iYWxSb290RzIuY3J0MHsGA1UdHwR0MHIwN6A1oDOGMWh0dHA6Ly9j\n" +
                        "cmwzLmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEdsb2JhbFJvb3RHMi5jcmwwN6A1oDOG\n" +
                        "MWh0dHA6Ly9jcmw0LmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEdsb2JhbFJvb3RHMi5j\n" +
                        "cmwwHQYDVR0gBBYwFDAIBgZngQwBAgEwCAYGZ4EMAQICMBAGCSsGAQQBgjcVAQQD\n" +
                        "AgEAMA0GCSqGSIb3DQEBDAUAA4IBAQB2oWc93fB8esci/8esixj++N22meiGDjgF\n" +
                        "+rA2LUK5IOQOgcUSTGKSqF9lYfAxPjrqPjDCUPHCURv+26ad5P/BYtXtbmtxJWu+\n" +
                        "cS5BhMDPPeG3oPZwXRHBJFAkY4O4AF7RIAAUW6EzDflUoDHKv83zOiPfYGcpHc9s\n" +
                        "kxAInCedk7QSgXvMARjjOqdakor21DTmNIUotxo8kHv5hwRlGhBJwps6fEVi1Bt0\n" +
                        "trpM/3wYxlr473WSPUFZPgP1j519kLpWOJ8z09wxay+Br29irPcBYv0GMXlHqThy\n" +
                        "8y4m/HyTQeI2IMvMrQnwqPpY+rLIXyviI2vLoI+4xKE4Rn38ZZ8m\n" +
                        "-----END CERTIFICATE-----\n"));
                // The sixth addition.
                builder.add(certificate);

                // The seventh constant.
                certificate = CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                        "MIIFWjCCBEKgAwIBAgIQD6dHIsU9iMgPWJ77H51KOjANBgkqhkiG9w0BAQsFADBa\n" +
                        "MQswCQYDVQQGEwJJRTESMBAGA1UEChMJQmFsdGltb3JlMRMwEQYDVQQLEwpDeWJl\n" +
                        "clRydXN0MSIwIAYDVQQDExlCYWx0aW1vcmUgQ3liZXJUcnVzdCBSb290MB4XDTIw\n" +
                        "MDcyMTIzMDAwMFoXDTI0MTAwODA3MDAwMFowTzELMAkGA1UEBhMCVVMxHjAcBgNV\n" +
                        "BAoTFU1pY3Jvc29mdCBDb3Jwb3JhdGlvbjEgMB4GA1UEAxMXTWljcm9zb2Z0IFJT\n" +
                        "QSBUTFMgQ0EgMDIwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQD0wBlZ\n" +
                        "qiokfAYhMdHuEvWBapTj9tFKL+NdsS4pFDi8zJVdKQfR+F039CDXtD9YOnqS7o88\n" +
                        "+isKcgOeQNTri472mPnn8N3vPCX0bDOEVk+nkZNIBA3zApvGGg/40Thv78kAlxib\n" +
                        "MipsKahdbuoHByOB4ZlYotcBhf/ObUf65kCRfXMRQqOKWkZLkilPPn3zkYM5GHxe\n" +
                        "I4MNZ1SoKBEoHa2E/uDwBQVxadY4SRZWFxMd7ARyI4Cz1ik4N2Z6ALD3MfjAgEED\n" +
                        "woknyw9TGvr4PubAZdqU511zNLBoavar2OAVTl0Tddj+RAhbnX1/zypqk+ifv+d3\n" +
                        "CgiDa8Mbvo1u2Q8nuUBrKVUmR6EjkV/dDrIsUaU643v/Wp/uE7xLDdhC5rplK9si\n" +
                        "NlYohMTMKLAkjxVeWBWbQj7REickISpc+yowi3yUrO5lCgNAKrCNYw+wAfAvhFkO\n" +
                        "eqPm6kP41IHVXVtGNC/UogcdiKUiR/N59IfYB+o2v54GMW+ubSC3BohLFbho/oZZ\n" +
                        "5XyulIZK75pwTHmauCIeE5clU9ivpLwPTx9b0Vno9+ApElrFgdY0/YKZ46GfjOC9\n" +
                        "ta4G25VJ1WKsMmWLtzyrfgwbYopquZd724fFdpvsxfIvMG5m3VFkThOqzsOttDcU\n" +
                        "fyMTqM2pan4txG58uxNJ0MjR03UCEULRU+qMnwIDAQABo4IBJTCCASEwHQYDVR0O\n" +
                        "BBYEFP8vf+EG9DjzLe0ljZjC/g72bPz6MB8GA1UdIwQYMBaAFOWdWTCCR1jMrPoI\n" +
                        "VDaGezq1BE3wMA4GA1UdDwEB/wQEAwIBhjAdBgNVHSUEFjAUBggrBgEFBQcDAQYI\n" +
                        "KwYBBQUHAwIwEgYDVR0TAQH/BAgwBgEB/wIBADA0BggrBgEFBQcBAQQoMCYwJAYI\n" +
                        "KwYBBQUHMAGGGGh0dHA6Ly9vY3NwLmRpZ2ljZXJ0LmNvbTA6BgNVHR8EMzAxMC+g\n" +
                        "LaArhilodHRwOi8vY3JsMy5kaWdpY2VydC5jb20vT21uaXJvb3QyMDI1LmNybDAq\n" +
                        "BgNVHSAEIzAhMAgGBmeBDAECATAIBgZngQwBAgIwCwYJKwYBBAGCNyoBMA0GCSqG\n" +
                        "SIb3DQEBCwUAA4IBAQCg2d165dQ1tHS0IN83uOi4S5heLhsx+zXIOwtxnvwCWdOJ\n" +
                        "3wFLQaFDcgaMtN79UjMIFVIUedDZBsvalKnx+6l2tM/VH4YAyNPx+u1LFR0joPYp\n" +
                        "QYLbNYkedkNuhRmEBesPqj4aDz68ZDI6fJ92sj2q18QvJUJ5Qz728AvtFOat+Ajg\n" +
                        "K0PFqPYEAviUKr162NB1XZJxf6uyIjUlnG4UEdHfUqdhl0R84mMtrYINksTzQ2sH\n" +
                        "YM8fEhqICtTlcRLr/FErUaPUe9648nziSnA0qKH7rUZqP/Ifmbo+WNZSZG1BbgOh\n" +
                        "lk+521W+Ncih3HRbvRBE0LWYT8vWKnfjgZKxwHwJ\n" +
                        "-----END CERTIFICATE-----\n"));
                // The seventh addition.
                builder.add(certificate);

                // The eighth constant.
                certificate = CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                        "MIIFWjCCBEKgAwIBAgIQDxSWXyAgaZlP1ceseIlB4jANBgkqhkiG9w0BAQsFADBa\n" +
                        "MQswCQYDVQQGEwJJRTESMBAGA1UEChMJQmFsdGltb3JlMRMwEQYDVQQLEwpDeWJl\n" +
                        "clRydXN0MSIwIAYDVQQDExlCYWx0aW1vcmUgQ3liZXJUcnVzdCBSb290MB4XDTIw\n" +
                        "MDcyMTIzMDAwMFoXDTI0MTAwODA3MDAwMFowTzELMAkGA1UEBhMCVVMxHjAcBgNV\n" +
                        "BAoTFU1pY3Jvc29mdCBDb3Jwb3JhdGlvbjEgMB4GA1UEAxMXTWljcm9zb2Z0IFJT\n" +
                        "QSBUTFMgQ0EgMDEwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQCqYnfP\n" +
                        "mmOyBoTzkDb0mfMUUavqlQo7Rgb9EUEf/lsGWMk4bgj8T0RIzTqk970eouKVuL5R\n" +
                        "IMW/snBjXXgMQ8ApzWRJCZbar879BV8rKpHoAW4uGJssnNABf2n17j9TiFy6BWy+\n" +
                        "IhVnFILyLNK+W2M3zK9gheiWa2uACKhuvgCca5Vw/OQYErEdG7LBEzFnMzTmJcli\n" +
                        "W1iCdXby/vI/OxbfqkKD4zJtm45DJvC9Dh+hpzqvLMiK5uo/+aXSJY+SqhoIEpz+\n" +
                        "rErHw+uAlKuHFtEjSeeku8eR3+Z5ND9BSqc6JtLqb0bjOHPm5dSRrgt4nnil75bj\n" +
                        "c9j3lWXpBb9PXP9Sp/nPCK+nTQmZwHGjUnqlO9ebAVQD47ZisFonnDAmjrZNVqEX\n" +
                        "F3p7laEHrFMxttYuD81BdOzxAbL9Rb/8MeFGQjE2Qx65qgVfhH+RsYuuD9dUw/3w\n" +
                        "ZAhq05yO6nk07AM9c+AbNtRoEcdZcLCHfMDcbkXKNs5DJncCqXAN6LhXVERCw/us\n" +
                        "G2MmCMLSIx9/kwt8bwhUmitOXc6fpT7SmFvRAtvxg84wUkg4Y/Gx++0j0z6StSeN\n" +
                        "0EJz150jaHG6WV4HUqaWTb98Tm90IgXAU4AW2GBOlzFPiU5IY9jt+eXC2Q6yC/Zp\n" +
                        "TL1LAcnL3Qa/OgLrHN0wiw1KFGD51WRPQ0Sh7QIDAQABo4IBJTCCASEwHQYDVR0O\n" +
                        "BBYEFLV2DDARzseSQk1Mx1wsyKkM6AtkMB8GA1UdIwQYMBaAFOWdWTCCR1jMrPoI\n" +
                        "VDaGezq1BE3wMA4GA1UdDwEB/wQEAwIBhjAdBgNVHSUEFjAUBggrBgEFBQcDAQYI\n" +
                        "KwYBBQUHAwIwEgYDVR0TAQH/BAgwBgEB/wIBADA0BggrBgEFBQcBAQQoMCYwJAYI\n" +
                        "KwYBBQUHMAGGGGh0dHA6Ly9vY3NwLmRpZ2ljZXJ0LmNvbTA6BgNVHR8EMzAxMC+g\n" +
                        "LaArhilodHRwOi8vY3JsMy5kaWdpY2VydC5jb20vT21uaXJvb3QyMDI1LmNybDAq\n" +
                        "BgNVHSAEIzAhMAgGBmeBDAECATAIBgZngQwBAgIwCwYJKwYBBAGCNyoBMA0GCSqG\n" +
                        "SIb3DQEBCwUAA4IBAQCfK76SZ1vae4qt6P+dTQUO7bYNFUHR5hXcA2D59CJWnEj5\n" +
                        "na7aKzyowKvQupW4yMH9fGNxtsh6iJswRqOOfZYC4/giBO/gNsBvwr8uDW7t1nYo\n" +
                        "DYGHPpvnpxCM2mYfQFHq576/TmeYu1RZY29C4w8xYBlkAA8mDJfRhMCmehk7cN5F\n" +
                        "JtyWRj2cZj/hOoI45TYDBChXpOlLZKIYiG1giY16vhCRi6zmPzEwv+tk156N6cGS\n" +
                        "Vm44jTQ/rs1sa0JSYjzUaYngoFdZC4OfxnIkQvUIA4TOFmPzNPEFdjcZsgbeEz4T\n" +
                        "cGHTBPK4R28F44qIMCtHRV55VMX53ev6P3hRddJb\n" +
                        "-----END CERTIFICATE-----\n"));
                // The eighth addition.
                builder.add(certificate);

                // The ninth constant.
                certificate = CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                        "MIIFqDCCA5CgAwIBAgIQHtOXCV/YtLNHcB6qvn9FszANBgkqhkiG9w0BAQwFADBl\n" +
                        "MQswCQYDVQQGEwJVUzEeMBwGA1UEChMVTWljcm9zb2Z0IENvcnBvcmF0aW9uMTYw\n" +
                        "NAYDVQQDEy1NaWNyb3NvZnQgUlNBIFJvb3QgQ2VydGlmaWNhdGUgQXV0aG9yaXR5\n" +
                        "IDIwMTcwHhcNMTkxMjE4MjI1MTIyWhcNNDIwNzE4MjMwMDIzWjBlMQswCQYDVQQG\n" +
                        "EwJVUzEeMBwGA1UEChMVTWljcm9zb2Z0IENvcnBvcmF0aW9uMTYwNAYDVQQDEy1N\n" +
                        "aWNyb3NvZnQgUlNBIFJvb3QgQ2VydGlmaWNhdGUgQXV0aG9yaXR5IDIwMTcwggIi\n" +
                        "MA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQDKW76UM4wplZEWCpW9R2LBifOZ\n" +
                        "Nt9GkMml7Xhqb0eRaPgnZ1AzHaGm++DlQ6OEAlcBXZxIQIJTELy/xztokLaCLeX0\n" +
                        "ZdDMbRnMlfl7rEqUrQ7eS0MdhweSE5CAg2Q1OQT85elss7YfUJQ4ZVBcF0a5toW1\n" +
                        "HLUX6NZFndiyJrDKxHBKrmCk3bPZ7Pw71VdyvD/IybLeS2v4I2wDwAW9lcfNcztm\n" +
                        "gGTjGqwu+UcF8ga2m3P1eDNbx6H7JyqhtJqRjJHTOoI+dkC0zVJhUXAoP8XFWvLJ\n" +
                        "jEm7FFtNyP9nTUwSlq31/niol4fX/V4ggNyhSyL71Imtus5Hl0dVe49FyGcohJUc\n" +
                        "aDDv70ngNXtk55iwlNpNhTs+VcQor1fznhPbRiefHqJeRIOkpcrVE7NLP8TjwuaG\n" +
                        "YaRSMLl6IE9vDzhTyzMMEyuP1pq9KsgtsRx9S1HKR9FIJ3Jdh+vVReZIZZ2vUpC6\n" +
                        "W6IYZVcSn2i51BVrlMRpIpj0M+Dt+VGOQVDJNE92kKz8OMHY4Xu54+OU4UZpyw4K\n" +
                        "UGsTuqwPN1q3ErWQgR5WrlcihtnJ0tHXUeOrO8ZV/R4O03QK0dqq6mm4lyiPSMQH\n" +
                        "+FJDOvTKVTUssKZqwJz58oHhEmrARdlns87/I6KJClTUFLkqqNfs+avNJVgyeY+Q\n" +
                        "W5g5xAgGwax/Dj0ApQIDAQABo1QwUjAOBgNVHQ8BAf8EBAMCAYYwDwYDVR0TAQH/\n" +
                        "BAUwAwEB/zAdBgNVHQ4EFgQUCctZf4aycI8awznjwNnpv7tNsiMwEAYJKwYBBAGC\n" +
                        "NxUBBAMCAQAwDQYJKoZIhvcNAQEMBQADggIBAKyvPl3CEZaJjqPnktaXFbgToqZC\n" +
                        "LgLNFgVZJ8og6Lq46BrsTaiXVq5lQ7GPAJtSzVXNUzltYkyLDVt8LkS/gxCP81OC\n" +
                        "gMNPOsduET/m4xaRhPtthH80dK2Jp86519efhGSSvpWhrQlTM93uCupKUY5vVau6\n" +
                        "tZRGrox/2KJQJWVggEbbMwSubLWYdFQl3JPk+ONVFT24bcMKpBLBaYVu32TxU5nh\n" +
                        "SnUgnZUP5NbcA/FZGOhHibJXWpS2qdgXKxdJ5XbLwVaZOjex/2kskZGT4d9Mozd2\n" +
                        "TaGf+G0eHdP67Pv0RR0Tbc/3WeUiJ3IrhvNXuzDtJE3cfVa7o7P4NHmJweDyAmH3\n" +
                        "pvwPuxwXC65B2Xy9J6P9LjrRk5Sxcx0ki69bIImtt2dmefU6xqaWM/5TkshGsRGR\n" +
                        "xpl/j8nWZjEgQRCHLQzWwa80mMpkg/sTV9HB8Dx6jKXB/ZUhoHHBk2dxEuqPiApp\n" +
                        "GWSZI1b7rCoucL5mxAyE7+WL85MB+GqQk2dLsmijtWKP6T+MejteD+eMuMZ87zf9\n" +
                        "dOLITzNy4ZQ5bb0Sr74MTnB8G2+NszKTc0QWbej09+CVgI+WXTik9KveCjCHk9hN\n" +
                        "AHFiRSdLOkKEW39lt2c0Ui2cFmuqqNh7o0JMcccMyj6D5KbvtwEwXlGjefVwaaZB\n" +
                        "RA+GsCyRxj3qrg+E\n" +
                        "-----END CERTIFICATE-----\n"));
                // The ninth addition.
                builder.add(certificate);

                // The tenth and last constant, which matches the capacity given to the builder.
                certificate = CryX509Certificate.newInstance(
                    CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                        "MIIDjjCCAnagAwIBAgIQAzrx5qcRqaC7KGSxHQn65TANBgkqhkiG9w0BAQsFADBh\n" +
                        "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\n" +
                        "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBH\n" +
                        "MjAeFw0xMzA4MDExMjAwMDBaFw0zODAxMTUxMjAwMDBaMGExCzAJBgNVBAYTAlVT\n" +
                        "MRUwEwYDVQQKEwxEaWdpQ2VydCBJbmMxGTAXBgNVBAsTEHd3dy5kaWdpY2VydC5j\n" +
                        "b20xIDAeBgNVBAMTF0RpZ2lDZXJ0IEdsb2JhbCBSb290IEcyMIIBIjANBgkqhkiG\n" +
                        "9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuzfNNNx7a8myaJCtSnX/RrohCgiN9RlUyfuI\n" +
                        "2/Ou8jqJkTx65qsGGmvPrC3oXgkkRLpimn7Wo6h+4FR1IAWsULecYxpsMNzaHxmx\n" +
                        "1x7e/dfgy5SDN67sH0NO3Xss0r0upS/kqbitOtSZpLYl6ZtrAGCSYP9PIUkY92eQ\n" +
                        "q2EGnI/yuum06ZIya7XzV+hdG82MHauVBJVJ8zUtluNJbd134/tJS7SsVQepj5Wz\n" +
                        "tCO7TG1F8PapspUwtP1MVYwnSlcUfIKdzXOS0xZKBgyMUNGPHgm+F6HmIcr9g+UQ\n" +
                        "vIOlCsRnKPZzFBQ9RnbDhxSJITRNrw9FDKZJobq7nMWxM4MphQIDAQABo0IwQDAP\n" +
                        "BgNVHRMBAf8EBTADAQH/MA4GA1UdDwEB/wQEAwIBhjAdBgNVHQ4EFgQUTiJUIBiV\n" +
                        "5uNu5g/6+rkS7QYXjzkwDQYJKoZIhvcNAQELBQADggEBAGBnKJRvDkhj6zHd6mcY\n" +
                        "1Yl9PMWLSn/pvtsrF9+wX3N3KjITOYFnQoQj8kVnNeyIv/iPsGEMNKSuIEyExtv4\n" +
                        "NeF22d+mQrvHRAiGfzZ0JFrabA0UWTW98kndth/Jsw1HKj2ZL7tcu7XUIOGZX1NG\n" +
                        "Fdtom/DzMNU+MeKNhJ7jitralj41E6Vf8PlwUHBHQRFXGU7Aj64GxJUTFy8bJZ91\n" +
                        "8rGOmaFvE7FBcf6IKshPECBV1/MUReXgRPTqh5Uykw7+U0b6LJ3/iyK5S9kJRaTe\n" +
                        "pLiaWN0bfVKfjllDiIGknibVb63dDcY3fe0Dkhvld1927jyNxF1WW6LZZm6zNTfl\n" +
                        "MrY=\n" +
                        "-----END CERTIFICATE-----\n"));
                // After this tenth addition the builder holds exactly the ten certificates that
                // the capacity was sized for.
                builder.add(certificate);

            }
            catch (PbParsingException ex)
            {
                // The parse exception is kept as the cause, so the stack trace shows which
                // certificate failed and why.
                throw new AssertionError(ex);
            }

            // The list is built only after every certificate has parsed, so the field never holds
            // a partial set.
            MS_GRAPH_CLIENT_TRUSTED_CERTIFICATES = builder.build();
        }
    }
}
