/*
 * Holds the immutable settings that turn events into SMTP mail: which SMTP client to use, message
 * profile, body and subject templates, per-severity priorities, sender and recipients, a duration
 * limit in seconds, and the keyword names that templates refer to. Instances are made only through
 * the nested Builder, either from its defaults, from a copy of an existing instance, or by restore
 * from a PbStore written by store. The two private key enums give every persisted entry its
 * address, so store and Builder.restore must use the same constants for a value to survive a round
 * trip. Most settings are PbDefaultable; they are written only when explicitly set or when the
 * caller asks for defaults.
 */
package de.galberex.xzwo.ev.smtp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.smtp.SmtpAddressList;
import de.galberex.xzwo.smtp.SmtpAddressOptions;
import de.galberex.xzwo.smtp.SmtpPriorityType;

/**
 * Every field is final and is set once from a Builder. The only mutable state is the lazily cached
 * hash code.
 */
public class EvSmtpOptions {

	/**
	 * Used only by the Builder's no-argument constructor. A Builder starts with this profile, so a
	 * fresh instance renders with the HTML default template when store is asked for defaults.
	 */
	private static final SmtpMessageProfile DEFAULT_MESSAGE_PROFILE 
			= SmtpMessageProfile.HTML;
	private static final SmtpMessageTemplateType DEFAULT_MESSAGE_TEMPLATE_TYPE
			= SmtpMessageTemplateType.AUTO;
	/**
	 * All three severity priorities default to the same NORMAL value. They are kept as separate
	 * constants so each getter and each store branch has its own fallback.
	 */
	private static final SmtpPriorityType DEFAULT_MESSAGE_PRIORITY_INFORMATIONAL
			= SmtpPriorityType.NORMAL;
	private static final SmtpPriorityType DEFAULT_MESSAGE_PRIORITY_WARNING
			= SmtpPriorityType.NORMAL;
	private static final SmtpPriorityType DEFAULT_MESSAGE_PRIORITY_ERROR
			= SmtpPriorityType.NORMAL;
	/**
	 * The fallback used by store when maxDurationSeconds is still default and defaults are
	 * requested. With no override, the stored integer is 10.
	 */
	private static final PbIntPositive DEFAULT_MAX_DURATION_SECONDS
			= PbIntPositive.valueOf(10);
	/**
	 * The keyword defaults below are the bare names that the default templates use after "$". For
	 * example, DEFAULT_KEYWORD_SYSTEM_NAME "systemName" matches "{% $systemName %}" in all three
	 * non-empty defaults.
	 */
	private static final String DEFAULT_KEYWORD_DATETIME 
			= "dateTime";
	private static final String DEFAULT_KEYWORD_SEVERITY 
			= "severity";
	private static final String DEFAULT_KEYWORD_SEVERITY_INFO 
			= "informational";
	private static final String DEFAULT_KEYWORD_SEVERITY_WARNING
			= "warning";
	private static final String DEFAULT_KEYWORD_SEVERITY_ERROR 
			= "error";
	private static final String DEFAULT_KEYWORD_EVENT_ID 
			= "id";
	private static final String DEFAULT_KEYWORD_MESSAGE_TEXT 
			= "message";
	private static final String DEFAULT_KEYWORD_EVENT_PARAM_1 
			= "param1";
	private static final String DEFAULT_KEYWORD_EVENT_PARAM_2 
			= "param2";
	private static final String DEFAULT_KEYWORD_EVENT_PARAM_3 
			= "param3";
	private static final String DEFAULT_KEYWORD_EVENT_PARAM_4 
			= "param4";
	private static final String DEFAULT_KEYWORD_VERSION 
			= "version";
	private static final String DEFAULT_KEYWORD_SYSTEM_ID 
			= "systemId";
	private static final String DEFAULT_KEYWORD_SYSTEM_NAME 
			= "systemName";
	private static final String DEFAULT_KEYWORD_FRONTEND_LINK 
			= "frontendLink";
	/**
	 * The default body for the TEXT profile: five tab-aligned label lines, each with one
	 * placeholder. store copies it into the output only when the template is still default,
	 * defaults are included and the profile is TEXT.
	 */
	private static final PbStringList DEFAULT_MESSAGE_TEMPLATE_TEXT
			= PbStringList.newInstance(new String[] {
					"System Name:\t\t{% $systemName %}",
					"anynode Version:\t{% $version %}",
					"Severity:\t\t\t{% $severity %}",
					"Event Id:\t\t\t{% $id %}",
					"Message:\t\t\t{% $message %}"
				});
	/**
	 * The default body for the NONE profile is an empty list, so a default template under NONE is
	 * stored as an empty string list rather than being left out.
	 */
	private static final PbStringList DEFAULT_MESSAGE_TEMPLATE_NONE
			= PbStringList.getEmptyInstance();
	/**
	 * The default body for the HTML profile. Its first table shows system name, version and the
	 * frontend link. Its second table holds one row each of severity, event id and message, using
	 * the default keywords as placeholders.
	 */
	private static final PbStringList DEFAULT_MESSAGE_TEMPLATE_HTML
			= PbStringList.newInstance(new String[] {
					"<!DOCTYPE html>",
					"<html lang=\"en\" xmlns=\"http://www.w3.org/1999/xhtml\">",
					"\t<head>",
					"\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">",
					"\t</head>",
					"\t<body>",
					"\t\t<table width=\"60%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">",
					"\t\t\t<tr>",
					"\t\t\t\t<td td width=\"25%\"><p>System Name:</p></td>",
					"\t\t\t\t<td><p>{% $systemName %}</p></td>",
					"\t\t\t</tr>",
					"\t\t\t<tr>",
					"\t\t\t\t<td><p>anynode Version:</p></td>",
					"\t\t\t\t<td><p>{% $version %}</p></td>",
					"\t\t\t</tr>",
					"\t\t\t<tr>",
					"\t\t\t\t<td><p>anynode Frontend:</p></td>",
					"\t\t\t\t<td><p>{% $frontendLink %}</p></td>",
					"\t\t\t</tr>",
					"\t\t</table>",
					"\t\t<table width=\"60%\" border=\"1\" cellspacing=\"0\" cellpadding=\"2\">",
					"\t\t\t<tr bgcolor=\"#ADD8E6\">",
					"\t\t\t\t<td width=\"15%\"><p>severity</p></td>",
					"\t\t\t\t<td width=\"10%\"><p>event Id</p></td>",
					"\t\t\t\t<td width=\"75%\"><p>message</p></td>",
					"\t\t\t</tr>",
					"\t\t\t<tr>",
					"\t\t\t\t<td><p>{% $severity %}</p></td>",
					"\t\t\t\t<td><p>{% $id %}</p></td>",
					"\t\t\t\t<td><p>{% $message %}</p></td>",
					"\t\t\t</tr>",
					"\t\t</table>",
					"\t</body>",
					"</html>"
				});
	/**
	 * The subject default, shared by every profile. It uses the severity and systemName
	 * placeholders.
	 */
	private static final String DEFAULT_SUBJECT_TEMPLATE
			= "anynode {% $severity %} message on {% $systemName %}";
	/**
	 * Must stay after every other static constant. Builder's constructor reads
	 * DEFAULT_MESSAGE_PROFILE during class initialisation, and a constant declared below this line
	 * would still be null at that point.
	 */
	private static final EvSmtpOptions DEFAULT_INSTANCE = new EvSmtpOptions(
			EvSmtpOptions.Builder.newInstance());
	
	
	/**
	 * The default-template getters are static so that store and other callers can reach the
	 * profile-specific text without an instance. Each returns the shared constant itself.
	 */
	public static PbStringList getDefaultMessageTemplateText() {
		return DEFAULT_MESSAGE_TEMPLATE_TEXT;
	}
	
	public static PbStringList getDefaultMessageTemplateNone() {
		return DEFAULT_MESSAGE_TEMPLATE_NONE;
	}
	
	public static PbStringList getDefaultMessageTemplateHtml() {
		return DEFAULT_MESSAGE_TEMPLATE_HTML;
	}
	
