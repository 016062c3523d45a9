/*
 * Converts LDAP client connections in both directions between a CS object table builder
 * (LdapConnection plus CryX509Stack objects) and a ConfigStatusObjectTable (LdapClientConnection
 * with a typed trust record). extractAllFrom empties the source of its LDAP connections, absorbs a
 * hidden X.509 stack that only that connection references into an embedded trust record, and lifts
 * the "anynodefe" metadata store into typed metadata and replication fields. insertAllInto goes
 * the other way: it rebuilds a hidden stack for each embedded record before writing the connection
 * that names it. The hidden stack name travels inside the embedded record, so a round trip can
 * keep the same stack name. When replication options are applied, they decide disabledHere for
 * both the connection and its hidden stack.
 */
package de.galberex.anfe.config.ldap_client;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.ldap.connection.LdapConnection;
import de.galberex.xzwo.ldap.connection.LdapConnectionOptions;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * Static helpers only; the private constructor at the end keeps the class from being instantiated.
 */
public final class LdapClientConnectionUtils {

    /**
     * Moves every LDAP connection out of src into dst, so src is changed as well as dst; stacks
     * that are not absorbed stay in src.
     */
    public static void extractAllFrom(ConfigStatusObjectTable.Builder dst, CsObjectTable.Builder src) {
        checkNotNull(src, "src");
        checkNotNull(dst, "dst");

        // Loop over all current ldap clients and insert them into the config status object table
        var it = src.ldapConnections().iterator();
        // An explicit iterator is used because each connection is removed through it while the
        // loop runs.
        while (it.hasNext()) {
            var xzwoObject = it.next();

            // If the current ldap client references an unbound hidden crx, then we use and remove it.
            var xzwoCryX509StackName = PbOptional.<CsObjectRecordName>empty();
            // Looks up the stack named in the connection's config; an absent stack later yields a
            // NONE trust record.
            var xzwoCryX509Stack = src.cryX509Stacks().get(xzwoObject.getConfig().getCryX509StackName());
            // A stack is absorbed only if it is hidden and exactly one object references it, which
            // here is the current connection, still present in src at this point. A hidden stack
            // referenced by two connections stays in src, and each connection gets an embedded
            // record with an empty stack name.
            if (xzwoCryX509Stack.isPresent() && !xzwoCryX509Stack.get().isVisible()
                    && src.cryX509Stacks().getReferencingObjectCount(xzwoCryX509Stack.get()) == 1) {
                // The stack is removed before the connection itself, while its reference count has
                // already been checked.
                src.cryX509Stacks().remove(xzwoCryX509Stack.get().getName());
                xzwoCryX509StackName = PbOptional.of(xzwoCryX509Stack.get().getName());
            }

            // Insert into destination object table.
            dst.ldapClientConnections().add(xzwoObjectToObject(xzwoObject, xzwoCryX509Stack, xzwoCryX509StackName));

            // Once the current ldap client is checked for referenced hidden objects and those are extracted and
            // inserted, we remove the current ldap client from the source object table (without removing references).
            it.remove(false);
        }
    }

