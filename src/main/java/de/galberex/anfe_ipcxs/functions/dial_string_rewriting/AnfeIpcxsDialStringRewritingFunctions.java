/*
 * Publishes eighteen dial string rewriting operations in two registries at once. Each operation's
 * handler object goes into Ipcx and its REST mapping options go into IpcxRest, both keyed by the
 * same name constant from AnfeIpcxDialStringRewritingFunctionNames. _register and _deregister work
 * as a pair over the same eighteen names in the same order. A name added only to _register is not
 * removed by _deregister. The class keeps no state of its own between the two calls.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxDialStringRewritingFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.dial_string_rewriting.AnfeIpcxsDialStringRewritingMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Registers the dial string rewriting functions (whole rewriting, rule list, incoming and outgoing
 * node rules) with Ipcx and their REST mappings under the same names, and removes both again.
 */
public class AnfeIpcxsDialStringRewritingFunctions {

    /**
     * Creates one fresh handler object per function on each call. Every Ipcx registration passes 0
     * and an empty PbOptional as its second and fourth arguments. Each is followed at once by the
     * IpcxRest registration of the same name, using the mapping options constant for that
     * operation.
     */
    public static void _register() {
        // The four anynode-level operations come first, in the order get, set, add and remove.
        // Each has a handler class and a mapping constant whose names match the operation.
        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET,
                0,
                new AnfeIpcxsGetDialStringRewritingFunc(),
                PbOptional.empty());
        // IpcxRest gets only the name and the mapping options, with no handler. The name passed
        // here must be the same constant as in the Ipcx call above, since that shared name is all
        // the two registrations have in common.
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET,
                AnfeIpcxsDialStringRewritingMappings.GET_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET,
                0,
                new AnfeIpcxsSetDialStringRewritingFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET,
                AnfeIpcxsDialStringRewritingMappings.SET_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD,
                0,
                new AnfeIpcxsAddDialStringRewritingFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD,
                AnfeIpcxsDialStringRewritingMappings.ADD_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE,
                0,
                new AnfeIpcxsRemoveDialStringRewritingFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE,
                AnfeIpcxsDialStringRewritingMappings.REMOVE_FUNCTION_MAPPING_OPTIONS);

        // The rule list operations follow in the order get, set, remove, clear, import and export.
        // This group has no add operation.
        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_RULES,
                0,
                new AnfeIpcxsGetDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_RULES,
                AnfeIpcxsDialStringRewritingMappings.RULES_GET_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_RULES,
                0,
                new AnfeIpcxsSetDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_RULES,
                AnfeIpcxsDialStringRewritingMappings.RULES_SET_FUNCTION_MAPPING_OPTIONS);

        // The remove-rules name is served by AnfeIpcxsRemoveDialStringRewriteRuleFunc. That class
        // name is singular while the constant is plural, so a search for the plural class name
        // will not find the handler.
        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_RULES,
                0,
                new AnfeIpcxsRemoveDialStringRewriteRuleFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_RULES,
                AnfeIpcxsDialStringRewritingMappings.RULES_REMOVE_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_CLEAR_RULES,
                0,
                new AnfeIpcxsClearDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_CLEAR_RULES,
                AnfeIpcxsDialStringRewritingMappings.RULES_CLEAR_FUNCTION_MAPPING_OPTIONS);

        // Import and export are registered exactly like the other operations. Anything they do
        // with formats lives in their handler classes and mapping options, not here.
        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_IMPORT_RULES,
                0,
                new AnfeIpcxsImportDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_IMPORT_RULES,
                AnfeIpcxsDialStringRewritingMappings.RULES_IMPORT_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_EXPORT_RULES,
                0,
                new AnfeIpcxsExportDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_EXPORT_RULES,
                AnfeIpcxsDialStringRewritingMappings.RULES_EXPORT_FUNCTION_MAPPING_OPTIONS);

        // The per-node rule operations come in two groups of four, incoming then outgoing, each in
        // the order get, set, add and remove. Every name, handler class and mapping constant
        // carries the INCOMING or OUTGOING marker. Mixing the markers up within one pair would
        // give a REST name the other direction's mapping options.
        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_INCOMING_REWRITE_RULES,
                0,
                new AnfeIpcxsGetNodeIncomingDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_INCOMING_REWRITE_RULES,
                AnfeIpcxsDialStringRewritingMappings.GET_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_INCOMING_REWRITE_RULES,
                0,
                new AnfeIpcxsSetNodeIncomingDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_INCOMING_REWRITE_RULES,
                AnfeIpcxsDialStringRewritingMappings.SET_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD_INCOMING_REWRITE_RULES,
                0,
                new AnfeIpcxsAddNodeIncomingDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD_INCOMING_REWRITE_RULES,
                AnfeIpcxsDialStringRewritingMappings.ADD_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_INCOMING_REWRITE_RULES,
                0,
                new AnfeIpcxsRemoveNodeIncomingDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_INCOMING_REWRITE_RULES,
                AnfeIpcxsDialStringRewritingMappings.REMOVE_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS);

        // The outgoing group mirrors the incoming group above in the same get, set, add, remove
        // order.
        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_OUTGOING_REWRITE_RULES,
                0,
                new AnfeIpcxsGetNodeOutgoingDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_OUTGOING_REWRITE_RULES,
                AnfeIpcxsDialStringRewritingMappings.GET_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_OUTGOING_REWRITE_RULES,
                0,
                new AnfeIpcxsSetNodeOutgoingDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_OUTGOING_REWRITE_RULES,
                AnfeIpcxsDialStringRewritingMappings.SET_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD_OUTGOING_REWRITE_RULES,
                0,
                new AnfeIpcxsAddNodeOutgoingDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD_OUTGOING_REWRITE_RULES,
                AnfeIpcxsDialStringRewritingMappings.ADD_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS);

        // This is the last pair, and the last pair in _deregister removes this same name.
        // Appending a new operation both here and at the end of _deregister keeps the two lists in
        // step.
        Ipcx.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_OUTGOING_REWRITE_RULES,
                0,
                new AnfeIpcxsRemoveNodeOutgoingDialStringRewriteRulesFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_OUTGOING_REWRITE_RULES,
                AnfeIpcxsDialStringRewritingMappings.REMOVE_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * Removes each of the eighteen names from Ipcx and then from IpcxRest, in the same order
     * _register added them. Deregistration needs only the name, so no handler or mapping object
     * has to be kept between the two calls.
     */
    public static void _deregister() {
        // Each name is removed from both registries back to back. A function is therefore half
        // removed only between the two calls of one pair.
        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_CLEAR_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_CLEAR_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_IMPORT_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_IMPORT_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_EXPORT_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_EXPORT_RULES);

        // The remaining eight pairs remove the per-node incoming and outgoing names, matching the
        // last eight registrations.
        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_INCOMING_REWRITE_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_INCOMING_REWRITE_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_INCOMING_REWRITE_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_INCOMING_REWRITE_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD_INCOMING_REWRITE_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD_INCOMING_REWRITE_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_INCOMING_REWRITE_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_INCOMING_REWRITE_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_OUTGOING_REWRITE_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_GET_OUTGOING_REWRITE_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_OUTGOING_REWRITE_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_SET_OUTGOING_REWRITE_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD_OUTGOING_REWRITE_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_ADD_OUTGOING_REWRITE_RULES);

        Ipcx.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_OUTGOING_REWRITE_RULES);
        IpcxRest.deregisterFunction(AnfeIpcxDialStringRewritingFunctionNames.FUNCTION_ANYNODE_REMOVE_OUTGOING_REWRITE_RULES);
    }
}
