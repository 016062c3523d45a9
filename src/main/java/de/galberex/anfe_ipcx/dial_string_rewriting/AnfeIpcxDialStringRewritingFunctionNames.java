/*
 * Declares the remote functions for dial string rewriting as shared constants, each built once at
 * class load from AnfeIpcxModule.INSTANCE and a fixed name string. They form three groups that
 * differ only in their name strings. The first works on whole rewriting entries (get, set, add,
 * remove). The second works on the rule list (get, set, remove, clear, import, export). The third
 * has separate get, set, add and remove functions for incoming and for outgoing rules. The class
 * only names these functions and calls none of them.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

/**
 * All fields are static final and are set during class initialization in the order written, so the
 * first read of any field creates every handle in this class.
 */
public class AnfeIpcxDialStringRewritingFunctionNames
{
	public static final IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetDialStringRewriting"));
	public static final IpcxFunction FUNCTION_ANYNODE_SET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetDialStringRewriting"));
	public static final IpcxFunction FUNCTION_ANYNODE_ADD = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddDialStringRewriting"));
	public static final IpcxFunction FUNCTION_ANYNODE_REMOVE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveDialStringRewriting"));

	/**
	 * The rule-list group uses "RewriteRules" in its name strings, while the four entries above
	 * use plain "DialStringRewriting". Each string is passed unchanged to IpcxName.newInstance.
	 */
	public static final IpcxFunction FUNCTION_ANYNODE_GET_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetDialStringRewriteRules"));
	public static final IpcxFunction FUNCTION_ANYNODE_SET_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetDialStringRewriteRules"));
	public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveDialStringRewriteRules"));
	public static final IpcxFunction FUNCTION_ANYNODE_CLEAR_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeClearDialStringRewriteRules"));
	public static final IpcxFunction FUNCTION_ANYNODE_IMPORT_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeImportDialStringRewriteRules"));
	public static final IpcxFunction FUNCTION_ANYNODE_EXPORT_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeExportDialStringRewriteRules"));

	// ANFE dial string rewriting: incoming API
	public static final IpcxFunction FUNCTION_ANYNODE_GET_INCOMING_REWRITE_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetIncomingDialStringRewriteRules"));
	/**
	 * The incoming and outgoing groups mirror each other one for one. They differ only by the word
	 * Incoming or Outgoing inside the name string.
	 */
	public static final IpcxFunction FUNCTION_ANYNODE_SET_INCOMING_REWRITE_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetIncomingDialStringRewriteRules"));
	public static final IpcxFunction FUNCTION_ANYNODE_ADD_INCOMING_REWRITE_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddIncomingDialStringRewriteRules"));
	public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_INCOMING_REWRITE_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveIncomingDialStringRewriteRules"));

	// ANFE dial string rewriting: outgoing API
	public static final IpcxFunction FUNCTION_ANYNODE_GET_OUTGOING_REWRITE_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetOutgoingDialStringRewriteRules"));
	/**
	 * Outgoing set, add and remove follow the same naming pattern as their incoming counterparts
	 * above. Each one is its own IpcxFunction instance.
	 */
	public static final IpcxFunction FUNCTION_ANYNODE_SET_OUTGOING_REWRITE_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetOutgoingDialStringRewriteRules"));
	public static final IpcxFunction FUNCTION_ANYNODE_ADD_OUTGOING_REWRITE_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddOutgoingDialStringRewriteRules"));
	public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_OUTGOING_REWRITE_RULES
			= IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveOutgoingDialStringRewriteRules"));
}