    /**
     * Builds the config status form of one connection; the stack and its name are passed on
     * unchanged to the trust record conversion.
     */
    public static LdapClientConnection xzwoObjectToObject(LdapConnection xzwoObject,
                                                          PbOptional<CryX509Stack> xzwoCryX509Stack,
                                                          PbOptional<CsObjectRecordName> xzwoCryX509StackName) {
        checkNotNull(xzwoObject, "xzwoObject");

        // Works on a builder from the object's metadata so the "anynodefe" store can be deleted
        // from what goes into the result.
        var metaData = xzwoObject.getMetaData().newBuilder();

        // Copy any anynodefe specific metadata into anynodefe specific object and, after that, remove it from metadata
        var anynodefeMetaData = LdapClientConnectionAnynodefeMetaData.getDefaultInstance();
        // Defaults used when the metadata carries no "anynodefe" store.
        var replication = ReplicationOptions.getDefaultInstance();

        var anynodefeMetaDataStore = metaData.getStore("anynodefe").orElse(null);
        if (anynodefeMetaDataStore != null) {
            // Replication settings sit in a "replication" sub-store; they are restored separately
            // and deleted so they are not also restored into the anynodefe metadata.
            var replicationStore = anynodefeMetaDataStore.getStore("replication");
            if (replicationStore.isPresent()) {
                replication = ReplicationOptions.restore(replicationStore.get());
                anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder().delStore("replication").build();
            }

            anynodefeMetaData = LdapClientConnectionAnynodefeMetaData.restore(anynodefeMetaDataStore);

            // Deleting the store keeps its content only in the typed fields; objectToXzwoObject
            // writes it back under the same key.
            metaData.delStore("anynodefe");
        }

        // Fallback is copied as is here, but on insertion it is recomputed from the supported
        // sorts.
        var builder = LdapClientConnection.Builder.newInstance(xzwoObject.getName())
                .setConfig(xzwoOptionsFromOptions(xzwoObject.getConfig(), xzwoCryX509Stack, xzwoCryX509StackName))
                .setEnabled(xzwoObject.isEnabled())
                .setDisabledHere(xzwoObject.isDisabledHere())
                .setFallback(xzwoObject.isFallback())
                .setComment(xzwoObject.getComment().orElse(""))
                .setVisible(xzwoObject.isVisible())
                .setProtected(xzwoObject.isProtected())
                .setTrMark(xzwoObject.isTrMark())
                .setMetaData(metaData.build())
                .setAnynodefeMetaData(anynodefeMetaData)
                .setReplication(replication);
        return builder.build();
    }

    /**
     * Copies the options field by field; absent hostname, user name and password become "", which
     * optionsToXzwoOptions maps back to absent.
     */
    public static LdapClientConnectionOptions xzwoOptionsFromOptions(LdapConnectionOptions xzwoOptions,
                                                                     PbOptional<CryX509Stack> xzwoCryX509Stack,
                                                                     PbOptional<CsObjectRecordName> xzwoCryX509StackName) {
        checkNotNull(xzwoOptions, "xzwoOptions");

        var builder = LdapClientConnectionOptions.Builder.newInstance()
                .setHostname(xzwoOptions.getHostname().orElse(""))
                .setPort(xzwoOptions.getPort())
                .setMaxCacheDuration(xzwoOptions.getMaxCacheDuration())
                .setUserName(xzwoOptions.getUserName().orElse(""))
                .setPassword(xzwoOptions.getPassword().orElse(""))
                .setPageSize(xzwoOptions.getPageSize())
                .setMaxEntries(xzwoOptions.getMaxEntries())
                .setMaxAttributes(xzwoOptions.getMaxAttributes())
                .setEncryptionType(xzwoOptions.getEncryptionType())
                .setDigitalIdentityAndTrust(xzwoOptionsToDigitialIdentityAndTrustRecord(xzwoOptions, xzwoCryX509Stack, xzwoCryX509StackName))
                .setHeartBeatInterval(xzwoOptions.getHeartBeatInterval())
                .setMaxReconnectInterval(xzwoOptions.getMaxReconnectInterval())
                .setOperationTimeout(xzwoOptions.getOpterationTimeout())
                .setUnknownOptions(xzwoOptions.getUnknownOptions());
        return builder.build();
    }

