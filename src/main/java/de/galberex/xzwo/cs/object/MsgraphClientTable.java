package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.msgraph.client.MsgraphClient;
import de.galberex.xzwo.msgraph.client.MsgraphClientOptions;
import de.galberex.xzwo.oauth.client.OauthClient;
import de.galberex.xzwo.usraad.UsraadDirectory;
import de.galberex.xzwo.usraad.UsraadOptions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * An immutable table containing MsgraphClient objects and their relations to other objects.
 *
 * <p>
 * Outgoing links: an MsgraphClient refers to an {@link HttpClient} by its HTTP client name
 * and to an {@link OauthClient} by its OAuth client name.
 * </p>
 * <p>
 * Incoming links: usraad directories refer to an MsgraphClient by their MsgraphClient name,
 * and conditions by their operand object names.
 * </p>
 */
public final class MsgraphClientTable extends CsSortObjectTable<MsgraphClient>
{
	public static final PbSort SORT = MsgraphClient.SORT;

	private MsgraphClientTable(CsObjectTable table, MsgraphClientTable.Builder builder)
	{
		super(table, builder);
	}

	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	/**
	 * The method adds all usraad directories referencing the object by their
	 * MsgraphClient name to the builder.
	 *
	 * @see #getByMsgraphClientNameReferencingUsraadDirectories(MsgraphClient)
	 *
	 * @param object the msgraphClient
	 * @param builder the destination table builder
	 */
	public void addByMsgraphClientNameReferencingUsraadDirectories(MsgraphClient object,
		CsObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Only usraad directories can point at an MsgraphClient, through their MsgraphClient name.
		for (UsraadDirectory referencingObject : this.table.usraadDirectories()) {
			UsraadOptions usraadExchangeOptions = referencingObject.getConfig();

			//Match object reference as constraints
			PbOptional<CsObjectRecordName> nameUnchecked = usraadExchangeOptions
				.getMsgraphClientName();

			// Directories with an unset MsgraphClient name never match.
			if (!nameUnchecked.isPresent()) {
				continue;
			}

			if (object.getName().equals(nameUnchecked.get())) {
				builder.usraadDirectories().add(referencingObject);
			}
		}
	}

	/**
	 * The method returns all usraad directories referencing the object by their
	 * MsgraphClient name.
	 *
	 * @see #addByMsgraphClientNameReferencingUsraadDirectories(MsgraphClient, CsObjectTable.Builder)
	 *
	 *<p>
	 * NOTE: this method builds a new object instance.
	 *</p>
	 * @param object the msgraphClient
	 * @return the referencing objects
	 */
	public CsObjectTable getByMsgraphClientNameReferencingUsraadDirectories(MsgraphClient object)
	{
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

		this.addByMsgraphClientNameReferencingUsraadDirectories(object, builder);

		return builder.build();
	}

	/**
	 * The method adds all objects referencing the object to the builder.
	 *
	 * @param object the msgraphClient
	 * @param builder the destination table builder
	 */
	@Override
	public void addReferencingObjects(MsgraphClient object, CsObjectTable.Builder builder)
	{
		super.addReferencingObjects(object, builder);

		this.addByMsgraphClientNameReferencingUsraadDirectories(object, builder);
	}

	//CHECKSTYLE:OFF ExecutableStatementCount
	@Override
	public void traverse(MsgraphClient object, PbOptional<CsObjectRecord<?>> parent,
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

		PbOptional<CsObjectRecord<?>> newParent = PbOptional.of(object);

		//Traverse from the object to the connected objects

		PbOptional<HttpClient> httpClient = this.table.httpClients()
			.get(object.getConfig().getHttpClientName());
		// Unlike the MsProvider backend lookup, both links are followed independently; an unset or
		// unknown name just skips that branch.
		if (httpClient.isPresent()) {
			this.table.httpClients().traverse(httpClient.get(), newParent, visitedObjects, visitor);
		}

		PbOptional<OauthClient> oauthClient = this.table.oauthClients()
			.get(object.getConfig().getOauthClientName());
		if (oauthClient.isPresent()) {
			this.table.oauthClients().traverse(oauthClient.get(), newParent, visitedObjects, visitor);
		}
	}
	//CHECKSTYLE:ON ExecutableStatementCount

