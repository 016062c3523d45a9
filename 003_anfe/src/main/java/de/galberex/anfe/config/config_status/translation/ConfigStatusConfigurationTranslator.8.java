package de.galberex.anfe.config.config_status.translation;
import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeOptions;
import de.galberex.anfe.config.dtmf_via_sip_info.DtmfViaSipInfoOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_elin.TelephonyElinOptions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_policy.TelephonyPolicyOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNodeOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.tel.TelOptions;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telcapic.TelcapicOptions;
import de.galberex.xzwo.telcapic.TelcapicStack;
import de.galberex.xzwo.telcapic.map.TelcapicMapAddress;
import de.galberex.xzwo.telcapis.TelcapisOptions;
import de.galberex.xzwo.telcapis.TelcapisStack;
import de.galberex.xzwo.teldtmf.TeldtmfOptions;
import de.galberex.xzwo.teldtmf.TeldtmfStack;
import de.galberex.xzwo.telelin.TelelinOptions;
import de.galberex.xzwo.telelin.TelelinStack;
import de.galberex.xzwo.telms.TelmsOptions;
import de.galberex.xzwo.telms.TelmsStack;
import de.galberex.xzwo.telpol.TelpolOptions;
import de.galberex.xzwo.telpol.TelpolStack;
import de.galberex.xzwo.telsip.TelsipOptions;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.telsip.map.TelsipMap;
import de.galberex.xzwo.telsip.map.TelsipMapAddress;
import de.galberex.xzwo.telsipreg.TelsipregOptions;
import de.galberex.xzwo.telsipreg.TelsipregPath;
import de.galberex.xzwo.telsipreg.TelsipregPathList;
import de.galberex.xzwo.telsipreg.TelsipregStack;

/**
 * Translates the configuration-status domain objects into xzwo stack records and writes them into
 * a CsObjectTable.Builder. Each translator replaces records by name, so running it again with the
 * same stored names overwrites the earlier records instead of adding new ones.
 */
public final class ConfigStatusConfigurationTranslator {
    @GwtIncompatible // only server side
	private static TelStack toXzwo(final TelephonyStack object, final CsObjectTable.Builder builder,
			final AnynodeCsConfigurationGenerationOptions options) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");
		Arguments.checkNotNull(options, "options");

		// Global flag for disabledHere
		boolean disabledHere = object.isDisabledHere();
		// With replication applied, the object's own disabledHere flag is ignored. If system
		// identifiers are enabled, the stack runs only on systems whose identifier is in the list;
		// otherwise it runs everywhere. Without replication, the object's flag is used as it is.
		if (options.isApplyReplicationOptions()) {
			// When applying replications, the object may default to being
			// disabled, depending on its replication options.
			if (object.getReplication().isSystemIdentifiersEnabled()) {
				// By default disabled, but if the system identifiers list
				// includes the local system identifier,
				// then operational.
				disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
			} else {
				// By default enabled.
				disabledHere = false;
			}
		}

		// The backend stack name is linked step by step to the outermost
		// stack created below, which the head stack then references.
		final TelephonyOptions sourceConfig = object.getConfig();
		// Each optional layer below puts a plain tel stack in front of the current backend, wraps
		// that tel stack in its own stack, and then makes the wrapper the new backend. The order
		// media sources, policy, ELIN, DTMF decides the nesting. With media sources and policy
		// present, the chain is head tel, then telpol, then tel below telpol, then telms, then tel
		// below telms, then the configured backend. If no layer is present, the head keeps the
		// configured backend, which may be empty.
		Optional<CsObjectRecordName> backendStackName = sourceConfig.getBackendStackName();

