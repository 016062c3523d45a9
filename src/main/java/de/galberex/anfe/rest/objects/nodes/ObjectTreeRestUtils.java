/*
 * Turns the configuration objects reachable from one object into a nested PbStore tree, and
 * resolves single node objects for REST answers. buildTree takes the objects that an object
 * references and finds the config entries whose value names each one. It nests each one's subtree
 * under a key derived from that entry. A set of already expanded names, shared through the
 * recursion, keeps a child from being expanded twice. getChildObjects builds such a tree and
 * flattens it, through extractChildObjects and copyNode, into an array of name, id and sort
 * records of one sort. getNodeObject picks one object of a telephony node by NodeObjectType, with
 * a fallback through the network security profile to an X.509 stack.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObject;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.ins.stack.InsStack;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Helper class to identify object relationships
 *
 */
public class ObjectTreeRestUtils {
    /**
     * Keys of the three meta values that every tree node carries. extractChildObjects skips
     * exactly these keys when looking for subtrees, and buildTree gives a colliding reference key
     * a numeric suffix so it can never overwrite one of them.
     */
    private enum Values {
        NAME("name"),
        ID("id"),
        SORT("sort");

        /**
         * The literal key written into and read from the stores.
         */
        private final String name;

        private Values(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Recursively builds the tree of objects referenced by the given object.
     *
     * @param parentObject    - top level node
     * @param objectTable     - object table to restore the object instances
     * @param includedObjects - Set of objects for which the relationships are already resolved
     * @return the object tree of the given object
     */
    public static PbStore buildTree(CsObjectRecord<?> parentObject, CsObjectTable objectTable,
                                    Set<CsObjectRecordName> includedObjects) {
        // Only parentObject and objectTable are checked. includedObjects is first touched when a
        // config entry matches a child, and a null set then throws NullPointerException.
        PbArguments.checkNotNull(parentObject, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbStore.Builder settings = PbStore.Builder.newInstance();

        // The children placed in the tree are exactly those that getReferencedObjects returns. The
        // config entries below only decide the key each one lands under, and a referenced object
        // with no matching entry is left out of the tree entirely.
        CsObjectTable referencedObjects = parentObject.getReferencedObjects(objectTable);
        // Meta values go in first, so the collision check below already sees them, and a derived
        // key such as sort becomes sort0 instead of replacing the node's sort.
        settings.setValue(Values.SORT.getName(), parentObject.getSort().toString());
        settings.setValue(Values.ID.getName(), parentObject.getName().toString());
        if (parentObject.getComment().isPresent()) {
            settings.setValue(Values.NAME.getName(), parentObject.getComment().get());
        }
        // Only the CONFIG sub-store of the serialized object is searched. If it is absent, an
        // empty store is used, no entry matches, and the node ends up with its meta values only.
        PbStore objectStore = parentObject.store(false, false, CsConfigurationVariant.ANYNODE);
        PbStore configStore = objectStore.getStore(ConfigStatusObjectRecord.Stores.CONFIG.getAddress())
                .orElse(PbStore.getEmptyInstance());

        // One queue serves every child. Each pass seeds it with configStore and runs until it is
        // empty, so it is empty again before the next child starts.
        Queue<PbStore> stores = new LinkedList<>();

        for (CsObjectRecord<?> child : referencedObjects) {
            CsObjectRecordName childName = child.getName();
            stores.add(configStore);
            // Breadth-first walk over configStore and every nested store, repeated once per child,
            // so the work grows with children times entries. Any entry at any depth whose string
            // value equals the child's name counts as a reference.
            while (!stores.isEmpty()) {
                PbStore store = stores.poll();
                for (PbStore subStore : store.stores()) {
                    stores.add(subStore);
                }
                for (PbStoreEntry entry : store) {
                    PbOptional<String> entryText = entry.getValueString();
                    // Entries without a string value are skipped. The match is on the exact name
                    // text, so one child can match several entries and be placed under several
                    // keys.
                    if (entryText.isPresent() && entryText.get().equals(childName.toString())) {
                        String key = entry.getAddress().toString();
                        // A trailing Name is dropped so the branch is named after the field, for
                        // example sipTransportName becomes sipTransport. A key that is exactly
                        // Name is kept, because stripping it would leave an empty key.
                        if (key.endsWith("Name") && key.length() > 4) {
                            key = key.substring(0, key.length() - 4);
                        }
                        // A taken key gets the smallest free numeric suffix counted from 0. If
                        // sipTransport and sipTransport0 are both taken, the loop stops at 1 and
                        // the key becomes sipTransport1. The first occurrence therefore has no
                        // suffix and the second gets 0.
                        if (settings.hasAddress(key)) {
                            int keyIncrement = 0;
                            while (settings.hasAddress(key + keyIncrement)) {
                                ++keyIncrement;
                            }
                            key = key + keyIncrement;
                        }
                        // A name already in the set was expanded earlier in this build, so only a
                        // stub with id, sort and optional name is stored. This ends recursion when
                        // objects reference each other, and each child name is expanded only the
                        // first time it is met.
                        if (includedObjects.contains(childName)) {
                            PbStore.Builder subSettings = PbStore.Builder.newInstance();
                            subSettings.setValue(Values.ID.getName(), child.getName().toString());
                            subSettings.setValue(Values.SORT.getName(), child.getSort().toString());
                            if (child.getComment().isPresent()) {
                                subSettings.setValue(Values.NAME.getName(), child.getComment().get());
                            }
                            settings.setStore(key, subSettings.build());
                        } else {
                            // The name is added before recursing, so a reference back to this
                            // child from inside its own subtree, or a later entry naming it again,
                            // gets a stub instead of a second expansion. The set belongs to the
                            // caller and stays filled after the call returns.
                            includedObjects.add(childName);
                            settings.setStore(key, buildTree(child, objectTable, includedObjects));
                        }
                    }
                }
            }
        }
        return settings.build();
    }


    /**
     * Method to extract all children of an object in an PbStore with the given @param{sort}
     *
     * @param object      the parent object for which all children should be extracted
     * @param objectTable an object table to restore the object references
     * @param sort        sort of the children to select
     * @return Pb Array store with all the children of the given parent object having the given sort
     */
    public static PbStore getChildObjects(CsObjectRecord<?> object, CsObjectTable objectTable, PbSort sort) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(sort, "sort");
        // The requested sort is compared as text with the value buildTree stored from
        // getSort().toString(), so both must render the same string.
        String sortString = sort.toString();
        // A fresh set starts the expansion from scratch for this root. The root itself is never
        // put in the set.
        PbStore objectTree = buildTree(object, objectTable, new HashSet<>());
        PbStore.Builder rootBuilder = PbStore.Builder.newArrayInstance();
        // The root node is checked too, so if the object itself has the requested sort it becomes
        // the first element. An object met along several paths is expanded once and stubbed
        // elsewhere, and every copy with the sort is appended, so the same id can appear more than
        // once.
        extractChildObjects(objectTree, sortString, rootBuilder);
        return rootBuilder.build();
    }

    /**
     * Resolves one related object of a telephony node, chosen by nodeObjectType, into an id,
     * display name and sort, or empty when nothing is found. Each case calls one NodeUtils lookup
     * on objectTable. csObjectTable is read only in the fallback for five digital identity and
     * trust types, and it is not checked for null.
     */
    public static PbOptional<AnfeIpcxSimpleObject> getNodeObject(TelephonyStack node,
                                                                 ConfigStatusObjectTable objectTable,
                                                                 NodeObjectType nodeObjectType,
                                                                 CsObjectTable csObjectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(nodeObjectType, "nodeObjectType");
        AnfeIpcxSimpleObject.Builder resultBuilder = AnfeIpcxSimpleObject.Builder.newInstance();
        // Stays empty for a type the switch does not handle and whenever the chosen lookup finds
        // nothing.
        PbOptional<? extends ConfigStatusObjectRecord<?, ?>> object = PbOptional.empty();
        switch (nodeObjectType) {
            case IPC_CLIENT:
                object = NodeUtils.getIpcClient(node, objectTable);
                break;
            case WEBRTC_SERVER:
                object = NodeUtils.getWebrtcServer(node, objectTable);
                break;
            case IPC_CLIENT_NETWORK_CONTROLLER:
                object = NodeUtils.getIpcClientNetworkController(node, objectTable);
                break;
            case IPC_CLIENT_NETWORK_PEER_WHITELIST:
                object = NodeUtils.getIpcClientNetworkPeerWhitelist(node, objectTable);
                break;
            case IPC_CLIENT_NETWORK_SECURITY_PROFILE:
                object = NodeUtils.getIpcClientNetworkSecurityProfile(node, objectTable);
                break;
            case IPC_CLIENT_QOS_PROFILE:
                object = NodeUtils.getIpcClientQosProfile(node, objectTable);
                break;
            case MEDIA_NEGOTIATION:
                object = NodeUtils.getMediaNegotiation(node, objectTable);
                break;
            case MEDIA_NEGOTIATION_NETWORK_CONTROLLER:
                object = NodeUtils.getMediaNegotiationNetworkController(node, objectTable);
                break;
            case MEDIA_NEGOTIATION_NETWORK_MAPPING:
                object = NodeUtils.getMediaNegotiationNetworkMapping(node, objectTable);
                break;
            case MEDIA_NEGOTIATION_NETWORK_PEER_WHITELIST:
                object = NodeUtils.getMediaNegotiationNetworkPeerWhitelist(node, objectTable);
                break;
            case MEDIA_NEGOTIATION_NETWORK_SECURITY_PROFILE:
                object = NodeUtils.getMediaNegotiationNetworkSecurityProfile(node, objectTable);
                break;
            case MEDIA_NEGOTIATION_NETWORK_STATIC_MAPPING:
                object = NodeUtils.getMediaNegotiationNetworkStaticMapping(node, objectTable);
                break;
            case MEDIA_NEGOTIATION_QOS_PROFILE:
                object = NodeUtils.getMediaNegotiationQosProfile(node, objectTable);
                break;
            case SIP_NODE:
                object = NodeUtils.getSipNode(node, objectTable);
                break;
            case SIP_USER_AGENT:
                object = NodeUtils.getSipUserAgent(node, objectTable);
                break;
            case SIP_TRANSPORT:
                object = NodeUtils.getSipTransport(node, objectTable);
                break;
            case SIP_TRANSPORT_NETWORK_CONTROLLER:
                object = NodeUtils.getSipTransportNetworkController(node, objectTable);
                break;
            case SIP_TRANSPORT_NETWORK_MAPPING:
                object = NodeUtils.getSipTransportNetworkMapping(node, objectTable);
                break;
            case SIP_TRANSPORT_NETWORK_PEER_WHITELIST:
                object = NodeUtils.getSipTransportNetworkPeerWhitelist(node, objectTable);
                break;
            case SIP_TRANSPORT_NETWORK_SECURITY_PROFILE:
                object = NodeUtils.getSipTransportNetworkSecurityProfile(node, objectTable);
                break;
            case SIP_TRANSPORT_NETWORK_STATIC_MAPPING:
                object = NodeUtils.getSipTransportNetworkStaticMapping(node, objectTable);
                break;
            case SIP_TRANSPORT_QOS_PROFILE:
                object = NodeUtils.getSipTransportQosProfile(node, objectTable);
                break;
            case WEBRTC_NODE:
                object = NodeUtils.getWebrtcNode(node, objectTable);
                break;
            case WEBSOCKET:
                object = NodeUtils.getWebsocket(node, objectTable);
                break;
            case MS_TEAMS_TENANT:
                object = NodeUtils.getMsTeamsTenantBackendMsTeamsTenant(node, objectTable);
                break;
            case MS_TEAMS_SBA_SIP_NODE:
                object = NodeUtils.getMsTeamsTenantBackendSbaSipNode(node, objectTable);
                break;
            case MS_TEAMS_SBA_SIP_USER_AGENT:
                object = NodeUtils.getMsTeamsTenantBackendSbaSipUserAgent(node, objectTable);
                break;
            case MS_TEAMS_SBA_SIP_TRANSPORT:
                object = NodeUtils.getMsTeamsTenantBackendSbaSipTransport(node, objectTable);
                break;
            case MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_CONTROLLER:
                object = NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkController(node, objectTable);
                break;
            case MS_TEAMS_SBA_SIP_TRANSPORT_QOS_PROFILE:
                object = NodeUtils.getMsTeamsTenantBackendSbaSIpTransportQosProfile(node, objectTable);
                break;
            case MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_SECURITY_PROFILE:
                object = NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkSecurityProfile(node, objectTable);
                break;
            case MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_STATIC_MAPPING:
                object = NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkStaticMapping(node, objectTable);
                break;
            case MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_PEER_WHITELIST:
                object = NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkPeerWhitelist(node, objectTable);
                break;
            case MS_TEAMS_SBA_SIP_TRANSPORT_NETWORK_MAPPING:
                object = NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkMapping(node, objectTable);
                break;
            case MS_TEAMS_SBA_MEDIA_NEGOTIATION:
                object = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiation(node, objectTable);
                break;
            case MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_CONTROLLER:
                object = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkController(node, objectTable);
                break;
            case MS_TEAMS_SBA_MEDIA_NEGOTIATION_QOS_PROFILE:
                object = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationQosProfile(node, objectTable);
                break;
            case MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_SECURITY_PROFILE:
                object = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkSecurityProfle(node, objectTable);
                break;
            case MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_STATIC_MAPPING:
                object = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkStaticMapping(node, objectTable);
                break;
            case MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_PEER_WHITELIST:
                object = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkPeerWhitelist(node, objectTable);
                break;
            case MS_TEAMS_SBA_MEDIA_NEGOTIATION_NETWORK_MAPPING:
                object = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkMapping(node, objectTable);
                break;
            case MS_TEAMS_CONNECTIVITY:
                object = NodeUtils.getMsTeamsTenantBackendConnectivity(node, objectTable);
                break;
            case MS_TEAMS_CLOUD_TRANSPORT_CONNECTION:
                object = NodeUtils.getMsTeamsTenantBackendCloudTransportConnection(node, objectTable);
                break;
            case MS_TEAMS_SBA_TRANSPORT_CONNECTION:
                object = NodeUtils.getMsTeamsTenantBackendSbaTransportConnection(node, objectTable);
                break;
            case MS_TEAMS_SBA_MEDIA_NEGOTIATION_DIGITAL_IDENTITY_AND_TRUST:
                object = NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationDigitalIdentityAndTrust(node, objectTable);
                break;
            case SFB_UCMA_NODE:
                object = NodeUtils.getSfbUcmaNode(node, objectTable);
                break;
            case SIP_TRANSPORT_DIGITAL_IDENTITY_AND_TRUST:
                object = NodeUtils.getSipTransportDigitalIdentityAndTrust(node, objectTable);
                break;
            case IPC_CLIENT_DIGITAL_IDENTITY_AND_TRUST:
                object = NodeUtils.getIpcClientDigitalIdentityAndTrust(node, objectTable);
                break;
            case MEDIA_NEGOTIATION_DIGITAL_IDENTITY_AND_TRUST:
                object = NodeUtils.getMediaNegotiationDigitalIdentityAndTrust(node, objectTable);
                break;
            case MS_TEAMS_SBA_SIP_TRANSPORT_DIGITAL_IDENTITY_AND_TRUST:
                object = NodeUtils.getMsTeamsTenantBackendSbaSipTransportDigitalIdentityAndTrust(node, objectTable);
                break;
            default: // nothing to do here
        }
        // in case the object is empty and a digital identity and trust is requested, the x509 stack is
        // resolved via the network security profile instead.
        // The resulting object gets the sort of the x509 stack and its comment as display name
        if (!object.isPresent()) {
            PbOptional<NetworkSecurityProfile> networkSecurityProfile = PbOptional.empty();
            // Only these five types take the fallback. For any other type networkSecurityProfile
            // stays empty, no id is set, and the method returns empty.
            if (nodeObjectType == NodeObjectType.IPC_CLIENT_DIGITAL_IDENTITY_AND_TRUST) {
                networkSecurityProfile = NodeUtils.getIpcClientNetworkSecurityProfile(node, objectTable);
            } else if (nodeObjectType == NodeObjectType.MEDIA_NEGOTIATION_DIGITAL_IDENTITY_AND_TRUST) {
                networkSecurityProfile = NodeUtils.getMediaNegotiationNetworkSecurityProfile(node, objectTable);
            } else if (nodeObjectType == NodeObjectType.MS_TEAMS_SBA_MEDIA_NEGOTIATION_DIGITAL_IDENTITY_AND_TRUST) {
                networkSecurityProfile =
                        NodeUtils.getMsTeamsTenantBackendSbaMediaNegotiationNetworkSecurityProfle(node, objectTable);
            } else if (nodeObjectType == NodeObjectType.MS_TEAMS_SBA_SIP_TRANSPORT_DIGITAL_IDENTITY_AND_TRUST) {
                networkSecurityProfile =
                        NodeUtils.getMsTeamsTenantBackendSbaSipTransportNetworkSecurityProfile(node, objectTable);
            } else if (nodeObjectType == NodeObjectType.SIP_TRANSPORT_DIGITAL_IDENTITY_AND_TRUST) {
                networkSecurityProfile = NodeUtils.getSipTransportNetworkSecurityProfile(node, objectTable);
            }
            if (networkSecurityProfile.isPresent()) {
                // The InsStack is looked up under the profile's own name, then the X.509 stack
                // under the name held in that InsStack's config. A miss at either step leaves the
                // id unset and the result empty.
                PbOptional<InsStack> insStack = csObjectTable.insStacks().get(networkSecurityProfile.get().getName());
                if (insStack.isPresent()) {
                    PbOptional<CryX509Stack> cryX509Stack =
                            csObjectTable.cryX509Stacks().get(insStack.get().getConfig().getCryX509StackName());
                    if (cryX509Stack.isPresent()) {
                        resultBuilder.setId(cryX509Stack.get().getName());
                        if (cryX509Stack.get().getComment().isPresent()) {
                            resultBuilder.setDisplayName(cryX509Stack.get().getComment());
                        }
                        // The sort set here is the X.509 stack's sort constant, not one derived
                        // from the requested node type.
                        resultBuilder.setSort(CryX509Stack.SORT);
                    }
                }
            }
        } else {
            resultBuilder.setId(object.get().getName());
            // The comment optional is passed as it is, so an object without a comment gets no
            // display name. The id and sort come straight from the found object.
            resultBuilder.setDisplayName(object.get().getComment());
            resultBuilder.setSort(object.get().getSort());
        }
        AnfeIpcxSimpleObject result = resultBuilder.build();
        // in case we get no entity ID the object was not found and the result should be empty
        if (!result.getId().isPresent()) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(result);
        }
    }

