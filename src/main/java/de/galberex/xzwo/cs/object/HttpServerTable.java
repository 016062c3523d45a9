/*
 * Holds the HTTP server records of an owning object table. Provisioning servers are the only
 * records it finds referring to a server by name. traverse walks from a server to its in stack and
 * ins stack, marking names in one shared visited set. The nested Builder rewrites the in and ins
 * stack names of servers. When a server is deleted or renamed, the Builder also updates condition
 * rule operands and provisioning servers through the shared tableBuilder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.http.server.HttpServer;
import de.galberex.xzwo.http.server.HttpServerOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.provisioning.server.ProvisioningServer;
import de.galberex.xzwo.provisioning.server.ProvisioningServerOptions;

import java.util.HashSet;
import java.util.Iterator;

public final class HttpServerTable extends
		CsSortObjectTable<HttpServer> {

	/**
	 * Taken from HttpServer so that the table and its Builder report the same sort.
	 */
	public static final PbSort SORT = HttpServer.SORT;

	private HttpServerTable(CsObjectTable table, final
			HttpServerTable.Builder
			builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * A provisioning server matches only when its config names a server and that name equals this
	 * server's name. Matches are added to the caller's builder so that results can accumulate.
	 */
	public void addByHttpServerNameReferencingProvisioningServers(HttpServer object, CsObjectTable
			.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (ProvisioningServer referencingObject : table.provisioningServers()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpServerName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.provisioningServers().add(referencingObject);
			}
		}
	}

	/**
	 * Runs the scan into a fresh builder; when nothing refers to the server, the resulting table
	 * holds no records.
	 */
	public CsObjectTable getByHttpServerNameReferencingProvisioningServers(HttpServer object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByHttpServerNameReferencingProvisioningServers(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(HttpServer object, CsObjectTable.Builder builder)
	{
		super.addReferencingObjects(object, builder);
		// Provisioning servers are added after whatever the superclass adds, into the same
		// builder.
		addByHttpServerNameReferencingProvisioningServers(object, builder);

	}

	@Override
	public void traverse(HttpServer object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// Marking the name before visiting stops cycles. A server that is already marked is
		// skipped even when it is reached through a different parent.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// When the visitor returns false, the server's stacks are not walked from here. When
			// it returns true, each stack that is found is traversed with this server as its
			// parent.
			if (visitor.visit(parent, object)) {
				PbOptional<InStack> inStack = table.inStacks().get(object.getConfig().getInStackName());
				if (inStack.isPresent()) {
					table.inStacks().traverse(inStack.get(), PbOptional.of(object), visitedObjects, visitor);
				}
				PbOptional<InsStack> insStack = table.insStacks().get(object.getConfig().getInsStackName());
				if (insStack.isPresent()) {
					table.insStacks().traverse(insStack.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}

	HttpServerTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return HttpServerTable.Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends
			CsSortObjectTable.Builder<HttpServer> {

		static HttpServerTable.Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new HttpServerTable.Builder(tableBuilder);
		}

		static HttpServerTable.Builder copyOf(CsObjectTable.Builder tableBuilder, HttpServerTable source) {
			return new HttpServerTable.Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, HttpServerTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return HttpServerTable.SORT;
		}

		/**
		 * Matching compares optionals, so an empty oldName selects servers without an in stack
		 * name. Equal names return at once. Each matching server is rebuilt with a new config and
		 * passed to replace.
		 */
		public void replaceInStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (Iterator<HttpServer> iterator = this.iterator(); iterator.hasNext(); ) {
				HttpServer object = iterator.next();
				if (object.getConfig().getInStackName().equals(oldName)) {
					HttpServerOptions options = object.getConfig().newBuilder()
						.setInStackName(newName).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeInStackName(CsObjectRecordName name) {
			// Clearing is a rename from of(name) to empty.
			replaceInStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Works like replaceInStackName, but on the ins stack name.
		 */
		public void replaceInsStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (Iterator<HttpServer> iterator = this.iterator(); iterator.hasNext(); ) {
				HttpServer object = iterator.next();
				if (object.getConfig().getInsStackName().equals(oldName)) {
					HttpServerOptions options = object.getConfig().newBuilder()
						.setInsStackName(newName).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeInsStackName(CsObjectRecordName name) {
			replaceInsStackName(PbOptional.of(name), PbOptional.empty());
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Both plain and hysteresis conditions lose the name in operand A and in operand B.
			// Provisioning servers then have their server name cleared.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.provisioningServers().removeHttpServerName(name);

		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// Both names are wrapped as present optionals, so a rename updates the same records
			// that a delete would clear.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);			tableBuilder.provisioningServers().replaceHttpServerName(optOldName, optNewName);
		}

		@Override
		HttpServerTable build(CsObjectTable table) {
			return new HttpServerTable(table, this);
		}
	}
}
