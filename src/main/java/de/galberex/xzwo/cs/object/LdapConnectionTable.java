/*
 * Holds the LdapConnection records of a CsObjectTable, tagged with LdapConnection.SORT, and links
 * them to other record kinds in the same enclosing table. Look-ups go through that table. A
 * connection is referenced by each UsrldapDirectory whose configured connection name matches its
 * own. Traversal descends from a connection to the CryX509Stack named in its config. The nested
 * Builder edits connections in place. When a connection is removed or renamed, it also updates the
 * names held by csConditions rules and usrldapDirectories through the shared
 * CsObjectTable.Builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.ldap.connection.LdapConnection;
import de.galberex.xzwo.ldap.connection.LdapConnectionOptions;
import de.galberex.xzwo.usrldap.UsrldapDirectory;

import java.util.HashSet;
import java.util.Iterator;

public final class LdapConnectionTable extends CsSortObjectTable<LdapConnection> {

	public static final PbSort SORT = LdapConnection.SORT;

	private LdapConnectionTable(CsObjectTable table, Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Scans every UsrldapDirectory of the enclosing table and adds to builder those whose optional
	 * connection name is present and equal to this connection's name. Directories with no
	 * connection name are skipped, and the cost grows with the number of directories.
	 */
	public void addByLdapConnectionNameReferencingUsrldapDirectories(LdapConnection object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (UsrldapDirectory referencingObject : table.usrldapDirectories()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getLdapConnectionName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.usrldapDirectories().add(referencingObject);
			}
		}
	}

	/**
	 * Gathers the same matches into a fresh builder, so the returned table holds only the
	 * directories that reference this connection.
	 */
	public CsObjectTable getByLdapConnectionNameReferencingUsrldapDirectories(LdapConnection object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByLdapConnectionNameReferencingUsrldapDirectories(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(LdapConnection object, CsObjectTable.Builder builder) {
		// The base class's references come first, then the directories that name this connection.
		super.addReferencingObjects(object, builder);
		addByLdapConnectionNameReferencingUsrldapDirectories(object, builder);
	}

	@Override
	public void traverse(LdapConnection object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects,
			CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// visitedObjects is keyed by name and filled before the visitor runs, so a record
		// reachable along two paths, or through a cycle, is visited only once per traversal.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// Only when the visitor returns true does the walk go on to the stack this connection
			// names, with the connection passed as the stack's parent; if no stack of that name
			// exists, the walk stops here.
			if (visitor.visit(parent, object)) {
				PbOptional<CryX509Stack> cryX509Stack = table.cryX509Stacks().get((object.getConfig()).getCryX509StackName());
				if (cryX509Stack.isPresent()) {
					table.cryX509Stacks().traverse(cryX509Stack.get(), PbOptional.of(object), visitedObjects, visitor);
				}
			}
		}
	}

	/**
	 * Starts a builder seeded with this table's records and attached to tableBuilder, so its
	 * reference updates reach the sibling builders.
	 */
	LdapConnectionTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<LdapConnection> {

		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(CsObjectTable.Builder tableBuilder, LdapConnectionTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, LdapConnectionTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return LdapConnectionTable.SORT;
		}

		/**
		 * Rebuilds each connection whose stack name equals oldName, first its options and then the
		 * connection, and swaps it in with replace. For example, oldName of(A) and newName empty
		 * leaves every connection that pointed to A with no stack. Equal names return at once.
		 */
		public void replaceCryX509StackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (Iterator<LdapConnection> iterator = iterator(); iterator.hasNext();) {
				LdapConnection object = iterator.next();
				LdapConnectionOptions config = object.getConfig();
				if (config.getCryX509StackName().equals(oldName)) {
					config = config.newBuilder().setCryX509StackName(newName).build();
					object = object.newBuilder().setConfig(config).build();
					replace(object);
				}
			}
		}

		public void removeCryX509StackName(CsObjectRecordName name) {
			// Removal is a rename to an empty name.
			replaceCryX509StackName(PbOptional.of(name), PbOptional.empty());
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			// When a connection is removed, its name is cleared from operands A and B of both
			// plain and hysteresis ruleset rules, and from directories' connection names.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.usrldapDirectories().removeLdapConnectionName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// Both names are wrapped as present optionals so the same replace methods used for
			// optional fields apply.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.usrldapDirectories().replaceLdapConnectionName(optOldName, optNewName);
		}

		@Override
		LdapConnectionTable build(CsObjectTable table) {
			return new LdapConnectionTable(table, this);
		}
	}
}
