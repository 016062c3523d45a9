/*
 * Turns a configuration object and the objects it references into nested JSON for REST responses,
 * and looks up single objects of a telephony stack. buildTree finds, inside the object's stored
 * configuration, the field that holds each referenced object's name, and nests that object's
 * subtree under that field; the includedObjects set is shared across the whole recursion, so each
 * object is expanded at most once. getChildObjects builds such a tree and then flattens it through
 * extractChildObjects and copyNode into a list of the nodes whose sort matches. getNodeObject
 * selects one object by NodeObjectType and reports its id, name and sort, falling back to an X509
 * stack for digital identity types.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ins.stack.InsStackOptions;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * This class can convert a {@link CsObjectRecord} and its references into the
 * JSON format so it can be provided through REST.
 */
public class ObjectTreeRestUtils {

    /**
     * Returns the tree of objects referenced by the given {@link CsObjectRecord} as {@link PbJsonObject}
     *
     * @param node            {@link CsObjectRecord} the root object
     * @param objectTable     {@link CsObjectTable} needed for {@link CsObjectRecord#getReferencedObjects(CsObjectTable)}
     * @param includedObjects names of the objects already expanded in the tree; expanded objects are added to it
     * @return {@link PbJsonObject} containing the referenced objects
     */
    public static JsonObject buildTree(CsObjectRecord<?> node, CsObjectTable objectTable,
            Set<CsObjectRecordName> includedObjects) {
        // includedObjects must also be a non-null mutable set, because it is read and added to
        // further down.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        JsonObject.Builder objectTree = JsonObject.Builder.newInstance();
        // Only objects in this result can become children; an object that is referenced but whose
        // name never appears in the config store below is left out of the tree.
        CsObjectTable objectsReferencedByNode = node.getReferencedObjects(objectTable);

        // Every tree level carries the keys sort and id, and also name when a comment exists;
        // extractChildObjects and copyNode rely on exactly these three keys.
        objectTree.putString(Values.SORT.getName(), node.getSort().toString());
        objectTree.putString(Values.ID.getName(), node.getName().toString());
        if (node.getComment()
                .isPresent()) {
            objectTree.putString(Values.NAME.getName(), node.getComment()
                    .get());
        }

        // Only the CONFIG sub-store is searched; when it is absent the empty store makes the
        // search below find nothing, so the tree keeps only the node's own keys.
        PbStore objectStore = node.store(false, false, CsConfigurationVariant.ANYNODE);
        PbStore configStore = objectStore.getStore(ConfigStatusObjectRecord.Stores.CONFIG.getAddress())
                .orElse(PbStore.getEmptyInstance());

        // The queue gives a breadth-first walk over nested stores; it is reused for every
        // referenced object and is always drained before the next one starts.
        Queue<PbStore> storesToInvestigate = new LinkedList<>();
        for (CsObjectRecord<?> realObject : objectsReferencedByNode) {
            CsObjectRecordName objectName = realObject.getName();
            // Each referenced object restarts a full search of the config store, so the work grows
            // with the number of referenced objects times the number of store entries.
            storesToInvestigate.add(configStore);

            while (!storesToInvestigate.isEmpty()) {
                PbStore currentStore = storesToInvestigate.poll();
                // Child stores are queued before this store's entries are scanned, so references
                // at any nesting depth are found.
                storesToInvestigate.addAll(currentStore.stores());

                for (PbStore.Entry storeEntry : currentStore.entries()) {
                    // Matching is by plain string equality with the object's name, so an object
                    // referenced from two fields is added twice, once under each field's key.
                    if (storeEntry.hasValue() && storeEntry.getValue()
                            .equals(objectName.toString())) {
                        // Assumption: Only objects are referenced by their names. Drop the Name at the end of the address.
                        String key = storeEntry.getAddress()
                                .toString();
                        // For example, the address "transportName" gives the key "transport"; the
                        // length check keeps an address of exactly "Name" as it is instead of
                        // producing an empty key.
                        if (key.endsWith("Name") && key.length() > 4) {
                            key = key.substring(0, key.length() - 4);
                        }
                        // The first free numeric suffix is used, e.g. with "transport" and
                        // "transport0" taken the key becomes "transport1"; because id, sort and
                        // name are already set, a field with one of those keys also ends up
                        // suffixed and cannot overwrite them.
                        if (objectTree.hasKey(key)) {
                            // This is unlikely to happen, but it is better to handle it.
                            // Perhaps there are different tags with the same Address and the same Value.
                            int keyIncrement = 0;
                            while (objectTree.hasKey(key + keyIncrement)) {
                                keyIncrement++;
                            }
                            key = key + keyIncrement;
                        }

                        // Prevent infinite recursion and just add the unique ID and comment
                        if (includedObjects.contains(objectName)) {
                            // The stub uses the same three keys as a full node, so
                            // extractChildObjects still matches it by sort.
                            JsonObject.Builder childObject = JsonObject.Builder.newInstance();
                            childObject.putString(Values.ID.getName(), realObject.getName()
                                    .toString());
                            childObject.putString(Values.SORT.getName(), realObject.getSort()
                                    .toString());
                            if (realObject.getComment()
                                    .isPresent()) {
                                childObject.putString(Values.NAME.getName(), realObject.getComment()
                                        .get());
                            }
                            objectTree.putObject(key, childObject.build());
                        } else {
                            // The name is recorded before recursing, so a cycle inside this
                            // subtree meets the stub branch instead of recursing forever.
                            includedObjects.add(objectName);
                            objectTree.putObject(key, buildTree(realObject, objectTable, includedObjects));
                        }
                    }
                }
            }
        }

        return objectTree.build();
    }

