/*
 * Splits a cs configuration into dedicated parts and a remainder, and rebuilds a cs configuration
 * from those parts. The parts are a config-status configuration, licences, network interface
 * configs, IPC servers, tracing options, maintenance mode, a system name, hot-standby enabled
 * flags and an optional IPC access tool server entry. Builder.fromCsConfiguration pulls each part
 * out of builder copies of the object and module tables, drops the generated built-in objects and
 * the general-options stub, and keeps what is left as the remaining configuration.
 * toCsConfiguration starts from that remainder and inserts each part back, each guarded by an
 * include flag of the generation options. store and Builder.restore write and read the same parts
 * under fixed addresses, and instances are created only through Builder.build because the
 * constructor is private.
 */
package de.galberex.anfe.anynode_config;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConditionTable;
import de.galberex.anfe.config.config_status.translation.ConfigStatusConfigurationTranslator;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.TelephonyTagDefinitions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourceSignal;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.ipc_servers.IpcAccessToolInitializeIpcServerOptions;
import de.galberex.anfe.ipc_servers.IpcServerRecordTable;
import de.galberex.anfe.network_interface_configs.NetworkInterfaceConfigTable;
import de.galberex.anfe.system_name.SystemName;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterOptions;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveOptions;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.cs.condition.CsConditionOptions;
import de.galberex.xzwo.cs.condition.CsConditionRule;
import de.galberex.xzwo.cs.condition.CsConditionRuleList;
import de.galberex.xzwo.cs.condition.CsConditionRuleOperand;
import de.galberex.xzwo.cs.condition.CsConditionRuleOperator;
import de.galberex.xzwo.cs.condition.CsConditionRuleset;
import de.galberex.xzwo.cs.condition.CsConditionRulesetOperator;
import de.galberex.xzwo.cs.module.CsModule;
import de.galberex.xzwo.cs.module.CsModuleConfig;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.module.TelModule;
import de.galberex.xzwo.cs.module.TelModuleConfig;
import de.galberex.xzwo.cs.module.TelModuleInfo;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMap;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTable;
import de.galberex.xzwo.ms.MsOptions;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.msfile.MsfileOptions;
import de.galberex.xzwo.msfile.MsfileProvider;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbSortSet;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.xzwo.telms.TelmsSignalType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Splits a cs configuration into dedicated fields plus the rest (remainingCsConfiguration).
 * toCsConfiguration reverses the split. Instances are immutable apart from the cached hash.
 */
public final class AnynodePartitioning
{
    /**
     * Fixed name of the stub object that carries the general options inside a cs configuration.
     * toCsConfiguration writes the stub under this name, and fromCsConfiguration looks it up and
     * removes it under the same name, so both sides must keep using this constant.
     */
    private static final CsObjectRecordName ANYNODEFE_CONFIG_NAME = CsObjectRecordName.newInstance("anynodefe-CONFIG");

    /**
     * Written into the cs module config by toCsConfiguration. When partitioning, it is read from
     * that module config, or produced by the fallback factory if the config is absent. It is the
     * only entry that restore treats as mandatory.
     */
    private final PbIdentifier systemIdentifier;

    /**
     * Config-status part produced by the translator, with the general options and telephony tag
     * definitions attached. toCsConfiguration also walks its telephony stacks to find the built-in
     * soundfile names that need providers.
     */
    private final ConfigStatusConfiguration config;

    private final LicLicenceObjectTable licenses;

    private final NetworkInterfaceConfigTable networkInterfaceConfigs;

    private final IpcServerRecordTable ipcServers;

    private final TracingOptions tracingOptions;

    /**
     * Taken from the cs module config during partitioning, where it is then reset to false in the
     * remainder. toCsConfiguration writes it back only when the MAINTENANCE_MODE include is set.
     */
    private final boolean maintenanceMode;

    /**
     * Empty when the configuration has no such entry, or when restoring the stored entry failed.
     */
    private final PbOptional<IpcAccessToolInitializeIpcServerOptions> ipcAccessToolInitializeIpcServer;

    /**
     * Parsed from the cs module config comment during partitioning. It stays at the default
     * instance when the comment does not parse as a system name.
     */
    private final UserFriendlySystemName userFriendlySystemName;

    /**
     * Maps each hot-standby master name to its enabled flag. toCsConfiguration applies a flag only
     * to a master of the same name that exists in the object table at that point.
     */
    private final CsObjectRecordNameToDefaultableBooleanMap hotStandbyMastersEnabled;

    private final CsObjectRecordNameToDefaultableBooleanMap hotStandbySlavesEnabled;

    /**
     * Base of every toCsConfiguration call. It holds everything that was not extracted into the
     * other fields, minus the built-in objects and the general-options stub.
     */
    private final CsConfiguration remainingCsConfiguration;

    /**
     * Lazily filled by hashCode and left out of equals, store and the builder copy, so two equal
     * instances may hold different values here until both are hashed.
     */
    private int hash;

    /**
     * Every part missing from the store keeps its builder default. Only a missing or unparsable
     * system identifier makes this throw.
     */
    public static AnynodePartitioning restore(final PbStore store) throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    /**
     * The fallback factory is called only when the configuration has no cs module config.
     * Otherwise the identifier comes from that config.
     */
    public static AnynodePartitioning fromCsConfiguration(final CsConfiguration configuration, final AnynodePartioningSystemIdentifierFactory systemIdentifierFallbackFactory) throws PbConversionException
    {
        return Builder.fromCsConfiguration(configuration, systemIdentifierFallbackFactory).build();
    }

