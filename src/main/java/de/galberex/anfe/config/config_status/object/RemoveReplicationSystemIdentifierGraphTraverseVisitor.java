/*
 * Collects, during a traversal of the object graph, the objects that carry a given replication
 * system identifier and are reached through allowed parents. buildResult then repeatedly drops any
 * candidate that is still referenced by an object which carries the identifier but is not itself a
 * candidate, and returns the survivors as a table. A blacklisted name is rejected before the
 * whitelist is checked. Whitelisted objects are kept unconditionally, because they carry no
 * referrers.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbIdentifier;

import java.util.HashMap;
import java.util.Iterator;

public final class RemoveReplicationSystemIdentifierGraphTraverseVisitor extends FindObjectGraphTraverseVisitor {

    public static RemoveReplicationSystemIdentifierGraphTraverseVisitor newInstance(PbIdentifier identifier, CsObjectRecordNameSet blackList, CsObjectRecordNameSet whiteList, ConfigStatusObjectTable objectTable) {
        return new RemoveReplicationSystemIdentifierGraphTraverseVisitor(identifier, blackList, whiteList, objectTable);
    }

    private final PbIdentifier identifier;
    private final CsObjectRecordNameSet blackList;
    private final CsObjectRecordNameSet whiteList;
    private final ConfigStatusObjectTable objectTable;

    /**
     * Candidates keyed by object name. includeCandidate fills this map and buildResult prunes it,
     * so a visitor instance holds the state of one traversal.
     */
    private final HashMap<CsObjectRecordName, Candidate> candidates = new HashMap<>();

    private RemoveReplicationSystemIdentifierGraphTraverseVisitor(PbIdentifier identifier, CsObjectRecordNameSet blackList, CsObjectRecordNameSet whiteList, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(blackList, "blackList");
        PbArguments.checkNotNull(whiteList, "whiteList");
        PbArguments.checkNotNull(objectTable, "objectTable");

        this.identifier = identifier;
        this.blackList = blackList;
        this.whiteList = whiteList;
        this.objectTable = objectTable;
    }

    @Override
    public ConfigStatusObjectTable buildResult() {
        int candidatesCount;
        do {
            candidatesCount = candidates.size();

            Iterator<Candidate> candidatesIt = candidates.values().iterator();

            while (candidatesIt.hasNext()) {
                Candidate candidate = candidatesIt.next();

                for (ConfigStatusObjectRecord<?, ?> referencingObject : candidate.getReferencingObjects()) {
                    if (referencingObject.getReplication().getSystemIdentifiers().contains(identifier) &&
                            !candidates.containsKey(referencingObject.getName())) {

                        candidatesIt.remove();
                        break;
                    }
                }
            }
        } while (candidatesCount != candidates.size());

        // If nothing survives, the shared empty table is returned instead of an empty built one.
        if (candidates.isEmpty()) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        ConfigStatusObjectTable.Builder resultBuilder = ConfigStatusObjectTable.Builder.newInstance();

        for (Candidate candidate : candidates.values()) {
            candidate.getObject().addTo(resultBuilder);
        }

        return resultBuilder.build();
    }

    @Override
    protected boolean includeCandidate(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusObjectRecord<?, ?> object, boolean allowedDefault) {
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(object, "object");

        if (blackList.contains(object.getName())) {
            return false;
        }

        // if whitelisted, put it in the internal candidates list and include it in the result immediately
        if (whiteList.contains(object.getName())) {
            candidates.put(object.getName(), new Candidate(object, ConfigStatusObjectTable.getEmptyInstance()));
            return true;
        }

        // if it is a top object, i.e. without parents, don't check if its parent referrer matches
        if (!parent.isPresent()) {
            return true;
        }

        // skip this if the parent is not allowed
        if (!allowedDefault) {
            return false;
        }

        if (!object.getReplication().getSystemIdentifiers().contains(identifier)) {
            return false;
        }

        // The referrers are looked up in objectTable now and kept for the pruning in buildResult.
        candidates.put(object.getName(), new Candidate(object, object.getReferencingObjects(objectTable)));

        return true;
    }

    /**
     * Pairs a candidate with the table of objects that referenced it when it was accepted.
     */
    private final class Candidate {

        private final ConfigStatusObjectRecord<?, ?> object;
        private final ConfigStatusObjectTable referencingObjects;

        public Candidate(ConfigStatusObjectRecord<?, ?> object, ConfigStatusObjectTable referencingObjects) {
            PbArguments.checkNotNull(object, "object");
            PbArguments.checkNotNull(referencingObjects, "referencingObjects");

            this.object = object;
            this.referencingObjects = referencingObjects;
        }

        public ConfigStatusObjectRecord<?, ?> getObject() {
            return object;
        }

        public ConfigStatusObjectTable getReferencingObjects() {
            return referencingObjects;
        }
    }
}
