package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ms.MsOptions;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.ms.audio.MsAudioProvider;
import de.galberex.xzwo.msfile.MsfileProvider;
import de.galberex.xzwo.mstel.MstelProvider;
import de.galberex.xzwo.telms.TelmsSignal;
import de.galberex.xzwo.telms.TelmsSignalType;
import de.galberex.xzwo.telms.TelmsStack;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderDomain;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderOptions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * An immutable table containing MsProvider objects and their relations to other objects.
 *
 * <p>
 * Outgoing links: the backend provider name of an MsProvider refers to an
 * {@link MsAudioProvider}, an {@link MsfileProvider} or an {@link MstelProvider}.
 * </p>
 * <p>
 * Incoming links: telms stacks refer to an MsProvider by their signals' provider names,
 * telrt forwarder domains by their MsProvider name, and conditions by their operand object names.
 * </p>
 */
public final class MsProviderTable extends CsSortObjectTable<MsProvider>
{
	/**
	 * Aliases the record sort so the table and its builder report the same sort the records carry.
	 */
	public static final PbSort SORT = MsProvider.SORT;

	private MsProviderTable(CsObjectTable table, MsProviderTable.Builder builder)
	{
		super(table, builder);
	}

	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	/**
	 * The method adds all telms stacks whose signal of the given type references
	 * the object by its provider name to the builder.
	 *
	 * @see #getBySignalsProviderNameReferencingTelmsStacks(MsProvider, TelmsSignalType)
	 *
	 * @param object the provider
	 * @param signalType the signal type
	 * @param builder the destination table builder
	 */
	public void addBySignalsProviderNameReferencingTelmsStacks(MsProvider object, TelmsSignalType signalType,
		CsObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Only stacks already in the composite table are scanned; the loop is linear in the number
		// of stacks.
		for (TelmsStack referencingObject : this.table.telmsStacks()) {
			//Find the signal of the given type
			PbOptional<TelmsSignal> signalUnchecked = referencingObject.getConfig().getSignals()
				.get(signalType);
			// A stack without a signal of the requested type cannot reference any provider through
			// that type.
			if (!signalUnchecked.isPresent()) {
				continue;
			}
			//Match object reference as constraints
			PbOptional<CsObjectRecordName> nameUnchecked = signalUnchecked.get().getProviderName();
			// A signal may leave its provider name unset; such signals never match.
			if (!nameUnchecked.isPresent()) {
				continue;
			}
			// Equality is on the record name only, so a renamed provider no longer matches until
			// the stack references are rewritten.
			if (object.getName().equals(nameUnchecked.get())) {
				builder.telmsStacks().add(referencingObject);
			}
		}
	}

	/**
	 * The method returns all telms stacks whose signal of the given type references
	 * the object by its provider name.
	 *
	 * @see #addBySignalsProviderNameReferencingTelmsStacks(MsProvider, TelmsSignalType, CsObjectTable.Builder)
	 *
	 * @see #getBySignalsProviderNamesReferencingTelmsStacks(MsProvider)
	 *
	 *<p>
	 * NOTE: this method builds a new object instance.
	 *</p>
	 * @param object the provider
	 * @param signal the signal type
	 * @return the referencing objects
	 */
	public CsObjectTable getBySignalsProviderNameReferencingTelmsStacks(
		MsProvider object, TelmsSignalType signal)
	{
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

		this.addBySignalsProviderNameReferencingTelmsStacks(object, signal, builder);

		return builder.build();
	}

	/**
	 * The method adds all telms stacks with any signal referencing the object
	 * by its provider name to the builder.
	 *
	 * @see #getBySignalsProviderNamesReferencingTelmsStacks(MsProvider)
	 *
	 * @param object the provider
	 * @param builder the destination table builder
	 */
	public void addBySignalsProviderNamesReferencingTelmsStacks(MsProvider object,
		CsObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Unlike the single-type variant, every signal of each stack is inspected, regardless of
		// signal type.
		for (TelmsStack referencingObject : this.table.telmsStacks()) {
			//Find signals with providerName references
			for (TelmsSignal signal : referencingObject.getConfig().getSignals().values()) {
				if (!signal.getProviderName().isPresent()) {
					continue;
				}
				//Match object reference as constraints
				if (signal.getProviderName().get().equals(object.getName())) {
					builder.telmsStacks().add(referencingObject);
					// Stops at the first matching signal so a stack referencing the provider
					// through several signals is added only once.
					break;
				}
			}
		}
	}