    /**
     * Adds the two maintenance-mode conditions and one ms and msfile provider pair per built-in
     * soundfile, but only when BUILD_IN_OBJECTS is in includes. Otherwise this does nothing.
     * includes is not null-checked and must not be null.
     */
    private static void addBuiltInObjects(final CsObjectTable.Builder objects,
                                          final Set<String> builtinSoundfileNames,
                                          final Set<String> builtinMusicOnHoldSoundfileIdentifiers,
                                          final PbSortSet supportedSorts,
                                          final ImmutableSet<AnynodeCsConfigurationGenerationOptions.Includes> includes)
    {
        // The two name sets are iterated without a check, so they must be non-null as well. Empty
        // sets just add no providers.
        PbArguments.checkNotNull(objects, "objects");
        PbArguments.checkNotNull(supportedSorts, "supportedSorts");

        // Both soundfile loops are inside this branch as well, so without the flag no provider is
        // added, even when soundfile names are passed in.
        if (includes.contains(AnynodeCsConfigurationGenerationOptions.Includes.BUILD_IN_OBJECTS))
        {
            // Reads the maintenance-mode status item of the cs module. A default of false makes
            // the rule treat a missing item as maintenance inactive.
            final CsConditionRuleOperand.Builder operandA = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(false);
            operandA.setModuleName(CsModule.NAME).setStatusItemName(CsModule.STATUS_ITEM_NAME_MAINTENANCE_MODE_ACTIVE);

            // Operand B is a constant true with no module or status item, so the rule compares the
            // maintenance-mode status item against true. Operand A defaults to false when that
            // status item is not available.
            final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(true).build();

            // BOOL_EQ against a constant true, so this rule holds exactly while the status item
            // reads true.
            final CsConditionRule rule = CsConditionRule.Builder.newInstance()
                    .setOperator(CsConditionRuleOperator.BOOL_EQ)
                    .setOperandA(operandA.build())
                    .setOperandB(operandB)
                    .build();

            // Sized for the single rule that follows.
            final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(1);
            rules.add(rule);

            // An OR over one rule gives just that rule's result, so the ruleset is equivalent to
            // the rule itself.
            final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance()
                    .setOperator(CsConditionRulesetOperator.OR)
                    .setRules(rules.build())
                    .build();

            // The fallback flag is set when the target sorts do not include conditions. The
            // condition is still added to the table in that case.
            final CsCondition condition = CsCondition.Builder.newInstance(ConditionTable.MAINTENANCE_MODE_ACTIVE_BUILT_IN_REFERENCE,
                                                                          CsConditionOptions.Builder.newInstance().setRuleset(ruleset).build())
                    .setComment("Maintenance Mode Active")
                    .setFallback(!supportedSorts.contains(CsCondition.SORT))
                    .build();

            // replace inserts or overwrites by name, so calling this again with the same names
            // leaves a single copy of each built-in object.
            objects.csConditions().replace(condition);

            // The second condition is built from its own new builders and differs from the first
            // only in the constant operand, its reference name and its comment.
            final CsConditionRuleOperand.Builder operandA1 = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(false);
            operandA1.setModuleName(CsModule.NAME).setStatusItemName(CsModule.STATUS_ITEM_NAME_MAINTENANCE_MODE_ACTIVE);

            // Same rule as above, but compared against false, so this condition holds when
            // maintenance mode is inactive.
            final CsConditionRuleOperand operandB1 = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(false).build();

            final CsConditionRule rule1 = CsConditionRule.Builder.newInstance()
                    .setOperator(CsConditionRuleOperator.BOOL_EQ)
                    .setOperandA(operandA1.build())
                    .setOperandB(operandB1)
                    .build();

            final CsConditionRuleList.Builder rules1 = CsConditionRuleList.Builder.newInstance(1);
            rules1.add(rule1);

            final CsConditionRuleset ruleset1 = CsConditionRuleset.Builder.newInstance()
                    .setOperator(CsConditionRulesetOperator.OR)
                    .setRules(rules1.build())
                    .build();

            // A different built-in reference name than the first condition, so the two replace
            // calls keep both conditions. removeBuiltInObjects deletes them by these same two
            // names.
            final CsCondition condition1 = CsCondition.Builder.newInstance(ConditionTable.MAINTENANCE_MODE_INACTIVE_BUILT_IN_REFERENCE,
                                                                           CsConditionOptions.Builder.newInstance().setRuleset(ruleset1).build())
                    .setComment("Maintenance Mode Inactive")
                    .setFallback(!supportedSorts.contains(CsCondition.SORT))
                    .build();

            objects.csConditions().replace(condition1);

            // One provider pair per distinct plain-signal file. Because the set has no duplicates,
            // a file shared by several stacks is processed only once here.
            for(final String builtinSoundfileName : builtinSoundfileNames)
            {
                // The escaped form is used only to build object names. It is checked as a store
                // address because the names end up as addresses when the configuration is stored.
                final String escapedFilename = TelephonyMediaSourceSignal.escapeFilename(builtinSoundfileName);

                // File names that are not valid store addresses after escaping are skipped
                // silently, and no provider is created for them.
                if(!PbStoreAddress.isOk(escapedFilename))
                {
                    continue;
                }

                // The msfile provider and the ms provider that wraps it share the escaped file
                // name after different fixed prefixes. removeBuiltInObjects relies on this pairing
                // to find and delete both.
                final CsObjectRecordName msFileProviderName = CsObjectRecordName.newInstance("a667d9ba-8593-432b-b74c-c500505acccd" + "_" + escapedFilename);

                // The ms provider names the msfile provider as its backend, so the two objects are
                // linked only by name. That is why both names carry the same escaped suffix.
                final MsOptions msOptions = MsOptions.Builder.newInstance().setBackendProviderName(msFileProviderName).build();

                // For an escaped file name X, this gives the ms provider "<msPrefix>_X", and the
                // line above gives the msfile provider "<msfilePrefix>_X".
                final CsObjectRecordName msProviderName = CsObjectRecordName.newInstance("423c10a5-a85f-4755-a3a2-dd53b964366b" + "_" + escapedFilename);
                final MsProvider msProvider = MsProvider.newInstance(msProviderName, msOptions);

                // The resource path uses the raw file name, not the escaped one. Only the object
                // names use the escaped form.
                final ResName resName = ResName.newInstance(ResRoot.RES, ResNameComponentList.of(ResNameComponent.newInstance("soundfiles"), ResNameComponent.newInstance(builtinSoundfileName)));

                // Plain signals play once, so loop is off. The music-on-hold loop below sets it
                // on.
                final MsfileOptions msfileOptions = MsfileOptions.Builder.newInstance().setResName(resName).setLoop(false).build();
                final MsfileProvider msfileProvider = MsfileProvider.newInstance(msFileProviderName, msfileOptions);

                // Both providers are replaced by name. Repeated calls, or names already present in
                // the remaining objects, end with the built-in version.
                objects.msProviders().replace(msProvider);

                objects.msfileProviders().replace(msfileProvider);
            }

            // Mirrors the loop above for music-on-hold files, with a name suffix and looping
            // playback as the only differences.
            for(final String builtinSoundfileName : builtinMusicOnHoldSoundfileIdentifiers)
            {
                final String escapedFilename = TelephonyMediaSourceSignal.escapeFilename(builtinSoundfileName);

                if(!PbStoreAddress.isOk(escapedFilename))
                {
                    continue;
                }

                // Music-on-hold providers get a "loop_" suffix so they stay distinct from the
                // non-looping provider for the same file. A file used both as a plain signal and
                // as music on hold therefore gets two provider pairs.
                final CsObjectRecordName msFileProviderName = CsObjectRecordName.newInstance("a667d9ba-8593-432b-b74c-c500505acccd" + "_" + escapedFilename + "loop_");

                final MsOptions msOptions = MsOptions.Builder.newInstance().setBackendProviderName(msFileProviderName).build();

                final CsObjectRecordName msProviderName = CsObjectRecordName.newInstance("423c10a5-a85f-4755-a3a2-dd53b964366b" + "_" + escapedFilename + "loop_");
                final MsProvider msProvider = MsProvider.newInstance(msProviderName, msOptions);

                final ResName resName = ResName.newInstance(ResRoot.RES, ResNameComponentList.of(ResNameComponent.newInstance("soundfiles"), ResNameComponent.newInstance(builtinSoundfileName)));

                // Looping playback keeps music on hold running until it is stopped.
                final MsfileOptions msfileOptions = MsfileOptions.Builder.newInstance().setResName(resName).setLoop(true).build();
                final MsfileProvider msfileProvider = MsfileProvider.newInstance(msFileProviderName, msfileOptions);

                objects.msProviders().replace(msProvider);

                objects.msfileProviders().replace(msfileProvider);
            }
        }
    }