	MsgraphClientTable.Builder newBuilder(CsObjectTable.Builder tableBuilder)
	{
		return MsgraphClientTable.Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<MsgraphClient>
	{
		static MsgraphClientTable.Builder newInstance(CsObjectTable.Builder tableBuilder)
		{
			return new MsgraphClientTable.Builder(tableBuilder);
		}

		static MsgraphClientTable.Builder copyOf(CsObjectTable.Builder tableBuilder, MsgraphClientTable source)
		{
			return new MsgraphClientTable.Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder)
		{
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, MsgraphClientTable source)
		{
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort()
		{
			return MsgraphClientTable.SORT;
		}

		/**
		 * The method replaces the HTTP client name oldName with newName
		 * in all objects referencing oldName.
		 *
		 * @see #removeHttpClientName(CsObjectRecordName)
		 *
		 * @param oldName the old HTTP client name
		 * @param newName the new HTTP client name
		 */
		public void replaceHttpClientName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal optionals mean nothing to rewrite, so the loop and record rebuilds are
			// skipped.
			if (newName.equals(oldName)) {
				return;
			}

			//Match object reference as constraints
			for (Iterator<MsgraphClient> iterator = this.iterator(); iterator.hasNext();) {
				MsgraphClient object = iterator.next();
				// Matching compares whole optionals, so an empty oldName selects every client
				// whose HTTP client name is unset.
				if (object.getConfig().getHttpClientName().equals(oldName)) {

					MsgraphClientOptions config = object.getConfig()
						.newBuilder()
						.setHttpClientName(newName)
						.build();

					// Records are immutable, so a rebuilt record with the new config replaces the
					// old one in this builder.
					object = object.newBuilder()
						.setConfig(config)
						.build();

					replace(object);
				}
			}

		}

		/**
		 * The method replaces the HTTP client name name with an empty name
		 * in all objects referencing name.
		 *
		 * @see #replaceHttpClientName(PbOptional, PbOptional)
		 *
		 * @param name the old HTTP client name
		 */
		public void removeHttpClientName(CsObjectRecordName name)
		{
			// Removal is a rename to an empty name; the MsgraphClient stays with no HTTP client.
			this.replaceHttpClientName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		/**
		 * The method replaces the OAuth client name oldName with newName
		 * in all objects referencing oldName.
		 *
		 * @see #removeOauthClientName(CsObjectRecordName)
		 *
		 * @param oldName the old OAuth client name
		 * @param newName the new OAuth client name
		 */
		public void replaceOauthClientName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			//Match object reference as constraints
			for (Iterator<MsgraphClient> iterator = this.iterator(); iterator.hasNext();) {
				MsgraphClient object = iterator.next();
				// Matching compares whole optionals, so an empty oldName selects every client
				// whose OAuth client name is unset.
				if (object.getConfig().getOauthClientName().equals(oldName)) {

					MsgraphClientOptions config = object.getConfig()
						.newBuilder()
						.setOauthClientName(newName)
						.build();

					object = object.newBuilder()
						.setConfig(config)
						.build();

					replace(object);
				}
			}

		}

		/**
		 * The method replaces the OAuth client name name with an empty name
		 * in all objects referencing name.
		 *
		 * @see #replaceOauthClientName(PbOptional, PbOptional)
		 *
		 * @param name the old OAuth client name
		 */
		public void removeOauthClientName(CsObjectRecordName name)
		{
			// Removal is a rename to an empty name; the MsgraphClient stays with no OAuth client.
			this.replaceOauthClientName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
		}

		//CHECKSTYLE:OFF ExecutableStatementCount
		@Override
		public void removeReferences(CsObjectRecordName name)
		{
			// Operand A and B of both plain and hysteresis condition rules may name this client,
			// so each one is cleared.
			this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

			// Referencing directories keep existing with an empty MsgraphClient name.
			this.tableBuilder.usraadDirectories().removeMsgraphClientName(name);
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

			// Renaming updates conditions first, then the MsgraphClient name in every directory
			// that used the old name.
			this.tableBuilder.usraadDirectories().replaceMsgraphClientName(optOldName, optNewName);
		}

		@Override
		MsgraphClientTable build(CsObjectTable table)
		{
			return new MsgraphClientTable(table, this);
		}
	}
}