	/**
	 * The method returns all telms stacks with any signal referencing the object
	 * by its provider name.
	 *
	 * @see #addBySignalsProviderNamesReferencingTelmsStacks(MsProvider, CsObjectTable.Builder)
	 *
	 * @see #getBySignalsProviderNameReferencingTelmsStacks(MsProvider, TelmsSignalType)
	 *
	 *<p>
	 * NOTE: this method builds a new object instance.
	 *</p>
	 * @param object the provider
	 * @return the referencing objects
	 */
	public CsObjectTable getBySignalsProviderNamesReferencingTelmsStacks(MsProvider object)
	{
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

		this.addBySignalsProviderNamesReferencingTelmsStacks(object, builder);

		return builder.build();
	}

	/**
	 * The method adds all telrt forwarder domains referencing the object by their
	 * MsProvider name to the builder.
	 *
	 * @see #getByMsProviderNameReferencingTelrtForwarderDomains(MsProvider)
	 *
	 * @param object the provider
	 * @param builder the destination table builder
	 */
	public void addByMsProviderNameReferencingTelrtForwarderDomains(MsProvider object,
		CsObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (TelrtForwarderDomain referencingObject : this.table.telrtForwarderDomains()) {
			TelrtForwarderOptions telrtForwarderOptions = referencingObject.getConfig();

			//Match object reference as constraints
			PbOptional<CsObjectRecordName> nameUnchecked = telrtForwarderOptions
				.getMsProviderName();

			if (!nameUnchecked.isPresent()) {
				continue;
			}

			if (object.getName().equals(nameUnchecked.get())) {
				builder.telrtForwarderDomains().add(referencingObject);
			}
		}
	}

	/**
	 * The method returns all telrt forwarder domains referencing the object by their
	 * MsProvider name.
	 *
	 * @see #addByMsProviderNameReferencingTelrtForwarderDomains(MsProvider, CsObjectTable.Builder)
	 *
	 *<p>
	 * NOTE: this method builds a new object instance.
	 *</p>
	 * @param object the provider
	 * @return the referencing objects
	 */
	public CsObjectTable getByMsProviderNameReferencingTelrtForwarderDomains(MsProvider object)
	{
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

		this.addByMsProviderNameReferencingTelrtForwarderDomains(object, builder);

		return builder.build();
	}

	/**
	 * The method adds all objects referencing the object to the builder.
	 *
	 * @param object the provider
	 * @param builder the destination table builder
	 */
	@Override
	public void addReferencingObjects(MsProvider object, CsObjectTable.Builder builder)
	{
		// The base call collects the shared incoming links such as conditions; the two calls below
		// add the links specific to MsProvider.
		super.addReferencingObjects(object, builder);

		this.addByMsProviderNameReferencingTelrtForwarderDomains(object, builder);
		this.addBySignalsProviderNamesReferencingTelmsStacks(object, builder);
	}

