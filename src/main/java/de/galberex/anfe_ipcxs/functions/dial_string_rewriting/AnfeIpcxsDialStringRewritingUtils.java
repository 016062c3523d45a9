package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteListRest;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/**
 * Helpers that resolve rewrite domains, rules and the SIP node behind a telephony node from
 * request parameters, and rebuild the immutable config objects they change.
 */
public class AnfeIpcxsDialStringRewritingUtils {

    /**
     * Get a rewrite domain object from a request.
     * <p>
     * This will first look in all comments for the rule set. This works because
     * rule sets are usually made up of human selectable names, whereas domain
     * names are considered unreadable uuids.
     * </p>
     * 
     * @param request the request containing the "dialStringRewriting" parameter
     * @param telephonyRewriteDomains the rewrite domains to search in
     * @return the matching rewrite domain
     * @throws PbException if the rewrite domain is ambiguous or could not be found
     */
    public static TelephonyRewriteDomain getRewriteDomain(IpcxRequest request,
            TelephonyRewriteDomainTable telephonyRewriteDomains) throws PbException {
        final TelephonyRewriteDomain result;

        PbOptional<String> rewriteName = request.getParams()
                .getValue(Params.DIAL_STRING_REWRITING.getName());

        // Search comments for the rule set.
        TelephonyRewriteDomain commentRewriteDomain = null;
        // A comment match is tried first; it must be unique, otherwise the request is rejected
        // even if one of the matching entries could also be addressed by id.
        if (telephonyRewriteDomains.containsComment(rewriteName.get())) {
            for (TelephonyRewriteDomain telephonyRewriteDomain : telephonyRewriteDomains) {

                if (!telephonyRewriteDomain.getComment().equals(rewriteName.get())) {
                    continue;
                }

                // A second domain with the same comment makes the lookup ambiguous, so the request
                // fails instead of picking the first one.
                if (commentRewriteDomain != null) {
                    throw IpcxBadRequestException.newInstance(String
                            .format("Ambigious call made. Multiple entries found for dial string rewriting \"%s\".", rewriteName.get()));
                }

                commentRewriteDomain = telephonyRewriteDomain;
            }
        }

        // A unique match by comment is used before looking up the id.
        if (commentRewriteDomain != null) {
            return commentRewriteDomain;
        }

        // Only reached when no comment matched; the value must then parse as a record name, or the
        // lookup fails with a bad request.
        PbOptional<CsObjectRecordName> nameFromRequest = CsObjectRecordName.fromString(rewriteName.get());

        if (!nameFromRequest.isPresent()) {
            throw IpcxBadRequestException.newInstance(String.format("Could not find dial string rewriting by looking for \"%s\".", rewriteName.get()));
        }

        result = telephonyRewriteDomains.get(nameFromRequest).orElse(null);

        // A well-formed name that is not in the table is reported with the parsed id, not the raw
        // parameter.
        if (result == null) {
            throw IpcxBadRequestException.newInstance(String.format("No dial string rewriting found with id \"%s\".", nameFromRequest.get()));
        }

        return result;
    }

    /**
     * Get a tel rewrite rule ("rule" or "index") from an anynode config
     * 
     * @param request the request sent to search for a rule
     * @param object the rewrite domain, where the rule could be found
     * @return the searched rule, or null if no rule matches the given name
     * @throws PbException if neither or both parameters were given, multiple
     * rules match the name, or the index is out of range.
     */
    public static TelRewrite getTelRewrite(IpcxRequest request, TelephonyRewriteDomain object) throws PbException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(object, "object");

        // The cast assumes every rewrite domain carries TelephonyRewriteDomainOptions as its
        // config.
        TelRewriteList telRewriteList = ((TelephonyRewriteDomainOptions) object.getConfig()).getRewriteTable().getRewrites();

        PbOptional<String> requestRulesString = request.getParams().getValue(Params.RULE.getName());
        PbOptional<Integer> requestRulesIndex = request.getParams().getValueInt(Params.INDEX.getName());