    /**
     * Returns all descendants of the given Object that have the given sort.
     *
     * @param object      {@link CsObjectRecord} on which to find all referenced objects of the given sort
     * @param objectTable {@link CsObjectTable} needed for {@link #buildTree(CsObjectRecord, CsObjectTable, Set)}
     * @param sort        {@link PbSort} of the descendants to look for
     *
     * @return {@link PbJsonArray} of {@link PbJsonObject}s describing the matching descendants of the given Object
     */
    public static JsonArray getChildObjects(CsObjectRecord<?> object, CsObjectTable objectTable, PbSort sort) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(sort, "sort");

        // Accumulates the matches in the preorder that extractChildObjects visits them.
        JsonArray.Builder descendantObjects = JsonArray.Builder.newInstance();

        // Compared as a string because buildTree stores each node's sort through toString.
        String sortString = sort.toString();

        // A fresh set per call means expansion state never leaks between requests; the root is
        // checked too, so it is part of the result when its own sort matches.
        JsonObject referencedObjectsTree = ObjectTreeRestUtils.buildTree(object, objectTable, new HashSet<>());
        // Stubs are matched as well as expanded nodes, so an object referenced from several places
        // can appear more than once in the array.
        extractChildObjects(referencedObjectsTree, sortString, descendantObjects);

