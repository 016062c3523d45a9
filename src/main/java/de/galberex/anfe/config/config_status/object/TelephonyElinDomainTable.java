package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomainAnynodefeMetaData;
import de.galberex.anfe.config.telephony_elin.TelephonyElinOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * A table of {@linkplain TelephonyElinDomain objects} that can be referenced by
 * {@linkplain TelephonyStack objects}.
 * 
 * @see ConfigStatusSortObjectTable
 */
public final class TelephonyElinDomainTable extends
		ConfigStatusSortObjectTable<TelephonyElinDomain> {
	
	/**
	 * The {@linkplain PbSort data type} of the objects stored in the table.
	 */
	public static final PbSort SORT = TelephonyElinDomain.SORT;
	
	/**
	 * Initializes a new table.
	 * 
	 * @param table
	 *            the {@linkplain ConfigStatusObjectTable table of root tables} which contains this table
	 * @param builder
	 *            the table builder
	 */
	private TelephonyElinDomainTable(ConfigStatusObjectTable table,
			TelephonyElinDomainTable.Builder builder) {
		super(table, builder);
	}
	
	/** {@inheritDoc} */
	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	/**
	 * Adds all {@linkplain TelephonyStack objects} from {@link #table} that reference the specified
	 * {@linkplain TelephonyElinDomain object} via {@link TelephonyElinOptions#getDomainName()} to the builder.
	 * 
	 * @param object
	 *            the object to display referencing objects of; it is expected that <b>THIS object already
	 *            exists in the model</b>
	 * @param builder
	 *            the builder to which objects are added
	 * 
	 * @see #getByTelephonyElinDomainNameReferencingTelephonyElinDomains(TelephonyElinDomain)
	 */
	public void addByTelephonyElinDomainNameReferencingTelephonyElinDomains(
			TelephonyElinDomain object,
			ConfigStatusObjectTable.Builder builder) {
		// Checking parameters.
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		// Iterating over TelephonyStack objects in the table.
		for (TelephonyStack telephonyStack : table.telephonyStacks()) {
			
			// Checking if the current TelephonyStack references the specified TelephonyElinDomain object.
			if (!telephonyStack.getConfig().getTelephonyElin().isPresent()) {
				continue;
			}
			PbOptional<CsObjectRecordName> domainName = telephonyStack.getConfig().getTelephonyElin().get()
					.getDomainName();
			if (domainName.isPresent()) {
				// Checking if the domain name of the current object is equal to the name of the specified
				// object, which means that the current object is a referencing object.
				if (object.getName().equals(domainName.get())) {
					// Adding the current object to the builder.
					builder.telephonyStacks().add(telephonyStack);
				}
			}
		}
	}
	
	/**
	 * Returns all {@linkplain TelephonyStack objects} that reference the specified {@linkplain TelephonyElinDomain
	 * object} via {@link TelephonyElinOptions#getDomainName()}.
	 * 
	 * @param object
	 *            the object to display referencing objects of; it is expected that <b>THIS object already
	 *            exists in the model</b>
	 * @return all referencing telephony stacks
	 * 
	 * @see #addByTelephonyElinDomainNameReferencingTelephonyElinDomains(TelephonyElinDomain,
	 *      de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable.Builder)
	 */
	public ConfigStatusObjectTable getByTelephonyElinDomainNameReferencingTelephonyElinDomains(
			TelephonyElinDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByTelephonyElinDomainNameReferencingTelephonyElinDomains(object, builder);
		
		return builder.build();
	}
	
	/** {@inheritDoc} */
	@Override
	public void addReferencingObjects(TelephonyElinDomain object,
			ConfigStatusObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
		addByTelephonyElinDomainNameReferencingTelephonyElinDomains(object, builder);
	}
	
	/** {@inheritDoc} */
	@Override
	public void traverse(TelephonyElinDomain object,
			PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// The shared visited set keeps a domain from being visited twice within one traversal.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			
			// This object has no children to traverse; the visitor's result is therefore ignored.
			@SuppressWarnings("unused")
			boolean traverseChilds = visitor.visit(parent, object);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	TelephonyElinDomainTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		return TelephonyElinDomainTable.Builder.copyOf(tableBuilder, this);
	}
	
	/**
	 * Builds {@linkplain TelephonyElinDomainTable tables}.
	 */
	public static final class Builder extends ConfigStatusSortObjectTable.Builder<TelephonyElinDomain> {
		
		static TelephonyElinDomainTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			return new TelephonyElinDomainTable.Builder(tableBuilder);
		}
		
		static TelephonyElinDomainTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, TelephonyElinDomainTable source) {
			return new TelephonyElinDomainTable.Builder(tableBuilder, source);
		}
		
		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}
		
		private Builder(ConfigStatusObjectTable.Builder tableBuilder, TelephonyElinDomainTable source) {
			super(tableBuilder, source);
		}
		
		/** {@inheritDoc} */
		@Override
		public PbSort getSort() {
			return SORT;
		}
		
		/** {@inheritDoc} */
		@Override
		public TelephonyElinDomain createGraph(ObjectGraphOptions options) {
			PbArguments.checkNotNull(options, "options");
			// Creating object and adding it to table(s).
			TelephonyElinDomain telephonyElinDomain = TelephonyElinDomain.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(TelephonyElinDomainAnynodefeMetaData.Builder.newInstance()
							.setGeneratedBy(options.getGeneratedBy())
							.build())
					.build();
			add(telephonyElinDomain);
			
			return telephonyElinDomain;
		}
		
		/** {@inheritDoc} */
		@Override
		public TelephonyElinDomain createDetached(String comment, boolean visible,
				boolean enabled) {
			PbArguments.checkNotNull(comment, "comment");
			// Creating object and adding it to table(s).
			TelephonyElinDomain telephonyElinDomain = TelephonyElinDomain.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment)
					.setVisible(visible)
					.setEnabled(enabled)
					.build();
			add(telephonyElinDomain);
			
			return telephonyElinDomain;
		}
		
		/** {@inheritDoc} */
		@Override
		public void removeReferences(CsObjectRecordName objectName) {
			// Condition operands in both plain and hysteresis rulesets, plus stack ELIN domain
			// names, are cleared so that no reference to the removed domain remains.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(objectName);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(objectName);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(objectName);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(objectName);
			
			tableBuilder.telephonyStacks().removeTelephonyElinDomainName(objectName);
		}
		
		/** {@inheritDoc} */
		@Override
		public void replaceReferences(CsObjectRecordName oldName,
				CsObjectRecordName newName) {
			// The names are wrapped in Optionals because the condition and stack replace methods
			// compare Optional values. The set of targets must stay in step with removeReferences.
			PbOptional<CsObjectRecordName> oldValue = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> newValue = PbOptional.of(newName);
			
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(oldValue, newValue);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(oldValue, newValue);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(oldValue, newValue);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(oldValue, newValue);
			
			tableBuilder.telephonyStacks().replaceTelephonyElinDomainName(oldValue, newValue);
		}
		
		/** {@inheritDoc} */
		@Override
		TelephonyElinDomainTable build(ConfigStatusObjectTable table) {
			return new TelephonyElinDomainTable(table, this);
		}
	}
}
