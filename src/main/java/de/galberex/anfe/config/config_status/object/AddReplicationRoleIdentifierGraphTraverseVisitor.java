/*
 * Gathers the records reached during a graph walk whose replication role identifiers lack one
 * given identifier, and puts them into a single table. includeCandidate judges each record
 * together with its optional parent. It checks the name lists first, then lets the root through,
 * then rejects records whose allowedDefault is false, and collects the rest unless they already
 * hold the identifier. Results build up in one builder, so buildResult reflects only the records
 * judged before it is called.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbIdentifier;

public final class AddReplicationRoleIdentifierGraphTraverseVisitor extends FindObjectGraphTraverseVisitor {
	public static AddReplicationRoleIdentifierGraphTraverseVisitor newInstance(PbIdentifier identifier, CsObjectRecordNameSet blackList, CsObjectRecordNameSet whiteList) {
		return new AddReplicationRoleIdentifierGraphTraverseVisitor(identifier, blackList, whiteList);
	}

	private final PbIdentifier identifier;
	private final CsObjectRecordNameSet blackList;
	private final CsObjectRecordNameSet whiteList;
	/**
	 * Shared by every includeCandidate call. The root is let through without being added here
	 * unless it is whitelisted.
	 */
	private final ConfigStatusObjectTable.Builder resultBuilder = ConfigStatusObjectTable.Builder.newInstance();

	private AddReplicationRoleIdentifierGraphTraverseVisitor(PbIdentifier identifier, CsObjectRecordNameSet blackList, CsObjectRecordNameSet whiteList) {
		PbArguments.checkNotNull(identifier, "identifier");
		PbArguments.checkNotNull(blackList, "blackList");
		PbArguments.checkNotNull(whiteList, "whiteList");
		this.identifier = identifier;
		this.blackList = blackList;
		this.whiteList = whiteList;
	}

	@Override
	public ConfigStatusObjectTable buildResult() {
		return resultBuilder.build();
	}

	@Override
	protected boolean includeCandidate(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusObjectRecord<?, ?> object, boolean allowedDefault) {
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(object, "object");
		// include nothing blacklisted
		if (blackList.contains(object.getName())) {
			// This check runs before the white list check, so a name in both lists is rejected.
			return false;
		}
		// always include whitelisted objects
		if (whiteList.contains(object.getName())) {
			object.addTo(resultBuilder);
			return true;
		}
		// always include initial object
		if (!parent.isPresent()) {
			// The root returns true only to let the walk continue; it is not collected.
			return true;
		}
		// if the rule specifies not to fulfill the condition do not even add to the candidate list
		if (!allowedDefault) {
			return false;
		}
		// merge if it does not satisfy the condition
		if (object.getReplication().getRoleIdentifiers().contains(this.identifier)) {
			// Example: with identifier X, a record whose role identifiers are {X, Y} ends here and
			// is left out, while one with {Y} reaches the add below.
			return false;
		}
		object.addTo(resultBuilder);
		return true;
	}
}