    /**
     * Picks the record kind from the stack: a visible stack gives a referenced record by its name,
     * a hidden one gives an embedded record, and no stack gives NONE.
     */
    public static LdapClientConnectionDigitalIdentityAndTrust xzwoOptionsToDigitialIdentityAndTrustRecord(LdapConnectionOptions xzwoOptions,
                                                                                                         PbOptional<CryX509Stack> xzwoCryX509Stack,
                                                                                                         PbOptional<CsObjectRecordName> xzwoCryX509StackName) {
        checkNotNull(xzwoOptions, "xzwoOptions");
        // Unlike the other parameters of extractAllFrom's path, the two optionals must be non-null
        // here even when empty.
        checkNotNull(xzwoCryX509Stack, "xzwoCryX509Stack");
        checkNotNull(xzwoCryX509StackName, "xzwoCryX509StackName");

        LdapClientConnectionDigitalIdentityAndTrust.Builder record;

        if (xzwoCryX509Stack.isPresent()) {
            if (xzwoCryX509Stack.get().isVisible()) {
                // If there is a crx name and the crx is visible, create a refed digital identity and trust.
                record = LdapClientConnectionDigitalIdentityAndTrustReferenced.Builder.newInstance(xzwoCryX509Stack.get().getName());
            } else {
                // If there is a crx name and the crx is hidden, create an embedded digtal identity and trust.
                record = LdapClientConnectionDigitalIdentityAndTrustEmbedded.Builder.newInstance();
            }

            // Trusted certificates, SANs and policy flags are copied for both referenced and
            // embedded records.
            var xzwoCryX509StackOptions = xzwoCryX509Stack.get().getConfig();
            record
                    .setTrustedCertificates(xzwoCryX509StackOptions.getTrustedCertificates())
                    .setTrustedSans(xzwoCryX509StackOptions.getTrustedSans())
                    .setPolicyFlags(xzwoCryX509StackOptions.getPolicyFlags());
        } else {
            // If there is no crx name create none digital identity and trust
            record = LdapClientConnectionDigitalIdentityAndTrustNone.Builder.newInstance();
        }

        // The stack name is set on every kind of record; extractAllFrom passes a name only when it
        // removed the hidden stack.
        record
                .setXzwoCryX509StackName(xzwoCryX509StackName);

        return record.build();
    }

    /**
     * Writes each config status connection into dst, replacing any existing entries, together with
     * a hidden stack when its trust record is embedded.
     */
    public static void insertAllInto(CsObjectTable.Builder dst, ConfigStatusObjectTable src, AnynodeCsConfigurationGenerationOptions options) {
        checkNotNull(src, "src");
        checkNotNull(dst, "dst");

        for (var object : src.ldapClientConnections()) {
            // If the ldap client has an embedded digital identity and trust create and add an unbound hidden crx.
            // Remember name of crx
            var cryX509StackNameIfEmbedded = PbOptional.<CsObjectRecordName>empty();
            // The hidden stack is built first so its name is known when the connection that refers
            // to it is built.
            var cryX509StackIfEmbedded = digitialIdentityAndTrustRecordToCryX509StackIfEmbedded(object, options);
            if (cryX509StackIfEmbedded.isPresent()) {
                cryX509StackNameIfEmbedded = PbOptional.of(cryX509StackIfEmbedded.get().getName());
                dst.cryX509Stacks().replace(cryX509StackIfEmbedded.get());
            }

            var xzwoObject = objectToXzwoObject(object, options, cryX509StackNameIfEmbedded);
            dst.ldapConnections().replace(xzwoObject);
        }
    }

    /**
     * Builds the CS form of one connection; the embedded stack name is used only when the trust
     * record is EMBEDDED.
     */
    public static LdapConnection objectToXzwoObject(LdapClientConnection object,
                                                    AnynodeCsConfigurationGenerationOptions options,
                                                    PbOptional<CsObjectRecordName> cryX509StackNameIfEmbedded) {
        checkNotNull(object, "object");
        checkNotNull(options, "options");

        var config = optionsToXzwoOptions(object.getConfig(), cryX509StackNameIfEmbedded);

        var builder = LdapConnection.Builder.newInstance(object.getName(), config);

        // Merge anynodefe specific object into metadata
        var anynodefeMetaDataStore = object.getAnynodefeMetaData().store(false, true);
        anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder()
                .setStore("replication", object.getReplication().store())
                .build();

        var metaData = object.getMetaData().newBuilder()
                .setStore("anynodefe", anynodefeMetaDataStore)
                .build();

        builder
                .setEnabled(object.isEnabled())
                .setDisabledHere(object.isDisabledHere())
                .setFallback(!options.getSupportedSorts().contains(builder.getSort()))
                .setComment(object.getComment())
                .setVisible(object.isVisible())
                .setProtected(object.isProtected())
                .setTrMark(object.isTrMark())
                .setMetaData(metaData);

        // Check replication options
        if (options.isApplyReplicationOptions()) {
            // With system identifiers enabled, the connection is disabled here unless this
            // system's identifier is listed; for example identifiers {A, B} and system C give
            // disabledHere true, while without identifiers it is enabled everywhere.
            if (object.getReplication().isSystemIdentifiersEnabled()) {
                builder.setDisabledHere(!object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier()));
            } else {
                builder.setDisabledHere(false);
            }
        }

