/*
 * Holds the HTTP client records of an owning object table and answers two questions about them:
 * which other records point at a client by name, and which stacks a client depends on. Each addBy
 * method scans one sibling table of the owning table (EvHttp transports, msgraph clients, oauth
 * clients, restrt route svs, webrtc stacks) and copies matching records into a caller-supplied
 * builder; the matching getBy method runs the same scan into a fresh builder and builds it.
 * traverse walks from a client to its in stack and ins stack, sharing one visited set across the
 * whole walk. The nested Builder edits clients and, on delete or rename, reaches the other tables
 * through the shared tableBuilder so that references stay consistent.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ev.http.EvHttp;
import de.galberex.xzwo.ev.http.EvHttpOptions;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.msgraph.client.MsgraphClient;
import de.galberex.xzwo.msgraph.client.MsgraphClientOptions;
import de.galberex.xzwo.oauth.client.OauthClient;
import de.galberex.xzwo.oauth.client.OauthClientOptions;
import de.galberex.xzwo.restrt.RestrtOptions;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;
import de.galberex.xzwo.webrtc.WebrtcOptions;
import de.galberex.xzwo.webrtc.WebrtcStack;

import java.util.HashSet;
import java.util.Iterator;

public final class HttpClientTable extends
		CsSortObjectTable<HttpClient> {

	/**
	 * Taken from HttpClient so that the table and its Builder both report the sort of the records
	 * they hold.
	 */
	public static final PbSort SORT = HttpClient.SORT;

	private HttpClientTable(CsObjectTable table, final
			HttpClientTable.Builder
			builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * A transport whose config has no client name is skipped. Otherwise it matches when that name
	 * equals this client's name. Matches are added to the given builder rather than returned, so
	 * several scans can accumulate into one result.
	 */
	public void addByHttpNameReferencingEvHttpTransports(HttpClient object, CsObjectTable
			.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (EvHttp referencingObject : table.evHttpTransports()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpClientName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.evHttpTransports().add(referencingObject);
			}
		}
	}

	/**
	 * Wraps the scan in a new builder, giving a table that holds only the matching transports, or
	 * no records when nothing refers to the client.
	 */
	public CsObjectTable getByHttpNameReferencingEvHttpTransports(HttpClient object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByHttpNameReferencingEvHttpTransports(object, builder);
		return builder.build();
	}

	/**
	 * Same name-matching scan as for EvHttp transports, applied to msgraph clients.
	 */
	public void addByHttpClientNameReferencingMsgraphClients(HttpClient object, CsObjectTable
			.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (MsgraphClient referencingObject : table.msgraphClients()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpClientName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.msgraphClients().add(referencingObject);
			}
		}
	}

	public CsObjectTable getByHttpClientNameReferencingMsgraphClients(HttpClient object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByHttpClientNameReferencingMsgraphClients(object, builder);
		return builder.build();
	}

	/**
	 * Same scan over oauth clients; a client without a configured HTTP client name never matches.
	 */
	public void addByHttpClientNameReferencingOauthClients(HttpClient object, CsObjectTable
			.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (OauthClient referencingObject : table.oauthClients()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpClientName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.oauthClients().add(referencingObject);
			}
		}
	}

	public CsObjectTable getByHttpClientNameReferencingOauthClients(HttpClient object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByHttpClientNameReferencingOauthClients(object, builder);
		return builder.build();
	}

	/**
	 * Same scan over restrt route svs.
	 */
	public void addByHttpClientNameReferencingRestrtRouteSvs(HttpClient object, CsObjectTable
			.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (RestrtRouteSv referencingObject : table.restrtRouteSvs()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpClientName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.restrtRouteSvs().add(referencingObject);
			}
		}
	}

	public CsObjectTable getByHttpClientNameReferencingRestrtRouteSvs(HttpClient object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByHttpClientNameReferencingRestrtRouteSvs(object, builder);
		return builder.build();
	}

	/**
	 * Same scan over webrtc stacks.
	 */
	public void addByHttpClientNameReferencingWebrtcStacks(HttpClient object, CsObjectTable
			.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (WebrtcStack referencingObject : table.webrtcStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpClientName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.webrtcStacks().add(referencingObject);
			}
		}
	}

	public CsObjectTable getByHttpClientNameReferencingWebrtcStacks(HttpClient object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByHttpClientNameReferencingWebrtcStacks(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(HttpClient object, CsObjectTable.Builder builder)
	{
		// The superclass additions run first, then all five referencing kinds are added into the
		// same builder, so the result combines every record that names this client.
		super.addReferencingObjects(object, builder);
		addByHttpNameReferencingEvHttpTransports(object, builder);
		addByHttpClientNameReferencingMsgraphClients(object, builder);
		addByHttpClientNameReferencingOauthClients(object, builder);
		addByHttpClientNameReferencingRestrtRouteSvs(object, builder);
		addByHttpClientNameReferencingWebrtcStacks(object, builder);

	}

	@Override
	public void traverse(HttpClient object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name is marked visited before the visitor runs, so a path that leads back to this
		// client stops here. The mark stays even when the visitor returns false.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// A false result from the visitor prunes the walk: neither stack is visited through
			// this client.
			if (visitor.visit(parent, object)) {
				// The configured stack name is looked up in the owning table, and a stack that is
				// not found is skipped. The client is then passed as the parent, so a client A
				// with in stack S leads to traverse(S, of(A), ...).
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

	/**
	 * The copy is bound to tableBuilder, which lets later edits to this table's records cascade
	 * into sibling tables.
	 */
	HttpClientTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return HttpClientTable.Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends
			CsSortObjectTable.Builder<HttpClient> {

		static HttpClientTable.Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new HttpClientTable.Builder(tableBuilder);
		}

		static HttpClientTable.Builder copyOf(CsObjectTable.Builder tableBuilder, HttpClientTable source) {
			return new HttpClientTable.Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, HttpClientTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return HttpClientTable.SORT;
		}

		/**
		 * Names are compared as optionals, so an empty oldName selects clients that have no in
		 * stack name. If both names are equal, nothing is changed. Each matching client gets a
		 * config rebuilt with newName and is then handed to replace.
		 */
		public void replaceInStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (Iterator<HttpClient> iterator = this.iterator(); iterator.hasNext(); ) {
				HttpClient object = iterator.next();
				if (object.getConfig().getInStackName().equals(oldName)) {
					HttpClientOptions options = object.getConfig().newBuilder()
						.setInStackName(newName).build();
					// Configs and records are never changed in place. A new options object and a
					// new record are built, and replace swaps the new record in.
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeInStackName(CsObjectRecordName name) {
			// Clearing is a rename to an empty name, e.g. of(S) to empty for every client that
			// uses stack S.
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

			for (Iterator<HttpClient> iterator = this.iterator(); iterator.hasNext(); ) {
				HttpClient object = iterator.next();
				if (object.getConfig().getInsStackName().equals(oldName)) {
					HttpClientOptions options = object.getConfig().newBuilder()
						.setInsStackName(newName).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeInsStackName(CsObjectRecordName name) {
			// Clears the ins stack name of every client that names the given stack.
			replaceInsStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Deleting a client clears its name in condition rule operands and in msgraph, restrt
		 * route and oauth clients, EvHttp transports and webrtc stacks.
		 */
		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Plain and hysteresis rulesets are both cleared, for operand A and for operand B.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.msgraphClients().removeHttpClientName(name);
			tableBuilder.restrtRouteSvs().removeHttpClientName(name);
			tableBuilder.oauthClients().removeHttpClientName(name);
			// EvHttp transports and webrtc stacks are rewritten by this builder itself rather than
			// through a remove call on their table builders.
			replaceEvHttpAndWebrtcHttpClientName(PbOptional.of(name), PbOptional.empty());

		}

		/**
		 * Unlike replaceInStackName, this method has no early return when the names are equal.
		 * Every transport or webrtc stack whose client name equals oldName as an optional gets
		 * newName in its rebuilt config and is replaced in its own table builder.
		 */
		private void replaceEvHttpAndWebrtcHttpClientName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			for (Iterator<EvHttp> iterator = tableBuilder.evHttpTransports().iterator(); iterator.hasNext(); ) {
				EvHttp object = iterator.next();
				if (object.getConfig().getHttpClientName().equals(oldName)) {
					EvHttpOptions options = object.getConfig().newBuilder()
						.setHttpClientName(newName).build();
					tableBuilder.evHttpTransports().replace(object.newBuilder().setConfig(options).build());
				}
			}
			for (Iterator<WebrtcStack> iterator = tableBuilder.webrtcStacks().iterator(); iterator.hasNext(); ) {
				WebrtcStack object = iterator.next();
				if (object.getConfig().getHttpClientName().equals(oldName)) {
					WebrtcOptions options = object.getConfig().newBuilder()
						.setHttpClientName(newName).build();
					tableBuilder.webrtcStacks().replace(object.newBuilder().setConfig(options).build());
				}
			}
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// Both names are wrapped as present optionals, so only records that name oldName
			// exactly are changed. A rename touches the same referencing records that a delete
			// would clear.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);			tableBuilder.msgraphClients().replaceHttpClientName(optOldName, optNewName);
			tableBuilder.restrtRouteSvs().replaceHttpClientName(optOldName, optNewName);
			tableBuilder.oauthClients().replaceHttpClientName(optOldName, optNewName);
			replaceEvHttpAndWebrtcHttpClientName(optOldName, optNewName);
		}

		@Override
		HttpClientTable build(CsObjectTable table) {
			return new HttpClientTable(table, this);
		}
	}
}
