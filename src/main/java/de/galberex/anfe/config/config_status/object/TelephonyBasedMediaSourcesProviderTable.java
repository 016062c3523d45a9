package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesOptions;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProviderAnynodefeMetaData;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourceSignal;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telms.TelmsSignalType;

import java.util.HashSet;

/**
 * A table of {@linkplain TelephonyBasedMediaSourcesProvider objects} that can be referenced by
 * {@linkplain TelephonyStack objects} and {@linkplain TelephonyRouterForwarderDomain objects}.
 *
 * @see ConfigStatusSortObjectTable
 */
public final class TelephonyBasedMediaSourcesProviderTable
		extends ConfigStatusSortObjectTable<TelephonyBasedMediaSourcesProvider> {
	
	/**
	 * The {@linkplain PbSort data type} of the objects stored in the table.
	 */
	public static final PbSort SORT = TelephonyBasedMediaSourcesProvider.SORT;
	
	/**
	 * Initializes a new table.
	 * 
	 * @param table the {@linkplain ConfigStatusObjectTable table of root tables} which contains this table
	 * @param builder the table builder
	 */
	private TelephonyBasedMediaSourcesProviderTable(ConfigStatusObjectTable table,
			TelephonyBasedMediaSourcesProviderTable.Builder builder) {
		
		super(table, builder);
	}
	
	/** {@inheritDoc} */
	@Override
	public PbSort getSort() {
		
		return SORT;
	}
	
	/**
	 * Adds all {@linkplain TelephonyStack objects} from {@link #table} that reference the specified
	 * {@linkplain TelephonyBasedMediaSourcesProvider object} via the provider name of the media source signal of the
	 * specified signal type to the builder.
	 * 
	 * @param object the object to display referencing objects of; it is expected that this object already
	 *            exists in the model
	 * @param signalType the {@linkplain TelmsSignalType signal type}
	 * @param builder the builder to which objects are added
	 * 
	 * @see TelephonyMediaSourceSignal#getProviderName()
	 */
	public void addByTelephonyMediaSourcesSignalsProviderNameReferencingTelephonyStacks(
			TelephonyBasedMediaSourcesProvider object, TelmsSignalType signalType,
			ConfigStatusObjectTable.Builder builder) {
		
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		for (TelephonyStack telephonyStack : table.telephonyStacks()) {
			// Stacks without telephony media sources cannot reference a provider and are skipped.
			// Only the signal stored under the given signal type is examined, not every signal.
			if (!telephonyStack.getConfig().getTelephonyMediaSources().isPresent()) {
				continue;
			}
			PbOptional<TelephonyMediaSourceSignal> telephonySignal =
					telephonyStack.getConfig().getTelephonyMediaSources().get().getSignals().get(signalType);
			if (!telephonySignal.isPresent()) {
				continue;
			}
			
			PbOptional<CsObjectRecordName> providerName = telephonySignal.get().getProviderName();
			if (providerName.isPresent()) {
				// Name equality is the only link between provider and stack, so a rename must go
				// through replaceReferences or the match is lost.
				if (object.getName().equals(providerName.get())) {
					builder.telephonyStacks().add(telephonyStack);
				}
			}
		}
	}
	
	/**
	 * Returns all {@linkplain TelephonyStack objects} that reference the specified
	 * {@linkplain TelephonyBasedMediaSourcesProvider object} via the provider name of the media source signal of the
	 * specified signal type.
	 * 
	 * @param object the object to display referencing objects of; it is expected that this object already
	 *            exists in the model
	 * @param signal the {@linkplain TelmsSignalType signal type}
	 * @return all telephony stacks that reference the specified object via the specified signal from its options
	 * 
	 * @see #addByTelephonyMediaSourcesSignalsProviderNameReferencingTelephonyStacks(TelephonyBasedMediaSourcesProvider,
	 *      TelmsSignalType, de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable.Builder)
	 */
	public ConfigStatusObjectTable getByTelephonyMediaSourcesSignalsProviderNameReferencingTelephonyStacks(
			TelephonyBasedMediaSourcesProvider object, TelmsSignalType signal) {
		
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByTelephonyMediaSourcesSignalsProviderNameReferencingTelephonyStacks(object,
				signal, builder);
		
		return builder.build();
	}
	
	/**
	 * Adds all {@linkplain TelephonyStack objects} from {@link #table} that reference the specified
	 * {@linkplain TelephonyBasedMediaSourcesProvider object} via the provider name of any media source signal,
	 * regardless of the signal type, to the builder.
	 * 
	 * @param object the object to display referencing objects of; it is expected that this object already
	 *            exists in the model
	 * @param builder the builder to which objects are added
	 * 
	 * @see TelephonyMediaSourceSignal#getProviderName()
	 */
	public void addByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(
			TelephonyBasedMediaSourcesProvider object,
			ConfigStatusObjectTable.Builder builder) {
		
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		for (TelephonyStack telephonyStack : table.telephonyStacks()) {
			PbOptional<TelephonyMediaSourcesOptions> telephonyMediaSourcesOptions =
					telephonyStack.getConfig().getTelephonyMediaSources();
			if (!telephonyMediaSourcesOptions.isPresent()) {
				continue;
			}
			
			// Several signals of one stack may name the same provider; the break after the first
			// match adds each stack at most once per call.
			for (TelephonyMediaSourceSignal signal : telephonyMediaSourcesOptions.get().getSignals().values()) {
				if (signal.getProviderName().isPresent()
						&& signal.getProviderName().get().equals(object.getName())) {
					builder.telephonyStacks().add(telephonyStack);
					
					break;
				}
			}
		}
	}
	
	/**
	 * Returns all {@linkplain TelephonyStack objects} that reference the specified
	 * {@linkplain TelephonyBasedMediaSourcesProvider object} via the provider name of any media source signal,
	 * regardless of the signal type.
	 * 
	 * @param object the object to display referencing objects of; it is expected that this object already
	 *            exists in the model
	 * @return all referencing telephony stacks
	 * 
	 * @see #addByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(TelephonyBasedMediaSourcesProvider,
	 *      de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable.Builder)
	 * 
	 * @see TelephonyMediaSourceSignal#getProviderName()
	 */
	public ConfigStatusObjectTable getByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(
			TelephonyBasedMediaSourcesProvider object) {
		
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(object,
				builder);
		
		return builder.build();
	}
	
	/**
	 * Adds all objects from {@link #table} that reference the specified
	 * {@linkplain TelephonyBasedMediaSourcesProvider object} via
	 * {@link TelephonyRouterForwarderOptions#getMediaSourceName()} to the builder.
	 * 
	 * @param object the object to display referencing objects of; it is expected that this object already
	 *            exists in the model
	 * @param builder the builder to which objects are added
	 * 
	 * @see #getByMediaSourceNameReferencingRoutingForwardDomains(TelephonyBasedMediaSourcesProvider)
	 */
	public void addByMediaSourceNameReferencingRoutingForwardDomains(
			TelephonyBasedMediaSourcesProvider object,
			ConfigStatusObjectTable.Builder builder) {
		
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		for (TelephonyRouterForwarderDomain domain : table.telephonyRouterForwarderDomains()) {
			PbOptional<CsObjectRecordName> mediaSourceName = domain.getConfig().getMediaSourceName();
			if (mediaSourceName.isPresent()) {
				if (object.getName().equals(mediaSourceName.get())) {
					builder.telephonyRouterForwarderDomains().add(domain);
				}
			}
		}
	}
	
	/**
	 * Returns all {@linkplain TelephonyRouterForwarderDomain objects} that reference the specified
	 * {@linkplain TelephonyBasedMediaSourcesProvider object} via
	 * {@link TelephonyRouterForwarderOptions#getMediaSourceName()}.
	 * 
	 * @param object the object to display referencing objects of; it is expected that this object already
	 *            exists in the model
	 * @return all referencing routing forward domains
	 * 
	 * @see #addByMediaSourceNameReferencingRoutingForwardDomains(TelephonyBasedMediaSourcesProvider,
	 *      de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable.Builder)
	 */
	public ConfigStatusObjectTable getByMediaSourceNameReferencingRoutingForwardDomains(
			TelephonyBasedMediaSourcesProvider object) {
		
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByMediaSourceNameReferencingRoutingForwardDomains(object, builder);
		
		return builder.build();
	}
	
	/** {@inheritDoc} */
	@Override
	public void addReferencingObjects(TelephonyBasedMediaSourcesProvider object,
			ConfigStatusObjectTable.Builder builder) {
		
		// The base references come first; then both kinds of referrer known to this table are
		// added. Stacks use the any-signal variant, so a reference through any signal type counts.
		super.addReferencingObjects(object, builder);
		
		addByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(object, builder);
		addByMediaSourceNameReferencingRoutingForwardDomains(object, builder);
	}
	
	/** {@inheritDoc} */
	@Override
	public void traverse(TelephonyBasedMediaSourcesProvider object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// The visited set is keyed by object name and is shared across the whole traversal, so a
		// provider reached twice, or through a cycle via its telephony stack, is visited only
		// once.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			
			// Descending to the telephony stack happens only when the visitor returns true, which
			// lets a visitor prune the walk at this provider.
			if (visitor.visit(parent, object)) {
				// A provider has at most one child: the stack named in its own config. If that
				// name is empty or matches no stack in the table, the walk stops here.
				PbOptional<TelephonyStack> child =
						table.telephonyStacks().get(object.getConfig().getTelephonyStackName());
				if (child.isPresent()) {
					// This provider is passed as the parent, so the stack's visit sees where it
					// was reached from.
					table.telephonyStacks().traverse(child.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	TelephonyBasedMediaSourcesProviderTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		
		return TelephonyBasedMediaSourcesProviderTable.Builder.copyOf(tableBuilder, this);
	}
	
	/**
	 * Builds {@linkplain TelephonyBasedMediaSourcesProviderTable tables}.
	 */
	public static final class Builder
			extends ConfigStatusSortObjectTable.Builder<TelephonyBasedMediaSourcesProvider> {
		
		static TelephonyBasedMediaSourcesProviderTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			
			return new TelephonyBasedMediaSourcesProviderTable.Builder(tableBuilder);
		}
		
		static TelephonyBasedMediaSourcesProviderTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder,
				TelephonyBasedMediaSourcesProviderTable source) {
			
			return new TelephonyBasedMediaSourcesProviderTable.Builder(tableBuilder, source);
		}
		
		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			
			super(tableBuilder);
		}
		
		private Builder(ConfigStatusObjectTable.Builder tableBuilder, TelephonyBasedMediaSourcesProviderTable source) {
			
			super(tableBuilder, source);
		}
		
		/** {@inheritDoc} */
		@Override
		public PbSort getSort() {
			
			return SORT;
		}
		
		/** {@inheritDoc} */
		@Override
		public TelephonyBasedMediaSourcesProvider createGraph(ObjectGraphOptions options) {
			
			// The default value leaves the provider's telephony stack name unset in its options.
			return createGraph(options, PbDefaultable.getDefault());
		}
		
		/**
		 * @see TelephonyBasedMediaSourcesOptions#getTelephonyStackName()
		 */
		public TelephonyBasedMediaSourcesProvider createGraph(ObjectGraphOptions options,
				PbDefaultable<PbOptional<CsObjectRecordName>> telStackName) {
			
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(telStackName, "telStackName");
			
			TelephonyBasedMediaSourcesOptions.Builder telephonyBasedMediaSourcesOptions =
					TelephonyBasedMediaSourcesOptions.Builder.newInstance();
			// Only an explicit value is written, even an explicit empty Optional; a default value
			// leaves the options builder untouched.
			if (!telStackName.isDefault()) {
				telephonyBasedMediaSourcesOptions.setTelephonyStackName(telStackName.get());
			}
			
			// Each graph object gets a fresh UUID name, so repeated calls never collide. It is
			// added to this table before being returned.
			TelephonyBasedMediaSourcesProvider telephonyBasedMediaSourcesProvider =
					TelephonyBasedMediaSourcesProvider.Builder.newInstance(CsObjectRecordName.newUuidInstance())
							.setComment(options.getComment())
							.setVisible(options.isVisible())
							.setEnabled(options.isEnabled())
							.setAnynodefeMetaData(TelephonyBasedMediaSourcesProviderAnynodefeMetaData.Builder
									.newInstance()
									.setGeneratedBy(options.getGeneratedBy())
									.build())
							.setConfig(telephonyBasedMediaSourcesOptions.build())
							.build();
			add(telephonyBasedMediaSourcesProvider);
			
			return telephonyBasedMediaSourcesProvider;
		}
		
		/** {@inheritDoc} */
		@Override
		public TelephonyBasedMediaSourcesProvider createDetached(String comment, boolean visible, boolean enabled) {
			
			PbArguments.checkNotNull(comment, "comment");
			
			TelephonyBasedMediaSourcesProvider telephonyBasedMediaSourcesProvider =
					TelephonyBasedMediaSourcesProvider.Builder.newInstance(CsObjectRecordName.newUuidInstance())
							.setComment(comment)
							.setVisible(visible)
							.setEnabled(enabled)
							.build();
			add(telephonyBasedMediaSourcesProvider);
			
			return telephonyBasedMediaSourcesProvider;
		}
		
		/**
		 * @see TelephonyBasedMediaSourcesProvider#getConfig()
		 * @see TelephonyBasedMediaSourcesOptions#getTelephonyStackName()
		 */
		public void replaceTelephonyStackName(PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName) {
			
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			// Equal names mean nothing would change, so the loop is skipped. Both empty and
			// present values are compared as Optionals.
			if (newName.equals(oldName)) {
				return;
			}
			
			// Objects are immutable: a matching provider is rebuilt with new options and swapped
			// in through replace. Passing an empty oldName rewrites every provider that has no
			// stack name.
			for (TelephonyBasedMediaSourcesProvider object : this) {
				if (object.getConfig().getTelephonyStackName().equals(oldName)) {
					TelephonyBasedMediaSourcesOptions config = object.getConfig()
							.newBuilder()
							.setTelephonyStackName(newName)
							.build();
					object = object.newBuilder().setConfig(config).build();
					
					replace(object);
				}
			}
		}
		
		/**
		 * Convenience method that calls {@link #replaceTelephonyStackName(Optional, Optional)} with the specified old and
		 * with an empty value.
		 * 
		 * @see #replaceTelephonyStackName(Optional, Optional)
		 */
		public void removeTelephonyStackName(CsObjectRecordName name) {
			
			// An empty new value clears the stack name on every provider that pointed to the
			// removed stack.
			replaceTelephonyStackName(PbOptional.of(name), PbOptional.empty());
		}
		
		/** {@inheritDoc} */
		@Override
		public void removeReferences(CsObjectRecordName objectName) {
			
			// Every place that may hold this provider's name is cleared: condition operands A and
			// B, both plain and hysteresis, stack signal provider names and forwarder media source
			// names. Leaving one out would leave a dangling name.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(objectName);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(objectName);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(objectName);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(objectName);
			
			tableBuilder.telephonyStacks().removeTelephonyMediaSourcesOptionsSignalProviderName(objectName);
			
			tableBuilder.telephonyRouterForwarderDomains().removeMediaSourceName(objectName);
		}
		
		/** {@inheritDoc} */
		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			
			// The targets must mirror removeReferences. Here the stack method takes the old name
			// unwrapped but the new name as an Optional.
			PbOptional<CsObjectRecordName> oldValue = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> newValue = PbOptional.of(newName);
			
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(oldValue, newValue);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(oldValue, newValue);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(oldValue, newValue);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(oldValue, newValue);
			
			tableBuilder.telephonyStacks().replaceTelephonyMediaSourcesOptionsSignalProviderName(oldName, newValue);
			
			tableBuilder.telephonyRouterForwarderDomains().replaceMediaSourceName(oldValue, newValue);
		}
		
		/** {@inheritDoc} */
		@Override
		TelephonyBasedMediaSourcesProviderTable build(ConfigStatusObjectTable table) {
			
			return new TelephonyBasedMediaSourcesProviderTable(table, this);
		}
	}
}
