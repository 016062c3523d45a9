package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telms.TelmsOptions;
import de.galberex.xzwo.telms.TelmsSignal;
import de.galberex.xzwo.telms.TelmsSignalType;
import de.galberex.xzwo.telms.TelmsSignalTypeToTelmsSignalMap;
import de.galberex.xzwo.telms.TelmsStack;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * The table for TELMS stacks.
 */
public final class TelmsStackTable extends CsSortObjectTable<TelmsStack>
{
	// -------------------------------------------------------------------------
	// CONSTANTS
	// -------------------------------------------------------------------------

	/**
	 * The object type used by this table.
	 */
	public final static PbSort SORT = TelmsStack.SORT;

	// -------------------------------------------------------------------------
	// PRIVATE METHODS
	// -------------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param	table
	 *         	The encompassing object table.
	 * @param builder
	 *         	The builder for this object.
	 */
	private TelmsStackTable(CsObjectTable table, TelmsStackTable.Builder builder)
	{
		super(table, builder);
	}

	// -------------------------------------------------------------------------
	// MANDATORY METHODS
	// -------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	// -------------------------------------------------------------------------
	// PUBLIC METHODS
	// -------------------------------------------------------------------------

	/**
	 * Adds all the TEL stacks that reference the given object.
	 *
	 * @param  object
	 *         The given object.
	 * @param  builder
	 *         The builder to be used for the result.
	 */
	public void addByBackendStackNameReferencingTelStacks(TelmsStack object,
			CsObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// A linear scan over all TEL stacks; those with no backend stack name never match.
		for (TelStack referencingObject : table.telStacks())
		{
			PbOptional<CsObjectRecordName> name =
					referencingObject.getConfig().getBackendStackName();

			if (name.isPresent() && object.getName().equals(name.get()))
			{
				builder.telStacks().add(referencingObject);
			}
		}
	}

	/**
	 * @return The objects that reference the given object directly.
	 *
	 * @param  object
	 *         The given object.
	 */
	public CsObjectTable getByBackendStackNameReferencingTelStacks(
			TelmsStack object)
	{
		// A fresh, standalone table builder holds just the referencing TEL stacks, separate from
		// this table.
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

		addByBackendStackNameReferencingTelStacks(object, builder);
		return builder.build();
	}

