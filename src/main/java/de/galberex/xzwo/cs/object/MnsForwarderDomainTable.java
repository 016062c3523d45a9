/*
 * Keeps the MnsForwarderDomain records of one sort inside a shared CsObjectTable and answers two
 * questions: which records point at a domain, and which records a domain points at. Incoming
 * references are found by scanning the telfw stacks whose configured domain-name collection
 * contains the domain's name. Outgoing traversal follows the domain's media pump domain name into
 * the media pump domain table, passing along one shared set of visited names. The nested Builder
 * rewrites domain records when a media pump domain is renamed or removed. When a domain itself is
 * renamed or removed, it pushes the change into condition rule operands and telfw stacks through
 * the enclosing table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.mns.forwarder.MnsForwarderDomain;
import de.galberex.xzwo.mns.forwarder.MnsForwarderOptions;
import de.galberex.xzwo.telfw.TelfwStack;

import java.util.HashSet;

public final class MnsForwarderDomainTable extends CsSortObjectTable<MnsForwarderDomain> {
	
	public static final PbSort SORT = MnsForwarderDomain.SORT;
	
	private MnsForwarderDomainTable(CsObjectTable table, Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	/**
	 * Scans every telfw stack in the enclosing table and adds a stack when its domain names
	 * contain this domain's name. The test is a single contains call, so a stack is added at most
	 * once per call.
	 */
	public void addByDomainNamesReferencingTelfwStacks(MnsForwarderDomain object, CsObjectTable.Builder builder) {
		
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		for (TelfwStack referencingObject : table.telfwStacks()) {
			if (referencingObject.getConfig().getDomainNames().contains(object.getName())) {
				builder.telfwStacks().add(referencingObject);
			}
		}
	}
	
	/**
	 * Uses a fresh table builder, so the returned table holds only the matching telfw stacks and
	 * nothing else.
	 */
	public CsObjectTable getByDomainNamesReferencingTelfwStacks(MnsForwarderDomain object) {
		
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByDomainNamesReferencingTelfwStacks(object, builder);
		
		return builder.build();
	}

	@Override
	public void addReferencingObjects(MnsForwarderDomain object, CsObjectTable.Builder builder) {
		// References known to the base class are collected first, then the telfw stacks are added
		// to the same builder.
		super.addReferencingObjects(object, builder);
		
		addByDomainNamesReferencingTelfwStacks(object, builder);
	}

	@Override
	public void traverse(MnsForwarderDomain object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		
		// The name is recorded before the visitor runs, so reaching this domain again through
		// another path returns immediately instead of recursing.
		if (!visitedObjects.contains(object.getName())) {
			
			visitedObjects.add(object.getName());
			
			// A false result from the visitor prunes the subtree: the media pump domain is not
			// followed, though this domain stays marked as visited.
			if (visitor.visit(parent, object)) {
				
				// The lookup takes the configured optional name, and only a present result is
				// traversed, with this domain as the parent.
				PbOptional<MediaPumpDomain> mediaPumpDomain = table.mediaPumpDomains().get(object.getConfig().getMediaPumpDomainName());
				if (mediaPumpDomain.isPresent()) {
					table.mediaPumpDomains().traverse(mediaPumpDomain.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}

	Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}
	
	public static final class Builder extends CsSortObjectTable.Builder<MnsForwarderDomain> {
		
		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}
		
		static Builder copyOf(CsObjectTable.Builder tableBuilder, MnsForwarderDomainTable source) {
			return new Builder(tableBuilder, source);
		}
		
		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}
		
		private Builder(CsObjectTable.Builder tableBuilder, MnsForwarderDomainTable source) {
			super(tableBuilder, source);
		}
		
		@Override
		public PbSort getSort() {
			return SORT;
		}
		
		/**
		 * Returns early when both optionals are equal. Otherwise each record whose media pump
		 * domain name equals oldName gets a rebuilt config carrying newName. For example, oldName
		 * of "a" and newName empty clear every reference to "a".
		 */
		public void replaceMediaPumpDomainName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			if (newName.equals(oldName)) {
				return;
			}
			
			for (MnsForwarderDomain object : this)  {
				
				if (object.getConfig().getMediaPumpDomainName().equals(oldName)) {
					
					MnsForwarderOptions options = object.getConfig().newBuilder()
							.setMediaPumpDomainName(newName)
							.build();
					
					// The config and the record are rebuilt through their own builders rather than
					// changed in place, and replace stores the rebuilt record in this builder.
					object = object.newBuilder()
							.setConfig(options)
							.build();
					
					replace(object);
				}
			}
		}
		
		/**
		 * Removal is a rename to an empty name, so matching domains keep existing but no longer
		 * name a media pump domain.
		 */
		public void removeMediaPumpDomainName(CsObjectRecordName name) {
			replaceMediaPumpDomainName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Run when a domain called name goes away: the name is stripped from both operands of
		 * ruleset and hysteresis ruleset rules, and from the telfw stacks' domain names.
		 */
		@Override
		public void removeReferences(CsObjectRecordName name) {
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.telfwStacks().removeDomainName(name);
		}

		/**
		 * Touches the same referrers as removeReferences. Both names are wrapped as present
		 * optionals, except telfw stacks, which take the raw old name.
		 */
		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.telfwStacks().replaceDomainName(oldName, optNewName);
		}

		@Override
		MnsForwarderDomainTable build(CsObjectTable table) {
			return new MnsForwarderDomainTable(table, this);
		}
	}
}