    /**
     * Inverse of addBuiltInObjects, used while partitioning so that generated built-in objects do
     * not end up in the remaining configuration.
     */
    private static void removeBuiltInObjects(final CsObjectTable.Builder objects)
    {
        PbArguments.checkNotNull(objects, "objects");

        // References from other objects to the removed built-in objects are kept, because
        // toCsConfiguration re-creates the same names and those references must still resolve.
        final boolean removeReferences = false;

        // Removal is by reference name, so it works whether or not the conditions were generated
        // for this configuration. An absent name is simply nothing to remove.
        objects.csConditions().remove(ConditionTable.MAINTENANCE_MODE_ACTIVE_BUILT_IN_REFERENCE, removeReferences);

        objects.csConditions().remove(ConditionTable.MAINTENANCE_MODE_INACTIVE_BUILT_IN_REFERENCE, removeReferences);

        // Holds the string form of each matching ms provider name. These strings are turned back
        // into record names for removal.
        final Set<String> builtinSoundfileMsProviderNames = new HashSet<>();

        // Built-in soundfile providers are recognized by their name prefix
        for(final MsProvider msProvider : objects.msProviders())
        {
            // Built-in soundfile providers are found only by this name prefix, so a user object
            // whose name starts with the same prefix is also removed here. The prefix must stay
            // identical to the one used in addBuiltInObjects, or round-tripping would leave stale
            // built-in providers in the remaining configuration.
            if(!msProvider.getName().toString().startsWith("423c10a5-a85f-4755-a3a2-dd53b964366b" + "_"))
            {
                continue;
            }

            // Only the ms providers are scanned. Their msfile partners are found by name in the
            // loop below, not by looking at the backend option.
            builtinSoundfileMsProviderNames.add(msProvider.getName().toString());
        }

        // Names are collected first and removed in a second loop, so the provider table is not
        // changed while it is being iterated.
        for(final String builtinSoundfileMsProviderName : builtinSoundfileMsProviderNames)
        {
            // With removeReferences false, only the objects go and references to them stay.
            // toCsConfiguration regenerates objects under the same names, so those references
            // resolve again.
            objects.msProviders().remove(CsObjectRecordName.newInstance(builtinSoundfileMsProviderName), removeReferences);

            // Each msfile provider name is derived from its ms provider name by swapping the
            // prefix, matching how addBuiltInObjects pairs them. For example, the ms provider
            // "<msPrefix>_beep" maps to the msfile provider "<msfilePrefix>_beep", and a
            // music-on-hold provider keeps its trailing "loop_" suffix through the swap.
            objects.msfileProviders().remove(CsObjectRecordName.newInstance(builtinSoundfileMsProviderName.replace("423c10a5-a85f-4755-a3a2-dd53b964366b" + "_", "a667d9ba-8593-432b-b74c-c500505acccd" + "_")), removeReferences);
        }
    }

    /**
     * Copies the builder's references as they are. Later setter calls on the builder replace the
     * builder's own references and leave this instance's fields unchanged.
     */
    private AnynodePartitioning(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.systemIdentifier = builder.systemIdentifier;
        this.config = builder.config;
        this.licenses = builder.licenses;
        this.networkInterfaceConfigs = builder.networkInterfaceConfigs;
        this.ipcServers = builder.ipcServers;
        this.tracingOptions = builder.tracingOptions;
        this.maintenanceMode = builder.maintenanceMode;
        this.ipcAccessToolInitializeIpcServer = builder.ipcAccessToolInitializeIpcServer;
        this.userFriendlySystemName = builder.userFriendlySystemName;
        this.hotStandbyMastersEnabled = builder.hotStandbyMastersEnabled;
        this.hotStandbySlavesEnabled = builder.hotStandbySlavesEnabled;
        this.remainingCsConfiguration = builder.remainingCsConfiguration;
    }

    public PbIdentifier getSystemIdentifier()
    {
        return this.systemIdentifier;
    }

    public ConfigStatusConfiguration getConfig()
    {
        return this.config;
    }

    public LicLicenceObjectTable getLicenses()
    {
        return this.licenses;
    }

    public NetworkInterfaceConfigTable getNetworkInterfaceConfigs()
    {
        return this.networkInterfaceConfigs;
    }

    public IpcServerRecordTable getIpcServers()
    {
        return this.ipcServers;
    }

    public TracingOptions getTracingOptions()
    {
        return this.tracingOptions;
    }

    public boolean isMaintenanceMode()
    {
        return this.maintenanceMode;
    }

    public PbOptional<IpcAccessToolInitializeIpcServerOptions> getIpcAccessToolInitializeIpcServer()
    {
        return this.ipcAccessToolInitializeIpcServer;
    }

    public UserFriendlySystemName getUserFriendlySystemName()
    {
        return this.userFriendlySystemName;
    }

    public CsObjectRecordNameToDefaultableBooleanMap getHotStandbyMastersEnabled()
    {
        return this.hotStandbyMastersEnabled;
    }

    public CsObjectRecordNameToDefaultableBooleanMap getHotStandbySlavesEnabled()
    {
        return this.hotStandbySlavesEnabled;
    }

    /**
     * Holds what partitioning left over, not the full configuration. Use toCsConfiguration to get
     * the recombined result.
     */
    public CsConfiguration getRemainingCsConfiguration()
    {
        return this.remainingCsConfiguration;
    }