		// --------------------------------------------------------------------------------
		// telephony-media-sources
		// --------------------------------------------------------------------------------
		if (sourceConfig.getTelephonyMediaSources().isPresent()) {
			// 1. Create Xzwo stacks...
			// ... xzwo telStack below sort telms
			final TelOptions telStackBelowTelmsConfig = TelOptions.Builder.newInstance()
					.setBackendStackName(backendStackName).build();
			// A missing stored name is replaced by a fresh UUID name on every call. Such records
			// are not stable across translations, so stale records from earlier runs are not
			// replaced by these.
			final CsObjectRecordName telStackBelowTelmsStackName = sourceConfig.getTelephonyMediaSources().get()
					.getXzwoTelStackBelowTelmsStackName().orElse(CsObjectRecordName.newUuidInstance());
			// Fallback is set when the target does not support the tel sort. The same rule applies
			// to every stack built here, each checked against its own sort.
			final TelStack telStackBelowTelms = TelStack.Builder
					.newInstance(telStackBelowTelmsStackName, telStackBelowTelmsConfig).setEnabled(object.isEnabled())
					.setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telStacks().replace(telStackBelowTelms);
			// ... xzwo telmsStack
			final TelmsOptions.Builder telmsConfig = sourceConfig.getTelephonyMediaSources().get().toXzwoBuilder();
			// The telms stack sits above the tel stack just created. It points to that tel stack
			// by name, so both must use the same name value.
			telmsConfig.setTelStackName(telStackBelowTelmsStackName);
			final CsObjectRecordName telmsStackName = sourceConfig.getTelephonyMediaSources().get().getXzwoTelmsStackName()
					.orElse(CsObjectRecordName.newUuidInstance());
			// The layer stacks copy enabled, comment, visibility and protection from the telephony
			// object, together with the disabledHere value computed above.
			final TelmsStack telmsStack = TelmsStack.Builder.newInstance(telmsStackName, telmsConfig.build())
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelmsStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telmsStacks().replace(telmsStack);

			// Update default backend stack name
			backendStackName = Optional.of(telmsStackName);
		}

		// --------------------------------------------------------------------------------
		// telephony-policy
		// --------------------------------------------------------------------------------
		if (sourceConfig.getTelephonyPolicy().isPresent()) {
			// 2. Create Xzwo stacks...
			// ... xzwo telStack below sort telpol
			final TelOptions telStackBelowTelpolConfig = TelOptions.Builder.newInstance()
					.setBackendStackName(backendStackName).build();
			// Receives the backend left by the media-sources layer when that layer is present, so
			// policy is applied outside media sources.
			final CsObjectRecordName telStackBelowTelponStackName = sourceConfig.getTelephonyPolicy().get()
					.getXzwoTelStackBelowTelpolStackName().orElse(CsObjectRecordName.newUuidInstance());
			final TelStack telStackBelowTelpol = TelStack.Builder
					.newInstance(telStackBelowTelponStackName, telStackBelowTelpolConfig).setEnabled(object.isEnabled())
					.setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telStacks().replace(telStackBelowTelpol);
			// ... xzwo telpolStack
			final TelpolOptions.Builder telpolConfig = sourceConfig.getTelephonyPolicy().get().toXzwoBuilder();
			// Links the policy stack to its own tel stack, not to the earlier layers.
			telpolConfig.setTelStackName(telStackBelowTelponStackName);
			final CsObjectRecordName telpolStackName = sourceConfig.getTelephonyPolicy().get().getXzwoTelpolStackName()
					.orElse(CsObjectRecordName.newUuidInstance());
			final TelpolStack telpolStack = TelpolStack.Builder.newInstance(telpolStackName, telpolConfig.build())
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelpolStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telpolStacks().replace(telpolStack);

			// Update default backend stack name
			backendStackName = Optional.of(telpolStackName);
		}

		// --------------------------------------------------------------------------------
		// telephony-elin
		// --------------------------------------------------------------------------------
		if (sourceConfig.getTelephonyElin().isPresent()) {
			// 3. Create Xzwo stacks... 
			// ... xzwo telStack below sort telelin
			final TelOptions telStackBelowTelelinConfig = TelOptions.Builder.newInstance()
					.setBackendStackName(backendStackName).build();
			// Uses whichever backend the earlier layers produced. That is the telpol stack if
			// policy is present, else the telms stack, else the configured backend.
			final CsObjectRecordName telStackBelowTelelinStackName = sourceConfig.getTelephonyElin().get()
					.getXzwoTelStackBelowTelelinStackName().orElse(CsObjectRecordName.newUuidInstance());
			final TelStack telStackBelowTelelin = TelStack.Builder
					.newInstance(telStackBelowTelelinStackName, telStackBelowTelelinConfig)
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telStacks().replace(telStackBelowTelelin);
			// ... xzwo telelinStack
			final TelelinOptions.Builder telelinConfig = sourceConfig.getTelephonyElin().get().toXzwoBuilder();
			telelinConfig.setTelStackName(telStackBelowTelelinStackName);
			final CsObjectRecordName telelinStackName = sourceConfig.getTelephonyElin().get().getXzwoTelelinStackName()
					.orElse(CsObjectRecordName.newUuidInstance());
			final TelelinStack telelinStack = TelelinStack.Builder.newInstance(telelinStackName, telelinConfig.build())
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelelinStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telelinStacks().replace(telelinStack);

			// Update default backend stack name
			backendStackName = Optional.of(telelinStackName);
		}

