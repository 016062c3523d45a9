/*
 * Keeps the SipuaStack records of one object table and tracks the references between them and
 * other sorts of records, which point at each other by CsObjectRecordName. Reverse lookups scan
 * the enclosing table's telsip stacks and sipua registrations for ones that name a given stack.
 * traverse walks outward from a stack to the records its configuration names, sharing one visited
 * set across all sorts. The nested Builder edits records by rebuilding them through their own
 * builders. Its removeReferences and replaceReferences carry a stack's deletion or renaming into
 * the other sorts' builders held by the same table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.sipdi.SipdiServerAuthPolicy;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.sipua.SipuaOptions;
import de.galberex.xzwo.sipua.SipuaStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usr.UsrReference;

import java.util.HashSet;
import java.util.Iterator;

/** Holds the {@link SipuaStack} objects of a {@link CsObjectTable}. */
public final class SipuaStackTable extends CsSortObjectTable<SipuaStack> {
	/**
	 * Reuses the record's own sort so the table and its records report the same sort value.
	 */
	public static final PbSort SORT = SipuaStack.SORT;

	/**
	 * Private; instances come only from Builder.build, which passes the enclosing table so the
	 * reverse lookups can reach sibling sorts through table.
	 */
	private SipuaStackTable(CsObjectTable table, Builder builder) {
		super(table, builder);
	}

	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Adds to builder every telsip stack of the enclosing table whose optional base sipua stack
	 * name equals this stack's name. Telsip stacks with no base name are skipped. The whole telsip
	 * collection is scanned on each call, and matches are added in its iteration order.
	 */
	public void addByBaseSipuaStackNameReferencingTelsipStacks(SipuaStack object,  CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (TelsipStack referencingObject : table.telsipStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBaseSipuaStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telsipStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Wraps the add variant with a fresh builder. The returned table holds only the matching
	 * telsip stacks and is empty when none refer to object.
	 */
	public CsObjectTable getByBaseSipuaStackNameReferencingTelsipStacks(SipuaStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByBaseSipuaStackNameReferencingTelsipStacks(object, builder);

		return builder.build();
	}

	/**
	 * Same scan over sipua registrations, matching on their optional sipua stack name; a
	 * registration that names no stack never matches.
	 */
	public void addBySipuaStackNameReferencingSipuaRegistrations(SipuaStack object,  CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (SipuaRegistration referencingObject : table.sipuaRegistrations()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipuaStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.sipuaRegistrations().add(referencingObject);
			}
		}
	}

	/**
	 * Returns a new table containing only the registrations that name object, or an empty table if
	 * there are none.
	 */
	public CsObjectTable getBySipuaStackNameReferencingSipuaRegistrations(SipuaStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addBySipuaStackNameReferencingSipuaRegistrations(object, builder);

		return builder.build();
	}

	/**
	 * Collects every record that points at object: first whatever the superclass gathers, then the
	 * telsip stacks and sipua registrations that name it, all into the one caller-supplied
	 * builder.
	 */
	public void addReferencingObjects(SipuaStack object,  CsObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);

		addByBaseSipuaStackNameReferencingTelsipStacks(object, builder);
		addBySipuaStackNameReferencingSipuaRegistrations(object, builder);
	}