	//CHECKSTYLE:OFF ExecutableStatementCount
	@Override
	public void traverse(MsProvider object, PbOptional<CsObjectRecord<?>> parent,
		HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		//Check if this object is already visited
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		else {
			visitedObjects.add(object.getName());
		}

		// previsit the object
		if (!visitor.visit(parent, object)) {
			return;
		}

		// The current provider becomes the parent for every record reached from here.
		PbOptional<CsObjectRecord<?>> newParent = PbOptional.of(object);

		//Traverse from the object to the backend provider, looked up in the audio, file and tel provider tables in turn

		PbOptional<MsAudioProvider> backendAsMsAudioProvider = this.table.msAudioProviders()
			.get(object.getConfig().getBackendProviderName());
		// The backend name is looked up in the audio, file and tel tables in that order, and only
		// the first hit is traversed; if the same name existed in several tables, the later ones
		// would be skipped.
		if (backendAsMsAudioProvider.isPresent()) {
			this.table.msAudioProviders().traverse(backendAsMsAudioProvider.get(), newParent, visitedObjects, visitor);
		}

		else {
			PbOptional<MsfileProvider> backendAsMsFileProvider = this.table.msfileProviders()
				.get(object.getConfig().getBackendProviderName());
			if (backendAsMsFileProvider.isPresent()) {
				this.table.msfileProviders().traverse(backendAsMsFileProvider.get(), newParent, visitedObjects, visitor);
			}

			else {
				PbOptional<MstelProvider> backendAsMstelProviders = this.table.mstelProviders()
					.get(object.getConfig().getBackendProviderName());
				// When the backend name is empty or matches no table, traversal simply ends here
				// without error.
				if (backendAsMstelProviders.isPresent()) {
					this.table.mstelProviders().traverse(backendAsMstelProviders.get(), newParent, visitedObjects, visitor);
				}
			}
		}
	}
	//CHECKSTYLE:ON ExecutableStatementCount

	MsProviderTable.Builder newBuilder(CsObjectTable.Builder tableBuilder)
	{
		return MsProviderTable.Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<MsProvider>
	{
		static MsProviderTable.Builder newInstance(CsObjectTable.Builder tableBuilder)
		{
			return new MsProviderTable.Builder(tableBuilder);
		}

		static MsProviderTable.Builder copyOf(CsObjectTable.Builder tableBuilder, MsProviderTable source)
		{
			return new MsProviderTable.Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder)
		{
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, MsProviderTable source)
		{
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort()
		{
			return MsProviderTable.SORT;
		}

		/**
		 * The method replaces the backend provider name oldName with newName
		 * in all objects referencing oldName.
		 *
		 * @see #removeBackendStackName(CsObjectRecordName)
		 *
		 * @param oldName the old backend provider name
		 * @param newName the new backend provider name
		 */
		public void replaceBackendStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal optionals mean nothing to rewrite; returning early also avoids rebuilding
			// every matching record with an identical config.
			if (newName.equals(oldName)) {
				return;
			}

			//Match object reference as constraints
			for (Iterator<MsProvider> iterator = this.iterator(); iterator.hasNext();) {
				MsProvider object = iterator.next();
				if (object.getConfig().getBackendProviderName().equals(oldName)) {

					MsOptions config = object.getConfig()
						.newBuilder()
						.setBackendProviderName(newName)
						.build();

					// Records are immutable, so a new config and a new record are built and
					// swapped in through replace while iterating.
					object = object.newBuilder()
						.setConfig(config)
						.build();

					replace(object);
				}
			}

		}

		/**
		 * The method replaces the backend provider name name with an empty name
		 * in all objects referencing name.
		 *
		 * @see #replaceBackendStackName(PbOptional, PbOptional)
		 *
		 * @param name the old backend provider name
		 */
		public void removeBackendStackName(CsObjectRecordName name)
		{
			// Removal is a rename to an empty name, leaving the provider in place with no backend.
			this.replaceBackendStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		//CHECKSTYLE:OFF ExecutableStatementCount
		@Override
		public void removeReferences(CsObjectRecordName name)
		{
			// Conditions may name this provider in either operand of plain and hysteresis rules;
			// all four slots are cleared.
			this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

			this.tableBuilder.telmsStacks().removeSignalsProviderName(name);
			this.tableBuilder.telrtForwarderDomains().removeMsProviderName(name);
		}
		//CHECKSTYLE:ON ExecutableStatementCount

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
		{
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

			// The telms stack call takes the plain old name while the others take optionals,
			// matching the signatures of those builders.
			this.tableBuilder.telmsStacks().replaceSignalsProviderName(oldName, optNewName);
			this.tableBuilder.telrtForwarderDomains().replaceMsProviderName(optOldName, optNewName);
		}

		@Override
		MsProviderTable build(CsObjectTable table)
		{
			return new MsProviderTable(table, this);
		}
	}
}