	public static String getDefaultSubjectTemplate() {
		return DEFAULT_SUBJECT_TEMPLATE;
	}
	
	/**
	 * The static default getters return the values that the Builder starts from or that store
	 * falls back to through orDefault.
	 */
	public static SmtpMessageProfile getDefaultMessageProfile() {
		return DEFAULT_MESSAGE_PROFILE;
	}
	
	public static SmtpMessageTemplateType getDefaultMessageTemplateType() {
		return DEFAULT_MESSAGE_TEMPLATE_TYPE;
	}
	
	public static SmtpPriorityType getDefaultMessagePriorityInformational() {
		return DEFAULT_MESSAGE_PRIORITY_INFORMATIONAL;
	}
	
	public static SmtpPriorityType getDefaultMessagePriorityWarning() {
		return DEFAULT_MESSAGE_PRIORITY_WARNING;
	}
	
	public static SmtpPriorityType getDefaultMessagePriorityError() {
		return DEFAULT_MESSAGE_PRIORITY_ERROR;
	}
	
	public static PbIntPositive getDefaultMaxDurationSeconds() {
		return DEFAULT_MAX_DURATION_SECONDS;
	}
	
	public static String getDefaultKeywordDatetime() {
		return DEFAULT_KEYWORD_DATETIME;
	}
	
	public static String getDefaultKeywordSeverity() {
		return DEFAULT_KEYWORD_SEVERITY;
	}
	
	public static String getDefaultKeywordSeverityInfo() {
		return DEFAULT_KEYWORD_SEVERITY_INFO;
	}
	
	public static String getDefaultKeywordSeverityWarning() {
		return DEFAULT_KEYWORD_SEVERITY_WARNING;
	}
	
	public static String getDefaultKeywordSeverityError() {
		return DEFAULT_KEYWORD_SEVERITY_ERROR;
	}
	
	public static String getDefaultKeywordEventId() {
		return DEFAULT_KEYWORD_EVENT_ID;
	}
	
	public static String getDefaultKeywordMessageText() {
		return DEFAULT_KEYWORD_MESSAGE_TEXT;
	}
	
	public static String getDefaultKeywordEventParam1() {
		return DEFAULT_KEYWORD_EVENT_PARAM_1;
	}
	
	public static String getDefaultKeywordEventParam2() {
		return DEFAULT_KEYWORD_EVENT_PARAM_2;
	}
	
	public static String getDefaultKeywordEventParam3() {
		return DEFAULT_KEYWORD_EVENT_PARAM_3;
	}
	
	public static String getDefaultKeywordEventParam4() {
		return DEFAULT_KEYWORD_EVENT_PARAM_4;
	}
	
	public static String getDefaultKeywordVersion() {
		return DEFAULT_KEYWORD_VERSION;
	}
	
	public static String getDefaultKeywordSystemId() {
		return DEFAULT_KEYWORD_SYSTEM_ID;
	}
	
	public static String getDefaultKeywordSystemName() {
		return DEFAULT_KEYWORD_SYSTEM_NAME;
	}
	
	public static String getDefaultKeywordFrontendLink() {
		return DEFAULT_KEYWORD_FRONTEND_LINK;
	}

	/**
	 * Returns the one shared instance built from an untouched Builder. It has every PbDefaultable
	 * at default, empty optionals, an empty recipient list and the HTML profile.
	 */
	public static EvSmtpOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shorthand for Builder.restore followed by build. Keys that are absent or do not parse leave
	 * the Builder's initial values in place.
	 */
	public static EvSmtpOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Empty means no SMTP client is named. When empty, store writes no entry for it.
	 */
	private final PbOptional<CsObjectRecordName> smtpClientName;
	/**
	 * Never wrapped as defaultable: it is always written by store, and it selects which default
	 * template store copies out.
	 */
	private final SmtpMessageProfile messageProfile;
	/**
	 * While default, the effective body depends on messageProfile. An explicit list is used as is,
	 * whatever the profile.
	 */
	private final PbDefaultable<PbStringList> messageTemplate;
	private final PbDefaultable<SmtpMessageTemplateType> messageTemplateType;
	private final PbDefaultable<String> subjectTemplate;
	private final PbDefaultable<SmtpPriorityType> messagePriorityInformational;
	private final PbDefaultable<SmtpPriorityType> messagePriorityWarning;
	private final PbDefaultable<SmtpPriorityType> messagePriorityError;
	/**
	 * Always present and always stored, even when includePrivateData is false. Unlike replyTo and
	 * the recipient list, it is not treated as private.
	 */
	private final SmtpAddressOptions fromAddress;
	/**
	 * Written only when present and private data is requested.
	 */
	private final PbOptional<SmtpAddressOptions> replyToAddress;
	/**
	 * Starts as the empty list. store writes it only when includePrivateData is true, so it never
	 * appears in toString output.
	 */
	private final SmtpAddressList toAddressCollection;
	/**
	 * Holds a PbIntPositive, so an explicit value cannot be zero or negative once set. store
	 * writes it as a plain int.
	 */
	private final PbDefaultable<PbIntPositive> maxDurationSeconds;
	/**
	 * Each keyword field holds the name that a template placeholder refers to. While default,
	 * store falls back to the matching DEFAULT_KEYWORD_ constant.
	 */
	private final PbDefaultable<String> keywordDateTime;
	private final PbDefaultable<String> keywordSeverity;
	private final PbDefaultable<String> keywordSeverityInfo;
	private final PbDefaultable<String> keywordSeverityWarning;
	private final PbDefaultable<String> keywordSeverityError;
	private final PbDefaultable<String> keywordEventId;
	private final PbDefaultable<String> keywordMessageText;
	private final PbDefaultable<String> keywordEventParam1;
	private final PbDefaultable<String> keywordEventParam2;
	private final PbDefaultable<String> keywordEventParam3;
	private final PbDefaultable<String> keywordEventParam4;
	private final PbDefaultable<String> keywordVersion;
	private final PbDefaultable<String> keywordSystemId;
	private final PbDefaultable<String> keywordSystemName;
	private final PbDefaultable<String> keywordFrontendLink;
	/**
	 * Zero means not yet computed. hashCode fills it on first use, and equals only compares it
	 * when both sides have a non-zero value.
	 */
	private int hash;
	
	/**
	 * Copies references from the builder and does no validation beyond the null check. Later
	 * changes to the builder therefore never reach an instance that was already built.
	 */
	private EvSmtpOptions(final EvSmtpOptions.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		smtpClientName = builder.smtpClientName;
		messageProfile = builder.messageProfile;
		messageTemplate = builder.messageTemplate;
		messageTemplateType = builder.messageTemplateType;
		subjectTemplate = builder.subjectTemplate;
		messagePriorityInformational = builder.messagePriorityInformational;
		messagePriorityWarning = builder.messagePriorityWarning;
		messagePriorityError = builder.messagePriorityError;
		fromAddress = builder.fromAddress;
		replyToAddress = builder.replyToAddress;
		toAddressCollection = builder.toAddressCollection;
		maxDurationSeconds = builder.maxDurationSeconds;
		keywordDateTime = builder.keywordDateTime;
		keywordSeverity = builder.keywordSeverity;
		keywordSeverityInfo = builder.keywordSeverityInfo;
		keywordSeverityWarning = builder.keywordSeverityWarning;
		keywordSeverityError = builder.keywordSeverityError;
		keywordEventId = builder.keywordEventId;
		keywordMessageText = builder.keywordMessageText;
		keywordEventParam1 = builder.keywordEventParam1;
		keywordEventParam2 = builder.keywordEventParam2;
		keywordEventParam3 = builder.keywordEventParam3;
		keywordEventParam4 = builder.keywordEventParam4;
		keywordVersion = builder.keywordVersion;
		keywordSystemId = builder.keywordSystemId;
		keywordSystemName = builder.keywordSystemName;
		keywordFrontendLink = builder.keywordFrontendLink;
	}
	