	/**
	 * Depth-first walk from object over the records its configuration names. The visitor is called
	 * for each record, with the record that led to it as parent. visitedObjects is passed on to
	 * the other tables' traverse calls, so the whole walk shares one set of seen names.
	 */
	public void traverse(SipuaStack object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name is recorded before the visitor runs. Even if the visitor declines to descend,
		// this stack is not offered again in the same walk.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());

			// A false result from the visitor prunes the walk: none of this stack's targets below
			// are reached through it.
			if (visitor.visit(parent, object)) {
				{
					// Each target is looked up by name in its own sort's table, and a name that
					// resolves to nothing is skipped rather than treated as an error. The order of
					// the blocks fixes the visiting order: sipst, mns, then the sipauth stacks of
					// the client, client proxy and server policies, then user directories.
					PbOptional<SipstStack> baseSipstStack = table.sipstStacks().get(object.getConfig().getBaseSipstStackName());
					if (baseSipstStack.isPresent()) {
						table.sipstStacks().traverse(baseSipstStack.get(), PbOptional.of(object), visitedObjects, visitor);
					}
				}

				{
					PbOptional<MnsStack> mediaMnsStack = table.mnsStacks().get(object.getConfig().getMediaMnsStackName());
					if (mediaMnsStack.isPresent()) {
						table.mnsStacks().traverse(mediaMnsStack.get(), PbOptional.of(object), visitedObjects, visitor);
					}
				}

				// Auth policies are optional, so the sipauth lookup is only attempted when the
				// client policy exists.
				if (object.getConfig().getRfc3261ClientAuthPolicy().isPresent())
				{
					PbOptional<SipauthStack> sipauthStack = table.sipauthStacks().get(object.getConfig().getRfc3261ClientAuthPolicy().get().getSipauthStackName());
					if (sipauthStack.isPresent()) {
						table.sipauthStacks().traverse(sipauthStack.get(), PbOptional.of(object), visitedObjects, visitor);
					}
				}

				// Handled like the client policy, using the sipauth stack named by the client
				// proxy policy.
				if (object.getConfig().getRfc3261ClientProxyAuthPolicy().isPresent() && object.getConfig().getRfc3261ClientProxyAuthPolicy().isPresent())
				{
					PbOptional<SipauthStack> sipauthStack = table.sipauthStacks().get(object.getConfig().getRfc3261ClientProxyAuthPolicy().get().getSipauthStackName());
					if (sipauthStack.isPresent()) {
						table.sipauthStacks().traverse(sipauthStack.get(), PbOptional.of(object), visitedObjects, visitor);
					}
				}

				// Server policy counterpart; its sipauth stack is reached with this stack as
				// parent, like the two client policies.
				if (object.getConfig().getRfc3261ServerAuthPolicy().isPresent())
				{
					PbOptional<SipauthStack> sipauthStack = table.sipauthStacks().get(object.getConfig().getRfc3261ServerAuthPolicy().get().getSipauthStackName());
					if (sipauthStack.isPresent()) {
						table.sipauthStacks().traverse(sipauthStack.get(), PbOptional.of(object), visitedObjects, visitor);
					}
				}

				// User directories are reached only through a policy that carries a user
				// reference; the directory is found by that reference's directory name.
				if (object.getConfig().getRfc3261ClientAuthPolicy().isPresent() && object.getConfig().getRfc3261ClientAuthPolicy().get().getUsrReference().isPresent())
				{
					PbOptional<UsrDirectory> directory = table.usrDirectories().get(object.getConfig().getRfc3261ClientAuthPolicy().get().getUsrReference().get().getDirectoryName());
					if (directory.isPresent()) {
						table.usrDirectories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
					}
				}

				// Same directory step for the client proxy policy's user reference.
				if (object.getConfig().getRfc3261ClientProxyAuthPolicy().isPresent() && object.getConfig().getRfc3261ClientProxyAuthPolicy().get().getUsrReference().isPresent())
				{
					PbOptional<UsrDirectory> directory = table.usrDirectories().get(object.getConfig().getRfc3261ClientProxyAuthPolicy().get().getUsrReference().get().getDirectoryName());
					if (directory.isPresent()) {
						table.usrDirectories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
					}
				}

			}
		}
	}

	/**
	 * Package-private; starts a builder from this table as source, tied to the given table
	 * builder.
	 */
	Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	/**
	 * Mutable counterpart used while assembling or editing a CsObjectTable. tableBuilder gives
	 * access to sibling sorts' builders, so reference fixes can cross sorts.
	 */
	public static final class Builder extends CsSortObjectTable.Builder<SipuaStack> {
		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(CsObjectTable.Builder tableBuilder, SipuaStackTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, SipuaStackTable source) {
			super(tableBuilder, source);
		}

		public PbSort getSort() {
			return SORT;
		}

		/**
		 * Repoints every stack whose base sipst stack name equals oldName to newName. Both are
		 * optional, so an empty newName clears the reference: oldName of("a") with newName empty
		 * leaves every stack that named "a" with no base name. Records are rebuilt rather than
		 * changed: new options, then a new stack carrying them, then replace.
		 */
		public void replaceBaseSipstStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal names would leave every record unchanged, so the scan is skipped.
			if (newName.equals(oldName)) {
				return;
			}

			Iterator<SipuaStack> iterator = iterator();
			while (iterator.hasNext()) {
				SipuaStack object = iterator.next();
				// Compares the optional names as wholes, so an empty oldName matches stacks that
				// have no base sipst stack.
				if (object.getConfig().getBaseSipstStackName().equals(oldName)) {
					SipuaOptions options = object.getConfig().newBuilder()
							.setBaseSipstStackName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();

					// The rebuilt stack goes back through the inherited replace; reassigning the
					// local variable alone would change nothing in the builder.
					replace(object);
				}
			}
		}

		/**
		 * Used when a sipst stack is deleted: every stack that named it ends up with no base sipst
		 * stack.
		 */
		public void removeBaseSipstStackName(CsObjectRecordName name) {
			replaceBaseSipstStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same rebuild for the media mns stack name; an empty newName removes the reference.
		 */
		public void replaceMediaMnsStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			Iterator<SipuaStack> iterator = iterator();
			while (iterator.hasNext()) {
				SipuaStack object = iterator.next();
				if (object.getConfig().getMediaMnsStackName().equals(oldName)) {
					SipuaOptions options = object.getConfig().newBuilder()
							.setMediaMnsStackName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears the media mns stack name wherever it equals name.
		 */
		public void removeMediaMnsStackName(CsObjectRecordName name) {
			replaceMediaMnsStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Only stacks that have a client auth policy are considered. The policy, then the options,
		 * then the stack are rebuilt, so only the sipauth stack name changes.
		 */
		public void replaceRfc3261ClientAuthPolicySipauthStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			Iterator<SipuaStack> iterator = iterator();
			while (iterator.hasNext()) {
				SipuaStack object = iterator.next();
				if (object.getConfig().getRfc3261ClientAuthPolicy().isPresent() && object.getConfig().getRfc3261ClientAuthPolicy().get().getSipauthStackName().equals(oldName)) {
					SipdiClientAuthPolicy client = object.getConfig().getRfc3261ClientAuthPolicy().get().newBuilder()
							.setSipauthStackName(newName)
							.build();
					SipuaOptions options = object.getConfig().newBuilder()
							.setRfc3261ClientAuthPolicy(client)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears the client policy's sipauth stack name wherever it equals name; the policy itself
		 * stays.
		 */
		public void removeRfc3261ClientAuthPolicySipauthStackName(CsObjectRecordName name) {
			replaceRfc3261ClientAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same as the client policy variant but for the client proxy policy; the rebuilt policy is
		 * still a SipdiClientAuthPolicy.
		 */
		public void replaceRfc3261ClientProxyAuthPolicySipauthStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			Iterator<SipuaStack> iterator = iterator();
			while (iterator.hasNext()) {
				SipuaStack object = iterator.next();
				if (object.getConfig().getRfc3261ClientProxyAuthPolicy().isPresent() && object.getConfig().getRfc3261ClientProxyAuthPolicy().get().getSipauthStackName().equals(oldName)) {
					SipdiClientAuthPolicy client = object.getConfig().getRfc3261ClientProxyAuthPolicy().get().newBuilder()
							.setSipauthStackName(newName)
							.build();
					SipuaOptions options = object.getConfig().newBuilder()
							.setRfc3261ClientProxyAuthPolicy(client)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears the client proxy policy's sipauth stack name wherever it equals name.
		 */
		public void removeRfc3261ClientProxyAuthPolicySipauthStackName(CsObjectRecordName name) {
			replaceRfc3261ClientProxyAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Server policy variant, rebuilt through the SipdiServerAuthPolicy builder.
		 */
		public void replaceRfc3261ServerAuthPolicySipauthStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			Iterator<SipuaStack> iterator = iterator();
			while (iterator.hasNext()) {
				SipuaStack object = iterator.next();
				if (object.getConfig().getRfc3261ServerAuthPolicy().isPresent() && object.getConfig().getRfc3261ServerAuthPolicy().get().getSipauthStackName().equals(oldName)) {
					SipdiServerAuthPolicy server = object.getConfig().getRfc3261ServerAuthPolicy().get().newBuilder()
							.setSipauthStackName(newName)
							.build();
					SipuaOptions options = object.getConfig().newBuilder()
							.setRfc3261ServerAuthPolicy(server)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears the server policy's sipauth stack name wherever it equals name.
		 */
		public void removeRfc3261ServerAuthPolicySipauthStackName(CsObjectRecordName name) {
			replaceRfc3261ServerAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Three levels are rebuilt here: the user reference with the new directory name, the
		 * client policy holding it, then the options and the stack. A stack whose policy lacks a
		 * user reference is left untouched.
		 */
		public void replaceRfc3261ClientAuthPolicyUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			Iterator<SipuaStack> iterator = iterator();
			while (iterator.hasNext()) {
				SipuaStack object = iterator.next();
				if (object.getConfig().getRfc3261ClientAuthPolicy().isPresent() && object.getConfig().getRfc3261ClientAuthPolicy().get().getUsrReference().isPresent() && object.getConfig().getRfc3261ClientAuthPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
					UsrReference usrReference = object.getConfig().getRfc3261ClientAuthPolicy().get().getUsrReference().get().newBuilder()
							.setDirectoryName(newName)
							.build();
					SipdiClientAuthPolicy client = object.getConfig().getRfc3261ClientAuthPolicy().get().newBuilder()
							.setUsrReference(usrReference)
							.build();
					SipuaOptions options = object.getConfig().newBuilder()
							.setRfc3261ClientAuthPolicy(client)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears the directory name of the client policy's user reference; the reference itself
		 * stays.
		 */
		public void removeRfc3261ClientAuthPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
			replaceRfc3261ClientAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Client proxy counterpart of the directory rename, with the same three-level rebuild.
		 */
		public void replaceRfc3261ClientProxyAuthPolicyUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			Iterator<SipuaStack> iterator = iterator();
			while (iterator.hasNext()) {
				SipuaStack object = iterator.next();
				if (object.getConfig().getRfc3261ClientProxyAuthPolicy().isPresent() && object.getConfig().getRfc3261ClientProxyAuthPolicy().get().getUsrReference().isPresent() && object.getConfig().getRfc3261ClientProxyAuthPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
					UsrReference usrReference = object.getConfig().getRfc3261ClientProxyAuthPolicy().get().getUsrReference().get().newBuilder()
							.setDirectoryName(newName)
							.build();
					SipdiClientAuthPolicy clientProxy = object.getConfig().getRfc3261ClientProxyAuthPolicy().get().newBuilder()
							.setUsrReference(usrReference)
							.build();
					SipuaOptions options = object.getConfig().newBuilder()
							.setRfc3261ClientProxyAuthPolicy(clientProxy)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears the directory name in the client proxy policy's user reference wherever it equals
		 * name.
		 */
		public void removeRfc3261ClientProxyAuthPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
			replaceRfc3261ClientProxyAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Called with a stack's name when it goes away. It clears that name in every other sort
		 * that can point at a sipua stack: condition rule operands (plain and hysteresis, A and
		 * B), telsip base stacks, sipua registrations, and the registration template options of
		 * anSiprt routes.
		 */
		public void removeReferences(CsObjectRecordName name) {
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.telsipStacks().removeBaseSipuaStackName(name);
			tableBuilder.sipuaRegistrations().removeSipuaStackName(name);
			tableBuilder.anSiprtRoutes().removeRegistrationTemplateOptionsSipuaStackName(name);
		}

		/**
		 * Renaming counterpart: each of the same places is switched from oldName to newName. Both
		 * names are wrapped as present optionals, so none of these calls clears a reference.
		 */
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.telsipStacks().replaceBaseSipuaStackName(optOldName, optNewName);
			tableBuilder.sipuaRegistrations().replaceSipuaStackName(optOldName, optNewName);
			tableBuilder.anSiprtRoutes().replaceRegistrationTemplateOptionsSipuaStackName(optOldName, optNewName);
		}

		/**
		 * Package-private; turns this builder into a table that belongs to the given enclosing
		 * table.
		 */
		SipuaStackTable build(CsObjectTable table) {
			return new SipuaStackTable(table, this);
		}
	}
}