        return builder.build();
    }

    /**
     * Converts typed options back; empty strings become absent optionals, and the trust mode
     * decides which stack name, if any, is set.
     */
    public static LdapConnectionOptions optionsToXzwoOptions(LdapClientConnectionOptions options,
                                                             PbOptional<CsObjectRecordName> cryX509StackNameIfEmbedded) {
        checkNotNull(options, "options");
        checkNotNull(cryX509StackNameIfEmbedded, "cryX509StackNameIfEmbedded");

        var builder = LdapConnectionOptions.Builder.newInstance()
                .setHostname(options.getHostname().isEmpty() ? PbOptional.empty() : PbOptional.of(options.getHostname()))
                .setPort(options.getPort())
                .setMaxCacheDuration(options.getMaxCacheDuration())
                .setUserName(options.getUserName().isEmpty() ? PbOptional.empty() : PbOptional.of(options.getUserName()))
                .setPassword(options.getPassword().isEmpty() ? PbOptional.empty() : PbOptional.of(options.getPassword()))
                .setPageSize(options.getPageSize())
                .setMaxEntries(options.getMaxEntries())
                .setMaxAttributes(options.getMaxAttributes())
                .setEncryptionType(options.getEncryptionType())
                .setHeartBeatInterval(options.getHeartBeatInterval())
                .setMaxReconnectInterval(options.getMaxReconnectInterval())
                .setOperationTimeout(options.getOperationTimeout())
                .setUnknownOptions(options.getUnknownOptions());

        switch (options.getDigitalIdentityAndTrust().getMode()) {
            case NONE:
                // Nothing to do
                break;
            case REFERENCED: {
                var referenced = options.getDigitalIdentityAndTrust().asReferenced();
                // Referenced mode names the visible stack held by the record.
                builder.setCryX509StackName(referenced.getName());
            }
            break;
            case EMBEDDED: {
                // Embedded mode uses the name of the hidden stack that insertAllInto built just
                // before; NONE leaves the stack name unset.
                builder.setCryX509StackName(cryX509StackNameIfEmbedded);
            }
            break;
            default:
                throw new UnimplementedEnumError(options.getDigitalIdentityAndTrust().getMode());

        }
        return builder.build();
    }

    /**
     * Returns a hidden stack for an embedded trust record and empty for NONE or REFERENCED.
     */
    public static PbOptional<CryX509Stack> digitialIdentityAndTrustRecordToCryX509StackIfEmbedded(
            LdapClientConnection object,
            AnynodeCsConfigurationGenerationOptions options) {
        checkNotNull(object, "object");
        checkNotNull(options, "options");

        // Get options for hidden crx
        var config = digitialIdentityAndTrustRecordToCryX509OptionsIfEmbedded(object.getConfig().getDigitalIdentityAndTrust()).orElse(null);
        // Options exist only for EMBEDDED records, so everything below handles the embedded case.
        if (config == null) {
            return PbOptional.empty();
        }

        // Check if name for hidden crx is already given
        var cryX509StackName = PbOptional.<CsObjectRecordName>empty();
        // Reuses the stack name remembered during extraction, so a round trip replaces the same
        // hidden stack.
        if (object.getConfig().getDigitalIdentityAndTrust().getMode() == LdapClientConnectionDigitalIdentityAndTrustMode.EMBEDDED) {
            cryX509StackName = object.getConfig().getDigitalIdentityAndTrust().asEmbedded().getXzwoCryX509StackName();
        }

        // Without a remembered name a new UUID-based name is created, so each such call yields a
        // distinct stack.
        var builder = CryX509Stack.Builder.newInstance(cryX509StackName.orElse(CsObjectRecordName.newUuidInstance()), config);

        // The anynodefe store is emptied so the connection's own anynodefe data and replication
        // are not copied onto the stack.
        var metadata = object.getMetaData().newBuilder()
                .setStore("anynodefe", PbStore.getEmptyInstance())
                .build();

        // Flags, comment and metadata follow the owning connection, but the stack is always
        // hidden.
        builder
                .setEnabled(object.isEnabled())
                .setDisabledHere(object.isDisabledHere())
                .setFallback(!options.getSupportedSorts().contains(builder.getSort()))
                .setComment(object.getComment())
                .setVisible(false)
                .setProtected(object.isProtected())
                .setTrMark(object.isTrMark())
                .setMetaData(metadata);

        // Check replication options
        if (options.isApplyReplicationOptions()) {
            // Same replication rule as for the connection, so the stack and its connection are
            // enabled or disabled on the same systems.
            if (object.getReplication().isSystemIdentifiersEnabled()) {
                builder.setDisabledHere(!object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier()));
            } else {
                builder.setDisabledHere(false);
            }
        }

        return PbOptional.of(builder.build());
    }

    /**
     * Only EMBEDDED yields options, built from the record's trusted certificates, SANs and policy
     * flags.
     */
    public static PbOptional<CryX509StackOptions> digitialIdentityAndTrustRecordToCryX509OptionsIfEmbedded(LdapClientConnectionDigitalIdentityAndTrust record) {
        checkNotNull(record, "record");

        switch (record.getMode()) {
            case NONE:
            case REFERENCED:
                // If none or referenced return empty optional
                return PbOptional.empty();
            case EMBEDDED: {
                var embedded = record.asEmbedded();
                var builder = CryX509StackOptions.Builder.newInstance()
                                .setTrustedCertificates(embedded.getTrustedCertificates())
                                .setTrustedSans(embedded.getTrustedSans())
                                .setPolicyFlags(embedded.getPolicyFlags());
                return PbOptional.of(builder.build());
            }
            default:
                throw new UnimplementedEnumError(record.getMode());
        }
    }

    /**
     * Resolves a trust record to DigitalIdentityAndTrustOptions: embedded records are converted
     * directly, referenced ones are looked up by name in objectTable.
     */
    public static PbOptional<DigitalIdentityAndTrustOptions> digitialIdentityAndTrustRecordToDigitalIdentityAndTrustOptions(
            LdapClientConnectionDigitalIdentityAndTrust record, ConfigStatusObjectTable objectTable) {
        checkNotNull(record, "record");
        checkNotNull(objectTable, "objectTable");

        switch (record.getMode()) {
            case NONE:
                break;
            case REFERENCED: {
                // A referenced name not found in the table falls through to the empty result, the
                // same as NONE.
                var digitalIdentityAndTrust = objectTable.digitalIdentityAndTrusts().get(record.asReferenced().getName());
                if (digitalIdentityAndTrust.isPresent()) {
                    return PbOptional.of(digitalIdentityAndTrust.get().getConfig());
                }
            }
            break;
            case EMBEDDED: {
                var embedded = record.asEmbedded();
                return PbOptional.of(DigitalIdentityAndTrustOptions.Builder.newInstance()
                                .setTrustedCertificates(embedded.getTrustedCertificates())
                                .setTrustedSans(embedded.getTrustedSans())
                                .setPolicyFlags(embedded.getPolicyFlags())
                                .build());
            }
            default:
                throw new UnimplementedEnumError(record.getMode());
        }

        // Reached for NONE and for referenced records whose target is missing.
        return PbOptional.empty();
    }

    private LdapClientConnectionUtils() {
    }
}
