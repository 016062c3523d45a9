/*
 * Holds SIP capture agents in an immutable table sorted and keyed by each agent's record name, and
 * converts them to and from the low-level object table. insertInto turns each agent into a
 * SipcapAgent record, plus any network controller, security profile and X.509 stack records its
 * HEP options call for. It then rewrites the ANM monitor module's list of capture backends so that
 * it holds the enabled agents. Builder.extractFrom works the other way: it rebuilds agents from
 * the object table's SipcapAgent records and then empties that section. Persistence uses a PbStore
 * array with one sub-store per agent.
 */
package de.galberex.anfe.sip_capture;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.config.config_status.object.NetworkControllerTable;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.pb.PbSortSet;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreNormalization;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.module.AnmMonitorModule;
import de.galberex.xzwo.cs.module.AnmMonitorModuleConfig;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.sipcap.SipcapAgent;
import de.galberex.xzwo.sipcap.SipcapOptions;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SipCaptureAgentTable
		extends
		PbBaseTreeTable<
				CsObjectRecordName,
				SipCaptureAgent,
				SipCaptureAgentTable.Builder,
				SipCaptureAgentTable> {

	/**
	 * Prefix for generated comments; getUniqueComment appends 1, 2, 3 and so on.
	 */
	private static final String UNIQUE_NAME_PREFIX = "SIP Capture Agent ";

	/**
	 * Shared instance that copyToTableImpl returns whenever a builder produces an empty table.
	 */
	private static final SipCaptureAgentTable EMPTY_INSTANCE =
			new SipCaptureAgentTable(
					ImmutableSortedMap.of());

	public static SipCaptureAgentTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static SipCaptureAgentTable extractFrom(
			CsObjectTable.Builder objectTable) {
		return Builder.extractFrom(objectTable).build();
	}

	public static SipCaptureAgentTable copyOf(
			Collection<SipCaptureAgent> collection) {
		return Builder.copyOf(collection).build();
	}

	public static SipCaptureAgentTable restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private SipCaptureAgentTable(
			ImmutableSortedMap<CsObjectRecordName, SipCaptureAgent> table) {
		super(table);
	}

	/**
	 * Produces an array store in key order with one element per agent, which Builder.restore reads
	 * back element by element.
	 */
	public PbStore store(PbStoreOptions storeOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (SipCaptureAgent record : table.values()) {
			storeBuilder.appendStore(record.store(storeOptions));
		}
		return storeBuilder.build();
	}

	public void insertInto(
			CsObjectTable.Builder objectTable,
			PbSortSet supportedSorts,
			ModuleTable.Builder modules) {

		PbArguments.checkNotNull(objectTable, "objectTable");
		PbArguments.checkNotNull(supportedSorts, "supportedSorts");

		//
		// TODO
		// check for USABLE object sorts
		//

		CsObjectRecordNameSet.Builder sipCaptureAgentNamesBuilder =
				CsObjectRecordNameSet.Builder.newInstance();
		for (SipCaptureAgent agent : this) {

			//
			// add sipcapture agent objects information
			//

			if (agent.isEnabled()) {
				// Only enabled agents are listed as monitor backends. Disabled agents still get a
				// SipcapAgent record below, created with enabled set to false.
				sipCaptureAgentNamesBuilder.add(agent.getName());
			}

			//
			// create all agent objects
			//

			SipcapOptions.Builder optionsBuilder =
					SipcapOptions.Builder.newInstance();

			optionsBuilder.setCaptureProtocol(
					agent.getConfig().getCaptureProtocol());

			// Without HEP options the agent is written with only its capture protocol set.
			if (agent.getConfig().getHepOptions().isPresent()) {
				SipCaptureHepOptions hepOptions =
						agent.getConfig().getHepOptions().get();

				PbOptional<NetworkControllerOptions> networkControllerOptions =
						hepOptions.getNetworkControllerOptions();
				PbOptional<NetworkSecurityProfileOptions>
						networkSecurityProfileOptions =
								hepOptions.getNetworkSecurityProfileOptions();

				//
				// add hep backend configuration objects
				//

				//
				// create network controller object
				//
				if (networkControllerOptions.isPresent()) {

					InOptions inOptions =
							networkControllerOptions.get().toXzwo();
					// A missing controller name is filled with a fresh UUID name on the local
					// hepOptions copy, so the InStack and the HEP options later passed to
					// setHepOptions refer to the same name.
					if (!hepOptions.getNetworkControllerName().isPresent()) {
						hepOptions = hepOptions.newBuilder()
								.setNetworkControllerName(
										CsObjectRecordName.newUuidInstance())
								.build();
					}

					InStack inStack = InStack.Builder.newInstance(
							hepOptions.getNetworkControllerName().get(),
							inOptions)
							.setComment(agent.getComment())
							.setEnabled(agent.isEnabled())
							.build();
					objectTable.inStacks().replace(inStack);

				}

				if (networkSecurityProfileOptions.isPresent()) {

					//
					// create network security profile object
					//

					if (!hepOptions.getNetworkSecurityProfileName()
							.isPresent()) {
						hepOptions = hepOptions.newBuilder()
								.setNetworkSecurityProfileName(
										CsObjectRecordName.newUuidInstance())
								.build();
					}

					InsStackOptions insOptions =
							networkSecurityProfileOptions.get().toXzwo();

					PbOptional<CryX509StackOptions> cryX509StackOptions =
							networkSecurityProfileOptions.get()
									.tryToXzwoCryX509StackOptions();
					if (cryX509StackOptions.isPresent()) {

						//
						// create network security cry x509 stack
						//

						if (!insOptions.getCryX509StackName().isPresent()) {
							insOptions = insOptions.newBuilder()
									.setCryX509StackName(
											CsObjectRecordName.newUuidInstance())
									.build();
						}

						CryX509Stack cryX509Stack = CryX509Stack.Builder
								.newInstance(
										insOptions.getCryX509StackName().get(),
										cryX509StackOptions.get())
								.setComment(agent.getComment())
								.setEnabled(agent.isEnabled())
								.build();
						objectTable.cryX509Stacks().replace(cryX509Stack);

					}

					// Built from insOptions after any X.509 stack name was added; when there are
					// no X.509 options, insOptions stays exactly as toXzwo returned it.
					InsStack insStack = InsStack.Builder.newInstance(
							hepOptions.getNetworkSecurityProfileName().get(),
							insOptions)
							.setComment(agent.getComment())
							.setEnabled(agent.isEnabled())
							.build();
					objectTable.insStacks().replace(insStack);
				}

				// Uses the possibly rebuilt hepOptions, so any generated controller and profile
				// names reach the SipcapAgent configuration.
				optionsBuilder.setHepOptions(hepOptions.toXzwo());

			}

			//
			// create sipcapture agent
			//

			SipcapAgent object = SipcapAgent.Builder.newInstance(
					agent.getName(),
					optionsBuilder.build())
					.setComment(agent.getComment())
					.setEnabled(agent.isEnabled())
					.setMetaData(
							agent.getMetaData().store(false, true),
							PbStoreNormalization.REMOVE_HINTS_AND_LOCATIONS)
					.build();
			objectTable.sipcapAgents().replace(object);

		}

		//
		// update anm monitor module
		//

		// 1) update anm monitor module object
		AnmMonitorModule monitorModule =
				modules.getAnmMonitor().orElse(
						AnmMonitorModule.getDefaultInstance());
		AnmMonitorModuleConfig.Builder monitorConfigBuilder =
				monitorModule.getConfig().orElse(
						AnmMonitorModuleConfig.getNoChangesInstance())
						.newBuilder();
		monitorConfigBuilder.setSipCaptureBackendNames(
				sipCaptureAgentNamesBuilder.build());
		monitorModule = monitorModule
				.newBuilder()
				.setConfig(monitorConfigBuilder.build())
				.build();
		// 2) replace monitor module
		modules.setAnmMonitor(monitorModule);

	}

	/**
	 * Counts up from 1 and returns the first prefixed comment that no agent uses. With SIP Capture
	 * Agent 1 and SIP Capture Agent 2 taken it returns SIP Capture Agent 3, and if only SIP
	 * Capture Agent 2 exists it returns SIP Capture Agent 1. The loop ends because the table is
	 * finite.
	 */
	public String getUniqueComment() {
		for (int i = 1; true; ++i) {
			String newComment = UNIQUE_NAME_PREFIX + i;
			if (!containsComment(newComment)) {
				return newComment;
			}
		}
	}

	/**
	 * Linear scan using exact, case-sensitive string comparison.
	 */
	private boolean containsComment(String comment) {
		for (SipCaptureAgent client : this) {
			if (client.getComment().equals(comment)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected SipCaptureAgentTable copyOfImpl(
			ImmutableSortedMap<CsObjectRecordName, SipCaptureAgent> table) {
		return new SipCaptureAgentTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(
			ImmutableSortedMap<CsObjectRecordName, SipCaptureAgent> table) {
		return new Builder(table);
	}

	public static final class Builder
			extends
			PbBaseTreeTable.Builder<
					CsObjectRecordName,
					SipCaptureAgent,
					SipCaptureAgentTable,
					Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Collection<SipCaptureAgent> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(SipCaptureAgentTable source) {
			return new Builder(source);
		}

		/**
		 * Any agent whose sub-store throws PbRestorationException is dropped without notice, so a
		 * partly damaged store yields a smaller table rather than an error.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			for (PbStore subStore : store.stores()) {
				SipCaptureAgent agent = null;
				try {
					agent = SipCaptureAgent.restore(subStore);
				} catch (PbRestorationException e) {
					/* do nothing */
				}
				if (agent != null) {
					builder.add(agent);
				}
			}
			return builder;
		}

		public static Builder extractFrom(
				CsObjectTable.Builder objectTable) {

			PbArguments.checkNotNull(objectTable, "objectTable");
			Builder builder = newInstance();

			// Each SipcapAgent is turned back into an agent, with its options resolved against the
			// whole object table; a missing comment becomes an empty string.
			for (SipcapAgent agent : objectTable.sipcapAgents()) {
				SipcapOptions options = agent.getConfig();
				SipCaptureOptions sipcaptureOptions =
						SipCaptureOptions
								.extractFromXzwo(
										options,
										objectTable);

				SipCaptureAgent.Builder agentBuilder =
						SipCaptureAgent.Builder
								.newInstance(
										agent.getName());

				agentBuilder
						.setEnabled(agent.isEnabled())
						.setComment(agent.getComment().orElse(""))
						.setMetaData(
								SipCaptureAgentAnynodefeMetaData.restore(
										agent.getMetaData()))
						.setConfig(sipcaptureOptions);

				builder.add(agentBuilder.build());
			}

			// Only the SipcapAgent section is cleared, after the loop; InStack, InsStack and
			// CryX509Stack records stay in the object table, and insertInto writes the agents
			// back.
			objectTable.sipcapAgents().clear();

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(Collection<SipCaptureAgent> collection) {
			super(collection);
		}

		private Builder(SipCaptureAgentTable source) {
			super(source);
		}

		private Builder(
				ImmutableSortedMap<CsObjectRecordName, SipCaptureAgent> source) {
			super(source);
		}

		public void replaceNetworkControllerOptions(
				NetworkControllerTable networkControllerTable) {
			PbArguments.checkNotNull(networkControllerTable,
					"networkControllerTable");
			//
			// TODO
			// replace embedded CSM interface name by entry from
			// networkControllerTable
			//
		}

		/**
		 * Agents are keyed by their name, which also sets the order in which the table iterates
		 * them.
		 */
		@Override
		protected CsObjectRecordName extractKey(SipCaptureAgent value) {
			PbArguments.checkNotNull(value, "value");
			return value.getName();
		}

		@Override
		protected Builder copyOfImpl(
				SortedMap<CsObjectRecordName, SipCaptureAgent> table) {
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		/**
		 * Returns the shared empty instance for an empty map and otherwise an immutable sorted
		 * copy, so later changes to the builder do not reach the built table.
		 */
		@Override
		protected SipCaptureAgentTable copyToTableImpl(
				TreeMap<CsObjectRecordName, SipCaptureAgent> table) {
			PbArguments.checkNotNull(table, "table");
			if (table.isEmpty()) {
				return getEmptyInstance();
			}
			return new SipCaptureAgentTable(ImmutableSortedMap.copyOfSorted(
					table));
		}

	}

}
