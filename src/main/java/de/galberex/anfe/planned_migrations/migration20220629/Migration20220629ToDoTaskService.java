/*
 * Watches the configuration working copy and works out whether SIP objects still need this
 * migration, publishing the result as an optional to-do value. On each run, the SIP node and SIP
 * user agent tables are compared with the ones last seen, and nothing else happens unless one of
 * them differs. When one differs, it counts the objects with the expected wizard preset that still
 * deviate from the expected settings and stores the larger of the two counts, or an empty value
 * when both counts are zero. The outer class checks for release under its monitor and then
 * delegates to Imp. Imp asserts the value-updated signal on each change and swaps in a fresh one.
 */
package de.galberex.anfe.planned_migrations.migration20220629;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.config_status.object.SipUserAgentStackTable;
import de.galberex.anfe.config.config_status.object.TelephonyViaSipStackTable;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStackAnynodefeMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationDialogMode;

public final class Migration20220629ToDoTaskService
  extends SyncHaltTaskTemplate
{
	
	public static final ReferenceCountedObjectSort SORT =
	  ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
	                                         Migration20220629ToDoTaskService.class);
	
	private Migration20220629ToDoTaskService
	  (final Imp aImp)
	{
		super(SORT,
		      aImp);
	}
	
	/**
	 * Imp is released in finally whether construction succeeds or throws, so only the references
	 * the returned wrapper holds remain.
	 */
	public static Migration20220629ToDoTaskService newInstance
	  (final AnynodeConfigWorkingCopyService aAnynodeConfigWorkingCopyService,
	   final TraceAnchorFactory aAnchorFactory)
	{
		final Imp imp = new Imp(aAnynodeConfigWorkingCopyService,
		                        aAnchorFactory);
		try
		{
			return new Migration20220629ToDoTaskService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}
	
	/**
	 * Empty until a run finds at least one object to migrate, and empty again once none is left.
	 */
	public PbOptional<Migration20220629ToDoTaskOptions> getValue()
	{
		synchronized(isMonitor)
		{
			checkReleased();
			return imp().getValue();
		}
	}
	
	/**
	 * The signalable joins the current signal only, and that signal is replaced after it is
	 * asserted, so a listener must add itself again after each update to hear the next one.
	 */
	public void addValueUpdatedSignalable
	  (final Signalable aSignalable)
	{
		PbArguments.checkNotNull(aSignalable,
		                       "signalable");
		synchronized(isMonitor)
		{
			checkReleased();
			imp().addValueUpdatedSignalable(aSignalable);
		}
	}
	
	/**
	 * Removes from the current signal only; a signalable added before the last update is already
	 * detached from it.
	 */
	public void removeValueUpdatedSignalable
	  (final Signalable aSignalable)
	{
		PbArguments.checkNotNull(aSignalable,
		                       "signalable");
		synchronized(isMonitor)
		{
			checkReleased();
			imp().removeValueUpdatedSignalable(aSignalable);
		}
	}

	private Imp imp()
	{
		return (Imp)imp;
	}
	
	private static final class Imp
	  extends SyncHaltTaskTemplate.Imp
	{
		

		public static final ReferenceCountedObjectSort SORT =
		  ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
		                                         Imp.class);
		
		private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;
		/**
		 * Both last-seen tables start empty. With no config present, the first run sees no change
		 * and the value stays empty; a config holding SIP objects counts as a change.
		 */
		private TelephonyViaSipStackTable intLastSipNodes = ConfigStatusObjectTable.getEmptyInstance().telephonyViaSipStacks();
		private SipUserAgentStackTable intLastSipUserAgents = ConfigStatusObjectTable.getEmptyInstance().sipUserAgentStacks();
		
		private PbOptional<Migration20220629ToDoTaskOptions> extValue = PbOptional.empty();
		/**
		 * Replaced by a new signal after every assertion, so one signal instance covers one value
		 * change.
		 */
		private Signal extValueUpdatedSignal = Signal.newInstance();
		
		private Imp(final AnynodeConfigWorkingCopyService aAnynodeConfigWorkingCopyService,
		            final TraceAnchorFactory aAnchorFactory)
		{
			super(SORT,
			      Migration20220629ToDoTaskService.class,
			      aAnchorFactory);
			PbArguments.checkNotNull(aAnynodeConfigWorkingCopyService,
			                       "anynodeConfigWorkingCopyService");
			// Retained here and released in onReleaseImpl after the task's signalable is removed.
			fixAnynodeConfigWorkingCopyService = References.retain(aAnynodeConfigWorkingCopyService);
		}

		public PbOptional<Migration20220629ToDoTaskOptions> getValue()
		{
			synchronized(isMonitor)
			{
				checkReleased();
				return extValue;
			}
		}
		
		public void addValueUpdatedSignalable
		  (final Signalable aSignalable)
		{
			PbArguments.checkNotNull(aSignalable,
			                       "signalable");
			synchronized(isMonitor)
			{
				checkReleased();
				extValueUpdatedSignal.addSignalable(aSignalable);
			}
		}
		
		public void removeValueUpdatedSignalable
		  (final Signalable aSignalable)
		{
			PbArguments.checkNotNull(aSignalable,
			                       "signalable");
			synchronized(isMonitor)
			{
				checkReleased();
				extValueUpdatedSignal.removeSignalable(aSignalable);
			}
		}

		@Override
		protected void startImpl()
		{
			// Schedules the first run at once rather than waiting for a config update, so the
			// value is computed right after start.
			isTask.schedule();
		}
		
		/**
		 * Checks if there has been a change to any SIP node of interest. If there is a change, it alters the value.
		 */
		protected void runImpl()
		{
			isTrs.append(getClass(),
			             "run",
			             "Checking...");
			// Registering the task's signalable on every run lets any later config update schedule
			// the task again.
			fixAnynodeConfigWorkingCopyService.addConfigUpdatedSignalable(isTask.asSignalable());
			final Pair<PbOptional<AnynodeConfigSystemData>, Revision> config = fixAnynodeConfigWorkingCopyService.getConfig();
			final TelephonyViaSipStackTable newSipNodes;
			// An absent config counts as empty tables, so losing the config leads to an empty
			// value if SIP objects existed before.
			if(config.getValue0().isPresent())
			{
				newSipNodes = config.getValue0().get().getData().getObjects().telephonyViaSipStacks();
			}
			else
			{
				newSipNodes = ConfigStatusObjectTable.getEmptyInstance().telephonyViaSipStacks();
			}
			final SipUserAgentStackTable newSipUserAgents;
			if(config.getValue0().isPresent())
			{
				newSipUserAgents = config.getValue0().get().getData().getObjects().sipUserAgentStacks();
			}
			else
			{
				newSipUserAgents = ConfigStatusObjectTable.getEmptyInstance().sipUserAgentStacks();
			}
			boolean changes = false;
			// Whole tables are compared, so a change in any field of any SIP object triggers a
			// full recount, even if the to-do count ends up the same.
			if(!intLastSipNodes.equals(newSipNodes))
			{
				isTrs.append(getClass(),
				             "run",
				             "Changes in SIP Nodes.");
				changes = true;
			}
			if(!intLastSipUserAgents.equals(newSipUserAgents))
			{
				isTrs.append(getClass(),
				             "run",
				             "Changes in SIP User Agents.");
				changes = true;
			}
			// Returns before the last-seen tables are updated; with no change they would be the
			// same anyway.
			if(!changes)
			{
				isTrs.append(getClass(),
						     "run",
						     "No changes in objects.");
				return;
			}
			
			intLastSipNodes = newSipNodes;
			intLastSipUserAgents = newSipUserAgents;
			
			final CsObjectRecordNameSet.Builder sipNodesBuilder = CsObjectRecordNameSet.Builder.newInstance();
			// A node is counted when its preset matches and its local IRI template is absent or
			// differs from the expected local SIP domain.
			for(final TelephonyViaSipStack sipNode : intLastSipNodes)
			{
				// Filter for nodes with the expected preset that are not ignored for this migration.
				final TelephonyViaSipStackAnynodefeMetaData metaData = sipNode.getAnynodefeMetaData();
				// Objects flagged as ignored, created without the node wizard, or from another
				// preset are never counted.
				if(metaData.isIgnoreMigration20220629() || !metaData.getNodeWizard().isPresent() || !metaData.getNodeWizard().get().getPreset().equals(Migration20220629Service.EXPECTED_PRESET_NAME))
				{
					continue;
				}
				final PbOptional<SipsnIri> localSipDomain = sipNode.getConfig().getMap().getAddress().getLocalIriTemplate();
				if(!localSipDomain.isPresent() || !localSipDomain.get().equals(Migration20220629Service.EXPECTED_LOCAL_SIP_DOMAIN))
				{
					sipNodesBuilder.add(sipNode.getName());
				}
			}
			
			final CsObjectRecordNameSet.Builder sipUserAgentsBuilder = CsObjectRecordNameSet.Builder.newInstance();
			for(final SipUserAgentStack sipUserAgent : intLastSipUserAgents)
			{
				// Filter for SIP User Agents with the expected preset that are not ignored for this migration.
				final SipUserAgentStackAnynodefeMetaData metaData = sipUserAgent.getAnynodefeMetaData();
				if(metaData.isIgnoreMigration20220629() || !metaData.getNodeWizard().isPresent() || !metaData.getNodeWizard().get().getPreset().equals(Migration20220629Service.EXPECTED_PRESET_NAME))
				{
					continue;
				}
				
				final SipUserAgentOptions sipUserAgentOptions = sipUserAgent.getConfig();
				// An unset tweak falls back to the documented default before the comparison, so
				// unset and explicitly default values count the same.
				final SipuaRegistrationDialogMode dialogMode = sipUserAgentOptions.getTweakRegistrationDialogMode().orDefault(SipUserAgentOptions.getTweakRegistrationDialogModeDefault());
				boolean addSipUserAgent = false;
				// A user agent is counted if the dialog mode is not REUSE_EARLY or RFC 7044 is
				// enabled. For example, REUSE_EARLY with RFC 7044 off is skipped, while
				// REUSE_EARLY with RFC 7044 on is counted.
				if(!dialogMode.equals(SipuaRegistrationDialogMode.REUSE_EARLY))
				{
					addSipUserAgent = true;
				}
				if(sipUserAgentOptions.getRfc7044Enabled().orDefault(SipUserAgentOptions.getRfc7044EnabledDefault()))
				{
					addSipUserAgent = true;
				}
				if(addSipUserAgent)
				{
					sipUserAgentsBuilder.add(sipUserAgent.getName());
				}
			}
			
			final PbOptional<Migration20220629ToDoTaskOptions> newValue;
			// For example, 3 matching nodes and 1 user agent give a count of 3. The else branch
			// runs only when at least one set is non-empty, so the maximum is always at least 1,
			// as PbIntPositive requires.
			if(sipNodesBuilder.isEmpty() && sipUserAgentsBuilder.isEmpty())
			{
				newValue = PbOptional.empty();
			}
			else
			{
				newValue = PbOptional.of(Migration20220629ToDoTaskOptions.newInstance(PbIntPositive.valueOf(Math.max(sipNodesBuilder.size(),
				                                                                                               sipUserAgentsBuilder.size()))));
			}
			// Equal options do not assert the signal, so a recount that yields the same number
			// stays silent.
			if(!newValue.equals(extValue))
			{
				isTrs.append(getClass(),
				             "run",
				             "Value updated.");
				if(newValue.isPresent())
				{
					// Mirrors the current value into the trace configuration, with an empty store
					// when there is nothing to do.
					isTrs.setConfiguration(newValue.get().store());
				}
				else
				{
					isTrs.setConfiguration(PbStore.getEmptyInstance());
				}
				extValue = newValue;
				// The old signal is asserted before being replaced, so listeners registered up to
				// now are notified exactly once for this change.
				extValueUpdatedSignal.setAsserted();
				extValueUpdatedSignal = Signal.newInstance();
			}
			else
			{
				isTrs.append(getClass(),
				             "run",
				             "No changes.");
			}
			
		}
		
		@Override
		protected void onReleaseImpl()
		{
			// Unregisters the task before releasing the service, so a config update during release
			// cannot schedule a run on a released task.
			fixAnynodeConfigWorkingCopyService.removeConfigUpdatedSignalable(isTask.asSignalable());
			References.cleanup(fixAnynodeConfigWorkingCopyService);
			super.onReleaseImpl();
		}
		
	}
	
}
