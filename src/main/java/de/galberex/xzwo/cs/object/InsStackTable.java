/*
 * Keeps the InsStack records of a CsObjectTable and finds which other records in that same table
 * point at a given InsStack by name, using one linear scan per referencing kind. Each add method
 * appends matches to a caller's CsObjectTable.Builder, each get method runs its add method on a
 * fresh builder and builds it, and addReferencingObjects chains all the scans after the
 * superclass's own. traverse visits an InsStack once and then descends into the X.509 stack its
 * config names. The nested Builder keeps names consistent across tables: renaming or removing an
 * InsStack rewrites or clears the matching name in the condition rulesets and in the nine tables
 * scanned here.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.http.server.HttpServer;
import de.galberex.xzwo.http.server.HttpServerOptions;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.ipc.server.IpcServerOptions;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.mns.teams.MnsTeamsDomainOptions;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.smtp.client.SmtpClient;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;
import de.galberex.xzwo.websocket.WebsocketOptions;
import de.galberex.xzwo.websocket.WebsocketStack;

import java.util.HashSet;
import java.util.Iterator;

public final class InsStackTable extends CsSortObjectTable<InsStack> {
	/**
	 * Reuses InsStack.SORT so that the table, its Builder and the records they hold all report one
	 * sort.
	 */
	public static final PbSort SORT = InsStack.SORT;

	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	/**
	 * Walks every HttpClient in the owning table and appends those whose config names this
	 * InsStack; records already in the builder are left as they are, and clients with no InsStack
	 * name never match.
	 */
	public void addByInsStackNameReferencingHttpClients(
			InsStack object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (HttpClient referencingObject : table.httpClients()) {
			PbOptional<CsObjectRecordName> referencingObjectInsStackName = referencingObject.getConfig().getInsStackName();
			// The isPresent test must come before get, and a match needs exact CsObjectRecordName
			// equality with the InsStack's own name.
			if (referencingObjectInsStackName.isPresent() &&
					object.getName().equals(referencingObjectInsStackName.get())) {
				builder.httpClients().add(referencingObject);
			}
		}
	}	

	/**
	 * Builds a table holding only the matching HttpClients; with no referrers, the builder stays
	 * empty before build is called.
	 */
	public CsObjectTable getByInsStackNameReferencingHttpClients(InsStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByInsStackNameReferencingHttpClients(object, builder);
		return builder.build();
	}

	public void addByInsStackNameReferencingHttpServers(
			InsStack object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (HttpServer referencingObject : table.httpServers()) {
			PbOptional<CsObjectRecordName> referencingObjectInsStackName = referencingObject.getConfig().getInsStackName();
			if (referencingObjectInsStackName.isPresent() &&
					object.getName().equals(referencingObjectInsStackName.get())) {
				builder.httpServers().add(referencingObject);
			}
		}
	}	

	public CsObjectTable getByInsStackNameReferencingHttpServers(InsStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByInsStackNameReferencingHttpServers(object, builder);
		return builder.build();
	}

	/**
	 * For a SipstStack, the InsStack name lives in the transport options rather than at the top
	 * level of the config.
	 */
	public void addByTransportOptionsInsStackNameReferencingSipstStacks(
			InsStack object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (SipstStack referencingObject : table.sipstStacks()) {
			PbOptional<CsObjectRecordName> referencingObjectInsStackName = referencingObject.getConfig().getTransportOptions().getInsStackName();
			if (referencingObjectInsStackName.isPresent() &&
					object.getName().equals(referencingObjectInsStackName.get())) {
				builder.sipstStacks().add(referencingObject);
			}
		}
	}	

	public CsObjectTable getByTransportOptionsInsStackNameReferencingSipstStacks(InsStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByTransportOptionsInsStackNameReferencingSipstStacks(object, builder);
		return builder.build();
	}

	/**
	 * An MnsStack references an InsStack only through the DTLS InsStack name inside its network
	 * options.
	 */
	public void addByNetworkOptionsDtlsInsStackNameReferencingMnsStacks(
			InsStack object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (MnsStack referencingObject : table.mnsStacks()) {
			PbOptional<CsObjectRecordName> referencingObjectInsStackName = referencingObject.getConfig().getNetworkOptions().getDtlsInsStackName();
			if (referencingObjectInsStackName.isPresent() &&
					object.getName().equals(referencingObjectInsStackName.get())) {
				builder.mnsStacks().add(referencingObject);
			}
		}
	}	

	public CsObjectTable getByNetworkOptionsDtlsInsStackNameReferencingMnsStacks(InsStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByNetworkOptionsDtlsInsStackNameReferencingMnsStacks(object, builder);
		return builder.build();
	}

	public void addByInternalNetworkOptionsDtlsInsStackNameReferencingMnsTeamsDomains(
			InsStack object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (MnsTeamsDomain referencingObject : table.mnsTeamsDomains()) {
			// Internal network options are optional, so a domain without them is skipped before
			// the nested DTLS name is read.
			PbOptional<MnsNetworkOptions> referencingInternalNetworkObjectOptions = referencingObject.getConfig().getInternalNetworkOptions();
			if (!referencingInternalNetworkObjectOptions.isPresent()) {
				continue;
			}
			PbOptional<CsObjectRecordName> referencingObjectInsStackName = referencingInternalNetworkObjectOptions.get().getDtlsInsStackName();
			if (referencingObjectInsStackName.isPresent() &&
					object.getName().equals(referencingObjectInsStackName.get())) {
				builder.mnsTeamsDomains().add(referencingObject);
			}
		}
	}	

	public CsObjectTable getByInternalNetworkOptionsDtlsInsStackNameReferencingMnsTeamsDomains(InsStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByInternalNetworkOptionsDtlsInsStackNameReferencingMnsTeamsDomains(object, builder);
		return builder.build();
	}

	public void addByInsStackNameReferencingIpcClients(
			InsStack object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (IpcClient referencingObject : table.ipcClients()) {
			PbOptional<CsObjectRecordName> referencingObjectInsStackName = referencingObject.getConfig().getInsStackName();
			if (referencingObjectInsStackName.isPresent() &&
					object.getName().equals(referencingObjectInsStackName.get())) {
				builder.ipcClients().add(referencingObject);
			}
		}
	}	

	public CsObjectTable getByInsStackNameReferencingIpcClients(InsStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByInsStackNameReferencingIpcClients(object, builder);
		return builder.build();
	}

	public void addByInsStackNameReferencingIpcServers(
			InsStack object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (IpcServer referencingObject : table.ipcServers()) {
			PbOptional<CsObjectRecordName> referencingObjectInsStackName = referencingObject.getConfig().getInsStackName();
			if (referencingObjectInsStackName.isPresent() &&
					object.getName().equals(referencingObjectInsStackName.get())) {
				builder.ipcServers().add(referencingObject);
			}
		}
	}	

	public CsObjectTable getByInsStackNameReferencingIpcServers(InsStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByInsStackNameReferencingIpcServers(object, builder);
		return builder.build();
	}

	public void addByInsStackNameReferencingSmtpClients(
			InsStack object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (SmtpClient referencingObject : table.smtpClients()) {
			PbOptional<CsObjectRecordName> referencingObjectInsStackName = referencingObject.getConfig().getInsStackName();
			if (referencingObjectInsStackName.isPresent() &&
					object.getName().equals(referencingObjectInsStackName.get())) {
				builder.smtpClients().add(referencingObject);
			}
		}
	}	

	public CsObjectTable getByInsStackNameReferencingSmtpClients(InsStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByInsStackNameReferencingSmtpClients(object, builder);
		return builder.build();
	}

	/**
	 * Same scan as the HttpClient one, applied to the owning table's websocket stacks.
	 */
	public void addByInsStackNameReferencingWebsocketStack(
			InsStack object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (WebsocketStack referencingObject : table.websocketStacks()) {
			PbOptional<CsObjectRecordName> referencingObjectInsStackName = referencingObject.getConfig().getInsStackName();
			if (referencingObjectInsStackName.isPresent() &&
					object.getName().equals(referencingObjectInsStackName.get())) {
				builder.websocketStacks().add(referencingObject);
			}
		}
	}	

	public CsObjectTable getByInsStackNameReferencingWebsocketStack(InsStack object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByInsStackNameReferencingWebsocketStack(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(InsStack object, CsObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
		addByInsStackNameReferencingHttpClients(object, builder);
		addByInsStackNameReferencingHttpServers(object, builder);
		addByTransportOptionsInsStackNameReferencingSipstStacks(object, builder);
		addByNetworkOptionsDtlsInsStackNameReferencingMnsStacks(object, builder);
		addByInternalNetworkOptionsDtlsInsStackNameReferencingMnsTeamsDomains(object, builder);
		addByInsStackNameReferencingIpcClients(object, builder);
		addByInsStackNameReferencingIpcServers(object, builder);
		addByInsStackNameReferencingSmtpClients(object, builder);
		addByInsStackNameReferencingWebsocketStack(object, builder);
	}	

	@Override
	public void traverse(
			InsStack object,
			PbOptional<CsObjectRecord<?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		
		// This guard stops a shared or cyclic reference from being visited twice: an object
		// reached along a second path returns here at once.
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		
		// The name is marked before the visitor runs, so an object whose visit returns false still
		// counts as visited and is not offered again.
		visitedObjects.add(object.getName());

		// A false result from the visitor stops the descent, so the object's X.509 stack is not
		// traversed from here.
		if (!visitor.visit(parent, object)) {
			return;
		}

		// The optional X.509 stack name from the config is looked up in the owning table, and when
		// the lookup yields nothing the traversal ends at this object; otherwise the stack is
		// traversed with this InsStack as its parent.
		PbOptional<CryX509Stack> cryX509Stack = table.cryX509Stacks().get(object.getConfig().getCryX509StackName());
		if (cryX509Stack.isPresent()) {
			table.cryX509Stacks().traverse(
				cryX509Stack.get(),
				PbOptional.<CsObjectRecord<?>> of(object),
				visitedObjects,
				visitor);
		}
	}

	/**
	 * Mutable set of InsStack records attached to a table builder; through tableBuilder it reaches
	 * the other tables' builders, so changes to names can be carried across tables.
	 */
	static final public class Builder extends CsSortObjectTable.Builder<InsStack> {
		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		/**
		 * Starts from the records of an existing table rather than from an empty set.
		 */
		static Builder copyOf(
				CsObjectTable.Builder tableBuilder,
				InsStackTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(
				CsObjectTable.Builder tableBuilder,
				InsStackTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		/**
		 * Replaces the X.509 stack name in every entry whose name equals oldName.
		 */
		public void replaceCryX509StackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			// When both names are equal there is nothing to rewrite, so the scan is skipped; for
			// example, of(A) replaced by of(A) leaves every entry as it is.
			if (!newName.equals(oldName)) {
				for (Iterator<InsStack> iterator = iterator(); iterator.hasNext(); ) {
					InsStack object = iterator.next();
					InsStackOptions oldConfig = object.getConfig();
					if (oldConfig.getCryX509StackName().equals(oldName)) {
						// The record is not altered in place: a new config is built with the new
						// name, a new record is built around that config, and replace puts it into
						// the builder.
						InsStackOptions newConfig = oldConfig.newBuilder().setCryX509StackName(newName).build();
						InsStack newObject = object.newBuilder().setConfig(newConfig).build();
						replace(newObject);
					}
				}
			}
		}

		public void removeCryX509StackName(CsObjectRecordName name) {
			// Removal is expressed as a rename to an empty optional, so each entry that pointed at
			// name is left with no X.509 stack name.
			replaceCryX509StackName(PbOptional.of(name), PbOptional.<CsObjectRecordName> empty());
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.httpClients().removeInsStackName(name);
			tableBuilder.httpServers().removeInsStackName(name);
			tableBuilder.ipcClients().removeInsStackName(name);
			tableBuilder.ipcServers().removeInsStackName(name);
			tableBuilder.mnsStacks().removeNetworkOptionsDtlsInsStackName(name);
			tableBuilder.mnsTeamsDomains().removeInternalNetworkOptionsDtlsInsStackName(name);
			tableBuilder.sipstStacks().removeTransportOptionsInsStackName(name);
			tableBuilder.smtpClients().removeInsStackName(name);
			tableBuilder.websocketStacks().removeInsStackName(name);
		}	

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// The per-table replace methods take optionals, as replaceCryX509StackName does, so
			// both names are wrapped once here; the calls that follow touch the same fields as
			// removeReferences, so a rename and a removal stay in step.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.httpClients().replaceInsStackName(optOldName, optNewName);
			tableBuilder.httpServers().replaceInsStackName(optOldName, optNewName);
			tableBuilder.ipcClients().replaceInsStackName(optOldName, optNewName);
			tableBuilder.ipcServers().replaceInsStackName(optOldName, optNewName);
			tableBuilder.mnsStacks().replaceNetworkOptionsDtlsInsStackName(optOldName, optNewName);
			tableBuilder.mnsTeamsDomains().replaceInternalNetworkOptionsDtlsInsStackName(optOldName, optNewName);
			tableBuilder.sipstStacks().replaceTransportOptionsInsStackName(optOldName, optNewName);
			tableBuilder.smtpClients().replaceInsStackName(optOldName, optNewName);
			tableBuilder.websocketStacks().replaceInsStackName(optOldName, optNewName);
		}	

		@Override
		InsStackTable build(CsObjectTable table) {
			return new InsStackTable(table, this);
		}		
	}
	
	/**
	 * Private, so every InsStackTable comes from Builder.build.
	 */
	private InsStackTable(
		CsObjectTable table, 
		Builder builder) {
		super(table, builder);
		// Do nothing.
	}

	/**
	 * Copies this table's records into a new builder attached to tableBuilder, which is how an
	 * existing table is edited.
	 */
	InsStackTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return InsStackTable.Builder.copyOf(tableBuilder, this);
	}
}