		// --------------------------------------------------------------------------------
		// dtmf-via-sip-info
		// --------------------------------------------------------------------------------
		if (sourceConfig.getDtmfViaSipInfo().isPresent()) {
			// 4. Create Xzwo stacks... 
			// ... xzwo telStack below sort teldtmf
			final TelOptions telStackBelowTeldtmfConfig = TelOptions.Builder.newInstance()
					.setBackendStackName(backendStackName).build();
			// DTMF is the outermost optional layer, so its stack becomes the backend that the head
			// tel stack references.
			final CsObjectRecordName telStackBelowTeldtmfStackName = sourceConfig.getDtmfViaSipInfo().get()
					.getXzwoTelStackBelowTeldtmfStackName().orElse(CsObjectRecordName.newUuidInstance());
			final TelStack telStackBelowTeldtmf = TelStack.Builder
					.newInstance(telStackBelowTeldtmfStackName, telStackBelowTeldtmfConfig)
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telStacks().replace(telStackBelowTeldtmf);
			// ... xzwo teldtmfStack
			final TeldtmfOptions.Builder teldtmfConfig = sourceConfig.getDtmfViaSipInfo().get().toXzwoBuilder();
			teldtmfConfig.setTelStackName(telStackBelowTeldtmfStackName);
			final CsObjectRecordName teldtmfStackName = sourceConfig.getDtmfViaSipInfo().get().getXzwoTeldtmfStackName()
					.orElse(CsObjectRecordName.newUuidInstance());
			final TeldtmfStack teldtmfStack = TeldtmfStack.Builder.newInstance(teldtmfStackName, teldtmfConfig.build())
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TeldtmfStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.teldtmfStacks().replace(teldtmfStack);

			// Update default backend stack name
			backendStackName = Optional.of(teldtmfStackName);
		}