        return descendantObjects.build();
    }

    /**
     * Resolves the object of the given type that belongs to the telephony stack and returns its
     * id, name and sort, or an empty optional when nothing could be resolved.
     */
    public static PbOptional<JsonObject> getNodeObject(TelephonyStack node, ConfigStatusObjectTable objectTable,
            NodeObjectType nodeObjectType, CsObjectTable csObjectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(nodeObjectType, "nodeObjectType");

        JsonObject.Builder nodeObjectObject = JsonObject.Builder.newInstance();
        // Starting empty means the default branch and lookups that find nothing both lead into the
        // special case below.
        PbOptional<? extends ConfigStatusObjectRecord<?, ?>> nodeObject = PbOptional.empty();

        // Each case delegates to the matching NodeUtils lookup on the config status table;
        // csObjectTable is used only by the fallback.
        switch (nodeObjectType) {
        case IPC_CLIENT:
            nodeObject = NodeUtils.getIpcClient(node, objectTable);
            break;
        case IPC_CLIENT_DIGITAL_IDENTITY_AND_TRUST:
            nodeObject = NodeUtils.getIpcClientDigitalIdentityAndTrust(node, objectTable);
            break;
        case IPC_CLIENT_NETWORK_CONTROLLER:
            nodeObject = NodeUtils.getIpcClientNetworkController(node, objectTable);
            break;
        case IPC_CLIENT_NETWORK_PEER_WHITELIST:
            nodeObject = NodeUtils.getIpcClientNetworkPeerWhitelist(node, objectTable);
            break;
        case IPC_CLIENT_NETWORK_SECURITY_PROFILE:
            nodeObject = NodeUtils.getIpcClientNetworkSecurityProfile(node, objectTable);
            break;
        case IPC_CLIENT_QOS_PROFILE:
            nodeObject = NodeUtils.getIpcClientQosProfile(node, objectTable);
            break;
        case MEDIA_NEGOTIATION:
            nodeObject = NodeUtils.getMediaNegotiation(node, objectTable);
            break;
        case MEDIA_NEGOTIATION_DIGITAL_IDENTITY_AND_TRUST:
            nodeObject = NodeUtils.getMediaNegotiationDigitalIdentityAndTrust(node, objectTable);
            break;
        case MEDIA_NEGOTIATION_NETWORK_CONTROLLER:
            nodeObject = NodeUtils.getMediaNegotiationNetworkController(node, objectTable);
            break;
        case MEDIA_NEGOTIATION_NETWORK_MAPPING:
            nodeObject = NodeUtils.getMediaNegotiationNetworkMapping(node, objectTable);
            break;
        case MEDIA_NEGOTIATION_NETWORK_PEER_WHITELIST:
            nodeObject = NodeUtils.getMediaNegotiationNetworkPeerWhitelist(node, objectTable);
            break;
        case MEDIA_NEGOTIATION_NETWORK_SECURITY_PROFILE:
            nodeObject = NodeUtils.getMediaNegotiationNetworkSecurityProfile(node, objectTable);
            break;
        case MEDIA_NEGOTIATION_NETWORK_STATIC_MAPPING:
            nodeObject = NodeUtils.getMediaNegotiationNetworkStaticMapping(node, objectTable);
            break;
        case MEDIA_NEGOTIATION_QOS_PROFILE:
            nodeObject = NodeUtils.getMediaNegotiationQosProfile(node, objectTable);
            break;
        case MS_TEAMS_CLOUD_TRANSPORT_CONNECTION:
            nodeObject = NodeUtils.getMsTeamsTenantBackendCloudTransportConnection(node, objectTable);
            break;
        case MS_TEAMS_CONNECTIVITY:
            nodeObject = NodeUtils.getMsTeamsTenantBackendConnectivity(node, objectTable);
            break;
        case MS_TEAMS_SBA_MEDIA_NEGOTIATION:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiation(node, objectTable);
            break;
        case MS_TEAMS_SBA_MEDIA_NEGOTIATION_DIGITAL_IDENTITY_AND_TRUST:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationDigitalIdentityAndTrust(node,
                    objectTable);
            break;
        case MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_CONTROLLER:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkController(node, objectTable);
            break;
        case MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_MAPPING:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkMapping(node, objectTable);
            break;
        case MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_PEER_WHITELIST:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkPeerWhitelist(node, objectTable);
            break;
        case MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_SECURITY_PROFILE:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkSecurityProfle(node, objectTable);
            break;
        case MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_STATIC_MAPPING:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkStaticMapping(node, objectTable);
            break;
        case MS_TEAMS_SBA_MEDIA_NEGOTIATION_QOS_PROFILE:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationQosProfile(node, objectTable);
            break;
        case MS_TEAMS_SBA_SIP_NODE:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaSipNode(node, objectTable);
            break;
        case MS_TEAMS_SBA_SIP_TRANSPORT:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaSipTransport(node, objectTable);
            break;
        case MS_TEAMS_SBA_SIP_TRANSPORT_DIGITAL_IDENTITY_AND_TRUST:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaSipTransportDigitalIdentityAndTrust(node, objectTable);
            break;
        case MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_CONTROLLER:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkController(node, objectTable);
            break;
        case MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_MAPPING:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkMapping(node, objectTable);
            break;
        case MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_PEER_WHITELIST:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkPeerWhitelist(node, objectTable);
            break;
        case MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_SECURITY_PROFILE:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkSecurityProfile(node, objectTable);
            break;
        case MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_STATIC_MAPPING:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkStaticMapping(node, objectTable);
            break;
        case MS_TEAMS_SBA_SIP_TRANSPORT_QOS_PROFILE:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaSIpTransportQosProfile(node, objectTable);
            break;
        case MS_TEAMS_SBA_SIP_USER_AGENT:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaSipUserAgent(node, objectTable);
            break;
        case MS_TEAMS_SBA_TRANSPORT_CONNECTION:
            nodeObject = NodeUtils.getMsTeamsTenantBackendSbaTransportConnection(node, objectTable);
            break;
        case MS_TEAMS_TENANT:
            nodeObject = NodeUtils.getMsTeamsTenantBackendMsTeamsTenant(node, objectTable);
            break;
        case SFB_UCMA_NODE:
            nodeObject = NodeUtils.getSfbUcmaNode(node, objectTable);
            break;
        case SIP_NODE:
            nodeObject = NodeUtils.getSipNode(node, objectTable);
            break;
        case SIP_TRANSPORT:
            nodeObject = NodeUtils.getSipTransport(node, objectTable);
            break;
        case SIP_TRANSPORT_DIGITAL_IDENTITY_AND_TRUST:
            nodeObject = NodeUtils.getSipTransportDigitalIdentityAndTrust(node, objectTable);
            break;
        case SIP_TRANSPORT_NETWORK_CONTROLLER:
            nodeObject = NodeUtils.getSipTransportNetworkController(node, objectTable);
            break;
        case SIP_TRANSPORT_NETWORK_MAPPING:
            nodeObject = NodeUtils.getSipTransportNetworkMapping(node, objectTable);
            break;
        case SIP_TRANSPORT_NETWORK_PEER_WHITELIST:
            nodeObject = NodeUtils.getSipTransportNetworkPeerWhitelist(node, objectTable);
            break;
        case SIP_TRANSPORT_NETWORK_SECURITY_PROFILE:
            nodeObject = NodeUtils.getSipTransportNetworkSecurityProfile(node, objectTable);
            break;
        case SIP_TRANSPORT_NETWORK_STATIC_MAPPING:
            nodeObject = NodeUtils.getSipTransportNetworkStaticMapping(node, objectTable);
            break;
        case SIP_TRANSPORT_QOS_PROFILE:
            nodeObject = NodeUtils.getSipTransportQosProfile(node, objectTable);
            break;
        case SIP_USER_AGENT:
            nodeObject = NodeUtils.getSipUserAgent(node, objectTable);
            break;
        case WEBRTC_NODE:
            nodeObject = NodeUtils.getWebrtcNode(node, objectTable);
            break;
        case WEBRTC_SERVER:
            nodeObject = NodeUtils.getWebrtcServer(node, objectTable);
            break;
        case WEBSOCKET:
            nodeObject = NodeUtils.getWebsocket(node, objectTable);
            break;
        // Types without a case here leave nodeObject empty.
        default:
            break;
        }
        // No result => check special cases
        if (!nodeObject.isPresent()) {
            // Stays empty for every other type, so the whole fallback is skipped and an empty
            // result is returned.
            PbOptional<NetworkSecurityProfile> relatedNetworkSecurityProfile = PbOptional.empty();

            if (nodeObjectType == NodeObjectType.IPC_CLIENT_DIGITAL_IDENTITY_AND_TRUST) {
                relatedNetworkSecurityProfile = NodeUtils.getIpcClientNetworkSecurityProfile(node, objectTable);
            } else if (nodeObjectType == NodeObjectType.MEDIA_NEGOTIATION_DIGITAL_IDENTITY_AND_TRUST) {
                relatedNetworkSecurityProfile = NodeUtils.getMediaNegotiationNetworkSecurityProfile(node, objectTable);
            } else if (nodeObjectType == NodeObjectType.MS_TEAMS_SBA_MEDIA_NEGOTIATION_DIGITAL_IDENTITY_AND_TRUST) {
                relatedNetworkSecurityProfile = NodeUtils
                        .getMsTeamsTenantBackendSbaMediaNegotiationNetworkSecurityProfle(node, objectTable);
            } else if (nodeObjectType == NodeObjectType.MS_TEAMS_SBA_SIP_TRANSPORT_DIGITAL_IDENTITY_AND_TRUST) {
                relatedNetworkSecurityProfile = NodeUtils
                        .getMsTeamsTenantBackendSbaSipTransportNetworkSecurityProfile(node, objectTable);
            } else if (nodeObjectType == NodeObjectType.SIP_TRANSPORT_DIGITAL_IDENTITY_AND_TRUST) {
                relatedNetworkSecurityProfile = NodeUtils.getSipTransportNetworkSecurityProfile(node, objectTable);
            }

            if (relatedNetworkSecurityProfile.isPresent()) {
                // The profile's name is used as the key into the INS stacks, so the INS stack is
                // expected to share that name.
                PbOptional<InsStack> insStack = csObjectTable.insStacks()
                        .get(relatedNetworkSecurityProfile.get()
                                .getName());
                if (insStack.isPresent()) {
                    // The INS stack's configuration is cast to InsStackOptions to read the X509
                    // stack name; a configuration of another type would throw a ClassCastException
                    // here.
                    PbOptional<CryX509Stack> cryX509Stack = csObjectTable.cryX509Stacks()
                            .get(((InsStackOptions) insStack.get()
                                    .getConfig())
                                    .getCryX509StackName());
                    // Keys are written only when the whole chain profile, INS stack and X509 stack
                    // resolves; otherwise the builder stays empty.
                    if (cryX509Stack.isPresent()) {
                        nodeObjectObject.putString(Values.ID.getName(), cryX509Stack.get()
                                .getName()
                                .toString());
                        if (cryX509Stack.get()
                                .getComment()
                                .isPresent()) {
                            nodeObjectObject.putString(Values.NAME.getName(), cryX509Stack.get()
                                    .getComment()
                                    .get());
                        }
                        // The sort comes from the CryX509Stack.SORT constant, not from the record.
                        nodeObjectObject.putString(Values.SORT.getName(), CryX509Stack.SORT.toString());
                    }
                }
            }
        } else {
            // In the direct case id, name and sort are written without presence checks on the
            // record.
            nodeObjectObject.putString(Values.ID.getName(), nodeObject.get()
                    .getName()
                    .toString());

            nodeObjectObject.putString(Values.NAME.getName(), nodeObject.get()
                    .getComment());

            nodeObjectObject.putString(Values.SORT.getName(), nodeObject.get()
                    .getSort()
                    .toString());
        }

        JsonObject result = nodeObjectObject.build();
        // No keys means neither the direct lookup nor the fallback found an object.
        if (result.getNames().length == 0) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(result);
        }
    }

    /**
     * Walks the tree depth-first, appending a node before any of its descendants.
     */
    private static void extractChildObjects(JsonObject objectTree, String sort, JsonArray.Builder builder) {
        PbArguments.checkNotNull(objectTree, "objectTree");
        PbArguments.checkNotNull(sort, "sort");
        PbArguments.checkNotNull(builder, "builder");

        PbOptional<String> objectTreeSort = objectTree.getString(Values.SORT.getName());
        if (objectTreeSort.isPresent() && objectTreeSort.get()
                .equals(sort)) {
            // Writing at index size() appends; copyNode drops the nested children so each array
            // entry stays flat.
            builder.setObject(builder.size(), copyNode(objectTree));
        }

        String[] attributes = objectTree.getNames();
        for (String key : attributes) {
            // The node's own keys hold strings, so only the other keys, including suffixed ones
            // such as "transport0", can lead to child trees.
            if (key.equals(Values.NAME.getName()) || key.equals(Values.ID.getName()) || key
                    .equals(Values.SORT.getName())) {
                continue;
            }
            // Keys whose value is not an object yield an empty optional and are skipped.
            PbOptional<JsonObject> subTree = objectTree.getObject(key);
            if (subTree.isPresent()) {
                extractChildObjects(subTree.get(), sort, builder);
            }
        }
    }

    /**
     * Copies only name, id and sort, each only when present, so the result never includes nested
     * references.
     */
    private static JsonObject copyNode(JsonObject tree) {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        PbOptional<String> name = tree.getString(Values.NAME.getName());
        if (name.isPresent()) {
            builder.putString(Values.NAME.getName(), name.get());
        }
        PbOptional<String> id = tree.getString(Values.ID.getName());
        if (id.isPresent()) {
            builder.putString(Values.ID.getName(), id.get());
        }
        PbOptional<String> sort = tree.getString(Values.SORT.getName());
        if (sort.isPresent()) {
            builder.putString(Values.SORT.getName(), sort.get());
        }
        return builder.build();
    }

    // private constants

    private enum Values {
        /**
         * JSON keys shared by the tree builder, the tree walker and getNodeObject.
         */
        NAME("name"),
        ID("id"),
        SORT("sort");

        /**
         * The literal key written into and read from the JSON objects.
         */
        private final String name;

        Values(String name) {
            this.name = name;
        }

        /**
         * @return name
         */
        public String getName() {
            // Callers use this instead of name() so the lowercase JSON key is used, not the
            // constant's name.
            return name;
        }
    }
}
