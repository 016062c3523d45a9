/*
 * Keeps the MnsStack records of one sort inside a shared CsObjectTable. Incoming references come
 * from sipua stacks through their media MNS stack name, and from telucma and telwebrtc stacks
 * through their MNS stack name. Outgoing traversal follows five names in the stack's network
 * options, in this order: in stack, in map stack, in filter, DTLS ins stack and ICE stack. The
 * nested Builder can replace or clear each of those network option names, and also the in QoS
 * stack name, which traversal does not follow. When a stack itself is renamed or removed, the
 * Builder pushes the change into condition rule operands and into the three referencing stack
 * kinds.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.map.InMapStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.MnsOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.sipua.SipuaStack;
import de.galberex.xzwo.telucma.TelucmaStack;
import de.galberex.xzwo.telwebrtc.TelwebrtcStack;

import java.util.HashSet;

public final class MnsStackTable extends CsSortObjectTable<MnsStack> {
	
	public static final PbSort SORT = MnsStack.SORT;
	
	private MnsStackTable(CsObjectTable table, Builder builder) {
		super(table, builder);
	}
	
	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	/**
	 * The sipua reference is optional: a stack with no media MNS stack name never matches, and a
	 * present name must equal this stack's name exactly.
	 */
	public void addByMediaMnsStackNameReferencingSipuaStacks(MnsStack object, CsObjectTable.Builder builder) {
		
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		for (SipuaStack referencingObject : table.sipuaStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMediaMnsStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.sipuaStacks().add(referencingObject);
			}
		}
	}
	
	/**
	 * Uses a fresh table builder, so the result holds only the matching sipua stacks.
	 */
	public CsObjectTable getByMediaMnsStackNameReferencingSipuaStacks(MnsStack object) {
		
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByMediaMnsStackNameReferencingSipuaStacks(object, builder);
		
		return builder.build();
	}
	
	/**
	 * Uses the same optional-name matching as the sipua scan, applied here to the telucma stacks'
	 * MNS stack name.
	 */
	public void addByMnsStackNameReferencingTelucmaStacks(MnsStack object, CsObjectTable.Builder builder) {
		
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		for (TelucmaStack referencingObject : table.telucmaStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMnsStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telucmaStacks().add(referencingObject);
			}
		}
	}
	
	public CsObjectTable getByMnsStackNameReferencingTelucmaStacks(MnsStack object) {
		
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByMnsStackNameReferencingTelucmaStacks(object, builder);
		
		return builder.build();
	}
	
	/**
	 * Uses the same matching again, over the telwebrtc stacks.
	 */
	public void addByMnsStackNameReferencingTelwebrtcStacks(MnsStack object, CsObjectTable.Builder builder) {
		
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		for (TelwebrtcStack referencingObject : table.telwebrtcStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMnsStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telwebrtcStacks().add(referencingObject);
			}
		}
	}
	
	public CsObjectTable getByMnsStackNameReferencingTelwebrtcStacks(MnsStack object) {
		
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByMnsStackNameReferencingTelwebrtcStacks(object, builder);
		
		return builder.build();
	}
	
	
	@Override
	public void addReferencingObjects(MnsStack object, CsObjectTable.Builder builder) {
		// Base references come first, then the three stack kinds are added in turn, all to the one
		// builder the caller passes in.
		super.addReferencingObjects(object, builder);
		
		addByMediaMnsStackNameReferencingSipuaStacks(object, builder);
		addByMnsStackNameReferencingTelucmaStacks(object, builder);
		addByMnsStackNameReferencingTelwebrtcStacks(object, builder);
	}

	@Override
	public void traverse(MnsStack object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// Marking the name before visiting stops repeat visits and cycles back to this stack.
		if (!visitedObjects.contains(object.getName())) {
			
			visitedObjects.add(object.getName());
			
			// Children are followed only when the visitor accepts this stack. Because the visited
			// set is shared across the five lookups, a record reachable through two of them is
			// reported under the first parent in this order.
			if (visitor.visit(parent, object)) {
				
				PbOptional<InStack> inStack = table.inStacks().get(object.getConfig().getNetworkOptions().getInStackName());
				if (inStack.isPresent()) {
					table.inStacks().traverse(inStack.get(), PbOptional.of(object), visitedObjects, visitor);
				}
				
				PbOptional<InMapStack> inMapStack = table.inMapStacks().get(object.getConfig().getNetworkOptions().getInMapStackName());
				if (inMapStack.isPresent()) {
					table.inMapStacks().traverse(inMapStack.get(), PbOptional.of(object), visitedObjects, visitor);
				}
				
				PbOptional<InFilter> inFilter = table.inFilters().get(object.getConfig().getNetworkOptions().getInFilterName());
				if (inFilter.isPresent()) {
					table.inFilters().traverse(inFilter.get(), PbOptional.of(object), visitedObjects, visitor);
				}
				
				// The DTLS reference is resolved in the ins stack table, so it appears to the
				// visitor as an ins stack whose parent is this stack.
				PbOptional<InsStack> dtlsStack = table.insStacks().get(object.getConfig().getNetworkOptions().getDtlsInsStackName());
				if (dtlsStack.isPresent()) {
					table.insStacks().traverse(dtlsStack.get(), PbOptional.of(object), visitedObjects, visitor);
				}
				
				PbOptional<IceStack> iceStack = table.iceStacks().get(object.getConfig().getNetworkOptions().getIceStackName());
				if (iceStack.isPresent()) {
					table.iceStacks().traverse(iceStack.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}

	Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}
	
	public static final class Builder extends CsSortObjectTable.Builder<MnsStack> {
		
		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}
		
		static Builder copyOf(CsObjectTable.Builder tableBuilder, MnsStackTable source) {
			return new Builder(tableBuilder, source);
		}
		
		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}
		
		private Builder(CsObjectTable.Builder tableBuilder, MnsStackTable source) {
			super(tableBuilder, source);
		}
		
		@Override
		public PbSort getSort() {
			return SORT;
		}
		
		/**
		 * The in stack name sits two levels deep, so three rebuilds are needed: network options,
		 * then MnsOptions, then the MnsStack itself. Skipping a level would leave the old name in
		 * the stored record. For example, replacing "in1" with "in2" rewrites only stacks whose in
		 * stack name is "in1". Equal arguments return at once.
		 */
		public void replaceNetworkOptionsInStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			if (newName.equals(oldName)) {
				return;
			}
			
			for (MnsStack object : this)  {
				
				MnsNetworkOptions networkOptions = object.getConfig().getNetworkOptions();
				if (networkOptions.getInStackName().equals(oldName)) {
					
					networkOptions = networkOptions.newBuilder()
							.setInStackName(newName).build();
					
					MnsOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					
					object = object.newBuilder()
							.setConfig(options)
							.build();
					
					replace(object);
				}
			}
		}
		
		/**
		 * Clearing is done as a rename from the given name to an empty optional.
		 */
		public void removeNetworkOptionsInStackName(CsObjectRecordName name) {
			replaceNetworkOptionsInStackName(PbOptional.of(name), PbOptional.empty());
		}
		
		/**
		 * Uses the same three-level rebuild for the in QoS stack name.
		 */
		public void replaceNetworkOptionsInQosStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			if (newName.equals(oldName)) {
				return;
			}
			
			for (MnsStack object : this)  {
				
				MnsNetworkOptions networkOptions = object.getConfig().getNetworkOptions();
				if (networkOptions.getInQosStackName().equals(oldName)) {
					
					networkOptions = networkOptions.newBuilder()
							.setInQosStackName(newName)
							.build();
					
					MnsOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					
					object = object.newBuilder()
							.setConfig(options)
							.build();
					
					replace(object);
				}
			}
		}
		
		/**
		 * Clears the in QoS stack name on every stack that holds the given name.
		 */
		public void removeNetworkOptionsInQosStackName(CsObjectRecordName name) {
			replaceNetworkOptionsInQosStackName(PbOptional.of(name), PbOptional.empty());
		}
		
		/**
		 * Uses the same three-level rebuild for the in map stack name.
		 */
		public void replaceNetworkOptionsInMapStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			if (newName.equals(oldName)) {
				return;
			}
			
			for (MnsStack object : this)  {
				
				MnsNetworkOptions networkOptions = object.getConfig().getNetworkOptions();
				if (networkOptions.getInMapStackName().equals(oldName)) {
					
					networkOptions = networkOptions.newBuilder()
							.setInMapStackName(newName).build();
					
					MnsOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					
					object = object.newBuilder()
							.setConfig(options)
							.build();
					
					replace(object);
				}
			}
		}
		
		public void removeNetworkOptionsInMapStackName(CsObjectRecordName name) {
			replaceNetworkOptionsInMapStackName(PbOptional.of(name), PbOptional.empty());
		}
		
		/**
		 * Uses the same three-level rebuild for the in filter name.
		 */
		public void replaceNetworkOptionsInFilterName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			if (newName.equals(oldName)) {
				return;
			}
			
			for (MnsStack object : this)  {
				
				MnsNetworkOptions networkOptions = object.getConfig().getNetworkOptions();
				if (networkOptions.getInFilterName().equals(oldName)) {
					
					networkOptions = networkOptions.newBuilder()
							.setInFilterName(newName).build();
					
					MnsOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					
					object = object.newBuilder()
							.setConfig(options)
							.build();
					
					replace(object);
				}
			}
		}
		
		public void removeNetworkOptionsInFilterName(CsObjectRecordName name) {
			replaceNetworkOptionsInFilterName(PbOptional.of(name), PbOptional.empty());
		}
		
		/**
		 * Uses the same three-level rebuild for the DTLS ins stack name.
		 */
		public void replaceNetworkOptionsDtlsInsStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			if (newName.equals(oldName)) {
				return;
			}
			
			for (MnsStack object : this)  {
				
				MnsNetworkOptions networkOptions = object.getConfig().getNetworkOptions();
				if (networkOptions.getDtlsInsStackName().equals(oldName)) {
					
					networkOptions = networkOptions.newBuilder()
							.setDtlsInsStackName(newName).build();
					
					MnsOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					
					object = object.newBuilder()
							.setConfig(options)
							.build();
					
					replace(object);
				}
			}
		}
		
		public void removeNetworkOptionsDtlsInsStackName(CsObjectRecordName name) {
			replaceNetworkOptionsDtlsInsStackName(PbOptional.of(name), PbOptional.empty());
		}
		
		/**
		 * Uses the same three-level rebuild for the ICE stack name.
		 */
		public void replaceNetworkOptionsIceStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			if (newName.equals(oldName)) {
				return;
			}
			
			for (MnsStack object : this)  {
				
				MnsNetworkOptions networkOptions = object.getConfig().getNetworkOptions();
				if (networkOptions.getIceStackName().equals(oldName)) {
					
					networkOptions = networkOptions.newBuilder()
							.setIceStackName(newName).build();
					
					MnsOptions options = object.getConfig().newBuilder()
							.setNetworkOptions(networkOptions)
							.build();
					
					object = object.newBuilder()
							.setConfig(options)
							.build();
					
					replace(object);
				}
			}
		}
		
		public void removeNetworkOptionsIceStackName(CsObjectRecordName name) {
			replaceNetworkOptionsIceStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Run when a stack called name is removed. The name is stripped from both operands of
		 * ruleset and hysteresis ruleset rules. Sipua stacks lose their media MNS stack name, and
		 * telucma and telwebrtc stacks lose their MNS stack name.
		 */
		@Override
		public void removeReferences(CsObjectRecordName name) {
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.sipuaStacks().removeMediaMnsStackName(name);
			tableBuilder.telucmaStacks().removeMnsStackName(name);
			tableBuilder.telwebrtcStacks().removeMnsStackName(name);
		}

		/**
		 * Covers the same referrers as removeReferences, with both names wrapped as present
		 * optionals, so every match is rewritten to newName rather than cleared.
		 */
		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.sipuaStacks().replaceMediaMnsStackName(optOldName, optNewName);
			tableBuilder.telucmaStacks().replaceMnsStackName(optOldName, optNewName);
			tableBuilder.telwebrtcStacks().replaceMnsStackName(optOldName, optNewName);
		}

		/**
		 * Binds the records gathered in this builder to the finished enclosing table.
		 */
		@Override
		MnsStackTable build(CsObjectTable table) {
			return new MnsStackTable(table, this);
		}
	}
}