    /**
     * Recursive method to extract all objects from ObjectTree having the selected @param{sort}.
     *
     * @param objectTree  the parent object for which all children should be extracted
     * @param sort        select for which sort all objects should be extracted
     * @param rootBuilder A pb array store builder for the result
     */
    private static void extractChildObjects(PbStore objectTree, String sort, PbStore.Builder rootBuilder) {
        PbArguments.checkNotNull(objectTree, "objectTree");
        PbArguments.checkNotNull(sort, "sort");
        PbArguments.checkNotNull(rootBuilder, "builder");
        // A node is collected only when its own sort value matches. A node without a sort value is
        // never collected but is still descended into.
        PbOptional<String> nodeSort = objectTree.getValue(Values.SORT.getName());
        if (nodeSort.isPresent() && nodeSort.get().equals(sort)) {
            // Only the meta values are copied, so the array holds flat records without any of the
            // node's subtrees.
            rootBuilder.appendStore(copyNode(objectTree));
        }
        // Pre-order walk: a matching node is appended before its descendants, which follow in the
        // order addresses() yields them.
        for (PbStoreAddress address : objectTree.addresses()) {
            // ignore all meta parameter in the object tree, these parameters are not part of the result.
            if (address.toString().equals(Values.NAME.getName()) || address.toString().equals(Values.ID.getName())
                    || address.toString().equals(Values.SORT.getName())) {
                continue;
            }
            // Addresses holding plain values have no sub-store and are passed over. Only nested
            // stores, which are the child nodes and stubs built by buildTree, are descended into.
            PbOptional<PbStore> subTree = objectTree.getStore(address);
            if (subTree.isPresent()) {
                extractChildObjects(subTree.get(), sort, rootBuilder);
            }
        }
    }

    /**
     * Extract all meta parameter from the ObjectTree
     * Meta parameter are name, sort and id.
     *
     * @param tree ObjectTree to extract from
     * @return PbStore with only the meta parameter name, sort and id
     */
    private static PbStore copyNode(PbStore tree) {
        // Each meta key is copied only when present, so a node that had no comment yields a record
        // without a name.
        PbStore.Builder builder = PbStore.Builder.newInstance();
        PbOptional<String> name = tree.getValue(Values.NAME.getName());
        if (name.isPresent()) {
            builder.setValue(Values.NAME.getName(), name.get());
        }
        PbOptional<String> id = tree.getValue(Values.ID.getName());
        if (id.isPresent()) {
            builder.setValue(Values.ID.getName(), id.get());
        }
        PbOptional<String> sort = tree.getValue(Values.SORT.getName());
        if (sort.isPresent()) {
            builder.setValue(Values.SORT.getName(), sort.get());
        }
        return builder.build();
    }
}