	// -------------------------------------------------------------------------
	// OVERRIDDEN METHODS
	// -------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addReferencingObjects(TelmsStack object,
			CsObjectTable.Builder builder)
	{
		// Referencing objects from the superclass come first, then TEL stacks that use this stack
		// as their backend.
		super.addReferencingObjects(object, builder);
		addByBackendStackNameReferencingTelStacks(object, builder);
	}	
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void traverse(TelmsStack object, PbOptional<CsObjectRecord<?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			CsObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		
		// The name is recorded before the visitor runs, so a reference cycle back to this stack
		// stops here instead of recursing forever.
		if (!visitedObjects.contains(object.getName()))
		{
			visitedObjects.add(object.getName());
			
			// A false result from the visitor prunes this branch: none of the referenced TEL
			// stack, media pump domain or MS providers are visited.
			if (visitor.visit(parent, object))
			{
				// A missing or dangling TEL stack name yields an empty optional and is skipped, so
				// traversal tolerates references to objects not in the table.
				PbOptional<TelStack> telStack =
						table.telStacks().get(object.getConfig().getTelStackName());
				
				if (telStack.isPresent())
				{
					table.telStacks().traverse(
							telStack.get(), PbOptional.of(object), visitedObjects,
							visitor);
				}
				
				PbOptional<MediaPumpDomain> pumpDomain =
						table.mediaPumpDomains().get(
								object.getConfig().getMediaPumpDomainName());
				
				if (pumpDomain.isPresent())
				{
					table.mediaPumpDomains().traverse(
							pumpDomain.get(), PbOptional.of(object), visitedObjects,
							visitor);
				}
				
				// Several signals may name the same provider; repeats are cut off by the shared
				// visited set, so each provider is visited once.
				for (TelmsSignal signal : object.getConfig().getSignals().values())
				{
					PbOptional<MsProvider> msProvider =
							table.msProviders().get(signal.getProviderName());

					if (msProvider.isPresent())
					{
						table.msProviders().traverse(
								msProvider.get(), PbOptional.of(object), visitedObjects,
								visitor);
					}
				}
			}
		}
	}

	/**
	 * Returns a new table builder.
	 */
	TelmsStackTable.Builder newBuilder(CsObjectTable.Builder tableBuilder)
	{
		return TelmsStackTable.Builder.copyOf(tableBuilder, this);
	}

	// -------------------------------------------------------------------------
	// SUBCLASSES
	// -------------------------------------------------------------------------

	/**
	 * The builder for TELMS stacks.
	 */
	public static final class Builder
		extends CsSortObjectTable.Builder<TelmsStack>
	{
		// ---------------------------------------------------------------------
		// CONSTRUCTION METHODS
		// ---------------------------------------------------------------------

		/**
		 * @return a new instance of this class.
		 */
		static TelmsStackTable.Builder newInstance(CsObjectTable.Builder tableBuilder)
		{
			return new TelmsStackTable.Builder(tableBuilder);
		}

		/**
		 * @param object The given object to be copied
		 * @return a new instance of this class.
		 */
		static TelmsStackTable.Builder copyOf(CsObjectTable.Builder tableBuilder,
				TelmsStackTable object)
		{
			return new TelmsStackTable.Builder(tableBuilder, object);
		}

		/**
		 * Constructor.
		 *
		 * @param	tableBuilder
		 *         	The builder for the encompassing object table.
		 */
		private Builder(CsObjectTable.Builder tableBuilder)
		{
			super(tableBuilder);
		}

		/**
		 * Constructor.
		 *
		 * @param  object
		 *         The table being copied from.
		 * @param	tableBuilder
		 *         	The builder for the encompassing object table.
		 */
		private Builder(CsObjectTable.Builder tableBuilder,
				TelmsStackTable object)
		{
			super(tableBuilder, object);
		}

		// ---------------------------------------------------------------------
		// MANDATORY METHODS
		// ---------------------------------------------------------------------
		
		/**
		 * The object type used by this table.
		 */
		@Override
		public PbSort getSort()
		{
			return SORT;
		}

		// ---------------------------------------------------------------------
		// PUBLIC METHODS
		// ---------------------------------------------------------------------

		/**
		 * Replaces all occurrences of a certain TEL stack name with another.
		 *
		 * @param oldName The old name.
		 * @param newName The new name.
		 */
		public void replaceTelStackName(PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			// Equal old and new names would rewrite every match to itself, so the loop is skipped.
			// Two empty optionals also count as equal, so stacks without a TEL stack are never
			// touched.
			if (!newName.equals(oldName))
			{
				for (Iterator<TelmsStack> iterator = iterator(); iterator.hasNext(); )
				{
					TelmsStack object = iterator.next();
					
					// An empty oldName matches stacks that have no TEL stack set, so passing empty
					// assigns newName to all of them.
					if (object.getConfig().getTelStackName().equals(oldName))
					{
						TelmsOptions options =
								object.getConfig().newBuilder().setTelStackName(newName).build();
						
						// Stacks are rebuilt rather than mutated: a new options object and a new
						// stack are built, then replace() swaps it in under the same name.
						object = object.newBuilder().setConfig(options).build();
						replace(object);
					}
				}
			}
		}

		/**
		 * Removes all occurrences of a certain TEL stack name.
		 *
		 * The referencing objects are not removed!
		 *
		 * @param name The name to be removed.
		 */
		public void removeTelStackName(CsObjectRecordName name)
		{
			// Removal is a replace with an empty name; the stack itself stays in the table with
			// its reference cleared.
			replaceTelStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Replaces all occurrences of a certain media pump domain name with another.
		 *
		 * @param oldName The old name.
		 * @param newName The new name.
		 */
		public void replaceMediaPumpDomainName(
				PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Same guard as for TEL stack names: identical optionals, including both empty, leave
			// the table untouched.
			if (!newName.equals(oldName))
			{
				for (Iterator<TelmsStack> iterator = iterator(); iterator.hasNext(); )
				{
					TelmsStack object = iterator.next();
					
					if (object.getConfig().getMediaPumpDomainName().equals(oldName))
					{
						TelmsOptions options =
								object.getConfig().newBuilder().setMediaPumpDomainName(newName).build();

						object = object.newBuilder().setConfig(options).build();
						replace(object);
					}
				}
			}
		}

		/**
		 * Removes all occurrences of a certain media pump domain name.
		 *
		 * The referencing objects are not removed!
		 *
		 * @param name The name to be removed.
		 */
		public void removeMediaPumpDomainName(CsObjectRecordName name)
		{
			// Only the reference is cleared; the media pump domain and this stack both remain.
			replaceMediaPumpDomainName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Replaces all occurrences of a certain MS provider name in the signals with another.
		 *
		 * @param oldName The old name.
		 * @param newName The new name.
		 */
		public void replaceSignalsProviderName(CsObjectRecordName oldName,
				PbOptional<CsObjectRecordName> newName)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			// oldName is a plain name here, so there is only a no-op when newName holds that same
			// name. An empty newName always proceeds and clears the provider.
			if (!(newName.isPresent() && newName.get().equals(oldName)))
			{
				for (Iterator<TelmsStack> iterator = iterator(); iterator.hasNext(); )
				{
					TelmsStack object = iterator.next();
					// The map builder is created lazily, so stacks with no matching signal are
					// neither copied nor replaced.
					TelmsSignalTypeToTelmsSignalMap.Builder signalsBuilder = null;

					for (Map.Entry<TelmsSignalType, TelmsSignal> entry : object.getConfig().getSignals().entrySet())
					{
						// Signals without a provider are skipped; an absent provider never matches
						// oldName.
						if (entry.getValue().getProviderName().isPresent()
								&& entry.getValue().getProviderName().get().equals(oldName))
						{
							TelmsSignal newSignal =
									entry.getValue().newBuilder().setProviderName(newName).build();

							if (signalsBuilder == null)
							{
								signalsBuilder = object.getConfig().getSignals().newBuilder();
							}

							// Only matching entries are overwritten; the builder starts as a copy
							// of the full map, so other signals are kept.
							signalsBuilder.put(entry.getKey(), newSignal);
						}
					}

					// A non-null builder means at least one signal changed, and only then is the
					// stack rebuilt and replaced.
					if (signalsBuilder != null)
					{
						TelmsOptions options =
								object.getConfig().newBuilder().setSignals(signalsBuilder.build()).build();

						object = object.newBuilder().setConfig(options).build();
						replace(object);
					}
				}
			}
		}

		/**
		 * Removes all occurrences of a certain MS provider name from the signals.
		 *
		 * The referencing objects are not removed!
		 *
		 * @param name The name to be removed.
		 */
		public void removeSignalsProviderName(CsObjectRecordName name)
		{
			// Every signal that used this provider ends up with no provider; the signals
			// themselves stay in the map.
			replaceSignalsProviderName(name, PbOptional.empty());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void removeReferences(CsObjectRecordName name)
		{
			// Deleting a TELMS stack clears its name from both operands of ruleset and hysteresis
			// ruleset rules, and from TEL stack backend references. The referencing objects
			// themselves remain.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

			tableBuilder.telStacks().removeBackendStackName(name);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void replaceReferences(CsObjectRecordName oldName,
				CsObjectRecordName newName)
		{
			// Both names are wrapped in present optionals, so only references that actually hold
			// oldName are rewritten. Empty references are left alone.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

			tableBuilder.telStacks().replaceBackendStackName(optOldName, optNewName);
		}

		/**
		 * Returns a new table.
		 */
		@Override
		TelmsStackTable build(CsObjectTable table)
		{
			return new TelmsStackTable(table, this);
		}
	}
}