    /**
     * Writes each part under its own address from Values or Stores. Each part's store call takes
     * only the flags it supports: the network interface configs and the system name take none, and
     * the licences, the IPC access tool entry and the remainder also take the variant.
     * Builder.restore reads the same addresses back.
     */
    public PbStore store(final boolean includeDefaults,
                       final boolean includePrivateData,
                       final boolean includeInfo,
                       final CsConfigurationVariant variant)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Written as a plain value, not as a sub-store. restore parses it back with
        // PbIdentifier.fromString.
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);

        storeBuilder.setStore(Stores.CONFIG.getAddress(), this.config.store(includeDefaults, includePrivateData, includeInfo));

        storeBuilder.setStore(Stores.LICENSES.getAddress(), this.licenses.store(includeDefaults, includePrivateData, variant));

        storeBuilder.setStore(Stores.NETWORK_INTERFACE_CONFIGS.getAddress(), this.networkInterfaceConfigs.store());

        storeBuilder.setStore(Stores.IPC_SERVERS.getAddress(), this.ipcServers.store(includeDefaults, includePrivateData));

        storeBuilder.setStore(Stores.TRACING_OPTIONS.getAddress(), this.tracingOptions.store(includeDefaults));

        // Always written, even when false, so a restored instance never falls back to the builder
        // default for this field.
        storeBuilder.setValueBool(Values.MAINTENANCE_MODE.getAddress(), this.maintenanceMode);

        // An absent optional writes nothing. On restore, the missing store leaves the field empty,
        // which matches this state.
        if(this.ipcAccessToolInitializeIpcServer.isPresent())
        {
            storeBuilder.setStore(Stores.IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER.getAddress(), this.ipcAccessToolInitializeIpcServer.get().store(includeDefaults, includePrivateData, variant));
        }

        storeBuilder.setStore(Stores.USER_FRIENDLY_SYSTEM_NAME.getAddress(), this.userFriendlySystemName.store());

        // Empty enabled-maps are not written at all. On restore, a missing map gives the same
        // empty default, so both round-trip to the same value.
        if(!this.hotStandbyMastersEnabled.isEmpty())
        {
            storeBuilder.setStore(Stores.HOT_STANDBY_MASTERS_ENABLED.getAddress(), this.hotStandbyMastersEnabled.store());
        }

        if(!this.hotStandbySlavesEnabled.isEmpty())
        {
            storeBuilder.setStore(Stores.HOT_STANDBY_SLAVES_ENABLED.getAddress(), this.hotStandbySlavesEnabled.store());
        }

        // Passes an empty name set, so the remainder is stored without that extra name selection.
        storeBuilder.setStore(Stores.REMAINING_CS_CONFIGURATION.getAddress(),
                              this.remainingCsConfiguration.store(includeDefaults, includePrivateData, includeInfo, CsObjectRecordNameSet.getEmptyInstance(), variant));

        return storeBuilder.build();
    }

    /**
     * Rebuilds a cs configuration from the remainder plus the parts chosen by the include flags.
     * The translator writes into the configuration builder, while the other parts go into one
     * object-table builder and one module-table builder, which are set back at the end.
     */
    public CsConfiguration toCsConfiguration(final AnynodeCsConfigurationGenerationOptions options)
    {
        PbArguments.checkNotNull(options, "options");

        // Starts from the remaining configuration and then layers the partitioned parts back in,
        // each guarded by its own include flag.
        final CsConfiguration.Builder csConfiguration = this.remainingCsConfiguration.newBuilder();

        // Without REMAINING_OBJECTS, the object table is emptied before anything is inserted. The
        // result then holds only objects that the steps below add.
        if(!options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.REMAINING_OBJECTS))
        {
            csConfiguration.setObjects(CsObjectTable.getEmptyInstance());
        }

        if(!options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.INFOS))
        {
            csConfiguration.delAllInfos();
        }

        // The translator inserts into csConfiguration itself. It must run before the object table
        // is copied on the next lines, or the final setObjects would overwrite what it inserted.
        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.OBJECTS))
        {
            ConfigStatusConfigurationTranslator.insertInto(csConfiguration, this.config, options);
        }

        // Copies taken after the translator step. Every later object and module change goes into
        // these builders and reaches the result only through the final setObjects and setModules.
        final CsObjectTable.Builder objects = csConfiguration.getObjects().newBuilder();
        final ModuleTable.Builder modules = csConfiguration.getModules().newBuilder();

        // An existing cs module is reused, so its other settings from the remainder survive.
        // Otherwise a new one is started.
        final CsModule.Builder csModule = (modules.getCs().isPresent()) ? modules.getCs().get().newBuilder() : CsModule.Builder.newInstance();

        // An existing cs module config is reused but always gets this system identifier. Any other
        // fields in it are kept.
        final CsModuleConfig.Builder csModuleConfig = (csModule.getConfig().isPresent()) ? csModule.getConfig().get().newBuilder().setSystemIdentifier(this.systemIdentifier) : CsModuleConfig.Builder.newInstance(this.systemIdentifier);

        // Without this flag, the remainder's value stays, which partitioning had reset to false.
        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.MAINTENANCE_MODE))
        {
            csModuleConfig.setMaintenanceMode(this.maintenanceMode);
        }

        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.SYSTEM_NAME))
        {
            // An empty comment clears any comment carried over in the remaining configuration, so
            // the default system name produces no comment.
            PbOptional<String> systemNameComment = PbOptional.empty();

            // A default system name leaves the comment empty. A set name becomes the comment text,
            // which fromCsConfiguration parses back with SystemName.fromString.
            if(!this.userFriendlySystemName.getSystemName().isDefault())
            {
                systemNameComment = PbOptional.of(this.userFriendlySystemName.getSystemName().get().toString());
            }

            csModuleConfig.setComment(systemNameComment);
        }

        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.LICENSES))
        {
            this.licenses.insertInto(objects);
        }

        // The network interface configs and IPC servers both get the target sorts, so what they
        // insert can depend on which sorts the configuration supports.
        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.NETWORK_INTERFACE_CONFIG))
        {
            this.networkInterfaceConfigs.insertInto(objects, csConfiguration.getSorts());
        }

        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.IPC_SERVERS))
        {
            this.ipcServers.insertInto(objects, csConfiguration.getSorts());
        }

        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.TRACING))
        {
            // Tracing is the only part here that writes into both the object table and the cs
            // module config builder, so it must run before that config is built near the end.
            this.tracingOptions.insertInto(objects, csModuleConfig, csConfiguration.getSorts());
        }

        // Tag definitions are split into two parts. The address, reason and session tags go into
        // the tel module config, and their built-in counterparts go into the tel module info.
        // Missing module, config or info start from default instances, and all other fields of an
        // existing tel module are kept.
        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.TAG_DEFINITIONS))
        {
            final TelephonyTagDefinitions telephonyTagDefinitions = this.config.getTelephonyTagDefinitions();

            TelModule telModule = modules.getTel().orElse(TelModule.getDefaultInstance());
            TelModuleConfig telModuleConfig = telModule.getConfig().orElse(TelModuleConfig.getDefaultInstance());
            TelModuleInfo telModuleInfo = telModule.getInfo().orElse(TelModuleInfo.getDefaultInstance());

            telModuleConfig = telModuleConfig.newBuilder()
                    .setAddressTags(telephonyTagDefinitions.getAddressTags())
                    .setReasonTags(telephonyTagDefinitions.getReasonTags())
                    .setSessionTags(telephonyTagDefinitions.getSessionTags())
                    .build();

            telModuleInfo = telModuleInfo.newBuilder()
                    .setBuiltinAddressTags(telephonyTagDefinitions.getBuiltinAddressTags())
                    .setBuiltinReasonTags(telephonyTagDefinitions.getBuiltinReasonTags())
                    .setBuiltinSessionTags(telephonyTagDefinitions.getBuiltinSessionTags())
                    .build();

            telModule = telModule.newBuilder().setConfig(telModuleConfig).setInfo(telModuleInfo).build();

            modules.setTel(telModule);
        }

        // Needs both the include flag and a present value. An empty optional adds nothing, even
        // when the flag is set.
        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER) && this.ipcAccessToolInitializeIpcServer.isPresent())
        {
            this.ipcAccessToolInitializeIpcServer.get().insertIntoCsObjectTable(objects);
        }

        // For example, a map of {m1 → true} and a table where master m1 is disabled gives m1
        // enabled, with its other options unchanged. An entry for a name with no master in the
        // table changes nothing.
        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.HOT_STANDBY_MASTERS_ENABLED))
        {
            for(final Map.Entry<CsObjectRecordName, PbDefaultable<Boolean>> entry : this.hotStandbyMastersEnabled.entrySet())
            {
                // Enabled flags are applied only to hot-standby objects that already exist in the
                // table. Entries for missing names are ignored and never create objects.
                final PbOptional<AnStandbyMaster> object = objects.anStandbyMasters().get(entry.getKey());

                if(object.isPresent())
                {
                    final AnStandbyMasterOptions config = object.get().getConfig().newBuilder().setEnabled(entry.getValue()).build();

                    objects.anStandbyMasters().replace(object.get().newBuilder().setConfig(config).build());
                }
            }
        }

        // Same handling for slaves: only the enabled flag of an existing slave is replaced.
        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.HOT_STANDBY_SLAVES_ENABLED))
        {
            for(final Map.Entry<CsObjectRecordName, PbDefaultable<Boolean>> entry : this.hotStandbySlavesEnabled.entrySet())
            {
                final PbOptional<AnStandbySlave> object = objects.anStandbySlaves().get(entry.getKey());

                if(object.isPresent())
                {
                    final AnStandbySlaveOptions config = object.get().getConfig().newBuilder().setEnabled(entry.getValue()).build();

                    objects.anStandbySlaves().replace(object.get().newBuilder().setConfig(config).build());
                }
            }
        }

        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.BUILD_IN_OBJECTS))
        {
        }

        // Built-in soundfile names are gathered from every telephony stack's media-source signals.
        // They are sets, so a file used by several stacks yields one provider pair. Music on hold
        // is kept apart because it needs looping providers.
        final Set<String> builtinSoundfileIdentifiers = new HashSet<>();
        final Set<String> builtinMusicOnHoldSoundfileIdentifiers = new HashSet<>();

        // Only telephony stacks of the config-status part are scanned. Stacks without media-source
        // options contribute no names.
        for(final TelephonyStack telephonyStack : this.config.getObjects().telephonyStacks())
        {
            final PbOptional<TelephonyMediaSourcesOptions> mediaSourceOptions = telephonyStack.getConfig().getTelephonyMediaSources();

            if(mediaSourceOptions.isPresent())
            {
                final TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap signalMap = mediaSourceOptions.get().getSignals();

                for(final Map.Entry<TelmsSignalType, TelephonyMediaSourceSignal> entry : signalMap.entrySet())
                {
                    // Signals without a built-in file name need no provider and are skipped.
                    if(entry.getValue().getBuiltinFileName().isPresent())
                    {
                        // Only the MUSIC_ON_HOLD signal type goes into the looping set. A file
                        // used for it and for another signal ends up in both sets.
                        if(entry.getKey().equals(TelmsSignalType.MUSIC_ON_HOLD))
                        {
                            builtinMusicOnHoldSoundfileIdentifiers.add(entry.getValue().getBuiltinFileName().get());
                        }
                        else
                        {
                            builtinSoundfileIdentifiers.add(entry.getValue().getBuiltinFileName().get());
                        }
                    }
                }
            }
        }

        // Must run after the other inserts into objects. Built-in objects use replace, so they
        // overwrite any same-named entries that came from the remaining objects.
        addBuiltInObjects(objects, builtinSoundfileIdentifiers, builtinMusicOnHoldSoundfileIdentifiers, csConfiguration.getSorts(), options.getIncludes());

        // The general options are embedded as a stub under a fixed name. fromCsConfiguration reads
        // them back from that same name.
        if(options.getIncludes().contains(AnynodeCsConfigurationGenerationOptions.Includes.ANYNODEFE_CONFIG))
        {
            // The stub's config is the stored form of the general options, which
            // fromCsConfiguration restores with AnynodeGeneralOptions.restore.
            final CsStub stub = CsStub.Builder.newInstance(ANYNODEFE_CONFIG_NAME, this.config.getGeneralOptions().store()).build();

            objects.csStubs().replace(stub);
        }

        // The module and config builders are written back last, so that changes made by the
        // tracing and system-name steps are included.
        csModule.setConfig(csModuleConfig.build());
        // Replaces the cs module in the module builder. Any cs module carried over from the
        // remainder was already used as the starting point.
        modules.setCs(csModule.build());

        // Sets the object and module builders back last, so that every insert made above is part
        // of the built result.
        return csConfiguration.setObjects(objects.build()).setModules(modules.build()).build();
    }

    /**
     * The copy starts with all field values of this instance, including the system identifier, so
     * build without changes gives an equal instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // The hash is computed lazily and cached. Zero means not yet computed, so an object whose
        // real hash is 0 recomputes it on every call, which is harmless because the fields are
        // final.
        int result = this.hash;

        if(result == 0)
        {
            // Standard multiplier-31 combination over all twelve data fields in declaration order.
            // The cached hash field itself is excluded.
            final int prime = 31;
            result = 1;
            result = prime * result + this.systemIdentifier.hashCode();
            result = prime * result + this.config.hashCode();
            result = prime * result + this.licenses.hashCode();
            result = prime * result + this.networkInterfaceConfigs.hashCode();
            result = prime * result + this.ipcServers.hashCode();
            result = prime * result + this.tracingOptions.hashCode();
            // Maps the primitive flag to an int so it can take part in the combination.
            result = prime * result + Booleans.hashCode(this.maintenanceMode);
            result = prime * result + this.ipcAccessToolInitializeIpcServer.hashCode();
            result = prime * result + this.userFriendlySystemName.hashCode();
            result = prime * result + this.hotStandbyMastersEnabled.hashCode();
            result = prime * result + this.hotStandbySlavesEnabled.hashCode();
            result = prime * result + this.remainingCsConfiguration.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof AnynodePartitioning))
        {
            return false;
        }

        final AnynodePartitioning other = (AnynodePartitioning) obj;

        // The comparison uses the cached hashes only when both are already computed, as a quick
        // way to reject unequal objects.
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        // Compares the same twelve fields that hashCode combines, so equal instances always
        // produce equal hashes.
        if(!this.systemIdentifier.equals(other.systemIdentifier))
        {
            return false;
        }
        if(!this.config.equals(other.config))
        {
            return false;
        }
        if(!this.licenses.equals(other.licenses))
        {
            return false;
        }
        if(!this.networkInterfaceConfigs.equals(other.networkInterfaceConfigs))
        {
            return false;
        }
        if(!this.ipcServers.equals(other.ipcServers))
        {
            return false;
        }
        if(!this.tracingOptions.equals(other.tracingOptions))
        {
            return false;
        }
        // Compared with != because the field is a primitive boolean.
        if(this.maintenanceMode != other.maintenanceMode)
        {
            return false;
        }
        if(!this.ipcAccessToolInitializeIpcServer.equals(other.ipcAccessToolInitializeIpcServer))
        {
            return false;
        }
        if(!this.userFriendlySystemName.equals(other.userFriendlySystemName))
        {
            return false;
        }
        if(!this.hotStandbyMastersEnabled.equals(other.hotStandbyMastersEnabled))
        {
            return false;
        }
        if(!this.hotStandbySlavesEnabled.equals(other.hotStandbySlavesEnabled))
        {
            return false;
        }
        if(!this.remainingCsConfiguration.equals(other.remainingCsConfiguration))
        {
            return false;
        }

        return true;
    }

    /**
     * includeInfo is true and the variant is XZWO, so info data is part of the text while defaults
     * are left out.
     */
    @Override
    public String toString()
    {
        // Uses the store form without defaults or private data, so toString does not expose
        // private data.
        return store(false, false, true, CsConfigurationVariant.XZWO).toString();
    }

    /**
     * Mutable holder of the same parts as the outer class. A new builder starts with empty or
     * default values, and only the system identifier has to be given up front.
     */
    public static final class Builder
    {
        private PbIdentifier systemIdentifier;

        public static Builder newInstance(final PbIdentifier systemIdentifier)
        {
            return new Builder(systemIdentifier);
        }

        /**
         * Takes over every field of the source, so the builder can be changed and rebuilt without
         * affecting the source.
         */
        public static Builder copyOf(final AnynodePartitioning source)
        {
            return new Builder(source);
        }

        /**
         * Restores the parts in the same order that store writes them. A PbRestorationException
         * from any part restore propagates, except for the IPC access tool entry.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            // The system identifier is the only mandatory entry. Every other missing store keeps
            // the builder default.
            final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));

            if(!systemIdentifier.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
            }

            // The builder starts with defaults, and each present store below overwrites one field.
            final Builder builder = Builder.newInstance(systemIdentifier.get());

            final PbOptional<PbStore> configStore = store.getStore(Stores.CONFIG.getAddress());

            if(configStore.isPresent())
            {
                builder.setConfig(ConfigStatusConfiguration.restore(configStore.get()));
            }

            final PbOptional<PbStore> licensesStore = store.getStore(Stores.LICENSES.getAddress());

            if(licensesStore.isPresent())
            {
                builder.setLicenses(LicLicenceObjectTable.restore(licensesStore.get()));
            }

            final PbOptional<PbStore> networkInterfaceConfigsStore = store.getStore(Stores.NETWORK_INTERFACE_CONFIGS.getAddress());

            if(networkInterfaceConfigsStore.isPresent())
            {
                builder.setNetworkInterfaceConfigs(NetworkInterfaceConfigTable.restore(networkInterfaceConfigsStore.get()));
            }

            final PbOptional<PbStore> ipcServersStore = store.getStore(Stores.IPC_SERVERS.getAddress());

            if(ipcServersStore.isPresent())
            {
                builder.setIpcServers(IpcServerRecordTable.restore(ipcServersStore.get()));
            }

            final PbOptional<PbStore> tracingOptionsStore = store.getStore(Stores.TRACING_OPTIONS.getAddress());

            if(tracingOptionsStore.isPresent())
            {
                builder.setTracingOptions(TracingOptions.restore(tracingOptionsStore.get()));
            }

            // An absent value keeps the builder default of false.
            final PbOptional<Boolean> maintenanceMode = store.getValueBool(Values.MAINTENANCE_MODE.getAddress());

            if(maintenanceMode.isPresent())
            {
                builder.setMaintenanceMode(maintenanceMode.get());
            }

            final PbOptional<PbStore> ipcAccessToolInitializeIpcServerStore = store.getStore(Stores.IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER.getAddress());

            if(ipcAccessToolInitializeIpcServerStore.isPresent())
            {
                // An unreadable entry for the IPC access tool server is dropped, leaving the field
                // empty, instead of failing the whole restore.
                try
                {
                    builder.setIpcAccessToolInitializeIpcServer(IpcAccessToolInitializeIpcServerOptions.restore(ipcAccessToolInitializeIpcServerStore.get()));
                }
                catch(final PbRestorationException e)
                {
                }
            }

            final PbOptional<PbStore> userFriendlySystemNameStore = store.getStore(Stores.USER_FRIENDLY_SYSTEM_NAME.getAddress());

            if(userFriendlySystemNameStore.isPresent())
            {
                builder.setUserFriendlySystemName(UserFriendlySystemName.restore(userFriendlySystemNameStore.get()));
            }

            final PbOptional<PbStore> hotStandbyMastersEnabledStore = store.getStore(Stores.HOT_STANDBY_MASTERS_ENABLED.getAddress());

            if(hotStandbyMastersEnabledStore.isPresent())
            {
                builder.setHotStandbyMastersEnabled(CsObjectRecordNameToDefaultableBooleanMap.restore(hotStandbyMastersEnabledStore.get()));
            }

            final PbOptional<PbStore> hotStandbySlavesEnabledStore = store.getStore(Stores.HOT_STANDBY_SLAVES_ENABLED.getAddress());

            if(hotStandbySlavesEnabledStore.isPresent())
            {
                builder.setHotStandbySlavesEnabled(CsObjectRecordNameToDefaultableBooleanMap.restore(hotStandbySlavesEnabledStore.get()));
            }

            final PbOptional<PbStore> remainingCsConfigurationStore = store.getStore(Stores.REMAINING_CS_CONFIGURATION.getAddress());

            if(remainingCsConfigurationStore.isPresent())
            {
                builder.setRemainingCsConfiguration(CsConfiguration.restore(remainingCsConfigurationStore.get()));
            }

            return builder;
        }

        /**
         * Order matters here. Take out the stub, drop the built-in objects, copy the hot-standby
         * flags, extract the object-based parts, move the comment and maintenance mode out of the
         * cs module config, set the object and module tables back, and only then run the
         * tag-definition and config-status extraction on the result.
         */
        public static Builder fromCsConfiguration(final CsConfiguration configuration, final AnynodePartioningSystemIdentifierFactory systemIdentifierFallbackFactory) throws PbConversionException
        {
            PbArguments.checkNotNull(configuration, "configuration");
            PbArguments.checkNotNull(systemIdentifierFallbackFactory, "systemIdentifierFallbackFactory");

            // All extraction works on this builder and on table builders taken from it, and the
            // returned remainder is built from them.
            final CsConfiguration.Builder remainingData = configuration.newBuilder();

            final CsObjectTable.Builder remainingObjects = remainingData.getObjects().newBuilder();
            final ModuleTable.Builder remainingModules = remainingData.getModules().newBuilder();

            final CsModule.Builder csModule = (remainingModules.getCs().isPresent()) ? remainingModules.getCs().get().newBuilder() : CsModule.Builder.newInstance();

            // When the configuration has no cs module config, a fresh system identifier is taken
            // from the fallback factory. Partitioning the same config twice can therefore give
            // different identifiers.
            final CsModuleConfig.Builder csModuleConfig = (csModule.getConfig().isPresent()) ? csModule.getConfig().get().newBuilder() : CsModuleConfig.Builder.newInstance(systemIdentifierFallbackFactory.newInstance());

            // The identifier is taken before any other change, so it is never affected by the
            // extraction steps that follow.
            final Builder builder = Builder.newInstance(csModuleConfig.getSystemIdentifier());

            final AnynodeGeneralOptions generalOptions;

            // Looked up before removeBuiltInObjects and the extract calls run, so none of them can
            // remove the stub first.
            final PbOptional<CsStub> csStub = remainingObjects.csStubs().get(ANYNODEFE_CONFIG_NAME);

            if(csStub.isPresent())
            {
                // The stub is removed so that it is held only in generalOptions and not again in
                // the remaining configuration.
                remainingObjects.csStubs().remove(ANYNODEFE_CONFIG_NAME);

                generalOptions = AnynodeGeneralOptions.restore(csStub.get().getConfig());
            }
            else
            {
                generalOptions = AnynodeGeneralOptions.getDefaultInstance();
            }

            // Built-in objects are regenerated by toCsConfiguration, so they are removed before
            // anything is extracted from the remaining objects.
            removeBuiltInObjects(remainingObjects);

            // Only a copy of each master's enabled flag is taken. The master objects stay in the
            // remaining objects with their flags, and toCsConfiguration later overwrites the flag
            // from this map.
            final CsObjectRecordNameToDefaultableBooleanMap.Builder hotStandbyMastersEnabled = CsObjectRecordNameToDefaultableBooleanMap.Builder.newInstance();

            for(final AnStandbyMaster object : remainingObjects.anStandbyMasters())
            {
                hotStandbyMastersEnabled.put(object.getName(), object.getConfig().getEnabled());
            }

            builder.setHotStandbyMastersEnabled(hotStandbyMastersEnabled.build());

            final CsObjectRecordNameToDefaultableBooleanMap.Builder hotStandbySlavesEnabled = CsObjectRecordNameToDefaultableBooleanMap.Builder.newInstance();

            // Same copying for slaves, so it also runs after the built-in objects are removed and
            // before any extraction.
            for(final AnStandbySlave object : remainingObjects.anStandbySlaves())
            {
                hotStandbySlavesEnabled.put(object.getName(), object.getConfig().getEnabled());
            }

            builder.setHotStandbySlavesEnabled(hotStandbySlavesEnabled.build());

            // The extractFrom calls take their objects out of remainingObjects. Each one must run
            // before remainingObjects is built.
            builder.setIpcAccessToolInitializeIpcServer(IpcAccessToolInitializeIpcServerOptions.extractFromCsObjectTable(remainingObjects));

            builder.setLicenses(LicLicenceObjectTable.extractFrom(remainingObjects));

            builder.setNetworkInterfaceConfigs(NetworkInterfaceConfigTable.extractFrom(remainingObjects));

            builder.setIpcServers(IpcServerRecordTable.extractFrom(remainingObjects));

            // Tracing is the only extraction here that also takes the module table, matching
            // toCsConfiguration, where tracing also writes into the cs module config.
            builder.setTracingOptions(TracingOptions.extractFrom(remainingObjects, remainingModules));

            final UserFriendlySystemName.Builder systemNameBuilder = UserFriendlySystemName.Builder.newInstance();

            // Parsed before the comment is cleared on the next lines. If the comment does not
            // parse, the system name stays at its default.
            final PbOptional<SystemName> systemName = SystemName.fromString(csModuleConfig.getComment());

            // The comment and maintenance mode are moved into dedicated fields and reset in the
            // module config, so they are not stored twice. toCsConfiguration writes them back.
            csModuleConfig.setComment(PbOptional.empty());

            if(systemName.isPresent())
            {
                builder.setUserFriendlySystemName(systemNameBuilder.setSystemName(systemName.get()).build());
            }

            // Read before the reset below, so the dedicated field gets the original value.
            final boolean maintenanceMode = csModuleConfig.isMaintenanceMode();

            csModuleConfig.setMaintenanceMode(false);

            builder.setMaintenanceMode(maintenanceMode);

            // The edited module config has to be set back into the module and the module table
            // before the table reaches remainingData, or the cleared comment and maintenance mode
            // would be lost.
            csModule.setConfig(csModuleConfig.build());
            remainingModules.setCs(csModule.build());

            // Both tables are set into remainingData before the translator runs, so it sees the
            // tables after removals and extractions.
            remainingData.setObjects(remainingObjects.build());
            remainingData.setModules(remainingModules.build());

            // Runs on the module table after setCs, so the tag definitions are read from the final
            // module state.
            final TelephonyTagDefinitions telephonyTagDefinitions = TelephonyTagDefinitions.extractFrom(remainingModules);

            // The translator removes what it extracts from remainingData, so this must come before
            // remainingData is built on the next line.
            builder.setConfig(ConfigStatusConfigurationTranslator.extractFrom(remainingData).setGeneralOptions(generalOptions).setTelephonyTagDefinitions(telephonyTagDefinitions).build());

            // What the translator left behind becomes the remainder.
            builder.setRemainingCsConfiguration(remainingData.build());

            return builder;
        }

        /**
         * Starting values for newInstance. restore keeps any of them whose store entry is missing.
         */
        private ConfigStatusConfiguration config = ConfigStatusConfiguration.getDefaultInstance();

        private LicLicenceObjectTable licenses = LicLicenceObjectTable.getEmptyInstance();

        private NetworkInterfaceConfigTable networkInterfaceConfigs = NetworkInterfaceConfigTable.getEmptyInstance();

        private IpcServerRecordTable ipcServers = IpcServerRecordTable.getEmptyInstance();

        private TracingOptions tracingOptions = TracingOptions.getDefaultInstance();

        /**
         * Defaults to false, the same value that partitioning leaves in the remainder's module
         * config.
         */
        private boolean maintenanceMode;

        private PbOptional<IpcAccessToolInitializeIpcServerOptions> ipcAccessToolInitializeIpcServer = PbOptional.empty();

        private UserFriendlySystemName userFriendlySystemName = UserFriendlySystemName.getDefaultInstance();

        private CsObjectRecordNameToDefaultableBooleanMap hotStandbyMastersEnabled = CsObjectRecordNameToDefaultableBooleanMap.getEmptyInstance();

        private CsObjectRecordNameToDefaultableBooleanMap hotStandbySlavesEnabled = CsObjectRecordNameToDefaultableBooleanMap.getEmptyInstance();

        private CsConfiguration remainingCsConfiguration = CsConfiguration.getDefaultInstance();

        /**
         * Goes through the setter, so a null identifier is rejected at creation time.
         */
        private Builder(final PbIdentifier systemIdentifier)
        {
            setSystemIdentifier(systemIdentifier);
        }

        /**
         * Field-by-field copy of the source, without the cached hash.
         */
        private Builder(final AnynodePartitioning source)
        {
            PbArguments.checkNotNull(source, "source");

            this.systemIdentifier = source.systemIdentifier;
            this.config = source.config;
            this.licenses = source.licenses;
            this.networkInterfaceConfigs = source.networkInterfaceConfigs;
            this.ipcServers = source.ipcServers;
            this.tracingOptions = source.tracingOptions;
            this.maintenanceMode = source.maintenanceMode;
            this.ipcAccessToolInitializeIpcServer = source.ipcAccessToolInitializeIpcServer;
            this.userFriendlySystemName = source.userFriendlySystemName;
            this.hotStandbyMastersEnabled = source.hotStandbyMastersEnabled;
            this.hotStandbySlavesEnabled = source.hotStandbySlavesEnabled;
            this.remainingCsConfiguration = source.remainingCsConfiguration;
        }

        public PbIdentifier getSystemIdentifier()
        {
            return this.systemIdentifier;
        }

        /**
         * All setters return this for chaining, and all except the maintenance-mode and
         * network-interface setters reject null.
         */
        public Builder setSystemIdentifier(final PbIdentifier systemIdentifier)
        {
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

            this.systemIdentifier = systemIdentifier;

            return this;
        }

        public ConfigStatusConfiguration getConfig()
        {
            return this.config;
        }

        public Builder setConfig(final ConfigStatusConfiguration config)
        {
            PbArguments.checkNotNull(config, "config");

            this.config = config;

            return this;
        }

        public LicLicenceObjectTable getLicenses()
        {
            return this.licenses;
        }

        public Builder setLicenses(final LicLicenceObjectTable licenses)
        {
            PbArguments.checkNotNull(licenses, "licenses");

            this.licenses = licenses;

            return this;
        }

        public NetworkInterfaceConfigTable getNetworkInterfaceConfigs()
        {
            return this.networkInterfaceConfigs;
        }

        public Builder setNetworkInterfaceConfigs(final NetworkInterfaceConfigTable networkInterfaceConfigs)
        {
            // Unlike the other setters, this one does not reject null, and a null value would fail
            // later in store or hashCode.
            this.networkInterfaceConfigs = networkInterfaceConfigs;

            return this;
        }

        public IpcServerRecordTable getIpcServers()
        {
            return this.ipcServers;
        }

        public Builder setIpcServers(final IpcServerRecordTable ipcServers)
        {
            PbArguments.checkNotNull(ipcServers, "ipcServers");

            this.ipcServers = ipcServers;

            return this;
        }

        public TracingOptions getTracingOptions()
        {
            return this.tracingOptions;
        }

        public Builder setTracingOptions(final TracingOptions tracingOptions)
        {
            PbArguments.checkNotNull(tracingOptions, "tracingOptions");

            this.tracingOptions = tracingOptions;

            return this;
        }

        public boolean isMaintenanceMode()
        {
            return this.maintenanceMode;
        }

        public Builder setMaintenanceMode(final boolean maintenanceMode)
        {
            this.maintenanceMode = maintenanceMode;

            return this;
        }

        public PbOptional<IpcAccessToolInitializeIpcServerOptions> getIpcAccessToolInitializeIpcServer()
        {
            return this.ipcAccessToolInitializeIpcServer;
        }

        public Builder setIpcAccessToolInitializeIpcServer(final PbOptional<IpcAccessToolInitializeIpcServerOptions> ipcAccessToolInitializeIpcServer)
        {
            PbArguments.checkNotNull(ipcAccessToolInitializeIpcServer, "ipcAccessToolInitializeIpcServer");

            this.ipcAccessToolInitializeIpcServer = ipcAccessToolInitializeIpcServer;

            return this;
        }

        /**
         * Convenience overload that wraps the value in a present optional.
         */
        public Builder setIpcAccessToolInitializeIpcServer(final IpcAccessToolInitializeIpcServerOptions ipcAccessToolInitializeIpcServer)
        {
            return setIpcAccessToolInitializeIpcServer(PbOptional.of(ipcAccessToolInitializeIpcServer));
        }

        public UserFriendlySystemName getUserFriendlySystemName()
        {
            return this.userFriendlySystemName;
        }

        public Builder setUserFriendlySystemName(final UserFriendlySystemName systemName)
        {
            PbArguments.checkNotNull(systemName, "systemName");

            this.userFriendlySystemName = systemName;

            return this;
        }

        public CsObjectRecordNameToDefaultableBooleanMap getHotStandbyMastersEnabled()
        {
            return this.hotStandbyMastersEnabled;
        }

        public Builder setHotStandbyMastersEnabled(final CsObjectRecordNameToDefaultableBooleanMap hotStandbyMastersEnabled)
        {
            PbArguments.checkNotNull(hotStandbyMastersEnabled, "hotStandbyMastersEnabled");

            this.hotStandbyMastersEnabled = hotStandbyMastersEnabled;

            return this;
        }

        public CsObjectRecordNameToDefaultableBooleanMap getHotStandbySlavesEnabled()
        {
            return this.hotStandbySlavesEnabled;
        }

        public Builder setHotStandbySlavesEnabled(final CsObjectRecordNameToDefaultableBooleanMap hotStandbySlavesEnabled)
        {
            PbArguments.checkNotNull(hotStandbySlavesEnabled, "hotStandbySlavesEnabled");

            this.hotStandbySlavesEnabled = hotStandbySlavesEnabled;

            return this;
        }

        public CsConfiguration getRemainingCsConfiguration()
        {
            return this.remainingCsConfiguration;
        }

        public Builder setRemainingCsConfiguration(final CsConfiguration remainingCsConfiguration)
        {
            PbArguments.checkNotNull(remainingCsConfiguration, "remainingCsConfiguration");

            this.remainingCsConfiguration = remainingCsConfiguration;

            return this;
        }

        /**
         * Clears every part down to its default and keeps only info data, as the comment further
         * down describes. The returned builder can be chained straight into build.
         */
        public Builder retainInfoDataOnly()
        {
            this.config = ConfigStatusConfiguration.getDefaultInstance();
            this.licenses = LicLicenceObjectTable.getEmptyInstance();
            this.networkInterfaceConfigs = NetworkInterfaceConfigTable.getEmptyInstance();
            this.ipcServers = IpcServerRecordTable.getEmptyInstance();
            this.tracingOptions = TracingOptions.getDefaultInstance();
            this.maintenanceMode = false;
            this.ipcAccessToolInitializeIpcServer = PbOptional.empty();
            this.userFriendlySystemName = UserFriendlySystemName.getDefaultInstance();
            this.hotStandbyMastersEnabled = CsObjectRecordNameToDefaultableBooleanMap.getEmptyInstance();
            this.hotStandbySlavesEnabled = CsObjectRecordNameToDefaultableBooleanMap.getEmptyInstance();
            // Keeps only the info data of the remaining configuration, and resets every other
            // field to its default. The system identifier is kept.
            this.remainingCsConfiguration = CsConfiguration.Builder.newInstance().replaceAllInfos(this.remainingCsConfiguration).build();

            return this;
        }

        /**
         * Each call creates a new instance sharing the builder's current references. Later setter
         * calls do not change instances built earlier.
         */
        public AnynodePartitioning build()
        {
            return new AnynodePartitioning(this);
        }

        /**
         * Builds first, so the stored form is the same as storing the built instance.
         */
        public PbStore store(final boolean includeDefaults,
                           final boolean includePrivateData,
                           final boolean includeInfo,
                           final CsConfigurationVariant variant)
        {
            return build().store(includeDefaults, includePrivateData, includeInfo, variant);
        }

        /**
         * Builds first, then recombines, so the builder's current state is used.
         */
        public CsConfiguration toCsConfiguration(final AnynodeCsConfigurationGenerationOptions options)
        {
            return build().toCsConfiguration(options);
        }

        /**
         * Builds a fresh instance on every call, so equality and hashing reflect the builder's
         * current state. A builder used as a hash key breaks if it is changed later.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if(this == obj)
            {
                return true;
            }
            if(!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal when they would build equal instances, even if they are
            // different objects.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            // Same text as the built instance's toString.
            return build().toString();
        }
    }

    /**
     * Addresses of the two scalar entries that store writes and restore reads. Changing an address
     * string makes entries written under the old one unreadable.
     */
    private enum Values implements PbStoreField
    {
        SYSTEM_IDENTIFIER("systemIdentifier"),

        MAINTENANCE_MODE("maintenanceMode");

        private final PbStoreAddress address;

        Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            // The address is created once per constant when the enum class is loaded.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Addresses of the sub-stores written by store and read by Builder.restore. Both sides use
     * these constants, so a part written under one address can be read back only through the same
     * address string.
     */
    private enum Stores implements PbStoreField
    {
        CONFIG("config"),

        LICENSES("licenses"),

        NETWORK_INTERFACE_CONFIGS("networkInterfaceConfigs"),

        IPC_SERVERS("ipcServers"),

        TRACING_OPTIONS("tracingOptions"),

        IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER("ipcAccessToolInitializeIpcServer"),

        USER_FRIENDLY_SYSTEM_NAME("userFriendlySystemName"),

        HOT_STANDBY_MASTERS_ENABLED("hotStandbyMastersEnabled"),

        HOT_STANDBY_SLAVES_ENABLED("hotStandbySlavesEnabled"),

        REMAINING_CS_CONFIGURATION("remainingCsConfiguration");

        private final PbStoreAddress address;

        Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