		// --------------------------------------------------------------------------------
		// telephony
		// --------------------------------------------------------------------------------
		{
			// xzwo telStack
			final TelOptions.Builder configBuilder = sourceConfig.toXzwoBuilder();
			// This overrides any backend name held in the source options with the outermost layer
			// built above.
			configBuilder.setBackendStackName(backendStackName);
			final TelOptions config = configBuilder.build();
			// The head stack is the one returned to callers. The layer stacks are reachable only
			// through its backend chain.
			final TelStack telStack = object.toXzwoObject(config, options);
			// Replace object in xzwo objects
			builder.telStacks().replace(telStack);

			return telStack;
		}
	}	

	// --------------------------------------------------------------------------------
	// capi-client-node
	// --------------------------------------------------------------------------------
	private static TelcapicStack toXzwo(
			final CapiClientNode object, 
			final CsObjectTable.Builder builder,
			final AnynodeCsConfigurationGenerationOptions options) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		// Translate
		final CapiClientNodeOptions sourceConfig = object.getConfig(); 
		// Copies only the incoming and outgoing rewrite table names into the map address.
		final TelcapicMapAddress.Builder mapAddressBuilder = TelcapicMapAddress.Builder.newInstance();
		mapAddressBuilder
			.setIncomingRewriteDomainName(sourceConfig.getMapAddress().getRewriteTableIncoming())
			.setOutgoingRewriteDomainName(sourceConfig.getMapAddress().getRewriteTableOutgoing());
		final TelcapicOptions config = TelcapicOptions.Builder.newInstance()
				.setBaseCapicStackName(sourceConfig.getBaseCapiClientName())
				.setMapAddress(mapAddressBuilder.build())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build(); 
		
		// Delegate to translated domain object
		final TelcapicStack result = object.toXzwoObject(config, options);
		
		// Replace object in xzwo objects
		builder.telcapicStacks().replace(result);
	
		// Return
		return result;
	}
	
	
	// --------------------------------------------------------------------------------
	// xcapi-controller-node
	// --------------------------------------------------------------------------------
	private static TelcapisStack toXzwo(
			final XcapiControllerNode object, 
			final CsObjectTable.Builder builder,
			final AnynodeCsConfigurationGenerationOptions options) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		// Translate
		final XcapiControllerNodeOptions sourceConfig = object.getConfig(); 
		// Only the base controller name and unknown options are carried over. Everything else
		// comes from the object itself through toXzwoObject.
		final TelcapisOptions config = TelcapisOptions.Builder.newInstance()
				.setBaseCapisStackName(sourceConfig.getBaseXcapiControllerName())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build(); 
		
		// Delegate to translated domain object
		final TelcapisStack result = object.toXzwoObject(config, options);
		
		// Replace object in xzwo objects
		builder.telcapisStacks().replace(result);
	
		// Return
		return result;
	}
	
	// --------------------------------------------------------------------------------
	// telephony-via-sip
	// --------------------------------------------------------------------------------
	private static TelsipStack toXzwo(final TelephonyViaSipStack object, final CsObjectTable.Builder builder,
			final AnynodeCsConfigurationGenerationOptions options) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");
		Arguments.checkNotNull(options, "options");

		// Global flag for disabledHere
		boolean disabledHere = object.isDisabledHere();
		// The same replication rule as for the telephony stack applies. It governs every stack
		// built for the registrar path below.
		if (options.isApplyReplicationOptions()) {
			// When applying replications, the object may default to being
			// disabled, depending on its replication options.
			if (object.getReplication().isSystemIdentifiersEnabled()) {
				// By default disabled, but if the system identifiers list
				// includes the local system identifier,
				// then operational.
				disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
			} else {
				// By default enabled.
				disabledHere = false;
			}
		}

		final TelephonyViaSipOptions sourceConfig = object.getConfig();
		
		// telsip map
		sourceConfig.getMap().getAddress();
		// The SIP map is rebuilt from priority, status and address, each taken from the source
		// map.
		final TelsipMap.Builder sipMapBuilder = TelsipMap.Builder.newInstance();
		sipMapBuilder
			.setPriority(sourceConfig.getMap().getPriority())
			.setStatus(sourceConfig.getMap().getStatus());
		final TelsipMapAddress telsipMapAddress = sourceConfig.getMap().getAddress().toXzwo();
		sipMapBuilder.setAddress(telsipMapAddress);
		final TelsipOptions telsipOptions = TelsipOptions.Builder.newInstance() 
				.setDefaults(sourceConfig.getDefaults())
				.setBaseSipuaStackName(sourceConfig.getBaseSipUserAgentStackName())
				.setBaseUpCsConditionName(sourceConfig.getBaseUpCsConditionName())
				.setBaseRoutes(telephonyViaSipRouteListToXzwo(sourceConfig.getBaseRoutes()))
				.setBaseRouteRequired(sourceConfig.getBaseRouteRequired())
				.setBaseRouteIncoming(sourceConfig.getBaseRouteIncoming())
				.setBaseRouteOutgoingIgnoreMatch(sourceConfig.getBaseRouteOutgoingIgnoreMatch())
				.setBasePathReplacementIdentFlags(sourceConfig.getBasePathReplacementIdentFlags())
				.setFilterLocalSipDomain(sourceConfig.getFilterLocalSipDomain())
				.setMap(sipMapBuilder.build())
				.setRedirectEnabled(sourceConfig.getRedirectEnabled())
				.setRedirectMaxRedirections(sourceConfig.getRedirectMaxRedirections())
				.setReferHandleWithReplaces(sourceConfig.getReferHandleWithReplaces())
				.setReferHandleWithoutReplaces(sourceConfig.getReferHandleWithoutReplaces())
				.setReferFallback(sourceConfig.getReferFallback())
				.setTransferSecondaryHold(sourceConfig.getTransferSecondaryHold())
				.setTransferSecondaryHoldNegotiatedTimeout(sourceConfig.getTransferSecondaryHoldNegotiatedTimeout())
				.setTransferSecondaryHoldGuardTimeout(sourceConfig.getTransferSecondaryHoldGuardTimeout())
				.setTweakSpecialOptionsBehavior(sourceConfig.getTweakSpecialOptionsBehavior())
				.setTweakAvoidInitialLocalAddressUpdate(sourceConfig.getTweakAvoidInitialLocalAddressUpdate())
				.setTweakAssertedAddress(sourceConfig.getTweakAssertedAddress())
				.setTweakRemoteAssertedAddress(sourceConfig.getTweakRemoteAssertedAddress())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();
		// The telsip stack is built first because the registrar chain needs its name. It is
		// written to the builder only at the very end, after the registrar rewiring.
		final TelsipStack result = object.toXzwoObject(telsipOptions, options);
		
		// --------------------------------------------------------------------------------
		// telephony-via-sip-using-registrar
		// --------------------------------------------------------------------------------
		if (sourceConfig.getRegistrarOptions().isPresent()) {
			
			final TelephonyViaSipRegistrarOptions registrarOptions = sourceConfig.getRegistrarOptions().get();
		
			// Starts at the telsip stack. If a policy layer is present, it is inserted between
			// telsip and the registrar path's tel stack.
			CsObjectRecordName backendName = result.getName();
			// This holds the one tel stack that must keep referencing telsip directly. It is
			// written only after the backend rewrite below, so the rewrite cannot redirect it to
			// telsipreg.
			TelStack telStackWithReferenceToTelsip = null;

			// 0. xzwo telpolStack 
			if (sourceConfig.getPolicyOptions().isPresent()) {
				// 0. Create Xzwo stacks...
				// ... xzwo telStack below policy
				final TelOptions telOptions = TelOptions.Builder.newInstance()
						.setBackendStackName(backendName)
						.build();
				// With policy present, this tel stack points at telsip, and the telpol stack wraps
				// it.
				final CsObjectRecordName telStackName = sourceConfig.getPolicyOptions().get().getXzwoTelStackBelowTelpolStackName().orElse(CsObjectRecordName.newUuidInstance());
				final TelStack telStack = TelStack.Builder.newInstance(telStackName, telOptions)
						.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
						.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
						.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
						.build();
				
				// reference for telsipreg below	
				telStackWithReferenceToTelsip = telStack;				
				
				// ... xzwo telpolStack
				final TelpolOptions.Builder telpolConfig = sourceConfig.getPolicyOptions().get().toXzwoBuilder();
				// The policy stack refers to its own tel stack. That tel stack is held back rather
				// than written here.
				telpolConfig.setTelStackName(telStackName);
				final CsObjectRecordName telpolStackName = sourceConfig.getPolicyOptions().get().getXzwoTelpolStackName().orElse(CsObjectRecordName.newUuidInstance());
				final TelpolStack telpolStack = TelpolStack.Builder.newInstance(telpolStackName, telpolConfig.build())
						.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
						.setFallback(!options.getSupportedSorts().contains(TelpolStack.SORT))
						.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
						.build();
				
				// Replace object in xzwo objects
				builder.telpolStacks().replace(telpolStack);
				
				// Update default backend stack name
				backendName = telpolStackName;
			}
			
			
		
			// 1. xzwo telStack
			final TelOptions telOptions = TelOptions.Builder.newInstance()
					.setBackendStackName(backendName)
					.build();
			// This is the tel stack for registrar path 0. Its backend is telpol when policy is
			// present, else telsip.
			final CsObjectRecordName telStackName = registrarOptions.getXzwoTelStackBelowTelsipregStackPath0Name().orElse(CsObjectRecordName.newUuidInstance());
			final TelStack telStack = TelStack.Builder.newInstance(telStackName, telOptions)
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Without policy, this path's tel stack is itself the one pointing at telsip, so it is
			// held back. With policy, it points at telpol and is written now; the held-back one is
			// the tel stack below telpol. The later rewrite only touches stacks whose backend is
			// telsip, so this one is unaffected.
			if (telStackWithReferenceToTelsip == null) {
				telStackWithReferenceToTelsip = telStack;
			} else {
				// Replace object in xzwo objects
				builder.telStacks().replace(telStack);
			}
			
			
			// 2. xzwo registrarClientPaths
			final TelsipregPath path0 = TelsipregPath.Builder.newInstance()
				.setTelStackName(telStackName)
				.setRegistrarName(registrarOptions.getSipRegistrarName())
				.setType(registrarOptions.getType())
				.build();
			// Exactly one path is added, so the list is sized for one.
			final TelsipregPathList.Builder pathsBuilder = TelsipregPathList.Builder.newInstance(1);
			pathsBuilder.add(path0);
			
						
			// 3. xzwo TelsipregStack  
			final TelsipregOptions.Builder telsipregOptions = TelsipregOptions.Builder.newInstance()
				.setPaths(pathsBuilder.build())
				.setFallbackTelStackName(registrarOptions.getFallbackTelephonyStackName());
			
			// The telsipreg stack, not telsip, becomes the target of other tel stacks after the
			// rewrite. This holds for existing stacks in the builder as well. Without the
			// held-back step, the chain would loop back onto telsipreg.
			final CsObjectRecordName telsipregStackName = registrarOptions.getXzwoTelsipregStackName().orElse(CsObjectRecordName.newUuidInstance());
			final TelsipregStack telsipregStack = TelsipregStack.Builder.newInstance(telsipregStackName, telsipregOptions.build())
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelsipregStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			
			// Replace object in xzwo objects
			builder.telsipregStacks().replace(telsipregStack);
			
			// 4. let tel stacks referencing the telsip stack reference the telsipreg stack instead
			builder.telStacks().replaceBackendStackName(Optional.of(result.getName()), Optional.of(telsipregStack.getName()));
			
			// 5. replace telStack with previously archived value
			builder.telStacks().replace(telStackWithReferenceToTelsip);
		}
		
		// Replace object in xzwo objects
		builder.telsipStacks().replace(result);
	
		// Return
		return result;
	}

}
