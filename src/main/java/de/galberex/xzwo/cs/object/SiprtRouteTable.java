/*
 * Holds the SIP route records of one sort inside a shared object table and answers which other
 * records name a given route. Each add method scans one kind of record in the shared table and
 * appends matches to a caller's table builder, and its get twin runs it with a fresh builder and
 * builds the result. addReferencingObjects chains the parent lookup with all five scans. traverse
 * walks from a route to the single backend record its backend route name resolves to. The nested
 * Builder rewrites or strips route names across this and other sorts when a route is renamed or
 * removed.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_siprt.route.AnSiprtRoute;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siprt.SiprtOptions;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.siprt.plain.SiprtPlainRoute;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.telsip.TelsipRoute;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.telteams.stack.TelteamsStack;

import java.util.HashSet;
import java.util.Iterator;

public final class SiprtRouteTable extends CsSortObjectTable<SiprtRoute> {
	/**
	 * Taken from the record type so the table, its builder and the records all report the same
	 * sort.
	 */
	public static final PbSort SORT = SiprtRoute.SORT;
	
	/**
	 * Private, so instances come only from Builder.build, which passes in the finished enclosing
	 * table that the lookups below read through table.
	 */
	private SiprtRouteTable(CsObjectTable table, Builder builder) {
		super(table, builder);
	}
	
	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	/**
	 * A stack is added at most once even when several base routes name this route, because the
	 * inner loop breaks on the first match; base routes without a route name never match.
	 */
	public void addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(SiprtRoute object, CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (TelsipStack referencingObject : table.telsipStacks()) {
			for (TelsipRoute memberValue : referencingObject.getConfig().getBaseRoutes()) {
				PbOptional<CsObjectRecordName> nameValue = memberValue.getSiprtRouteName();
				if (nameValue.isPresent() && object.getName().equals(nameValue.get())) {
					builder.telsipStacks().add(referencingObject);
					break;
				}
			}
		}
	}
	
	/**
	 * A route no stack references yields an empty table rather than an error.
	 */
	public CsObjectTable getByBaseRoutesSiprtRouteNameReferencingTelsipStacks(SiprtRoute object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(object, builder);
		return builder.build();
	}
	
	/**
	 * Each registration has one route name field, so no break is needed; an empty name never
	 * matches.
	 */
	public void addBySiprtRouteNameReferencingSipuaRegistrations(SiprtRoute object, CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (SipuaRegistration referencingObject : table.sipuaRegistrations()) {
			PbOptional<CsObjectRecordName> memberValue = referencingObject.getConfig().getSiprtRouteName();
			if (memberValue.isPresent() && object.getName().equals(memberValue.get())) {
				builder.sipuaRegistrations().add(referencingObject);
			}
		}
	}
	
	public CsObjectTable getBySiprtRouteNameReferencingSipuaRegistrations(SiprtRoute object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addBySiprtRouteNameReferencingSipuaRegistrations(object, builder);
		return builder.build();
	}
	
	/**
	 * Same one-per-stack rule as the base route scan: the first target whose route name matches
	 * adds the stack and ends the inner loop.
	 */
	public void addByTargetsRouteNameReferencingSiplbStacks(SiprtRoute object, CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (SiplbStack referencingObject : table.siplbStacks()) {
			for (SiplbTarget memberValue : referencingObject.getConfig().getTargets()) {
				PbOptional<CsObjectRecordName> nameValue = memberValue.getRouteName();
				if (nameValue.isPresent() && object.getName().equals(nameValue.get())) {
					builder.siplbStacks().add(referencingObject);
					break;
				}
			}
		}
	}
	
	public CsObjectTable getByTargetsRouteNameReferencingSiplbStacks(SiprtRoute object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByTargetsRouteNameReferencingSiplbStacks(object, builder);
		return builder.build();
	}
	
	public void addByCloudExplicitRouteNameReferencingTelteamsStacks(SiprtRoute object, CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (TelteamsStack referencingObject : table.telteamsStacks()) {
			// The cloud and SBA lookups are separate, so a stack that names this route in both
			// fields reaches the builder twice.
			PbOptional<CsObjectRecordName> memberValue = referencingObject.getConfig().getCloudExplicitRouteName();
			// Stacks with no explicit cloud route name are skipped.
			if (memberValue.isPresent() && object.getName().equals(memberValue.get())) {
				builder.telteamsStacks().add(referencingObject);
			}
		}
	}
	
	public CsObjectTable getByCloudExplicitRouteNameReferencingTelteamsStacks(SiprtRoute object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByCloudExplicitRouteNameReferencingTelteamsStacks(object, builder);
		return builder.build();
	}
	
	public void addBySbaExplicitRouteNameReferencingTelteamsStacks(SiprtRoute object, CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (TelteamsStack referencingObject : table.telteamsStacks()) {
			// Second of the two TelteamsStack lookups; it reads the SBA field but writes to the
			// same builder list as the cloud lookup.
			PbOptional<CsObjectRecordName> memberValue = referencingObject.getConfig().getSbaExplicitRouteName();
			if (memberValue.isPresent() && object.getName().equals(memberValue.get())) {
				builder.telteamsStacks().add(referencingObject);
			}
		}
	}
	
	public CsObjectTable getBySbaExplicitRouteNameReferencingTelteamsStacks(SiprtRoute object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addBySbaExplicitRouteNameReferencingTelteamsStacks(object, builder);
		return builder.build();
	}	
	
	@Override
	public void addReferencingObjects(SiprtRoute object, CsObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
		addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(object, builder);
		addBySiprtRouteNameReferencingSipuaRegistrations(object, builder);
		addByTargetsRouteNameReferencingSiplbStacks(object, builder);
		addByCloudExplicitRouteNameReferencingTelteamsStacks(object, builder);
		addBySbaExplicitRouteNameReferencingTelteamsStacks(object, builder);
	}
	
	@Override
	public void traverse(
			SiprtRoute object,
			PbOptional<CsObjectRecord<?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// The name is checked and recorded before visiting, so a record reached again by the same
		// name on any path is skipped, which ends cycles through other sorts.
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		visitedObjects.add(object.getName());
		// A false answer from the visitor stops the walk below this route.
		if (visitor.visit(parent, object)) {
			// The backend name is tried against four sorts in fixed priority: AnSiprtRoute,
			// SiplbStack, SiprtPlainRoute, then SipuaRegistration. Only the first hit is
			// traversed, and if none matches the walk just ends. Example: a name present both as a
			// SiplbStack and a SiprtPlainRoute goes to the stack only.
			PbOptional<AnSiprtRoute> anSiprtRoute = table.anSiprtRoutes().get(object.getConfig().getBackendRouteName());
			if (anSiprtRoute.isPresent()) {
				// This route becomes the parent of its backend record, and the same visited set is
				// passed on so the cycle check spans the whole walk.
				table.anSiprtRoutes().traverse(anSiprtRoute.get(), PbOptional.of(object), visitedObjects, visitor);
			} else {
				PbOptional<SiplbStack> siplbStack = table.siplbStacks().get(object.getConfig().getBackendRouteName());
				if (siplbStack.isPresent()) {
					table.siplbStacks().traverse(siplbStack.get(), PbOptional.of(object), visitedObjects, visitor);
				} else {
					PbOptional<SiprtPlainRoute> siprtPlainRoute = table.siprtPlainRoutes().get(object.getConfig().getBackendRouteName());
					if (siprtPlainRoute.isPresent()) {
						table.siprtPlainRoutes().traverse(siprtPlainRoute.get(), PbOptional.of(object), visitedObjects, visitor);
					} else {
						PbOptional<SipuaRegistration> sipuaRegistration = table.sipuaRegistrations().get(object.getConfig().getBackendRouteName());
						if (sipuaRegistration.isPresent()) {
							table.sipuaRegistrations().traverse(sipuaRegistration.get(), PbOptional.of(object), visitedObjects, visitor);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Seeds a builder with this table's records and binds it to the given table builder, so later
	 * reference rewrites reach the other sorts.
	 */
	Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}
	
	public static final class Builder extends CsSortObjectTable.Builder<SiprtRoute> {
		
		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}
		
		static Builder copyOf(CsObjectTable.Builder tableBuilder, SiprtRouteTable source) {
			return new Builder(tableBuilder, source);
		}
	
		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}
	
		private Builder(CsObjectTable.Builder tableBuilder, SiprtRouteTable source) {
			super(tableBuilder, source);
		}
		
		@Override
		public PbSort getSort() {
			return SORT;
		}
		
		/**
		 * Both names are optionals, so an empty oldName matches routes that have no backend and an
		 * empty newName clears the field. Equal names return at once because nothing would change.
		 */
		public void replaceBackendRouteName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (Iterator<SiprtRoute> iterator = iterator(); iterator.hasNext();) {
				SiprtRoute object = iterator.next();
				// Example: oldName "x" and newName empty leave a route with backend "y" alone and
				// clear the backend of each route naming "x".
				if (object.getConfig().getBackendRouteName().equals(oldName)) {
					// The config is rebuilt through its builder and the route rebuilt around it,
					// then replace swaps the stored record for the edited one.
					SiprtOptions config = object.getConfig().newBuilder().setBackendRouteName(newName).build();
					object = object.newBuilder().setConfig(config).build();
					replace(object);
				}
			}
		}

		/**
		 * Clearing is a rename to an empty name, so removal and renaming share one code path.
		 */
		public void removeBackendRouteName(CsObjectRecordName oldName) {
			replaceBackendRouteName(PbOptional.of(oldName), PbOptional.empty());
		}
		
		@Override
		public void removeReferences(CsObjectRecordName oldName) {
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(oldName);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(oldName);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(oldName);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(oldName);
			tableBuilder.anSiprtRoutes().removeRegistrationTemplateOptionsSiprtRouteName(oldName);
			tableBuilder.siplbStacks().removeTragetsRouteName(oldName);
			tableBuilder.sipuaRegistrations().removeSiprtRouteName(oldName);
			tableBuilder.telsipStacks().removeBaseRoutesSiprtRouteName(oldName);
			tableBuilder.telteamsStacks().removeCloudExplicitRouteName(oldName);
			tableBuilder.telteamsStacks().removeSbaExplicitRouteName(oldName);
		}
		
		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// Wrapped as present optionals, so fields that hold no name are left untouched by the
			// rewrite.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.anSiprtRoutes().replaceRegistrationTemplateOptionsSiprtRouteName(optOldName, optNewName);
			tableBuilder.siplbStacks().replaceTragetsRouteName(optOldName, optNewName);
			tableBuilder.sipuaRegistrations().replaceSiprtRouteName(optOldName, optNewName);
			tableBuilder.telsipStacks().replaceBaseRoutesSiprtRouteName(optOldName, optNewName);
			tableBuilder.telteamsStacks().replaceCloudExplicitRouteName(optOldName, optNewName);
			tableBuilder.telteamsStacks().replaceSbaExplicitRouteName(optOldName, optNewName);
		}
		
		@Override
		SiprtRouteTable build(CsObjectTable table) {
			return new SiprtRouteTable(table, this);
		}
	}
}