	/**
	 * Serialises the settings into a new PbStore. includeDefaults decides whether still-default
	 * PbDefaultable fields are written, with their fallback values filled in. includePrivateData
	 * decides whether replyTo and the recipient list are written. smtpClientName (when present),
	 * messageProfile and fromAddress are written in every case. Example: store(false, false) on
	 * the default instance yields only messageProfile and fromAddress.
	 */
	public PbStore store(final boolean includeDefaults,
			final boolean includePrivateData) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (smtpClientName.isPresent()) {
			storeBuilder.setValue(Values.SMTP_CLIENT_NAME.getAddress(), smtpClientName.get());
		}
		storeBuilder.setValue(Values.MESSAGE_PROFILE.getAddress(), messageProfile);
		// The empty branch skips a default template. Restoring that store therefore leaves the
		// template default, and it is resolved again later from whatever profile is in effect.
		if (messageTemplate.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			// A default template has no stored text of its own, so the body written is chosen by
			// the current profile. Example: profile TEXT with defaults included writes the
			// five-line text template, and profile NONE writes an empty list.
			if (messageTemplate.isDefault()) {
				// get default template text by selected profile for copy
				switch (messageProfile) {
				case HTML:
					storeBuilder.setStore(
							Stores.MESSAGE_TEMPLATE.getAddress(),
							getDefaultMessageTemplateHtml().store());
					break;
				case NONE:
					storeBuilder.setStore(
							Stores.MESSAGE_TEMPLATE.getAddress(),
							getDefaultMessageTemplateNone().store());
					break;
				case TEXT:
					storeBuilder.setStore(
							Stores.MESSAGE_TEMPLATE.getAddress(),
							getDefaultMessageTemplateText().store());
					break;
				// Reached only if SmtpMessageProfile gains a constant not listed above. A new
				// profile needs its own case here, or store fails whenever its template is default
				// and defaults are included.
				default:
					throw new UnimplementedEnumError(messageProfile);
				}
			} else { 
				// set potentially customized template text
				storeBuilder.setStore(
						Stores.MESSAGE_TEMPLATE.getAddress(),
						messageTemplate.get().store());
			}
		}
		// The remaining PbDefaultable fields follow one pattern: skip when default and defaults
		// are not wanted, otherwise write orDefault with the class-level fallback. When not
		// default, orDefault returns the explicit value.
		if (messageTemplateType.isDefault() && !includeDefaults) {
			// exclude default			
		} else { // include default
			storeBuilder.setValue(Values.MESSAGE_TEMPLATE_TYPE.getAddress(),
					messageTemplateType.orDefault(getDefaultMessageTemplateType()));
		}
		if (subjectTemplate.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.SUBJECT_TEMPLATE.getAddress(),
					subjectTemplate.orDefault(getDefaultSubjectTemplate()));
		}
		if (messagePriorityInformational.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.MESSAGE_PRIORITY_INFORMATIONAL.getAddress(),
					messagePriorityInformational.orDefault(getDefaultMessagePriorityInformational()));
		}
		if (messagePriorityWarning.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.MESSAGE_PRIORITY_WARNING.getAddress(),
					messagePriorityWarning.orDefault(getDefaultMessagePriorityWarning()));
		}
		if (messagePriorityError.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.MESSAGE_PRIORITY_ERROR.getAddress(),
					messagePriorityError.orDefault(getDefaultMessagePriorityError()));
		}
		// fromAddress.store() is nested as a sub-store under its own address rather than flattened
		// into this store. Builder.restore reads it back with SmtpAddressOptions.restore.
		storeBuilder.setStore(Stores.FROM_ADDRESS.getAddress(), fromAddress.store());
		// Both conditions must hold. An empty replyTo is never written, even when private data is
		// requested.
		if (replyToAddress.isPresent() && includePrivateData) {
			storeBuilder.setStore(Stores.REPLY_TO_ADDRESS.getAddress(), replyToAddress.get().store());
		}
		// Written even when the list is empty, as long as private data is requested, so a restore
		// sees an explicit, possibly empty, list.
		if (includePrivateData) {
			storeBuilder.setStore(Stores.TO_ADDRESS_COLLECTION.getAddress(), toAddressCollection.store());
		}
		// Stored with setValueInt, not setValue. restore must read it with getValueInt and convert
		// it through PbIntPositive.fromInt to get the wrapper back.
		if (maxDurationSeconds.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(),
					maxDurationSeconds.orDefault(getDefaultMaxDurationSeconds()).intValue());
		}
		if (keywordDateTime.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_DATETIME.getAddress(),
					keywordDateTime.orDefault(getDefaultKeywordDatetime()));
		}
		if (keywordSeverity.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_SEVERITY.getAddress(),
					keywordSeverity.orDefault(getDefaultKeywordSeverity()));
		}
		if (keywordSeverityInfo.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_SEVERITY_INFO.getAddress(),
					keywordSeverityInfo.orDefault(getDefaultKeywordSeverityInfo()));
		}
		if (keywordSeverityWarning.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_SEVERITY_WARNING.getAddress(),
					keywordSeverityWarning.orDefault(getDefaultKeywordSeverityWarning()));
		}
		if (keywordSeverityError.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_SEVERITY_ERROR.getAddress(),
					keywordSeverityError.orDefault(getDefaultKeywordSeverityError()));
		}
		if (keywordEventId.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_EVENT_ID.getAddress(),
					keywordEventId.orDefault(getDefaultKeywordEventId()));
		}
		if (keywordMessageText.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_MESSAGE_TEXT.getAddress(),
					keywordMessageText.orDefault(getDefaultKeywordMessageText()));
		}
		if (keywordEventParam1.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_EVENT_PARAM_1.getAddress(),
					keywordEventParam1.orDefault(getDefaultKeywordEventParam1()));
		}
		if (keywordEventParam2.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_EVENT_PARAM_2.getAddress(),
					keywordEventParam2.orDefault(getDefaultKeywordEventParam2()));
		}
		if (keywordEventParam3.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_EVENT_PARAM_3.getAddress(),
					keywordEventParam3.orDefault(getDefaultKeywordEventParam3()));
		}
		if (keywordEventParam4.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_EVENT_PARAM_4.getAddress(),
					keywordEventParam4.orDefault(getDefaultKeywordEventParam4()));
		}
		if (keywordVersion.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_VERSION.getAddress(),
					keywordVersion.orDefault(getDefaultKeywordVersion()));
		}
		if (keywordSystemId.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_SYSTEM_ID.getAddress(),
					keywordSystemId.orDefault(getDefaultKeywordSystemId()));
		}
		if (keywordSystemName.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			storeBuilder.setValue(Values.KEYWORD_SYSTEM_NAME.getAddress(),
					keywordSystemName.orDefault(getDefaultKeywordSystemName()));
		}
		if (keywordFrontendLink.isDefault() && !includeDefaults) {
			// exclude default
		} else { // include default
			// The key constant is spelled KEYWORD_FRONTENT_LINK, but its persisted name is
			// "keywordFrontendLink". Only the string goes into the store.
			storeBuilder.setValue(Values.KEYWORD_FRONTENT_LINK.getAddress(),
					keywordFrontendLink.orDefault(getDefaultKeywordFrontendLink()));
		}
		return storeBuilder.build();
	}

	/**
	 * Returns a Builder holding this instance's references, so callers can change a few settings
	 * and build a new instance without touching this one.
	 */
	public EvSmtpOptions.Builder newBuilder() {
		return EvSmtpOptions.Builder.copyOf(this);
	}

	public PbOptional<CsObjectRecordName> getSmtpClientName() {
		return smtpClientName;
	}

	public SmtpMessageProfile getMessageProfile() {
		return messageProfile;
	}

	public PbDefaultable<PbStringList> getMessageTemplate() {
		return messageTemplate;
	}
	
	public PbDefaultable<SmtpMessageTemplateType> getMessageTemplateType() {
		return messageTemplateType;
	}

	public PbDefaultable<String> getSubjectTemplate() {
		return subjectTemplate;
	}

	public PbDefaultable<SmtpPriorityType> getMessagePriorityInformational() {
		return messagePriorityInformational;
	}

	public PbDefaultable<SmtpPriorityType> getMessagePriorityWarning() {
		return messagePriorityWarning;
	}
	
	public PbDefaultable<SmtpPriorityType> getMessagePriorityError() {
		return messagePriorityError;
	}

	public SmtpAddressOptions getFromAddress() {
		return fromAddress;
	}

	public PbOptional<SmtpAddressOptions> getReplyToAddress() {
		return replyToAddress;
	}

	public SmtpAddressList getToAddressCollection() {
		return toAddressCollection;
	}

	public PbDefaultable<PbIntPositive> getMaxDurationSeconds() {
		return maxDurationSeconds;
	}

	public PbDefaultable<String> getKeywordDateTime() {
		return keywordDateTime;
	}

	public PbDefaultable<String> getKeywordSeverity() {
		return keywordSeverity;
	}

	public PbDefaultable<String> getKeywordSeverityInfo() {
		return keywordSeverityInfo;
	}

	public PbDefaultable<String> getKeywordSeverityWarning() {
		return keywordSeverityWarning;
	}

	public PbDefaultable<String> getKeywordSeverityError() {
		return keywordSeverityError;
	}

	public PbDefaultable<String> getKeywordEventId() {
		return keywordEventId;
	}

	public PbDefaultable<String> getKeywordMessageText() {
		return keywordMessageText;
	}

	public PbDefaultable<String> getKeywordEventParam1() {
		return keywordEventParam1;
	}

	public PbDefaultable<String> getKeywordEventParam2() {
		return keywordEventParam2;
	}

	public PbDefaultable<String> getKeywordEventParam3() {
		return keywordEventParam3;
	}

	public PbDefaultable<String> getKeywordEventParam4() {
		return keywordEventParam4;
	}

	public PbDefaultable<String> getKeywordVersion() {
		return keywordVersion;
	}

	public PbDefaultable<String> getKeywordSystemId() {
		return keywordSystemId;
	}

	public PbDefaultable<String> getKeywordSystemName() {
		return keywordSystemName;
	}

	public PbDefaultable<String> getKeywordFrontendLink() {
		return keywordFrontendLink;
	}

	/**
	 * Folds every field with multiplier 31, starting from 1, and caches the result in hash. If the
	 * computed value happens to be 0, it is recomputed on every call, since 0 marks "not cached".
	 */
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + smtpClientName.hashCode();
			result = prime * result + messageProfile.hashCode();
			result = prime * result + messageTemplate.hashCode();
			result = prime * result + messageTemplateType.hashCode();
			result = prime * result + subjectTemplate.hashCode();
			result = prime * result + messagePriorityInformational.hashCode();
			result = prime * result + messagePriorityWarning.hashCode();
			result = prime * result + messagePriorityError.hashCode();
			result = prime * result + fromAddress.hashCode();
			result = prime * result + replyToAddress.hashCode();
			result = prime * result + toAddressCollection.hashCode();
			result = prime * result + maxDurationSeconds.hashCode();
			result = prime * result + keywordDateTime.hashCode();
			result = prime * result + keywordSeverity.hashCode();
			result = prime * result + keywordSeverityInfo.hashCode();
			result = prime * result + keywordSeverityError.hashCode();
			result = prime * result + keywordEventId.hashCode();
			result = prime * result + keywordMessageText.hashCode();
			result = prime * result + keywordEventParam1.hashCode();
			result = prime * result + keywordEventParam2.hashCode();
			result = prime * result + keywordEventParam3.hashCode();
			result = prime * result + keywordEventParam4.hashCode();
			result = prime * result + keywordVersion.hashCode();
			result = prime * result + keywordSystemId.hashCode();
			result = prime * result + keywordSystemName.hashCode();
			result = prime * result + keywordSeverityError.hashCode();
			result = prime * result + keywordFrontendLink.hashCode();
			hash = result;
		}
		return result;
	}

	/**
	 * Compares field by field with each field's own equals, so a default PbDefaultable and an
	 * explicit one holding the same value are compared by PbDefaultable's rules, not by their
	 * effective values.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EvSmtpOptions)) {
			return false;
		}
		final EvSmtpOptions other = (EvSmtpOptions) obj;
		// A quick reject that applies only when both hashes are already cached and differ.
		// Uncached instances go straight to the field comparison.
		if (hash != 0 && other.hash != 0 
				&& hash != other.hash) {
			return false;
		}
		if (!smtpClientName.equals(other.smtpClientName)) {
			return false;
		}
		if (!messageProfile.equals(other.messageProfile)) {
			return false;
		}
		if (!messageTemplate.equals(other.messageTemplate)) {
			return false;
		}
		if (!messageTemplateType.equals(other.messageTemplateType)) {
			return false;
		}
		if (!subjectTemplate.equals(other.subjectTemplate)) {
			return false;
		}
		if (!messagePriorityInformational.equals(other.messagePriorityInformational)) {
			return false;
		}
		if (!messagePriorityWarning.equals(other.messagePriorityWarning)) {
			return false;
		}
		if (!messagePriorityError.equals(other.messagePriorityError)) {
			return false;
		}
		if (!fromAddress.equals(other.fromAddress)) {
			return false;
		}
		if (!replyToAddress.equals(other.replyToAddress)) {
			return false;
		}
		if (!toAddressCollection.equals(other.toAddressCollection)) {
			return false;
		}
		if (!maxDurationSeconds.equals(other.maxDurationSeconds)) {
			return false;
		}
		if (!keywordDateTime.equals(other.keywordDateTime)) {
			return false;
		}
		if (!keywordSeverity.equals(other.keywordSeverity)) {
			return false;
		}
		if (!keywordSeverityInfo.equals(other.keywordSeverityInfo)) {
			return false;
		}
		if (!keywordSeverityWarning.equals(other.keywordSeverityWarning)) {
			return false;
		}
		if (!keywordSeverityError.equals(other.keywordSeverityError)) {
			return false;
		}
		if (!keywordEventId.equals(other.keywordEventId)) {
			return false;
		}
		if (!keywordMessageText.equals(other.keywordMessageText)) {
			return false;
		}
		if (!keywordEventParam1.equals(other.keywordEventParam1)) {
			return false;
		}
		if (!keywordEventParam2.equals(other.keywordEventParam2)) {
			return false;
		}
		if (!keywordEventParam3.equals(other.keywordEventParam3)) {
			return false;
		}
		if (!keywordEventParam4.equals(other.keywordEventParam4)) {
			return false;
		}
		if (!keywordVersion.equals(other.keywordVersion)) {
			return false;
		}
		if (!keywordSystemId.equals(other.keywordSystemId)) {
			return false;
		}
		if (!keywordSystemName.equals(other.keywordSystemName)) {
			return false;
		}
		if (!keywordFrontendLink.equals(other.keywordFrontendLink)) {
			return false;
		}
		return true;
	}

	/**
	 * Built from store(false, false), so the text shows only explicitly set values plus the
	 * always-written entries, and never includes replyTo or the recipient list.
	 */
	@Override
	public String toString() {
		return store(false, false).toString();
	}

	/**
	 * A mutable, chainable collector of settings. Every setter rejects a null argument on its
	 * wrapper overload and returns this. build may be called repeatedly, and each call gives an
	 * independent EvSmtpOptions.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Fails through the copy constructor's null check when source is null.
		 */
		public static Builder copyOf(final EvSmtpOptions source) {
			return new Builder(source);
		}

		/**
		 * Starts from a fresh Builder and overwrites only the entries found and parsed in store.
		 * This makes it tolerant of stores written with includeDefaults or includePrivateData set
		 * to false. Restored PbDefaultable values go through the value-taking setters, so they
		 * come back explicitly set even if the original was default and was written only because
		 * includeDefaults was true.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// fromString yields an empty optional for a missing or unparsable value. In that case
			// the builder keeps its empty client name.
			final PbOptional<CsObjectRecordName> smtpClientName 
					= CsObjectRecordName.fromString(store.getValue(Values.SMTP_CLIENT_NAME.getAddress()));
			if (smtpClientName.isPresent()) {
				builder.setSmtpClientName(smtpClientName.get());
			}
			final PbOptional<SmtpMessageProfile> messageProfile
					= SmtpMessageProfile.fromString(store.getValue(Values.MESSAGE_PROFILE.getAddress()));
			if (messageProfile.isPresent()) {
				builder.setMessageProfile(messageProfile.get());
			}
			// The template is stored as a nested PbStringList, written with setStore. It is read
			// back here with getStore and PbStringList.restore.
			final PbOptional<PbStore> messageTemplate
					= store.getStore(Stores.MESSAGE_TEMPLATE.getAddress());
			if (messageTemplate.isPresent()) {
				builder.setMessageTemplate(PbStringList.restore(messageTemplate.get()));
			}
			// Enum-valued entries are stored as strings. An unknown name gives an empty optional
			// and leaves the builder at default, instead of failing the whole restore.
			final PbOptional<SmtpMessageTemplateType> templateType
					= SmtpMessageTemplateType.fromString(store.getValue(Values.MESSAGE_TEMPLATE_TYPE.getAddress()));
			if (templateType.isPresent()) {
				builder.setMessageTemplateType(templateType.get());
			}
			final PbOptional<String> subject
					= store.getValue(Values.SUBJECT_TEMPLATE.getAddress());
			if (subject.isPresent()) {
				builder.setSubjectTemplate(subject.get());
			}
			final PbOptional<SmtpPriorityType> prioInformational
					= SmtpPriorityType.fromString(store.getValue(Values.MESSAGE_PRIORITY_INFORMATIONAL.getAddress()));
			if (prioInformational.isPresent()) {
				builder.setMessagePriorityInformational(prioInformational.get());
			}
			final PbOptional<SmtpPriorityType> prioWarning
					= SmtpPriorityType.fromString(store.getValue(Values.MESSAGE_PRIORITY_WARNING.getAddress()));
			if (prioWarning.isPresent()) {
				builder.setMessagePriorityWarning(prioWarning.get());
			}
			final PbOptional<SmtpPriorityType> prioError
					= SmtpPriorityType.fromString(store.getValue(Values.MESSAGE_PRIORITY_ERROR.getAddress()));
			if (prioError.isPresent()) {
				builder.setMessagePriorityError(prioError.get());
			}
			// If the store has no fromAddress sub-store, the builder keeps
			// SmtpAddressOptions.getDefaultInstance().
			final PbOptional<PbStore> fromAddress
					= store.getStore(Stores.FROM_ADDRESS.getAddress());
			if (fromAddress.isPresent()) {
				builder.setFromAddress(SmtpAddressOptions.restore(fromAddress.get()));
			}
			final PbOptional<PbStore> replyToAddress
					= store.getStore(Stores.REPLY_TO_ADDRESS.getAddress());
			if (replyToAddress.isPresent()) {
				builder.setReplyToAddress(SmtpAddressOptions.restore(replyToAddress.get()));
			}
			// Absent when the store was written without private data. The builder then keeps the
			// empty recipient list.
			final PbOptional<PbStore> toAddressCollection
					= store.getStore(Stores.TO_ADDRESS_COLLECTION.getAddress());
			if (toAddressCollection.isPresent()) {
				builder.setToAddressCollection(SmtpAddressList.restore(toAddressCollection.get()));
			}
			// getValueInt returns an optional that PbIntPositive.fromInt converts. When that
			// conversion gives an empty optional, the duration stays default.
			final PbOptional<PbIntPositive> maxDuration
					= PbIntPositive.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
			if (maxDuration.isPresent()) {
				builder.setMaxDurationSeconds(maxDuration.get());
			}
			// Each keyword is read as a raw string with no parsing. Any present value, even one
			// that differs from every placeholder in the template, becomes an explicit setting.
			final PbOptional<String> keywordDateTime
					= store.getValue(Values.KEYWORD_DATETIME.getAddress());
			if (keywordDateTime.isPresent()) {
				builder.setKeywordDateTime(keywordDateTime.get());
			}
			final PbOptional<String> keywordSeverity
					= store.getValue(Values.KEYWORD_SEVERITY.getAddress());
			if (keywordSeverity.isPresent()) {
				builder.setKeywordSeverity(keywordSeverity.get());
			}
			final PbOptional<String> keywordSeverityInfo
					= store.getValue(Values.KEYWORD_SEVERITY_INFO.getAddress());
			if (keywordSeverityInfo.isPresent()) {
				builder.setKeywordSeverityInfo(keywordSeverityInfo.get());
			}
			final PbOptional<String> keywordSeverityWarning
					= store.getValue(Values.KEYWORD_SEVERITY_WARNING.getAddress());
			if (keywordSeverityWarning.isPresent()) {
				builder.setKeywordSeverityWarning(keywordSeverityWarning.get());
			}
			final PbOptional<String> keywordSeverityError
					= store.getValue(Values.KEYWORD_SEVERITY_ERROR.getAddress());
			if (keywordSeverityError.isPresent()) {
				builder.setKeywordSeverityError(keywordSeverityError.get());
			}
			final PbOptional<String> keywordEventId
					= store.getValue(Values.KEYWORD_EVENT_ID.getAddress());
			if (keywordEventId.isPresent()) {
				builder.setKeywordEventId(keywordEventId.get());
			}
			final PbOptional<String> keywordMessageText
					= store.getValue(Values.KEYWORD_MESSAGE_TEXT.getAddress());
			if (keywordMessageText.isPresent()) {
				builder.setKeywordMessageText(keywordMessageText.get());
			}
			final PbOptional<String> keywordEventParam1
					= store.getValue(Values.KEYWORD_EVENT_PARAM_1.getAddress());
			if (keywordEventParam1.isPresent()) {
				builder.setKeywordEventParam1(keywordEventParam1.get());
			}
			final PbOptional<String> keywordEventParam2
					= store.getValue(Values.KEYWORD_EVENT_PARAM_2.getAddress());
			if (keywordEventParam2.isPresent()) {
				builder.setKeywordEventParam2(keywordEventParam2.get());
			}
			final PbOptional<String> keywordEventParam3
					= store.getValue(Values.KEYWORD_EVENT_PARAM_3.getAddress());
			if (keywordEventParam3.isPresent()) {
				builder.setKeywordEventParam3(keywordEventParam3.get());
			}
			final PbOptional<String> keywordEventParam4
					= store.getValue(Values.KEYWORD_EVENT_PARAM_4.getAddress());
			if (keywordEventParam4.isPresent()) {
				builder.setKeywordEventParam4(keywordEventParam4.get());
			}
			final PbOptional<String> keywordVersion
					= store.getValue(Values.KEYWORD_VERSION.getAddress());
			if (keywordVersion.isPresent()) {
				builder.setKeywordVersion(keywordVersion.get());
			}
			final PbOptional<String> keywordSystemId
					= store.getValue(Values.KEYWORD_SYSTEM_ID.getAddress());
			if (keywordSystemId.isPresent()) {
				builder.setKeywordSystemId(keywordSystemId.get());
			}
			final PbOptional<String> keywordSystemName
					= store.getValue(Values.KEYWORD_SYSTEM_NAME.getAddress());
			if (keywordSystemName.isPresent()) {
				builder.setKeywordSystemName(keywordSystemName.get());
			}				
			final PbOptional<String> keywordFrontendLink
					= store.getValue(Values.KEYWORD_FRONTENT_LINK.getAddress());
			if (keywordFrontendLink.isPresent()) {
				builder.setKeywordFrontendLink(keywordFrontendLink.get());
			}				
			// The builder is returned unbuilt, so callers can adjust it further before calling
			// build.
			return builder;
		}

		/**
		 * These builder fields mirror the outer class's fields one for one. A new setting needs an
		 * entry in both lists, in both constructors, in store, in restore, and in hashCode and
		 * equals.
		 */
		private PbOptional<CsObjectRecordName> smtpClientName;
		private SmtpMessageProfile messageProfile;
		private PbDefaultable<PbStringList> messageTemplate;
		private PbDefaultable<SmtpMessageTemplateType> messageTemplateType;
		private PbDefaultable<String> subjectTemplate;
		private PbDefaultable<SmtpPriorityType> messagePriorityInformational;
		private PbDefaultable<SmtpPriorityType> messagePriorityWarning;
		private PbDefaultable<SmtpPriorityType> messagePriorityError;
		private SmtpAddressOptions fromAddress;
		private PbOptional<SmtpAddressOptions> replyToAddress;
		private SmtpAddressList toAddressCollection;
		private PbDefaultable<PbIntPositive> maxDurationSeconds;
		private PbDefaultable<String> keywordDateTime;
		private PbDefaultable<String> keywordSeverity;
		private PbDefaultable<String> keywordSeverityInfo;
		private PbDefaultable<String> keywordSeverityWarning;
		private PbDefaultable<String> keywordSeverityError;
		private PbDefaultable<String> keywordEventId;
		private PbDefaultable<String> keywordMessageText;
		private PbDefaultable<String> keywordEventParam1;
		private PbDefaultable<String> keywordEventParam2;
		private PbDefaultable<String> keywordEventParam3;
		private PbDefaultable<String> keywordEventParam4;
		private PbDefaultable<String> keywordVersion;
		private PbDefaultable<String> keywordSystemId;
		private PbDefaultable<String> keywordSystemName;
		private PbDefaultable<String> keywordFrontendLink;

		/**
		 * Sets the starting point that getDefaultInstance and restore both build on. Defaultable
		 * fields start at getDefault, optionals start empty, and the three plain-typed fields take
		 * their library or class defaults.
		 */
		private Builder() {
			smtpClientName = PbOptional.empty();
			messageProfile = getDefaultMessageProfile();
			messageTemplate = PbDefaultable.getDefault();
			messageTemplateType = PbDefaultable.getDefault();
			subjectTemplate = PbDefaultable.getDefault();
			messagePriorityInformational = PbDefaultable.getDefault();
			messagePriorityWarning = PbDefaultable.getDefault();
			messagePriorityError = PbDefaultable.getDefault();
			fromAddress = SmtpAddressOptions.getDefaultInstance();
			replyToAddress = PbOptional.empty();
			toAddressCollection = SmtpAddressList.getEmptyInstance();
			maxDurationSeconds = PbDefaultable.getDefault();
			keywordDateTime = PbDefaultable.getDefault();
			keywordSeverity = PbDefaultable.getDefault();
			keywordSeverityInfo = PbDefaultable.getDefault();
			keywordSeverityWarning = PbDefaultable.getDefault();
			keywordSeverityError = PbDefaultable.getDefault();
			keywordEventId = PbDefaultable.getDefault();
			keywordMessageText = PbDefaultable.getDefault();
			keywordEventParam1 = PbDefaultable.getDefault();
			keywordEventParam2 = PbDefaultable.getDefault();
			keywordEventParam3 = PbDefaultable.getDefault();
			keywordEventParam4 = PbDefaultable.getDefault();				
			keywordVersion = PbDefaultable.getDefault();
			keywordSystemId = PbDefaultable.getDefault();
			keywordSystemName = PbDefaultable.getDefault();
			keywordFrontendLink = PbDefaultable.getDefault();
		}

		/**
		 * Shares the source's field references instead of copying their contents. This relies on
		 * the source's fields being final.
		 */
		private Builder(final EvSmtpOptions source) {
			PbArguments.checkNotNull(source, "source");
			smtpClientName = source.smtpClientName;
			messageProfile = source.messageProfile;
			messageTemplate = source.messageTemplate;
			messageTemplateType = source.messageTemplateType;
			subjectTemplate = source.subjectTemplate;
			messagePriorityInformational = source.messagePriorityInformational;
			messagePriorityWarning = source.messagePriorityWarning;
			messagePriorityError = source.messagePriorityError;
			fromAddress = source.fromAddress;
			replyToAddress = source.replyToAddress;
			toAddressCollection = source.toAddressCollection;
			maxDurationSeconds = source.maxDurationSeconds;
			keywordDateTime = source.keywordDateTime;
			keywordSeverity = source.keywordSeverity;
			keywordSeverityInfo = source.keywordSeverityInfo;
			keywordSeverityWarning = source.keywordSeverityWarning;
			keywordSeverityError = source.keywordSeverityError;
			keywordEventId = source.keywordEventId;
			keywordMessageText = source.keywordMessageText;
			keywordEventParam1 = source.keywordEventParam1;
			keywordEventParam2 = source.keywordEventParam2;
			keywordEventParam3 = source.keywordEventParam3;
			keywordEventParam4 = source.keywordEventParam4;
			keywordVersion = source.keywordVersion;
			keywordSystemId = source.keywordSystemId;
			keywordSystemName = source.keywordSystemName;
			keywordFrontendLink = source.keywordFrontendLink;
		}

		/**
		 * Each call creates a new instance. Later setter calls do not affect instances that were
		 * already built.
		 */
		public EvSmtpOptions build() {
			return new EvSmtpOptions(this);
		}

		/**
		 * Builds a temporary instance only to serialise it, with the same flags as
		 * EvSmtpOptions.store.
		 */
		public PbStore store(final boolean includeDefaults,
				final boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		public PbOptional<CsObjectRecordName> getSmtpClientName() {
			return smtpClientName;
		}

		/**
		 * Takes the wrapped form, so passing PbOptional.empty() clears a previously set client
		 * name.
		 */
		public EvSmtpOptions.Builder setSmtpClientName(
				final PbOptional<CsObjectRecordName> smtpClientName) {
			PbArguments.checkNotNull(smtpClientName, "smtpClientName");
			this.smtpClientName = smtpClientName;
			return this;
		}
		
		/**
		 * Convenience overload that wraps the name with PbOptional.of. Use the other overload to
		 * clear the name.
		 */
		public EvSmtpOptions.Builder setSmtpClientName(
				final CsObjectRecordName smtpClientName) {
			return setSmtpClientName(PbOptional.of(smtpClientName));
		}

		public SmtpMessageProfile getMessageProfile() {
			return messageProfile;
		}

		/**
		 * The profile is not wrapped as defaultable, so there is no way to reset it to "default"
		 * other than setting HTML again.
		 */
		public EvSmtpOptions.Builder setMessageProfile(
				final SmtpMessageProfile messageProfile) {
			PbArguments.checkNotNull(messageProfile, "messageProfile");
			this.messageProfile = messageProfile;
			return this;
		}

		public PbDefaultable<PbStringList> getMessageTemplate() {
			return messageTemplate;
		}

		/**
		 * Passing PbDefaultable.getDefault() here returns the template to default. store then
		 * chooses the body from the profile again.
		 */
		public EvSmtpOptions.Builder setMessageTemplate(
				final PbDefaultable<PbStringList> messageTemplate) {
			PbArguments.checkNotNull(messageTemplate, "messageTemplate");
			this.messageTemplate = messageTemplate;
			return this;
		}
		
		/**
		 * Wraps the list as an explicit value. After this, store writes this list even when the
		 * profile changes.
		 */
		public EvSmtpOptions.Builder setMessageTemplate(
				final PbStringList messageTemplate) {
			return setMessageTemplate(PbDefaultable.of(messageTemplate));
		}
		
		public PbDefaultable<SmtpMessageTemplateType> getMessageTemplateType() {
			return messageTemplateType;
		}

		/**
		 * Each PbDefaultable field has the same pair of setters as this one: this overload accepts
		 * the wrapper, including getDefault() to reset, and the next overload marks a plain value
		 * as explicit through PbDefaultable.of.
		 */
		public EvSmtpOptions.Builder setMessageTemplateType(
				final PbDefaultable<SmtpMessageTemplateType> messageTemplateType) {
			PbArguments.checkNotNull(messageTemplateType, "messageTemplateType");
			this.messageTemplateType = messageTemplateType;
			return this;
		}
		
		public EvSmtpOptions.Builder setMessageTemplateType(
				final SmtpMessageTemplateType messageTemplateType) {
			return setMessageTemplateType(PbDefaultable.of(messageTemplateType));
		}

		public PbDefaultable<String> getSubjectTemplate() {
			return subjectTemplate;
		}

		public EvSmtpOptions.Builder setSubjectTemplate(
				final PbDefaultable<String> subjectTemplate) {
			PbArguments.checkNotNull(subjectTemplate, "subjectTemplate");
			this.subjectTemplate = subjectTemplate;
			return this;
		}
		
		public EvSmtpOptions.Builder setSubjectTemplate(
				final String subjectTemplate) {
			return setSubjectTemplate(PbDefaultable.of(subjectTemplate));
		}

		public PbDefaultable<SmtpPriorityType> getMessagePriorityInformational() {
			return messagePriorityInformational;
		}

		public EvSmtpOptions.Builder setMessagePriorityInformational(
				final PbDefaultable<SmtpPriorityType> messagePriorityInformational) {
			PbArguments.checkNotNull(messagePriorityInformational, "messagePriorityInformational");
			this.messagePriorityInformational = messagePriorityInformational;
			return this;
		}
		
		public EvSmtpOptions.Builder setMessagePriorityInformational(
				final SmtpPriorityType messagePriorityInformational) {
			return setMessagePriorityInformational(PbDefaultable.of(messagePriorityInformational));
		}

		public PbDefaultable<SmtpPriorityType> getMessagePriorityWarning() {
			return messagePriorityWarning;
		}

		public EvSmtpOptions.Builder setMessagePriorityWarning(
				final PbDefaultable<SmtpPriorityType> messagePriorityWarning) {
			PbArguments.checkNotNull(messagePriorityWarning, "messagePriorityWarning");
			this.messagePriorityWarning = messagePriorityWarning;
			return this;
		}
		
		public EvSmtpOptions.Builder setMessagePriorityWarning(
				final SmtpPriorityType messagePriorityWarning) {
			return setMessagePriorityWarning(PbDefaultable.of(messagePriorityWarning));
		}
		
		public PbDefaultable<SmtpPriorityType> getMessagePriorityError() {
			return messagePriorityError;
		}

		public EvSmtpOptions.Builder setMessagePriorityError(
				final PbDefaultable<SmtpPriorityType> messagePriorityError) {
			PbArguments.checkNotNull(messagePriorityError, "messagePriorityError");
			this.messagePriorityError = messagePriorityError;
			return this;
		}
		
		public EvSmtpOptions.Builder setMessagePriorityError(
				final SmtpPriorityType messagePriorityError) {
			return setMessagePriorityError(PbDefaultable.of(messagePriorityError));
		}

		public SmtpAddressOptions getFromAddress() {
			return fromAddress;
		}

		/**
		 * The sender cannot be cleared, only replaced. The builder starts with
		 * SmtpAddressOptions.getDefaultInstance().
		 */
		public EvSmtpOptions.Builder setFromAddress(
				final SmtpAddressOptions fromAddress) {
			PbArguments.checkNotNull(fromAddress, "fromAddress");
			this.fromAddress = fromAddress;
			return this;
		}

		public PbOptional<SmtpAddressOptions> getReplyToAddress() {
			return replyToAddress;
		}

		/**
		 * Passing PbOptional.empty() removes a previously set reply-to address.
		 */
		public EvSmtpOptions.Builder setReplyToAddress(
				final PbOptional<SmtpAddressOptions> replyToAddress) {
			PbArguments.checkNotNull(replyToAddress, "replyToAddress");
			this.replyToAddress = replyToAddress;
			return this;
		}
		
		public EvSmtpOptions.Builder setReplyToAddress(
				final SmtpAddressOptions replyToAddress) {
			return setReplyToAddress(PbOptional.of(replyToAddress));
		}

		public SmtpAddressList getToAddressCollection() {
			return toAddressCollection;
		}

		/**
		 * The whole list is replaced, not merged. Pass SmtpAddressList.getEmptyInstance() to clear
		 * all recipients.
		 */
		public EvSmtpOptions.Builder setToAddressCollection(
				final SmtpAddressList toAddressCollection) {
			PbArguments.checkNotNull(toAddressCollection, "toAddressCollection");
			this.toAddressCollection = toAddressCollection;
			return this;
		}

		public PbDefaultable<PbIntPositive> getMaxDurationSeconds() {
			return maxDurationSeconds;
		}

		public EvSmtpOptions.Builder setMaxDurationSeconds(
				final PbDefaultable<PbIntPositive> maxDurationSeconds) {
			PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
			this.maxDurationSeconds = maxDurationSeconds;
			return this;
		}
		
		/**
		 * The PbIntPositive parameter type already keeps zero and negative durations out of the
		 * explicit value.
		 */
		public EvSmtpOptions.Builder setMaxDurationSeconds(
				final PbIntPositive maxDurationSeconds) {
			return setMaxDurationSeconds(PbDefaultable.of(maxDurationSeconds));
		}

		public PbDefaultable<String> getKeywordDateTime() {
			return keywordDateTime;
		}

		public EvSmtpOptions.Builder setKeywordDateTime(
				final PbDefaultable<String> keywordDateTime) {
			PbArguments.checkNotNull(keywordDateTime, "keywordDateTime");
			this.keywordDateTime = keywordDateTime;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordDateTime(
				final String keywordDateTime) {
			return setKeywordDateTime(PbDefaultable.of(keywordDateTime));
		}

		public PbDefaultable<String> getKeywordSeverity() {
			return keywordSeverity;
		}

		public EvSmtpOptions.Builder setKeywordSeverity(
				final PbDefaultable<String> keywordSeverity) {
			PbArguments.checkNotNull(keywordSeverity, "keywordSeverity");
			this.keywordSeverity = keywordSeverity;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordSeverity(
				final String keywordSeverity) {
			return setKeywordSeverity(PbDefaultable.of(keywordSeverity));
		}

		public PbDefaultable<String> getKeywordSeverityInfo() {
			return keywordSeverityInfo;
		}

		public EvSmtpOptions.Builder setKeywordSeverityInfo(
				final PbDefaultable<String> keywordSeverityInfo) {
			PbArguments.checkNotNull(keywordSeverityInfo, "keywordSeverityInfo");
			this.keywordSeverityInfo = keywordSeverityInfo;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordSeverityInfo(
				final String keywordSeverityInfo) {
			return setKeywordSeverityInfo(PbDefaultable.of(keywordSeverityInfo));
		}

		public PbDefaultable<String> getKeywordSeverityWarning() {
			return keywordSeverityWarning;
		}

		public EvSmtpOptions.Builder setKeywordSeverityWarning(
				final PbDefaultable<String> keywordSeverityWarning) {
			PbArguments.checkNotNull(keywordSeverityWarning, "keywordSeverityWarning");
			this.keywordSeverityWarning = keywordSeverityWarning;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordSeverityWarning(
				final String keywordSeverityWarning) {
			return setKeywordSeverityWarning(PbDefaultable.of(keywordSeverityWarning));
		}

		public PbDefaultable<String> getKeywordSeverityError() {
			return keywordSeverityError;
		}

		public EvSmtpOptions.Builder setKeywordSeverityError(
				final PbDefaultable<String> keywordSeverityError) {
			PbArguments.checkNotNull(keywordSeverityError, "keywordSeverityError");
			this.keywordSeverityError = keywordSeverityError;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordSeverityError(
				final String keywordSeverityError) {
			return setKeywordSeverityError(PbDefaultable.of(keywordSeverityError));
		}

		public PbDefaultable<String> getKeywordEventId() {
			return keywordEventId;
		}

		public EvSmtpOptions.Builder setKeywordEventId(
				final PbDefaultable<String> keywordEventId) {
			PbArguments.checkNotNull(keywordEventId, "keywordEventId");
			this.keywordEventId = keywordEventId;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordEventId(
				final String keywordEventId) {
			return setKeywordEventId(PbDefaultable.of(keywordEventId));
		}

		public PbDefaultable<String> getKeywordMessageText() {
			return keywordMessageText;
		}

		public EvSmtpOptions.Builder setKeywordMessageText(
				final PbDefaultable<String> keywordMessageText) {
			PbArguments.checkNotNull(keywordMessageText, "keywordMessageText");
			this.keywordMessageText = keywordMessageText;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordMessageText(
				final String keywordMessageText) {
			return setKeywordMessageText(PbDefaultable.of(keywordMessageText));
		}

		public PbDefaultable<String> getKeywordEventParam1() {
			return keywordEventParam1;
		}

		public EvSmtpOptions.Builder setKeywordEventParam1(
				final PbDefaultable<String> keywordEventParam1) {
			PbArguments.checkNotNull(keywordEventParam1, "keywordEventParam1");
			this.keywordEventParam1 = keywordEventParam1;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordEventParam1(
				final String keywordEventParam1) {
			return setKeywordEventParam1(PbDefaultable.of(keywordEventParam1));
		}

		public PbDefaultable<String> getKeywordEventParam2() {
			return keywordEventParam2;
		}

		public EvSmtpOptions.Builder setKeywordEventParam2(
				final PbDefaultable<String> keywordEventParam2) {
			PbArguments.checkNotNull(keywordEventParam2, "keywordEventParam2");
			this.keywordEventParam2 = keywordEventParam2;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordEventParam2(
				final String keywordEventParam2) {
			return setKeywordEventParam2(PbDefaultable.of(keywordEventParam2));
		}

		public PbDefaultable<String> getKeywordEventParam3() {
			return keywordEventParam3;
		}

		public EvSmtpOptions.Builder setKeywordEventParam3(
				final PbDefaultable<String> keywordEventParam3) {
			PbArguments.checkNotNull(keywordEventParam3, "keywordEventParam3");
			this.keywordEventParam3 = keywordEventParam3;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordEventParam3(
				final String keywordEventParam3) {
			return setKeywordEventParam3(PbDefaultable.of(keywordEventParam3));
		}

		public PbDefaultable<String> getKeywordEventParam4() {
			return keywordEventParam4;
		}

		public EvSmtpOptions.Builder setKeywordEventParam4(
				final PbDefaultable<String> keywordEventParam4) {
			PbArguments.checkNotNull(keywordEventParam4, "keywordEventParam4");
			this.keywordEventParam4 = keywordEventParam4;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordEventParam4(
				final String keywordEventParam4) {
			return setKeywordEventParam4(PbDefaultable.of(keywordEventParam4));
		}

		public PbDefaultable<String> getKeywordVersion() {
			return keywordVersion;
		}

		public EvSmtpOptions.Builder setKeywordVersion(
				final PbDefaultable<String> keywordVersion) {
			PbArguments.checkNotNull(keywordVersion, "keywordVersion");
			this.keywordVersion = keywordVersion;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordVersion(
				final String keywordVersion) {
			return setKeywordVersion(PbDefaultable.of(keywordVersion));
		}

		public PbDefaultable<String> getKeywordSystemId() {
			return keywordSystemId;
		}

		public EvSmtpOptions.Builder setKeywordSystemId(
				final PbDefaultable<String> keywordSystemId) {
			PbArguments.checkNotNull(keywordSystemId, "keywordSystemId");
			this.keywordSystemId = keywordSystemId;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordSystemId(
				final String keywordSystemId) {
			return setKeywordSystemId(PbDefaultable.of(keywordSystemId));
		}

		public PbDefaultable<String> getKeywordSystemName() {
			return keywordSystemName;
		}

		public EvSmtpOptions.Builder setKeywordSystemName(
				final PbDefaultable<String> keywordSystemName) {
			PbArguments.checkNotNull(keywordSystemName, "keywordSystemName");
			this.keywordSystemName = keywordSystemName;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordSystemName(
				final String keywordSystemName) {
			return setKeywordSystemName(PbDefaultable.of(keywordSystemName));
		}

		public PbDefaultable<String> getKeywordFrontendLink() {
			return keywordFrontendLink;
		}

		public EvSmtpOptions.Builder setKeywordFrontendLink(
				final PbDefaultable<String> keywordFrontendLink) {
			PbArguments.checkNotNull(keywordFrontendLink, "keywordFrontendLink");
			this.keywordFrontendLink = keywordFrontendLink;
			return this;
		}
		
		public EvSmtpOptions.Builder setKeywordFrontendLink(
				final String keywordFrontendLink) {
			return setKeywordFrontendLink(PbDefaultable.of(keywordFrontendLink));
		}

		/**
		 * Builds a fresh instance on every call. The result follows the builder's current state,
		 * so mutating a builder after it has been put in a hash-based collection changes its hash.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the instances they currently build are equal. The result can
		 * change after either builder is mutated.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final EvSmtpOptions.Builder other = (EvSmtpOptions.Builder) obj;
			return build().equals(other.build());
		}

		/**
		 * Shows the same text as the built instance's toString: explicit values only, without
		 * private data.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
    /**
     * Keys for scalar entries written with setValue or setValueInt. The strings are the persisted
     * names, so renaming one leaves stores written earlier unreadable for that setting.
     */
    private enum Values implements PbStoreField {

    	SMTP_CLIENT_NAME("smtpClientName"),
    	MESSAGE_PROFILE("messageProfile"),
    	MESSAGE_TEMPLATE_TYPE("messageTemplateType"),
    	SUBJECT_TEMPLATE("subjectTemplate"),
    	MESSAGE_PRIORITY_INFORMATIONAL("messagePriorityInformational"),
    	MESSAGE_PRIORITY_WARNING("messagePriorityWarning"),
    	MESSAGE_PRIORITY_ERROR("messagePriorityError"),
    	MAX_DURATION_SECONDS("maxDurationSeconds"),
    	KEYWORD_DATETIME("keywordDateTime"),
    	KEYWORD_SEVERITY("keywordSeverity"),
    	KEYWORD_SEVERITY_INFO("keywordSeverityInfo"),
    	KEYWORD_SEVERITY_WARNING("keywordSeverityWarning"),
    	KEYWORD_SEVERITY_ERROR("keywordSeverityError"),
    	KEYWORD_EVENT_ID("keywordEventId"),
    	KEYWORD_MESSAGE_TEXT("keywordMessageText"),
    	KEYWORD_EVENT_PARAM_1("keywordEventParam1"),
    	KEYWORD_EVENT_PARAM_2("keywordEventParam2"),
    	KEYWORD_EVENT_PARAM_3("keywordEventParam3"),
    	KEYWORD_EVENT_PARAM_4("keywordEventParam4"),
    	KEYWORD_VERSION("keywordVersion"),
    	KEYWORD_SYSTEM_ID("keywordSystemId"),
    	KEYWORD_SYSTEM_NAME("keywordSystemName"),
    	/**
    	 * The constant's spelling differs from the stored name "keywordFrontendLink". Only the
    	 * string reaches the store, and both store and restore refer to this same constant.
    	 */
    	KEYWORD_FRONTENT_LINK("keywordFrontendLink");

        /**
         * Created once per constant from the name string, then shared by every store and restore
         * call.
         */
        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    /**
     * Keys for entries written as nested sub-stores with setStore and read back with getStore.
     */
    private enum Stores implements PbStoreField {
    	FROM_ADDRESS("fromAddress"),
    	REPLY_TO_ADDRESS("replyToAddress"),
    	TO_ADDRESS_COLLECTION("toAddressCollection"),
    	/**
    	 * The message template sits here rather than in Values because a PbStringList is stored as
    	 * its own sub-store.
    	 */
    	MESSAGE_TEMPLATE("messageTemplate");
    	
        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    	
    }

}