        // Exactly one of "rule" and "index" must be given; both or neither is a bad request.
        if (!requestRulesString.isPresent() && !requestRulesIndex.isPresent()) {
            throw IpcxBadRequestException.newInstance(
                    "Mandatory query string parameter \"rule\" or \"index\" for this request.");
        } else if (requestRulesString.isPresent() && requestRulesIndex.isPresent()) {
            throw IpcxBadRequestException.newInstance("Please use only either \"rule\" or \"index\". Not both.");
        } else {
            if (requestRulesString.isPresent()) {
                TelRewrite result = null;
                for (TelRewrite telRewrite : telRewriteList) {
                    // A rule matches when either its comment or its display name equals the
                    // requested string.
                    if (!telRewrite.getComment().equals(requestRulesString) &&
                            !telRewrite.getDisplayName().equals(requestRulesString)) {
                        continue;
                    }

                    // Two rules matching the same string, by comment or by display name, make the
                    // request ambiguous.
                    if (result != null) {
                        throw IpcxBadRequestException.newInstance(String.format(
                                "Ambiigious call made. Multiple entries found for rule \"%s\".",
                                requestRulesString.get()));
                    }

                    result = telRewrite;
                }

                // Unlike the index branch, no match returns null here rather than throwing, so
                // callers must handle null.
                return result;
            } else if (requestRulesIndex.isPresent()) {
                try {
                    // The index is zero based; a negative or too large index becomes a bad request
                    // instead of escaping as a runtime exception.
                    return telRewriteList.get(requestRulesIndex.get());
                } catch (IndexOutOfBoundsException e) {
                    throw IpcxBadRequestException.newInstance(e);
                }
            } else { // impossible
                throw new PbUnreachableCodeError();
            }
        }
    }

    /**
     * Return the rewrite domain object from a request
     * @param request the request, the function received
     * @param objectTable the {@link de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable} of the configuration
     * @param incoming true if incoming rewrite domain is requested.
     * @return Optional containing the appropriate {@link de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain}.
     */
    public static PbOptional<TelephonyRewriteDomain> getRewriteDomainFromNode(IpcxRequest request, ConfigStatusObjectTable objectTable, boolean incoming) throws IpcxBadRequestException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Check query String for parameter "node"
        String nodeName = request.getParams().getValue(Params.NODE.getName()).orElse(null);
        // The "node" parameter is mandatory for every node-based lookup.
        if (nodeName == null) {
            throw IpcxBadRequestException.newInstance(String.format("Parameter %s is missing.", Params.NODE.getName()));
        }

        // Check if a telephony stack with the corresponding id is available
        PbOptional<TelephonyStack> node = objectTable.telephonyStacks().get(CsObjectRecordName.fromString(nodeName));
        // If a stack with this id was not found, but the comment is in the table, assume this is the node we look
        // for
        if (!node.isPresent() && objectTable.telephonyStacks().containsComment(nodeName)) {
            for (TelephonyStack telephonyStack : objectTable.telephonyStacks()) {
                if (!telephonyStack.getComment().equals(nodeName)) {
                    continue;
                }

                if (!telephonyStack.getComment().equals(nodeName)) {
                    continue;
                }

                if (node.isPresent()) {
                    String reason =  "Node \""  + nodeName + "\" is not unique. Use the id to address the correct node.";
                    throw IpcxBadRequestException.newInstance(reason);
                }

                node = PbOptional.of(telephonyStack);
            }
        }

        if (!node.isPresent()) {
            String reason = "Node \"" + nodeName + "\" not found.";
            throw IpcxBadRequestException.newInstance(reason);
        }

        // Check for an available SIP node that corresponds to the telephony node
        PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(node.get().getName(), objectTable);
        if (!sipNode.isPresent()) {
            String reason = "The node \"" + nodeName + "\" was found, but doesn't have a SIP node in it's graph.";
            throw IpcxBadRequestException.newInstance(reason);
        }

        // Search for the rewrite domain that corresponds to the SIP rewrite domain
        PbOptional<TelephonyRewriteDomain> rewriteDomain;
        if (incoming) {
            // May be empty when the SIP address names no domain or one missing from the table; the
            // caller decides what that means.
            rewriteDomain = objectTable.telephonyRewriteDomains().get(((TelephonyViaSipOptions)sipNode.get().getConfig()).getMap().getAddress().getIncomingRewriteDomainName());
        } else {
            rewriteDomain = objectTable.telephonyRewriteDomains().get(((TelephonyViaSipOptions)sipNode.get().getConfig()).getMap().getAddress().getOutgoingRewriteDomainName());
        }

        return rewriteDomain;
    }

    /**
     * Set the incoming or outgoing rewrite domain of the SIP node belonging to the requested node
     * @param request the request, the function received
     * @param objectTable the {@link de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable} of the configuration
     * @param rewriteDomainName the name of the rewrite domain to set
     * @param incoming true if the incoming rewrite domain is set.
     * @return the modified {@link de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable}.
     */
    public static ConfigStatusObjectTable setRewriteDomainOfNode(IpcxRequest request, ConfigStatusObjectTable objectTable, CsObjectRecordName rewriteDomainName, boolean incoming) throws IpcxBadRequestException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Check query String for parameter "node"
        String nodeName = request.getParams().getValue(Params.NODE.getName()).orElse(null);
        if (nodeName == null) {
            throw IpcxBadRequestException.newInstance(String.format("Parameter %s is missing.", Params.NODE.getName()));
        }

        // Check if a telephony stack with the corresponding id is available
        PbOptional<TelephonyStack> node = objectTable.telephonyStacks().get(CsObjectRecordName.fromString(nodeName));
        // If a stack with this id was not found, but the comment is in the table, assume this is the node we look
        // for
        if (!node.isPresent() && objectTable.telephonyStacks().containsComment(nodeName)) {
            for (TelephonyStack telephonyStack : objectTable.telephonyStacks()) {
                if (!telephonyStack.getComment().equals(nodeName)) {
                    continue;
                }

                if (!telephonyStack.getComment().equals(nodeName)) {
                    continue;
                }

                if (node.isPresent()) {
                    String reason =  "Node \""  + nodeName + "\" is not unique. Use the id to address the correct node.";
                    throw IpcxBadRequestException.newInstance(reason);
                }

                node = PbOptional.of(telephonyStack);
            }
        }

        if (!node.isPresent()) {
            String reason = "Node \"" + nodeName + "\" not found.";
            throw IpcxBadRequestException.newInstance(reason);
        }

        // Check for an available SIP node that corresponds to the telephony node
        PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(node.get().getName(), objectTable);
        if (!sipNode.isPresent()) {
            String reason = "The node \"" + nodeName + "\" was found, but doesn't have a SIP node in it's graph.";
            throw IpcxBadRequestException.newInstance(reason);
        }

        // Each config level is immutable, so the change is rebuilt bottom-up: address, map,
        // options, stack, then the table.
        TelephonyViaSipOptions sipNodeOptions = (TelephonyViaSipOptions) sipNode.get().getConfig();
        TelephonyViaSipMap telSipMap = sipNodeOptions.getMap();
        TelephonyViaSipMapAddress telSipMapAddress = telSipMap.getAddress();
        if (incoming) {
            telSipMapAddress = telSipMapAddress.newBuilder()
                    .setIncomingRewriteDomainName(rewriteDomainName)
                    .build();
        } else {
            telSipMapAddress = telSipMapAddress.newBuilder()
                    .setOutgoingRewriteDomainName(rewriteDomainName)
                    .build();
        }

        telSipMap = telSipMap.newBuilder()
                .setAddress(telSipMapAddress)
                .build();

        sipNodeOptions = sipNodeOptions.newBuilder()
                .setMap(telSipMap)
                .build();

        TelephonyViaSipStack newSipNode = sipNode.get().newBuilder()
                .setConfig(sipNodeOptions)
                .build();

        ConfigStatusObjectTable.Builder objectTableBuilder = objectTable.newBuilder();
        // Replace keys on the stack name, which the builder keeps, so the existing SIP stack entry
        // is overwritten.
        objectTableBuilder.telephonyViaSipStacks().replace(newSipNode);

        return objectTableBuilder.build();
    }

    /**
     * Modifies the {@link de.galberex.xzwo.tel.rewrite.TelRewriteList} given by the request,
     * sets it on the rewrite domain given by the node and returns it again.
     * @param request the request, the function received
     * @param receivedRewrites the received {@link de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteListRest}
     * @param objectTable the {@link de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable} of the configuration
     * @param incoming true if incoming rewrite domain is requested.
     * @param append only append or replace the rules
     * @return modified {@link de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable} and the modified {@link de.galberex.xzwo.tel.rewrite.TelRewriteList}.
     * @throws PbException if no appropriate node could be found
     */
    public static Pair<ConfigStatusObjectTable, TelRewriteList> modifyTelephonyRewriteRules(IpcxRequest request, TelRewriteListRest receivedRewrites, ConfigStatusObjectTable objectTable, boolean incoming, boolean append) throws PbException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(receivedRewrites, "receivedRewrites");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // The builder is taken from the original table before any change; both replacements below
        // go into this one copy.
        ConfigStatusObjectTable.Builder objectsBuilder = objectTable.newBuilder();

        // Check query String for parameter "node"
        String nodeName = request.getParams().getValue(Params.NODE.getName()).orElse(null);
        if (nodeName == null) {
            throw IpcxBadRequestException.newInstance(String.format("Parameter %s is missing.", Params.NODE.getName()));
        }

        // Check if a telephony stack with the corresponding id is available
        PbOptional<TelephonyStack> node = objectTable.telephonyStacks().get(CsObjectRecordName.fromString(nodeName));
        // If a stack with this id was not found, but the comment is in the table, assume this is the node we look
        // for
        if (!node.isPresent() && objectTable.telephonyStacks().containsComment(nodeName)) {
            for (TelephonyStack telephonyStack : objectTable.telephonyStacks()) {
                if (!telephonyStack.getComment().equals(nodeName)) {
                    continue;
                }

                if (!telephonyStack.getComment().equals(nodeName)) {
                    continue;
                }

                if (node.isPresent()) {
                    String reason =  "Node \""  + nodeName + "\" is not unique. Use the id to address the correct node.";
                    throw IpcxBadRequestException.newInstance(reason);
                }

                node = PbOptional.of(telephonyStack);
            }
        }

        if (!node.isPresent()) {
            String reason = "Node \"" + nodeName + "\" not found.";
            throw IpcxBadRequestException.newInstance(reason);
        }

        // Check for an available SIP node that corresponds to the telephony node
        PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(node.get().getName(), objectTable);
        if (!sipNode.isPresent()) {
            String reason = "The node \"" + nodeName + "\" was found, but doesn't have a SIP node in it's graph.";
            throw IpcxBadRequestException.newInstance(reason);
        }

        TelephonyViaSipOptions sipNodeOptions = (TelephonyViaSipOptions) sipNode.get().getConfig();
        PbOptional<TelephonyRewriteDomain> optRewriteDomain;
        if (incoming) {
            optRewriteDomain = objectTable.telephonyRewriteDomains().get(sipNodeOptions.getMap().getAddress().getIncomingRewriteDomainName());
        } else {
            optRewriteDomain = objectTable.telephonyRewriteDomains().get(sipNodeOptions.getMap().getAddress().getOutgoingRewriteDomainName());
        }

        TelephonyRewriteDomain rewriteDomain;
        // When the SIP node has no usable domain, a new one with a fresh UUID name is created and
        // linked below.
        if (optRewriteDomain.isPresent()) {
            rewriteDomain = optRewriteDomain.get();
        } else {
            rewriteDomain = TelephonyRewriteDomain.newInstance(CsObjectRecordName.newUuidInstance());
        }

        TelephonyRewriteDomainOptions rewriteDomainOptions = (TelephonyRewriteDomainOptions) rewriteDomain.getConfig();
        TelRewriteTable rewriteTable = rewriteDomainOptions.getRewriteTable();

        // Append keeps existing rules and adds the received ones after them, e.g. 3 existing plus
        // 2 received gives 5; otherwise the received list replaces them all.
        if (append) {
            TelRewriteList.Builder rewritesBuilder = rewriteTable.getRewrites().newBuilder();
            rewritesBuilder.addAll(receivedRewrites.toTelRewriteList());
            rewriteTable = rewriteTable.newBuilder()
                    .setRewrites(rewritesBuilder.build())
                    .build();
        } else {
            rewriteTable = rewriteTable.newBuilder()
                    .setRewrites(receivedRewrites.toTelRewriteList())
                    .build();
        }

        rewriteDomainOptions = rewriteDomainOptions.newBuilder()
                .setRewriteTable(rewriteTable)
                .build();

        rewriteDomain = rewriteDomain.newBuilder()
                .setConfig(rewriteDomainOptions)
                .build();

        // The domain is stored before the SIP address is pointed at it, so a newly created domain
        // also exists in the returned table.
        objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

        TelephonyViaSipMap telSipMap = sipNodeOptions.getMap();
        TelephonyViaSipMapAddress telSipMapAddres = telSipMap.getAddress();
        // The SIP address is always rewritten to this domain's name, which matters when the domain
        // was just created.
        if (incoming) {
            telSipMapAddres = telSipMapAddres.newBuilder()
                    .setIncomingRewriteDomainName(rewriteDomain.getName())
                    .build();
        } else {
            telSipMapAddres = telSipMapAddres.newBuilder()
                    .setOutgoingRewriteDomainName(rewriteDomain.getName())
                    .build();
        }

        telSipMap = telSipMap.newBuilder()
                .setAddress(telSipMapAddres)
                .build();

        sipNodeOptions = sipNodeOptions.newBuilder()
                .setMap(telSipMap)
                .build();

        sipNode = PbOptional.of(sipNode.get().newBuilder()
                        .setConfig(sipNodeOptions)
                        .build()
        );

        objectsBuilder.telephonyViaSipStacks().replace(sipNode.get());

        // Returns the updated table together with the rule list as now stored in the domain.
        return Pair.newInstance(objectsBuilder.build(), rewriteTable.getRewrites());
    }

    /**
     * Query string parameter names used by the lookups above.
     */
    public enum Params {
        DIAL_STRING_REWRITING("dialStringRewriting"),
        RULE("rule"),
        INDEX("index"),
        NODE("node");

        private String name;

        Params(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
