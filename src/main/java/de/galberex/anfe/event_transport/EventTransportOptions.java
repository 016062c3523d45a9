/*
 * Holds one event transport configuration as an immutable value and converts it to and from a
 * PbStore. The Builder gathers values through null-checked setters that start from field defaults.
 * build copies those values into final fields, and newBuilder copies them back so a changed copy
 * can be made. store writes each entry under a key from the Values or Stores enum and skips absent
 * optionals and unset defaultables, while Builder.restore reads the same keys back. Some defaults
 * that store resolves depend on other fields, such as the HTTP profile and the parameter mode.
 */
package de.galberex.anfe.event_transport;

import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ev.EvMessageFilterList;
import de.galberex.xzwo.ev.EvSeverityFlag;
import de.galberex.xzwo.ev.http.EvHttpOptions;
import de.galberex.xzwo.ev.http.EvHttpParameterMode;
import de.galberex.xzwo.ev.http.EvHttpProfileType;
import de.galberex.xzwo.ev.ipc.EvIpcClientType;
import de.galberex.xzwo.ev.smtp.EvSmtpOptions;
import de.galberex.xzwo.ev.smtp.SmtpMessageProfile;
import de.galberex.xzwo.ev.smtp.SmtpMessageTemplateType;
import de.galberex.xzwo.http.HttpRequestType;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.smtp.SmtpAddressList;
import de.galberex.xzwo.smtp.SmtpAddressOptions;
import de.galberex.xzwo.smtp.SmtpPriorityType;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;
import de.galberex.xzwo.smtp.client.SmtpEncryptionType;

/**
 * The constructor is private, so instances come only from Builder.build, the default instance or
 * restore. Apart from the lazily cached hash, no field changes after construction.
 */
public class EventTransportOptions
{
    /**
     * The severity set used when severityFlags is left at its default. Store writes it in place of
     * the default only when includeDefaults is requested.
     */
    private static final PbFlagSet<EvSeverityFlag> DEFAULT_SEVERITY_FLAGS = PbFlagSet
            .of( EvSeverityFlag.ERROR, EvSeverityFlag.INFORMATIONAL, EvSeverityFlag.WARNING );
    /**
     * Empty strings act as the include and exclude defaults reported to callers. The filters
     * themselves default to empty filter lists in the builder.
     */
    private static final String DEFAULT_INCLUDE_EVENT_IDENTIFIER = "";
    /**
     * Both defaults hold the same empty string, so the include and exclude accessors return equal
     * values. Neither constant is read by store, which writes the filter lists themselves on every
     * call.
     */
    private static final String DEFAULT_EXCLUDE_EVENT_IDENTIFIER = "";

    /**
     * Built once from a fresh builder, so it holds that builder's random identifier. This field
     * must follow the default constants above it, because static initializers run in textual
     * order.
     */
    private static final EventTransportOptions DEFAULT_INSTANCE = new EventTransportOptions( Builder.newInstance() );

    /**
     * Returns the shared three-flag constant: error, informational and warning. store passes it to
     * orDefault, so a default-marked severity field resolves to these flags only in the branch
     * where something is written.
     */
    public static PbFlagSet<EvSeverityFlag> getSeverityFlagsDefault()
    {
        return DEFAULT_SEVERITY_FLAGS;
    }

    /**
     * Nothing in this class reads this value back. restore and store work with filter lists, not
     * with this string.
     */
    public static String getIncludeEventFilterDefault()
    {
        return DEFAULT_INCLUDE_EVENT_IDENTIFIER;
    }

    /**
     * Returns the same empty string as the include-filter default, taken from its own constant.
     */
    public static String getExcludeEventFilterDefault()
    {
        return DEFAULT_EXCLUDE_EVENT_IDENTIFIER;
    }

    /**
     * Every call returns the same object, so its identifier stays fixed for the life of the class.
     * Call newBuilder on it to derive a changed copy without touching the shared instance.
     */
    public static EventTransportOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing or unparsable entries leave the builder defaults in place, so a partial store still
     * restores. Restoring a store with no identifier yields a fresh UUID identifier.
     */
    public static EventTransportOptions restore( final PbStore store )
    {
        // Delegates to Builder.restore and builds at once. A null store fails in the argument
        // check there before any key is read.
        return Builder.restore( store ).build();
    }

    /**
     * Never null, because setIdentifier rejects null and the builder starts from a fresh UUID
     * name. It is the first term in hashCode and the first field compared in equals after the hash
     * shortcut.
     */
    private final CsObjectRecordName identifier;
    /**
     * A plain string that is empty by default. It has no optional wrapper, so store writes it on
     * every call, even when it is empty.
     */
    private final String comment;
    /**
     * Empty means no backend. store then omits the key, and restore leaves the field empty when
     * the key is missing or the stored name does not parse.
     */
    private final PbOptional<CsObjectRecordName> backendIdentifier;
    /**
     * The builder default is true, so a store without the enabled key restores an enabled
     * transport.
     */
    private final boolean enabled;
    /**
     * store writes this on every call. restore parses it with EventTransportType.fromString and
     * keeps SMTP when the string is missing or unknown.
     */
    private final EventTransportType transportType;
    /**
     * A default marker differs from an explicit set that equals the default flags. equals treats
     * the two as unequal, and store writes the explicit set even without includeDefaults.
     */
    private final PbDefaultable<PbFlagSet<EvSeverityFlag>> severityFlags;
    /**
     * Starts as the shared empty filter list. It is written on every call as a nested store, so
     * restore finds the key even when the list is empty.
     */
    private final EvMessageFilterList includeEventFilter;
    /**
     * Handled exactly like the include filter, under its own nested key.
     */
    private final EvMessageFilterList excludeEventFilter;
    /**
     * A free-form string, stored verbatim when present. restore accepts any string here, with no
     * parsing step.
     */
    private final PbOptional<String> frontendLink;
    /**
     * Read back through CsObjectRecordName.fromString. A stored name that fails that parse
     * restores as empty instead of failing the restore.
     */
    private final PbOptional<CsObjectRecordName> networkControllerName;
    /**
     * Nested options whose own store method receives includeDefaults but not includePrivateData.
     */
    private final InOptions networkOptions;
    /**
     * Like networkOptions, these receive only includeDefaults when stored.
     */
    private final InsStackOptions networkTlsOptions;
    /**
     * Besides the OAuth client options, this is the only nested group that store also hands
     * includePrivateData.
     */
    private final CryX509StackOptions cryX509StackOptions;

    /**
     * Written only when it is present and includePrivateData is true. A store made without private
     * data therefore restores with an empty username.
     */
    private final PbOptional<String> username;
    /**
     * Follows the same write rule as the username. The two are checked separately, so a store can
     * carry one without the other when only one is present.
     */
    private final PbOptional<String> password;

    /**
     * store writes this boolean on every call, whatever the transport type is.
     */
    private final boolean createSmtpClient;
    /**
     * Like the main comment, this is written on every call and restored only when its key is
     * present.
     */
    private final String smtpClientComment;
    private final PbOptional<InAddressOrDomainNameHost> mailServerAddress;
    /**
     * Resolved against the SmtpClientOptions port default only inside store. The field itself
     * keeps the marker.
     */
    private final PbDefaultable<TcpPort> mailServerPort;
    /**
     * A free-form string, written only when present and restored as any string found under its
     * key.
     */
    private final PbOptional<String> localDomainName;
    /**
     * Resolved against the SmtpClientOptions encryption default only when store writes it with the
     * marker still set.
     */
    private final PbDefaultable<SmtpEncryptionType> encryptionType;
    /**
     * Parsed with CsObjectRecordName.fromString on restore, so an unparsable name comes back
     * empty.
     */
    private final PbOptional<CsObjectRecordName> smtpClientName;

    private final SmtpMessageProfile messageProfile;
    /**
     * The marker resolves to the EvSmtpOptions subject template only when store writes it. restore
     * turns any stored string into an explicit template.
     */
    private final PbDefaultable<String> subjectTemplate;
    /**
     * The marker resolves to EvSmtpOptions' default template type. An unknown stored string leaves
     * the marker in place on restore.
     */
    private final PbDefaultable<SmtpMessageTemplateType> messageTemplateType;

    /**
     * Each severity level has its own priority with its own EvSmtpOptions default. The three are
     * written and restored independently of each other.
     */
    private final PbDefaultable<SmtpPriorityType> messagePriorityInformational;
    private final PbDefaultable<SmtpPriorityType> messagePriorityWarning;
    private final PbDefaultable<SmtpPriorityType> messagePriorityError;

    /**
     * Sender options, written as a nested store through SmtpAddressOptions.store, which takes no
     * flags.
     */
    private final SmtpAddressOptions fromAddress;
    /**
     * Present only when set. It is stored as a nested store and restored through
     * SmtpAddressOptions.restore.
     */
    private final PbOptional<SmtpAddressOptions> replyToAddress;
    /**
     * Written through SmtpAddressList.store and restored through SmtpAddressList.restore when the
     * nested key exists.
     */
    private final SmtpAddressList toAddressCollection;

    /**
     * Selects which defaults store uses for the parameter mode and the request type. It is REST
     * unless set.
     */
    private final EvHttpProfileType httpProfile;
    /**
     * Its default depends on httpProfile, so a marker here has no fixed meaning until store
     * resolves it.
     */
    private final PbDefaultable<EvHttpParameterMode> parameterMode;
    /**
     * Its default depends on the parameter mode, not directly on the HTTP profile. store decides
     * which content-type default applies.
     */
    private final PbDefaultable<String> contentType;
    /**
     * Parsed with CsObjectRecordName.fromString on restore. It is written only when present.
     */
    private final PbOptional<CsObjectRecordName> oauthClientName;
    /**
     * When present, store passes both includeDefaults and includePrivateData to these nested
     * options.
     */
    private final PbOptional<OauthClientOptions> oauthClientOptions;

    /**
     * Follows the same optional-name rule as the other client names: written when present, and
     * empty after restore when it fails to parse.
     */
    private final PbOptional<CsObjectRecordName> httpClientName;
    /**
     * A plain string, empty by default, written on every call.
     */
    private final String requestUri;
    /**
     * Its default depends on httpProfile and is resolved only in store.
     */
    private final PbDefaultable<HttpRequestType> requestType;
    /**
     * Plain value with the builder default SNMP. It has no marker.
     */
    private final EvIpcClientType ipcType;

    /**
     * Only an explicit value is ever written. This class defines no fallback for the marker, so
     * whoever reads the field must supply one.
     */
    private final PbDefaultable<PbIntPositive> maxDurationSeconds;
    /**
     * Like the maximum duration, this is written only when explicit, as a nested string-list
     * store.
     */
    private final PbDefaultable<PbStringList> template;

    /**
     * Cache for hashCode that stays zero until the first computation. It is the only non-final
     * field, and equals reads it only for the early exit.
     */
    private int hash;

    /**
     * Copies the builder fields one to one. Nulls are kept out earlier by the builder setters,
     * which is why hashCode and equals can dereference every field without checks.
     */
    private EventTransportOptions( final Builder builder )
    {
        // Builder state is not validated beyond this null check.
        PbArguments.checkNotNull( builder, "builder" );

        // Every field added to the Builder must also be copied here, in the Builder copy
        // constructor, in store, restore, equals and hashCode. Otherwise it drops out of copies,
        // round trips or comparisons.
        this.identifier = builder.identifier;
        this.comment = builder.comment;
        this.backendIdentifier = builder.backendIdentifier;
        this.enabled = builder.enabled;
        this.severityFlags = builder.severityFlags;

        this.includeEventFilter = builder.includeEventFilter;
        this.excludeEventFilter = builder.excludeEventFilter;

        this.transportType = builder.transportType;
        this.frontendLink = builder.frontendLink;
        this.networkControllerName = builder.networkControllerName;
        this.networkOptions = builder.networkOptions;
        this.networkTlsOptions = builder.networkTlsOptions;
        this.cryX509StackOptions = builder.cryX509StackOptions;

        this.username = builder.username;
        this.password = builder.password;

        this.createSmtpClient = builder.createSmtpClient;
        this.smtpClientComment = builder.smtpClientComment;
        this.mailServerAddress = builder.mailServerAddress;
        this.mailServerPort = builder.mailServerPort;
        this.localDomainName = builder.localDomainName;
        this.encryptionType = builder.encryptionType;
        this.smtpClientName = builder.smtpClientName;

        this.messageProfile = builder.messageProfile;
        this.subjectTemplate = builder.subjectTemplate;
        this.messageTemplateType = builder.messageTemplateType;

        this.messagePriorityInformational = builder.messagePriorityInformational;
        this.messagePriorityWarning = builder.messagePriorityWarning;
        this.messagePriorityError = builder.messagePriorityError;

        this.fromAddress = builder.fromAddress;
        this.replyToAddress = builder.replyToAddress;
        this.toAddressCollection = builder.toAddressCollection;

        this.httpProfile = builder.httpProfile;
        this.parameterMode = builder.parameterMode;
        this.contentType = builder.contentType;
        this.oauthClientName = builder.oauthClientName;
        this.oauthClientOptions = builder.oauthClientOptions;
        this.httpClientName = builder.httpClientName;
        this.requestUri = builder.requestUri;
        this.requestType = builder.requestType;

        this.ipcType = builder.ipcType;

        this.maxDurationSeconds = builder.maxDurationSeconds;
        this.template = builder.template;
    }

    /**
     * Defaultable values are written only when explicitly set, unless includeDefaults asks for the
     * resolved default. Optional values are written only when present. Credentials also require
     * includePrivateData. The variant parameter is accepted but does not change the output here.
     */
    public PbStore store( boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant )
    {
        // A new store builder is created on each call, and only this method adds entries to it.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The identifier object is handed to setValue as is, and restore parses it back with
        // CsObjectRecordName.fromString.
        storeBuilder.setValue( Values.IDENTIFIER.getAddress(), identifier );
        storeBuilder.setValue( Values.COMMENT.getAddress(), comment );
        // An absent backend writes nothing, so restore leaves the backend empty as well.
        if( backendIdentifier.isPresent() )
        {
            storeBuilder.setValue( Values.BACKEND_NAME.getAddress(), backendIdentifier.get() );
        }
        // Written with setValueBool and read with getValueBool. Both sides must keep using the
        // boolean accessors.
        storeBuilder.setValueBool( Values.ENABLED.getAddress(), enabled );
        // When includeDefaults is set, the resolved default is written in place of the default
        // marker. A later restore then sees an explicit value, so the round trip turns a default
        // into a set value.
        if( !severityFlags.isDefault() || includeDefaults )
        {
            // Example: with the marker set and includeDefaults false, no key is written and
            // restore yields the marker again. With includeDefaults true, the three default flags
            // are written.
            storeBuilder.setValue( Values.SEVERITY_FLAGS.getAddress(), severityFlags
                    .orDefault( EventTransportOptions.getSeverityFlagsDefault() ) );
        }
        // Both filter lists are written on every call, even when they are empty.
        storeBuilder.setStore( Stores.INCLUDE_EVENT_FILTER.getAddress(), includeEventFilter.store() );
        storeBuilder.setStore( Stores.EXCLUDE_EVENT_FILTER.getAddress(), excludeEventFilter.store() );

        // An absent frontend link writes no key at all, which restore treats the same as never
        // set.
        if( frontendLink.isPresent() )
        {
            storeBuilder.setValue( Values.FRONTEND_LINK.getAddress(), frontendLink.get() );
        }

        // restore looks up each key by its address, so the order of entries written here does not
        // affect what comes back.
        storeBuilder.setValue( Values.TRANSPORT_TYPE.getAddress(), transportType );

        if( networkControllerName.isPresent() )
        {
            storeBuilder.setValue( Values.NETWORK_CONTROLLER_NAME.getAddress(), networkControllerName.get() );
        }
        // includeDefaults is passed on so the nested options follow the same default rule as this
        // object.
        storeBuilder.setStore( Stores.NETWORK_OPTIONS.getAddress(), networkOptions.store( includeDefaults ) );
        storeBuilder.setStore( Stores.NETWORK_TLS_OPTIONS.getAddress(), networkTlsOptions.store( includeDefaults ) );
        // The X.509 stack options receive includePrivateData as well, so they decide themselves
        // which of their parts are private.
        storeBuilder.setStore( Stores.CRY_X509_STACK_OPTIONS.getAddress(), cryX509StackOptions.store( includeDefaults, includePrivateData ) );

        // credentials are only written when private data is requested
        if( username.isPresent() && includePrivateData )
        {
            storeBuilder.setValue( Values.USERNAME.getAddress(), username.get() );
        }
        if( password.isPresent() && includePrivateData )
        {
            storeBuilder.setValue( Values.PASSWORD.getAddress(), password.get() );
        }

        // The flag is written even when false, so a restored store carries an explicit value
        // rather than relying on the builder default.
        storeBuilder.setValueBool( Values.CREATE_SMTP_CLIENT.getAddress(), createSmtpClient );
        // Written on every call, even when empty.
        storeBuilder.setValue( Values.SMTP_CLIENT_COMMENT.getAddress(), smtpClientComment );
        if( mailServerAddress.isPresent() )
        {
            // The host is stored as its string form. Restore parses it back with fromString, and a
            // string that fails to parse leaves the address empty.
            storeBuilder.setValue( Values.MAIL_SERVER_ADDRESS.getAddress(), mailServerAddress.get().toString() );
        }
        // Example: a port still at its marker and includeDefaults true writes SmtpClientOptions'
        // default port as an int. On restore that int becomes an explicit TcpPort, no longer a
        // marker.
        if( !mailServerPort.isDefault() || includeDefaults )
        {
            // The port is stored as a plain int. Restore passes it through TcpPort.fromInt, so an
            // out-of-range number is dropped and leaves the port at its default.
            storeBuilder.setValueInt( Values.MAIL_SERVER_PORT.getAddress(), mailServerPort
                    .orDefault( SmtpClientOptions.getMailServerPortDefault() ).intValue() );
        }
        if( localDomainName.isPresent() )
        {
            storeBuilder.setValue( Values.LOCAL_DOMAIN_NAME.getAddress(), localDomainName.get() );
        }
        // With includeDefaults false and the marker set, no key is written and restore keeps the
        // marker.
        if( !encryptionType.isDefault() || includeDefaults )
        {
            storeBuilder.setValue( Values.ENCRYPTION_TYPE.getAddress(), encryptionType
                    .orDefault( SmtpClientOptions.getEncryptionTypeDefault() ) );
        }
        // Written only when present, as the record name object.
        if( smtpClientName.isPresent() )
        {
            storeBuilder.setValue( Values.SMTP_CLIENT_NAME.getAddress(), smtpClientName.get() );
        }

        // always write
        storeBuilder.setValue( Values.MESSAGE_PROFILE.getAddress(), messageProfile );
        // Example: an explicit empty subject is written as the empty string, while an unset
        // subject is written only when defaults are requested.
        if( !subjectTemplate.isDefault() || includeDefaults )
        {
            storeBuilder.setValue( Values.SUBJECT_TEMPLATE.getAddress(), subjectTemplate
                    .orDefault( EvSmtpOptions.getDefaultSubjectTemplate() ) );
        }
        if( !messageTemplateType.isDefault() || includeDefaults )
        {
            storeBuilder.setValue( Values.MESSAGE_TEMPLATE_TYPE.getAddress(), messageTemplateType
                    .orDefault( EvSmtpOptions.getDefaultMessageTemplateType() ) );
        }
        // The three priorities are resolved separately, each against its own EvSmtpOptions
        // default.
        if( !messagePriorityInformational.isDefault() || includeDefaults )
        {
            storeBuilder.setValue( Values.MESSAGE_PRIORITY_INFORMATIONAL.getAddress(), messagePriorityInformational
                    .orDefault( EvSmtpOptions.getDefaultMessagePriorityInformational() ) );
        }
        if( !messagePriorityWarning.isDefault() || includeDefaults )
        {
            storeBuilder.setValue( Values.MESSAGE_PRIORITY_WARNING.getAddress(), messagePriorityWarning
                    .orDefault( EvSmtpOptions.getDefaultMessagePriorityWarning() ) );
        }
        if( !messagePriorityError.isDefault() || includeDefaults )
        {
            storeBuilder.setValue( Values.MESSAGE_PRIORITY_ERROR.getAddress(), messagePriorityError
                    .orDefault( EvSmtpOptions.getDefaultMessagePriorityError() ) );
        }
        // SmtpAddressOptions.store takes no flags, so the sender options are written without
        // regard to includeDefaults or includePrivateData.
        storeBuilder.setStore( Stores.FROM_ADDRESS.getAddress(), fromAddress.store() );
        // An absent reply-to address writes no nested store, and restore then keeps it empty.
        if( replyToAddress.isPresent() )
        {
            storeBuilder.setStore( Stores.REPLY_TO_ADDRESS.getAddress(), replyToAddress.get().store() );
        }
        storeBuilder.setStore( Stores.TO_ADDRESS_COLLECTION.getAddress(), toAddressCollection.store() );

        // always write
        storeBuilder.setValue( Values.HTTP_PROFILE.getAddress(), httpProfile );
        // Example: httpProfile QUERY with the marker set and includeDefaults true writes
        // getDefaultParameterModeQuery. With an explicit mode, the orDefault argument is ignored
        // and the set mode is written.
        if( !parameterMode.isDefault() || includeDefaults )
        {
            // The parameter-mode default depends on the HTTP profile, so the profile must be known
            // before this value is resolved. A profile outside BODY, QUERY and REST fails the
            // whole store call.
            switch( httpProfile )
            {
                case BODY:
                    storeBuilder.setValue( Values.PARAMETER_MODE.getAddress(), parameterMode
                            .orDefault( EvHttpOptions.getDefaultParameterModeBody() ) );
                    break;
                case QUERY:
                    storeBuilder.setValue( Values.PARAMETER_MODE.getAddress(), parameterMode
                            .orDefault( EvHttpOptions.getDefaultParameterModeQuery() ) );
                    break;
                case REST:
                    storeBuilder.setValue( Values.PARAMETER_MODE.getAddress(), parameterMode
                            .orDefault( EvHttpOptions.getDefaultParameterModeRest() ) );
                    break;
                // This branch is reached for any profile outside the three cases, even when the
                // parameter mode is explicit and no default would be used. Such a profile
                // therefore fails store whenever this block runs.
                default:
                    throw new UnimplementedEnumError( httpProfile );
            }
        }

        // Example: parameterMode set to BODY picks getDefaultContentTypeBody, and parameterMode
        // set to QUERY picks getDefaultContentTypeQuery. An explicit content type is written
        // unchanged in each case.
        if( !contentType.isDefault() || includeDefaults )
        {
            // The fallback here is REST, not the stored profile, so an unset parameter mode picks
            // the REST content-type default even when the HTTP profile is BODY or QUERY. Changing
            // this fallback changes what content type is written for such configurations and what
            // a restore then reads back.
            switch( parameterMode.orDefault( EvHttpParameterMode.REST ) )
            {
                case BODY:
                    storeBuilder.setValue( Values.CONTENT_TYPE.getAddress(), contentType
                            .orDefault( EvHttpOptions.getDefaultContentTypeBody() ) );
                    break;
                case QUERY:
                    storeBuilder.setValue( Values.CONTENT_TYPE.getAddress(), contentType
                            .orDefault( EvHttpOptions.getDefaultContentTypeQuery() ) );
                    break;
                case REST:
                    storeBuilder.setValue( Values.CONTENT_TYPE.getAddress(), contentType
                            .orDefault( EvHttpOptions.getDefaultContentTypeRest() ) );
                    break;
                // Unknown parameter modes write no content type at all, unlike the profile
                // switches above, which throw.
                default:
                    break;
            }
        }
        // Written only when present. restore parses it back as a record name.
        if( oauthClientName.isPresent() )
        {
            storeBuilder.setValue( Values.OAUTH_CLIENT_NAME.getAddress(), oauthClientName.get() );
        }
        // Both flags are passed on, as for the X.509 options.
        if( oauthClientOptions.isPresent() )
        {
            storeBuilder.setStore( Stores.OAUTH_CLIENT_OPTIONS.getAddress(), oauthClientOptions.get()
                    .store( includeDefaults, includePrivateData ) );
        }
        // An absent HTTP client name writes nothing.
        if( httpClientName.isPresent() )
        {
            storeBuilder.setValue( Values.HTTP_CLIENT_NAME.getAddress(), httpClientName.get() );
        }
        // always write
        storeBuilder.setValue( Values.REQUEST_URI.getAddress(), requestUri );
        // Example: httpProfile BODY with the marker set and includeDefaults true writes
        // getDefaultRequestTypeBody. An explicit request type is written whatever the profile, as
        // long as the profile is one of the three cases.
        if( !requestType.isDefault() || includeDefaults )
        {
            // The request-type default likewise depends on the HTTP profile. REST uses the
            // standard REST request-type default.
            switch( httpProfile )
            {
                case BODY:
                    storeBuilder.setValue( Values.REQUEST_TYPE.getAddress(), requestType
                            .orDefault( EvHttpOptions.getDefaultRequestTypeBody() ) );
                    break;
                case QUERY:
                    storeBuilder.setValue( Values.REQUEST_TYPE.getAddress(), requestType
                            .orDefault( EvHttpOptions.getDefaultRequestTypeQuery() ) );
                    break;
                case REST:
                    storeBuilder.setValue( Values.REQUEST_TYPE.getAddress(), requestType
                            .orDefault( EvHttpOptions.getDefaultRequestTypeRestStandard() ) );
                    break;
                // Like the parameter-mode switch, this throws for any other profile whenever the
                // block runs, even for an explicit request type.
                default:
                    throw new UnimplementedEnumError( httpProfile );
            }
        }
        // The IPC type has a plain builder default and no default marker, so it is always written.
        storeBuilder.setValue( Values.IPC_TYPE.getAddress(), ipcType );

        // Unlike the other defaultable values, this one ignores includeDefaults. It is written
        // only when explicitly set, because no class-level default exists here to fill in.
        if( !maxDurationSeconds.isDefault() )
        {
            // get is used without a fallback because this branch runs only for an explicit value.
            // restore reads the value back through getValueInt and PbIntPositive.fromInt.
            storeBuilder.setValue( Values.MAX_DURATION_SECONDS.getAddress(), maxDurationSeconds.get() );
        }

        // Same rule as the maximum duration: an unset template is never written, not even when
        // defaults are requested.
        if( !template.isDefault() )
        {
            // restore rebuilds the list with PbStringList.restore when the nested key exists.
            storeBuilder.setStore( Stores.TEMPLATE.getAddress(), template.get().store() );
        }

        // The returned store holds only the entries chosen above. Nothing is written after this
        // point.
        return storeBuilder.build();
    }

    /**
     * The copy shares every field value with this instance. This is sound only because the fields
     * are immutable value types, so changes go to the builder and never back to this object.
     */
    public EventTransportOptions.Builder newBuilder()
    {
        // Goes through Builder.copyOf, so the new builder keeps this instance's identifier instead
        // of drawing a fresh UUID.
        return Builder.copyOf( this );
    }

    public CsObjectRecordName getIdentifier()
    {
        // Never null, since the builder rejects a null identifier.
        return identifier;
    }

    public String getComment()
    {
        return comment;
    }

    public PbOptional<CsObjectRecordName> getBackendIdentifier()
    {
        // An empty value means no backend was set or the stored name did not parse.
        return backendIdentifier;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public EventTransportType getTransportType()
    {
        return transportType;
    }

    public PbOptional<CsObjectRecordName> getNetworkControllerName()
    {
        return networkControllerName;
    }

    public PbDefaultable<PbFlagSet<EvSeverityFlag>> getSeverityFlags()
    {
        // Returns the marker as stored. To get the effective set, resolve it with
        // getSeverityFlagsDefault, as store does.
        return severityFlags;
    }

    public EvMessageFilterList getIncludeEventFilter()
    {
        return includeEventFilter;
    }

    public EvMessageFilterList getExcludeEventFilter()
    {
        return excludeEventFilter;
    }

    public PbOptional<String> getFrontendLink()
    {
        return frontendLink;
    }

    public InOptions getNetworkOptions()
    {
        return networkOptions;
    }

    public InsStackOptions getNetworkTlsOptions()
    {
        return networkTlsOptions;
    }

    public CryX509StackOptions getCryX509StackOptions()
    {
        return cryX509StackOptions;
    }

    public PbOptional<String> getUsername()
    {
        // Returned whatever private-data setting is in use. Only store filters credentials.
        return username;
    }

    public PbOptional<String> getPassword()
    {
        // Returned as held, with no masking. Only store and toString leave it out.
        return password;
    }

    public boolean isCreateSmtpClient()
    {
        return createSmtpClient;
    }

    public String getSmtpClientComment()
    {
        return smtpClientComment;
    }

    public PbOptional<InAddressOrDomainNameHost> getMailServerAddress()
    {
        return mailServerAddress;
    }

    public PbDefaultable<TcpPort> getMailServerPort()
    {
        // Resolve a marker with SmtpClientOptions.getMailServerPortDefault, the same fallback
        // store uses.
        return mailServerPort;
    }

    public PbOptional<String> getLocalDomainName()
    {
        return localDomainName;
    }

    public PbDefaultable<SmtpEncryptionType> getEncryptionType()
    {
        // Resolve a marker with SmtpClientOptions.getEncryptionTypeDefault, as store does.
        return encryptionType;
    }

    public PbOptional<CsObjectRecordName> getSmtpClientName()
    {
        return smtpClientName;
    }

    public SmtpMessageProfile getMessageProfile()
    {
        return messageProfile;
    }

    public PbDefaultable<String> getSubjectTemplate()
    {
        // Resolve a marker with EvSmtpOptions.getDefaultSubjectTemplate to match what store would
        // write.
        return subjectTemplate;
    }

    public PbDefaultable<SmtpMessageTemplateType> getMessageTemplateType()
    {
        return messageTemplateType;
    }

    public PbDefaultable<SmtpPriorityType> getMessagePriorityInformational()
    {
        return messagePriorityInformational;
    }

    public PbDefaultable<SmtpPriorityType> getMessagePriorityWarning()
    {
        return messagePriorityWarning;
    }

    public PbDefaultable<SmtpPriorityType> getMessagePriorityError()
    {
        return messagePriorityError;
    }

    public SmtpAddressOptions getFromAddress()
    {
        return fromAddress;
    }

    public PbOptional<SmtpAddressOptions> getReplyToAddress()
    {
        return replyToAddress;
    }

    public SmtpAddressList getToAddressCollection()
    {
        return toAddressCollection;
    }

    public EvHttpProfileType getHttpProfile()
    {
        return httpProfile;
    }

    public PbDefaultable<EvHttpParameterMode> getParameterMode()
    {
        // There is no single default. Resolve a marker against the EvHttpOptions default for
        // getHttpProfile, as store does.
        return parameterMode;
    }

    public PbDefaultable<String> getContentType()
    {
        // Resolve a marker against the content-type default for the parameter mode. store falls
        // back to the REST mode when that mode is also a marker.
        return contentType;
    }

    public PbOptional<CsObjectRecordName> getOauthClientName()
    {
        return oauthClientName;
    }

    public PbOptional<OauthClientOptions> getOauthClientOptions()
    {
        return oauthClientOptions;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName()
    {
        return httpClientName;
    }

    public String getRequestUri()
    {
        return requestUri;
    }

    public PbDefaultable<HttpRequestType> getRequestType()
    {
        // Resolve a marker against the EvHttpOptions request-type default for getHttpProfile, as
        // store does.
        return requestType;
    }

    public EvIpcClientType getIpcType()
    {
        return ipcType;
    }

    public PbDefaultable<PbIntPositive> getMaxDurationSeconds()
    {
        // This class gives no fallback for a marker here.
        return maxDurationSeconds;
    }

    public PbDefaultable<PbStringList> getTemplate()
    {
        // A marker means no template was set, and store writes nothing for it.
        return template;
    }

    @Override
    public int hashCode()
    {
        // Zero marks "not yet computed". An instance whose real hash is 0 recomputes on every
        // call, but the result stays the same because every field is final and immutable here. The
        // unsynchronized write is harmless for the same reason: concurrent callers can only store
        // the same value.
        int result = hash;
        if( result == 0 )
        {
            // Example with two terms: starting from 1, a first field hash of 5 gives 31*1+5 = 36,
            // and a second of 7 gives 31*36+7 = 1123. Integer overflow simply wraps around.
            final int prime = 31;
            result = 1;
            // The order of the terms must stay the same, and every field compared in equals must
            // also appear here, or equal objects could hash differently.
            result = prime * result + identifier.hashCode();
            result = prime * result + comment.hashCode();
            result = prime * result + backendIdentifier.hashCode();
            // Booleans.hashCode turns the primitive flag into an int term, since a primitive
            // boolean has no hashCode method.
            result = prime * result + Booleans.hashCode( enabled );
            result = prime * result + severityFlags.hashCode();
            result = prime * result + includeEventFilter.hashCode();
            result = prime * result + excludeEventFilter.hashCode();
            result = prime * result + frontendLink.hashCode();
            result = prime * result + transportType.hashCode();
            result = prime * result + networkControllerName.hashCode();
            result = prime * result + networkOptions.hashCode();
            result = prime * result + networkTlsOptions.hashCode();
            result = prime * result + cryX509StackOptions.hashCode();
            result = prime * result + username.hashCode();
            result = prime * result + password.hashCode();
            result = prime * result + Booleans.hashCode( createSmtpClient );
            result = prime * result + smtpClientComment.hashCode();
            result = prime * result + mailServerAddress.hashCode();
            // localDomainName comes before mailServerPort here, the reverse of the field order.
            // Only a fixed order matters, not agreement with equals.
            result = prime * result + localDomainName.hashCode();
            result = prime * result + mailServerPort.hashCode();
            result = prime * result + encryptionType.hashCode();
            result = prime * result + smtpClientName.hashCode();
            result = prime * result + messageProfile.hashCode();
            result = prime * result + subjectTemplate.hashCode();
            result = prime * result + messageTemplateType.hashCode();
            result = prime * result + messagePriorityInformational.hashCode();
            result = prime * result + messagePriorityWarning.hashCode();
            result = prime * result + messagePriorityError.hashCode();
            result = prime * result + fromAddress.hashCode();
            result = prime * result + replyToAddress.hashCode();
            result = prime * result + toAddressCollection.hashCode();
            result = prime * result + httpProfile.hashCode();
            result = prime * result + parameterMode.hashCode();
            result = prime * result + contentType.hashCode();
            result = prime * result + oauthClientName.hashCode();
            result = prime * result + oauthClientOptions.hashCode();
            result = prime * result + httpClientName.hashCode();
            result = prime * result + requestUri.hashCode();
            result = prime * result + requestType.hashCode();
            result = prime * result + ipcType.hashCode();
            result = prime * result + maxDurationSeconds.hashCode();
            result = prime * result + template.hashCode();

            hash = result;
        }
        // Returns the local value rather than rereading the field, so one call cannot mix two
        // reads of the cache.
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        // An identity match returns at once and skips every field comparison.
        if( this == obj )
        {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if( !(obj instanceof EventTransportOptions) )
        {
            return false;
        }
        // The cast is safe after the instanceof check. It admits subclasses too, though none can
        // exist outside this class because the constructor is private.
        final EventTransportOptions other = (EventTransportOptions)obj;
        // Both hashes are cached only once computed, so this early exit applies only when both
        // sides have already been hashed. Differing cached hashes prove inequality. Equal or
        // uncomputed hashes fall through to the full field comparison.
        if( hash != 0 && other.hash != 0 && hash != other.hash )
        {
            return false;
        }
        // The identifier is compared first. Instances from separate newInstance builders usually
        // differ there, so most unequal pairs exit early.
        if( !identifier.equals( other.identifier ) )
        {
            return false;
        }
        if( !comment.equals( other.comment ) )
        {
            return false;
        }
        // Primitive flags are compared by value, matching their Booleans.hashCode terms.
        if( enabled != other.enabled )
        {
            return false;
        }
        if( !backendIdentifier.equals( other.backendIdentifier ) )
        {
            return false;
        }
        if( !severityFlags.equals( other.severityFlags ) )
        {
            return false;
        }
        if( !includeEventFilter.equals( other.includeEventFilter ) )
        {
            return false;
        }
        if( !excludeEventFilter.equals( other.excludeEventFilter ) )
        {
            return false;
        }
        if( !frontendLink.equals( other.frontendLink ) )
        {
            return false;
        }
        if( !transportType.equals( other.transportType ) )
        {
            return false;
        }
        if( !networkControllerName.equals( other.networkControllerName ) )
        {
            return false;
        }
        if( !networkOptions.equals( other.networkOptions ) )
        {
            return false;
        }
        if( !networkTlsOptions.equals( other.networkTlsOptions ) )
        {
            return false;
        }
        if( !cryX509StackOptions.equals( other.cryX509StackOptions ) )
        {
            return false;
        }
        if( !username.equals( other.username ) )
        {
            return false;
        }
        if( !password.equals( other.password ) )
        {
            return false;
        }
        if( createSmtpClient != other.createSmtpClient )
        {
            return false;
        }
        if( !smtpClientComment.equals( other.smtpClientComment ) )
        {
            return false;
        }
        if( !mailServerAddress.equals( other.mailServerAddress ) )
        {
            return false;
        }
        if( !localDomainName.equals( other.localDomainName ) )
        {
            return false;
        }
        if( !mailServerPort.equals( other.mailServerPort ) )
        {
            return false;
        }
        if( !encryptionType.equals( other.encryptionType ) )
        {
            return false;
        }
        if( !smtpClientName.equals( other.smtpClientName ) )
        {
            return false;
        }
        if( !messageProfile.equals( other.messageProfile ) )
        {
            return false;
        }
        if( !subjectTemplate.equals( other.subjectTemplate ) )
        {
            return false;
        }
        if( !messageTemplateType.equals( other.messageTemplateType ) )
        {
            return false;
        }
        if( !messagePriorityInformational.equals( other.messagePriorityInformational ) )
        {
            return false;
        }
        if( !messagePriorityWarning.equals( other.messagePriorityWarning ) )
        {
            return false;
        }
        if( !messagePriorityError.equals( other.messagePriorityError ) )
        {
            return false;
        }
        if( !fromAddress.equals( other.fromAddress ) )
        {
            return false;
        }
        if( !replyToAddress.equals( other.replyToAddress ) )
        {
            return false;
        }
        if( !toAddressCollection.equals( other.toAddressCollection ) )
        {
            return false;
        }
        if( !httpProfile.equals( other.httpProfile ) )
        {
            return false;
        }
        if( !parameterMode.equals( other.parameterMode ) )
        {
            return false;
        }
        if( !contentType.equals( other.contentType ) )
        {
            return false;
        }
        if( !oauthClientName.equals( other.oauthClientName ) )
        {
            return false;
        }
        if( !oauthClientOptions.equals( other.oauthClientOptions ) )
        {
            return false;
        }
        if( !httpClientName.equals( other.httpClientName ) )
        {
            return false;
        }
        if( !requestUri.equals( other.requestUri ) )
        {
            return false;
        }
        if( !requestType.equals( other.requestType ) )
        {
            return false;
        }
        if( !ipcType.equals( other.ipcType ) )
        {
            return false;
        }
        if( !maxDurationSeconds.equals( other.maxDurationSeconds ) )
        {
            return false;
        }
        if( !template.equals( other.template ) )
        {
            return false;
        }
        // Reached only when every field matched, so the two objects also produce equal hashCode
        // results.
        return true;
    }
    
    /**
     * Leaves out defaults and private data, so passwords and usernames never appear in log output
     * built from toString.
     */
    @Override
    public String toString()
    {
        // The result lists only the values that were explicitly set, so a fully default instance
        // prints little more than its identifier, comment, flags and the always-written fields.
        return store( false, false, CsConfigurationVariant.ANYNODE ).toString();
    }
    
    /**
     * Mutable and unsynchronized. A builder may be built many times, and each build copies the
     * current field references into a new instance.
     */
    public static final class Builder
    {
        /**
         * Each call draws a new UUID identifier through the field initializer.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * A null source is rejected by the copy constructor's argument check.
         */
        public static Builder copyOf( final EventTransportOptions source )
        {
            return new Builder( source );
        }

        /**
         * The entries are read one by one, each guarded by a presence check, so a key that is
         * absent or fails to parse simply keeps the builder default. Reading order does not
         * matter: no setter here depends on another value that was already set.
         */
        public static Builder restore( final PbStore store )
        {
            // A null store fails here before any builder is created.
            PbArguments.checkNotNull( store, "store" );

            Builder builder;
            PbOptional<String> optionalString;
            PbOptional<Boolean> optionalBoolean;
            PbOptional<TcpPort> optionalTcpPort;
            PbOptional<PbIntPositive> optionalIncrement;

            PbOptional<PbStore> optionalStore;

            builder = newInstance();

            PbOptional<CsObjectRecordName> name;
            // fromString takes the Optional returned by getValue, so a missing key and an invalid
            // name are treated the same way.
            name = CsObjectRecordName.fromString( store.getValue( Values.IDENTIFIER.getAddress() ) );
            // Example: if the stored identifier fails to parse, the fresh random identifier
            // remains, so two restores of that store are not equal.
            if( name.isPresent() )
            {
                builder.setIdentifier( name.get() );
            }

            optionalString = store.getValue( Values.COMMENT.getAddress() );
            if( optionalString.isPresent() )
            {
                builder.setComment( optionalString.get() );
            }

            // The backend identifier is read from the "backendName" key.
            name = CsObjectRecordName.fromString( store.getValue( Values.BACKEND_NAME.getAddress() ) );
            if( name.isPresent() )
            {
                builder.setBackendIdentifier( name.get() );
            }

            // An absent key or a value that is not a boolean leaves the builder default of true.
            optionalBoolean = store.getValueBool( Values.ENABLED.getAddress() );
            if( optionalBoolean.isPresent() )
            {
                builder.setEnabled( optionalBoolean.get() );
            }

            PbDefaultable<PbFlagSet<EvSeverityFlag>> severityFlags;
            // parseDefaultable maps a missing value to the default marker, so this setter is
            // called unconditionally, unlike the others.
            severityFlags = PbFlagSet.parseDefaultable(
                    store.getValue( Values.SEVERITY_FLAGS.getAddress() ),
                    EvSeverityFlag.values(),
                    EvSeverityFlag.class );
            builder.setSeverityFlags( severityFlags );

            // The nested store is handed whole to EvMessageFilterList.restore. An absent key keeps
            // the empty filter list.
            optionalStore = store.getStore( Stores.INCLUDE_EVENT_FILTER.getAddress() );
            if( optionalStore.isPresent() )
            {
                builder.setIncludeEventFilter( EvMessageFilterList.restore( optionalStore.get() ) );
            }

            optionalStore = store.getStore( Stores.EXCLUDE_EVENT_FILTER.getAddress() );
            if( optionalStore.isPresent() )
            {
                builder.setExcludeEventFilter( EvMessageFilterList.restore( optionalStore.get() ) );
            }

            PbOptional<String> frontendLink;
            frontendLink = store.getValue( Values.FRONTEND_LINK.getAddress() );
            if( frontendLink.isPresent() )
            {
                // The Optional overload is used here and on a few later fields. It is equivalent
                // to passing get(), because presence was already checked.
                builder.setFrontendLink( frontendLink );
            }

            PbOptional<EventTransportType> transportType;
            // An unknown or missing transport type keeps the SMTP default.
            transportType = EventTransportType.fromString( store.getValue( Values.TRANSPORT_TYPE.getAddress() ) );
            if( transportType.isPresent() )
            {
                builder.setTransportType( transportType.get() );
            }

            PbOptional<CsObjectRecordName> networkControllerName;
            networkControllerName = CsObjectRecordName.fromString(
                    store.getValue( Values.NETWORK_CONTROLLER_NAME.getAddress() ) );
            if( networkControllerName.isPresent() )
            {
                builder.setNetworkControllerName( networkControllerName.get() );
            }

            // An absent sub-store keeps the shared default instance. A present one is rebuilt by
            // the nested class's own restore.
            optionalStore = store.getStore( Stores.NETWORK_OPTIONS.getAddress() );
            if( optionalStore.isPresent() )
            {
                builder.setNetworkOptions( InOptions.restore( optionalStore.get() ) );
            }

            optionalStore = store.getStore( Stores.NETWORK_TLS_OPTIONS.getAddress() );
            if( optionalStore.isPresent() )
            {
                builder.setNetworkTlsOptions( InsStackOptions.restore( optionalStore.get() ) );
            }

            optionalStore = store.getStore( Stores.CRY_X509_STACK_OPTIONS.getAddress() );
            if( optionalStore.isPresent() )
            {
                builder.setCryX509StackOptions( CryX509StackOptions.restore( optionalStore.get() ) );
            }

            PbOptional<String> username;
            username = store.getValue( Values.USERNAME.getAddress() );

            // Present only if the store was written with private data. Otherwise the username
            // stays empty after restore.
            if( username.isPresent() )
            {
                builder.setUsername( username.get() );
            }

            PbOptional<String> password;
            password = store.getValue( Values.PASSWORD.getAddress() );

            if( password.isPresent() )
            {
                builder.setPassword( password.get() );
            }

            PbOptional<Boolean> createSmtpClient;
            // Missing means false, the builder default.
            createSmtpClient = store.getValueBool( Values.CREATE_SMTP_CLIENT.getAddress() );
            if( createSmtpClient.isPresent() )
            {
                builder.setCreateSmtpClient( createSmtpClient.get() );
            }
            PbOptional<String> smtpClientComment;
            smtpClientComment = store.getValue( Values.SMTP_CLIENT_COMMENT.getAddress() );
            if( smtpClientComment.isPresent() )
            {
                builder.setSmtpClientComment( smtpClientComment.get() );
            }
            PbOptional<InAddressOrDomainNameHost> mailServerAddress;
            // A string that InAddressOrDomainNameHost.fromString cannot parse leaves the address
            // empty.
            mailServerAddress = InAddressOrDomainNameHost
                    .fromString( store.getValue( Values.MAIL_SERVER_ADDRESS.getAddress() ) );
            if( mailServerAddress.isPresent() )
            {
                builder.setMailServerAddress( mailServerAddress );
            }

            // A missing key and an invalid number both leave the port at its marker.
            optionalTcpPort = TcpPort.fromInt( store.getValueInt( Values.MAIL_SERVER_PORT.getAddress() ) );
            if( optionalTcpPort.isPresent() )
            {
                builder.setMailServerPort( optionalTcpPort.get() );
            }

            PbOptional<String> localDomainName;
            localDomainName = store.getValue( Values.LOCAL_DOMAIN_NAME.getAddress() );
            if( localDomainName.isPresent() )
            {
                builder.setLocalDomainName( localDomainName );
            }

            PbOptional<SmtpEncryptionType> encryptionType;
            encryptionType = SmtpEncryptionType.fromString( store.getValue( Values.ENCRYPTION_TYPE.getAddress() ) );
            if( encryptionType.isPresent() )
            {
                builder.setEncryptionType( encryptionType.get() );
            }

            PbOptional<CsObjectRecordName> smtpClientName;
            smtpClientName = CsObjectRecordName.fromString( store.getValue( Values.SMTP_CLIENT_NAME.getAddress() ) );
            if( smtpClientName.isPresent() )
            {
                builder.setSmtpClientName( smtpClientName );
            }

            // An unknown profile string keeps the builder's EvSmtpOptions default profile.
            PbOptional<SmtpMessageProfile> messageProfile;
            messageProfile = SmtpMessageProfile.fromString( store.getValue( Values.MESSAGE_PROFILE.getAddress() ) );
            if( messageProfile.isPresent() )
            {
                builder.setMessageProfile( messageProfile.get() );
            }

            PbOptional<String> subjectTemplate;
            // Any present string becomes an explicit template, including the empty string.
            subjectTemplate = store.getValue( Values.SUBJECT_TEMPLATE.getAddress() );
            if( subjectTemplate.isPresent() )
            {
                builder.setSubjectTemplate( subjectTemplate.get() );
            }

            PbOptional<SmtpMessageTemplateType> messageTemplateType;
            messageTemplateType = SmtpMessageTemplateType
                    .fromString( store.getValue( Values.MESSAGE_TEMPLATE_TYPE.getAddress() ) );
            if( messageTemplateType.isPresent() )
            {
                builder.setMessageTemplateType( messageTemplateType.get() );
            }

            PbOptional<SmtpPriorityType> messagePriorityInformational;
            messagePriorityInformational = SmtpPriorityType.fromString( store
                    .getValue( Values.MESSAGE_PRIORITY_INFORMATIONAL.getAddress() ) );
            if( messagePriorityInformational.isPresent() )
            {
                builder.setMessagePriorityInformational( messagePriorityInformational.get() );
            }

            PbOptional<SmtpPriorityType> messagePriorityWarning;
            messagePriorityWarning = SmtpPriorityType
                    .fromString( store.getValue( Values.MESSAGE_PRIORITY_WARNING.getAddress() ) );
            if( messagePriorityWarning.isPresent() )
            {
                builder.setMessagePriorityWarning( messagePriorityWarning.get() );
            }

            PbOptional<SmtpPriorityType> messagePriorityError;
            messagePriorityError = SmtpPriorityType
                    .fromString( store.getValue( Values.MESSAGE_PRIORITY_ERROR.getAddress() ) );
            if( messagePriorityError.isPresent() )
            {
                builder.setMessagePriorityError( messagePriorityError.get() );
            }

            optionalStore = store.getStore( Stores.FROM_ADDRESS.getAddress() );
            if( optionalStore.isPresent() )
            {
                builder.setFromAddress( SmtpAddressOptions.restore( optionalStore.get() ) );
            }

            optionalStore = store.getStore( Stores.REPLY_TO_ADDRESS.getAddress() );
            if( optionalStore.isPresent() )
            {
                builder.setReplyToAddress( SmtpAddressOptions.restore( optionalStore.get() ) );
            }

            optionalStore = store.getStore( Stores.TO_ADDRESS_COLLECTION.getAddress() );
            if( optionalStore.isPresent() )
            {
                builder.setToAddressCollection( SmtpAddressList.restore( optionalStore.get() ) );
            }

            // store writes the profile before the mode, and restore reads the mode first. Setters
            // resolve no defaults, so the order makes no difference here.
            PbOptional<EvHttpParameterMode> parameterMode;
            parameterMode = EvHttpParameterMode.fromString( store.getValue( Values.PARAMETER_MODE.getAddress() ) );
            if( parameterMode.isPresent() )
            {
                builder.setParameterMode( parameterMode.get() );
            }

            PbOptional<String> contentType;
            // Any present string becomes an explicit content type. No check against the parameter
            // mode takes place.
            contentType = store.getValue( Values.CONTENT_TYPE.getAddress() );
            if( contentType.isPresent() )
            {
                builder.setContentType( contentType.get() );
            }

            PbOptional<EvHttpProfileType> httpProfile;
            // An unknown profile string keeps REST, which then drives the mode and request-type
            // defaults in a later store.
            httpProfile = EvHttpProfileType.fromString( store.getValue( Values.HTTP_PROFILE.getAddress() ) );
            if( httpProfile.isPresent() )
            {
                builder.setHttpProfile( httpProfile.get() );
            }

            PbOptional<CsObjectRecordName> oauthClientName;
            oauthClientName = CsObjectRecordName.fromString( store.getValue( Values.OAUTH_CLIENT_NAME.getAddress() ) );
            if( oauthClientName.isPresent() )
            {
                builder.setOauthClientName( oauthClientName.get() );
            }

            optionalStore = store.getStore( Stores.OAUTH_CLIENT_OPTIONS.getAddress() );
            if( optionalStore.isPresent() )
            {
                // The nested OAuth options are rebuilt by OauthClientOptions.restore when their
                // key exists.
                builder.setOauthClientOptions( OauthClientOptions.restore( optionalStore.get() ) );
            }

            PbOptional<CsObjectRecordName> httpClientName;
            httpClientName = CsObjectRecordName.fromString( store.getValue( Values.HTTP_CLIENT_NAME.getAddress() ) );
            if( httpClientName.isPresent() )
            {
                builder.setHttpClientName( httpClientName.get() );
            }

            PbOptional<String> requestUri;
            // Any present string is accepted as the request URI, including the empty string.
            requestUri = store.getValue( Values.REQUEST_URI.getAddress() );
            if( requestUri.isPresent() )
            {
                builder.setRequestUri( requestUri.get() );
            }

            PbOptional<HttpRequestType> requestType;
            // An unknown request type string leaves the marker, which store later resolves from
            // the HTTP profile.
            requestType = HttpRequestType.fromString( store.getValue( Values.REQUEST_TYPE.getAddress() ) );
            if( requestType.isPresent() )
            {
                builder.setRequestType( requestType.get() );
            }

            PbOptional<EvIpcClientType> ipcType;
            // A missing or unknown IPC type keeps SNMP.
            ipcType = EvIpcClientType.fromString( store.getValue( Values.IPC_TYPE.getAddress() ) );
            if( ipcType.isPresent() )
            {
                builder.setIpcType( ipcType.get() );
            }

            // Increment.fromInt rejects values it does not accept, and a rejected value leaves the
            // maximum duration at its default.
            optionalIncrement = PbIntPositive.fromInt( store.getValueInt( Values.MAX_DURATION_SECONDS.getAddress() ) );
            // Example: a stored positive number restores as an explicit value. A missing key keeps
            // the marker, and store then writes nothing for it again.
            if( optionalIncrement.isPresent() )
            {
                builder.setMaxDurationSeconds( optionalIncrement.get() );
            }

            optionalStore = store.getStore( Stores.TEMPLATE.getAddress() );
            if( optionalStore.isPresent() )
            {
                // The template list is rebuilt from its nested store only when the key exists.
                builder.setTemplate( PbStringList.restore( optionalStore.get() ) );
            }

            // The builder is returned unbuilt, so callers can change values before calling build.
            return builder;
        }

        /**
         * Leaves every field at its initializer. In this class it is called only from newInstance.
         */
        private Builder()
        {
            super();
        }

        /**
         * Copies references only. This is enough because every field holds an immutable value, so
         * builder changes never reach the source.
         */
        private Builder( final EventTransportOptions source )
        {
            super();

            // The null check runs before any source field is read, so a null source fails cleanly.
            PbArguments.checkNotNull( source, "source" );

            // The same fields as the options constructor are copied in the other direction. The
            // hash cache is not copied, since the builder has none.
            this.identifier = source.identifier;
            this.comment = source.comment;
            this.backendIdentifier = source.backendIdentifier;
            this.enabled = source.enabled;
            this.severityFlags = source.severityFlags;
            this.includeEventFilter = source.includeEventFilter;
            this.excludeEventFilter = source.excludeEventFilter;
            this.frontendLink = source.frontendLink;
            this.transportType = source.transportType;
            this.networkControllerName = source.networkControllerName;
            this.networkOptions = source.networkOptions;
            this.networkTlsOptions = source.networkTlsOptions;
            this.cryX509StackOptions = source.cryX509StackOptions;

            this.username = source.username;
            this.password = source.password;

            this.createSmtpClient = source.createSmtpClient;
            this.smtpClientComment = source.smtpClientComment;
            this.mailServerAddress = source.mailServerAddress;
            this.mailServerPort = source.mailServerPort;
            this.localDomainName = source.localDomainName;
            this.encryptionType = source.encryptionType;
            this.smtpClientName = source.smtpClientName;

            this.messageProfile = source.messageProfile;
            this.subjectTemplate = source.subjectTemplate;
            this.messageTemplateType = source.messageTemplateType;
            this.messagePriorityInformational = source.messagePriorityInformational;
            this.messagePriorityWarning = source.messagePriorityWarning;
            this.messagePriorityError = source.messagePriorityError;

            this.fromAddress = source.fromAddress;
            this.replyToAddress = source.replyToAddress;
            this.toAddressCollection = source.toAddressCollection;

            this.parameterMode = source.parameterMode;
            this.contentType = source.contentType;
            this.httpProfile = source.httpProfile;
            this.oauthClientName = source.oauthClientName;
            this.oauthClientOptions = source.oauthClientOptions;
            this.httpClientName = source.httpClientName;
            this.requestUri = source.requestUri;
            this.requestType = source.requestType;

            this.ipcType = source.ipcType;

            this.maxDurationSeconds = source.maxDurationSeconds;

            this.template = source.template;
        }

        /**
         * Performs no cross-field checks: any combination of transport type and SMTP, HTTP or IPC
         * settings builds, and unused groups simply travel along.
         */
        public EventTransportOptions build()
        {
            // Each call creates a new instance with an empty hash cache, so the builder stays
            // usable and later changes do not reach earlier builds.
            return new EventTransportOptions( this );
        }

        /**
         * Each new builder draws a fresh UUID identifier. Two builders from newInstance therefore
         * never build equal options unless the identifier is set explicitly. DEFAULT_INSTANCE
         * carries the one identifier drawn when the class is loaded.
         */
        private CsObjectRecordName identifier = CsObjectRecordName.newUuidInstance();
        /**
         * A restore without the comment key yields this empty string.
         */
        private String comment = "";
        private PbOptional<CsObjectRecordName> backendIdentifier = PbOptional.empty();
        /**
         * A new transport starts enabled.
         */
        private boolean enabled = true;
        /**
         * A builder targets SMTP unless told otherwise, and the HTTP profile defaults to REST and
         * the IPC type to SNMP.
         */
        private EventTransportType transportType = EventTransportType.SMTP;
        /**
         * The marker stays until a setter replaces it. restore calls the marker-taking setter even
         * when the key is missing.
         */
        private PbDefaultable<PbFlagSet<EvSeverityFlag>> severityFlags = PbDefaultable.getDefault();
        private EvMessageFilterList includeEventFilter = EvMessageFilterList.getEmptyInstance();
        private EvMessageFilterList excludeEventFilter = EvMessageFilterList.getEmptyInstance();
        private PbOptional<String> frontendLink = PbOptional.empty();

        private PbOptional<CsObjectRecordName> networkControllerName = PbOptional.empty();
        /**
         * The nested option groups start from their classes' shared default instances.
         */
        private InOptions networkOptions = InOptions.getDefaultInstance();
        private InsStackOptions networkTlsOptions = InsStackOptions.getDefaultInstance();
        private CryX509StackOptions cryX509StackOptions = CryX509StackOptions.getDefaultInstance();
        private PbOptional<String> username = PbOptional.empty();
        private PbOptional<String> password = PbOptional.empty();
        /**
         * Off by default, so restoring a store without this key never requests a new SMTP client.
         */
        private boolean createSmtpClient = false;
        /**
         * Empty by default, and written by store even when empty.
         */
        private String smtpClientComment = "";
        private PbOptional<InAddressOrDomainNameHost> mailServerAddress = PbOptional.empty();
        /**
         * Stays a marker until setMailServerPort or a successful restore replaces it.
         */
        private PbDefaultable<TcpPort> mailServerPort = PbDefaultable.getDefault();
        private PbOptional<String> localDomainName = PbOptional.empty();
        private PbDefaultable<SmtpEncryptionType> encryptionType = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> smtpClientName = PbOptional.empty();

        /**
         * Taken from the SMTP defaults at construction. Because it is a plain value, a profile
         * equal to that default is still written and restored as an explicit value.
         */
        private SmtpMessageProfile messageProfile = EvSmtpOptions.getDefaultMessageProfile();
        private PbDefaultable<String> subjectTemplate = PbDefaultable.getDefault();
        private PbDefaultable<SmtpMessageTemplateType> messageTemplateType = PbDefaultable.getDefault();
        private PbDefaultable<SmtpPriorityType> messagePriorityInformational = PbDefaultable.getDefault();
        private PbDefaultable<SmtpPriorityType> messagePriorityWarning = PbDefaultable.getDefault();
        private PbDefaultable<SmtpPriorityType> messagePriorityError = PbDefaultable.getDefault();

        /**
         * Always written by store as a nested entry, so the default sender options also appear in
         * the output.
         */
        private SmtpAddressOptions fromAddress = SmtpAddressOptions.getDefaultInstance();
        private PbOptional<SmtpAddressOptions> replyToAddress = PbOptional.empty();
        /**
         * Starts as the empty recipient list, and store always writes it, even when it is empty.
         */
        private SmtpAddressList toAddressCollection = SmtpAddressList.getEmptyInstance();

        /**
         * Starts as a marker whose meaning depends on httpProfile.
         */
        private PbDefaultable<EvHttpParameterMode> parameterMode = PbDefaultable.getDefault();
        private PbDefaultable<String> contentType = PbDefaultable.getDefault();
        /**
         * REST is the profile store uses to pick defaults when nothing else is set.
         */
        private EvHttpProfileType httpProfile = EvHttpProfileType.REST;
        private PbOptional<CsObjectRecordName> oauthClientName = PbOptional.empty();
        private PbOptional<OauthClientOptions> oauthClientOptions = PbOptional.empty();

        private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
        /**
         * Empty until set. Store writes the empty string as is.
         */
        private String requestUri = "";
        /**
         * Starts as a marker resolved from httpProfile in store.
         */
        private PbDefaultable<HttpRequestType> requestType = PbDefaultable.getDefault();

        private EvIpcClientType ipcType = EvIpcClientType.SNMP;

        /**
         * Starts as a marker, and store never writes a marker for this value.
         */
        private PbDefaultable<PbIntPositive> maxDurationSeconds = PbDefaultable.getDefault();

        private PbDefaultable<PbStringList> template = PbDefaultable.getDefault();

        public CsObjectRecordName getIdentifier()
        {
            return identifier;
        }

        public Builder setIdentifier( final CsObjectRecordName identifier )
        {
            // Rejects null. The identifier can only be replaced, never cleared.
            PbArguments.checkNotNull( identifier, "identifier" );
            this.identifier = identifier;
            return this;
        }

        public PbOptional<CsObjectRecordName> getBackendIdentifier()
        {
            return backendIdentifier;
        }

        /**
         * Takes an Optional so callers can clear the value with Optional.empty(). The plain
         * overload below can only set it.
         */
        public Builder setBackendIdentifier( final PbOptional<CsObjectRecordName> backendBackendIdentifier )
        {
            PbArguments.checkNotNull( backendBackendIdentifier, "backendBackendIdentifier" );
            this.backendIdentifier = backendBackendIdentifier;
            return this;
        }

        /**
         * Optional.of rejects null, so a null name fails here instead of storing an empty value.
         * The same holds for every plain-value overload that wraps into an Optional.
         */
        public Builder setBackendIdentifier( final CsObjectRecordName backendBackendIdentifier )
        {
            return setBackendIdentifier( PbOptional.of( backendBackendIdentifier ) );
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        /**
         * Primitive flag, so no null check is needed.
         */
        public Builder setEnabled( final boolean enabled )
        {
            this.enabled = enabled;

            return this;
        }

        public String getComment()
        {
            return comment;
        }

        public Builder setComment( final String comment )
        {
            // The comment cannot be null, so store can write it unguarded.
            PbArguments.checkNotNull( comment, "comment" );
            this.comment = comment;

            return this;
        }

        public PbDefaultable<PbFlagSet<EvSeverityFlag>> getSeverityFlags()
        {
            return severityFlags;
        }

        public Builder setSeverityFlags( final PbDefaultable<PbFlagSet<EvSeverityFlag>> severityFlags )
        {
            // Pass PbDefaultable.getDefault() here to return the flags to the default marker.
            PbArguments.checkNotNull( severityFlags, "severityFlags" );
            this.severityFlags = severityFlags;
            return this;
        }

        /**
         * Wrapping the value with Defaultable.of marks it as explicit, even when it equals the
         * default set. It is then always written by store and compares unequal to a default-marked
         * value.
         */
        public Builder setSeverityFlags( final PbFlagSet<EvSeverityFlag> severityFlags )
        {
            return setSeverityFlags( PbDefaultable.of( severityFlags ) );
        }

        public EvMessageFilterList getIncludeEventFilter()
        {
            return includeEventFilter;
        }

        public Builder setIncludeEventFilter( final EvMessageFilterList includeEventFilter )
        {
            // A null list is rejected, since store calls store() on it unguarded.
            PbArguments.checkNotNull( includeEventFilter, "includeEventFilter" );
            this.includeEventFilter = includeEventFilter;
            return this;
        }

        public EvMessageFilterList getExcludeEventFilter()
        {
            return excludeEventFilter;
        }

        public Builder setExcludeEventFilter( final EvMessageFilterList excludeEventFilter )
        {
            PbArguments.checkNotNull( excludeEventFilter, "excludeEventFilter" );
            this.excludeEventFilter = excludeEventFilter;
            return this;
        }

        public PbOptional<String> getFrontendLink()
        {
            return frontendLink;
        }

        public Builder setFrontendLink( final PbOptional<String> frontendLink )
        {
            PbArguments.checkNotNull( frontendLink, "frontendLink" );
            this.frontendLink = frontendLink;
            return this;
        }

        public Builder setFrontendLink( final String frontendLink )
        {
            return setFrontendLink( PbOptional.of( frontendLink ) );
        }

        public EventTransportType getTransportType()
        {
            return transportType;
        }

        public Builder setTransportType( final EventTransportType transportType )
        {
            // A null type is rejected, because store writes this value on every call.
            PbArguments.checkNotNull( transportType, "transportType" );

            this.transportType = transportType;

            return this;
        }

        public PbOptional<CsObjectRecordName> getNetworkControllerName()
        {
            return networkControllerName;
        }

        public Builder setNetworkControllerName( final PbOptional<CsObjectRecordName> networkControllerName )
        {
            PbArguments.checkNotNull( networkControllerName, "networkControllerName" );
            this.networkControllerName = networkControllerName;
            return this;
        }

        public Builder setNetworkControllerName( final CsObjectRecordName networkControllerName )
        {
            return setNetworkControllerName( PbOptional.of( networkControllerName ) );
        }

        public InOptions getNetworkOptions()
        {
            return networkOptions;
        }

        public Builder setNetworkOptions( final InOptions networkOptions )
        {
            // The nested options must not be null, because store calls their store method
            // unconditionally.
            PbArguments.checkNotNull( networkOptions, "networkOptions" );
            this.networkOptions = networkOptions;
            return this;
        }

        public InsStackOptions getNetworkTlsOptions()
        {
            return networkTlsOptions;
        }

        public Builder setNetworkTlsOptions( final InsStackOptions networkTlsOptions )
        {
            PbArguments.checkNotNull( networkTlsOptions, "networkTlsOptions" );
            this.networkTlsOptions = networkTlsOptions;
            return this;
        }

        public CryX509StackOptions getCryX509StackOptions()
        {
            return cryX509StackOptions;
        }

        public Builder setCryX509StackOptions( final CryX509StackOptions cryX509StackOptions )
        {
            PbArguments.checkNotNull( cryX509StackOptions, "cryX509StackOptions" );
            this.cryX509StackOptions = cryX509StackOptions;
            return this;
        }

        public PbOptional<String> getUsername()
        {
            return username;
        }

        public Builder setUsername( final PbOptional<String> username )
        {
            PbArguments.checkNotNull( username, "username" );
            // Pass PbOptional.empty() here to clear a username. The plain overload can only set
            // one.
            this.username = username;
            return this;
        }

        public Builder setUsername( final String username )
        {
            return setUsername( PbOptional.of( username ) );
        }

        public PbOptional<String> getPassword()
        {
            return password;
        }

        public Builder setPassword( final PbOptional<String> password )
        {
            PbArguments.checkNotNull( password, "password" );
            this.password = password;
            return this;
        }

        public Builder setPassword( final String password )
        {
            return setPassword( PbOptional.of( password ) );
        }

        public boolean isCreateSmtpClient()
        {
            return createSmtpClient;
        }

        public Builder setCreateSmtpClient( final boolean createSmtpClient )
        {
            // A primitive flag, so no null check applies.
            this.createSmtpClient = createSmtpClient;
            return this;
        }

        public String getSmtpClientComment()
        {
            return smtpClientComment;
        }

        public Builder setSmtpClientComment( final String smtpClientComment )
        {
            PbArguments.checkNotNull( smtpClientComment, "smtpClientComment" );
            this.smtpClientComment = smtpClientComment;
            return this;
        }

        public PbOptional<InAddressOrDomainNameHost> getMailServerAddress()
        {
            return mailServerAddress;
        }

        public Builder setMailServerAddress( final PbOptional<InAddressOrDomainNameHost> mailServerAddress )
        {
            PbArguments.checkNotNull( mailServerAddress, "mailServerAddress" );
            this.mailServerAddress = mailServerAddress;
            return this;
        }

        public Builder setMailServerAddress( final InAddressOrDomainNameHost mailServerAddress )
        {
            return setMailServerAddress( PbOptional.of( mailServerAddress ) );
        }

        public PbDefaultable<TcpPort> getMailServerPort()
        {
            return mailServerPort;
        }

        public Builder setMailServerPort( final PbDefaultable<TcpPort> mailServerPort )
        {
            PbArguments.checkNotNull( mailServerPort, "mailServerPort" );
            this.mailServerPort = mailServerPort;
            return this;
        }

        public Builder setMailServerPort( final TcpPort mailServerPort )
        {
            // Wraps the value with PbDefaultable.of, so the port becomes explicit. Pass
            // PbDefaultable.getDefault() to the other overload to return to the default.
            return setMailServerPort( PbDefaultable.of( mailServerPort ) );
        }

        public PbOptional<String> getLocalDomainName()
        {
            return localDomainName;
        }

        public Builder setLocalDomainName( final PbOptional<String> localDomainName )
        {
            PbArguments.checkNotNull( localDomainName, "localDomainName" );
            this.localDomainName = localDomainName;
            return this;
        }

        public Builder setLocalDomainName( final String localDomainName )
        {
            return setLocalDomainName( PbOptional.of( localDomainName ) );
        }

        public PbDefaultable<SmtpEncryptionType> getEncryptionType()
        {
            return encryptionType;
        }

        public Builder setEncryptionType( final PbDefaultable<SmtpEncryptionType> encryptionType )
        {
            PbArguments.checkNotNull( encryptionType, "encryptionType" );
            this.encryptionType = encryptionType;
            return this;
        }

        public Builder setEncryptionType( final SmtpEncryptionType encryptionType )
        {
            // An explicit encryption type is written even when it equals the SmtpClientOptions
            // default.
            return setEncryptionType( PbDefaultable.of( encryptionType ) );
        }

        public PbOptional<CsObjectRecordName> getSmtpClientName()
        {
            return smtpClientName;
        }

        public Builder setSmtpClientName( final PbOptional<CsObjectRecordName> smtpClientName )
        {
            PbArguments.checkNotNull( smtpClientName, "smtpClientName" );
            this.smtpClientName = smtpClientName;
            return this;
        }

        public Builder setSmtpClientName( final CsObjectRecordName smtpClientName )
        {
            return setSmtpClientName( PbOptional.of( smtpClientName ) );
        }

        public SmtpMessageProfile getMessageProfile()
        {
            return messageProfile;
        }

        public Builder setMessageProfile( final SmtpMessageProfile messageProfile )
        {
            PbArguments.checkNotNull( messageProfile, "messageProfile" );
            // A null profile is rejected, since store writes the profile on every call.
            this.messageProfile = messageProfile;

            return this;
        }

        public PbDefaultable<String> getSubjectTemplate()
        {
            return subjectTemplate;
        }

        public Builder setSubjectTemplate( final PbDefaultable<String> subjectTemplate )
        {
            PbArguments.checkNotNull( subjectTemplate, "subjectTemplate" );
            this.subjectTemplate = subjectTemplate;
            return this;
        }
        
        public Builder setSubjectTemplate( final String subjectTemplate )
        {
            // Even an empty string becomes an explicit template that store writes.
            return setSubjectTemplate( PbDefaultable.of( subjectTemplate ) );
        }

        public PbDefaultable<SmtpMessageTemplateType> getMessageTemplateType()
        {
            return messageTemplateType;
        }

        public Builder setMessageTemplateType( final PbDefaultable<SmtpMessageTemplateType> messageTemplateType )
        {
            PbArguments.checkNotNull( messageTemplateType, "messageTemplateType" );
            this.messageTemplateType = messageTemplateType;
            return this;
        }
        
        public Builder setMessageTemplateType( final SmtpMessageTemplateType messageTemplateType )
        {
            return setMessageTemplateType( PbDefaultable.of( messageTemplateType ) );
        }

        public PbDefaultable<SmtpPriorityType> getMessagePriorityInformational()
        {
            return messagePriorityInformational;
        }

        public Builder setMessagePriorityInformational(
            final PbDefaultable<SmtpPriorityType> messagePriorityInformational )
        {
            PbArguments.checkNotNull( messagePriorityInformational, "messagePriorityInformational" );
            this.messagePriorityInformational = messagePriorityInformational;
            return this;
        }
        
        public Builder setMessagePriorityInformational( final SmtpPriorityType messagePriorityInformational )
        {
            // Each priority setter affects only its own level. The other two keep their markers.
            return setMessagePriorityInformational( PbDefaultable.of( messagePriorityInformational ) );
        }

        public PbDefaultable<SmtpPriorityType> getMessagePriorityWarning()
        {
            return messagePriorityWarning;
        }

        public Builder setMessagePriorityWarning( final PbDefaultable<SmtpPriorityType> messagePriorityWarning )
        {
            PbArguments.checkNotNull( messagePriorityWarning, "messagePriorityWarning" );
            this.messagePriorityWarning = messagePriorityWarning;
            return this;
        }
        
        public Builder setMessagePriorityWarning( final SmtpPriorityType messagePriorityWarning )
        {
            return setMessagePriorityWarning( PbDefaultable.of( messagePriorityWarning ) );
        }

        public PbDefaultable<SmtpPriorityType> getMessagePriorityError()
        {
            return messagePriorityError;
        }

        public Builder setMessagePriorityError( final PbDefaultable<SmtpPriorityType> messagePriorityError )
        {
            PbArguments.checkNotNull( messagePriorityError, "messagePriorityError" );
            this.messagePriorityError = messagePriorityError;
            return this;
        }
        
        public Builder setMessagePriorityError( final SmtpPriorityType messagePriorityError )
        {
            return setMessagePriorityError( PbDefaultable.of( messagePriorityError ) );
        }

        public SmtpAddressOptions getFromAddress()
        {
            return fromAddress;
        }

        public Builder setFromAddress( final SmtpAddressOptions fromAddress )
        {
            PbArguments.checkNotNull( fromAddress, "fromAddress" );
            // Rejected when null, because store calls store() on the sender options on every call.
            this.fromAddress = fromAddress;

            return this;
        }

        public PbOptional<SmtpAddressOptions> getReplyToAddress()
        {
            return replyToAddress;
        }

        public Builder setReplyToAddress( final PbOptional<SmtpAddressOptions> replyToAddress )
        {
            PbArguments.checkNotNull( replyToAddress, "replyToAddress" );
            this.replyToAddress = replyToAddress;

            return this;
        }

        public Builder setReplyToAddress( final SmtpAddressOptions replyToAddress )
        {
            return setReplyToAddress( PbOptional.of( replyToAddress ) );
        }

        public SmtpAddressList getToAddressCollection()
        {
            return toAddressCollection;
        }

        public Builder setToAddressCollection( final SmtpAddressList toAddressCollection )
        {
            PbArguments.checkNotNull( toAddressCollection, "toAddressCollection" );
            // Rejected when null, because store writes the recipient list on every call.
            this.toAddressCollection = toAddressCollection;

            return this;
        }

        public PbDefaultable<EvHttpParameterMode> getParameterMode()
        {
            return parameterMode;
        }

        public Builder setParameterMode( final PbDefaultable<EvHttpParameterMode> parameterMode )
        {
            PbArguments.checkNotNull( parameterMode, "parameterMode" );
            this.parameterMode = parameterMode;
            return this;
        }

        public Builder setParameterMode( final EvHttpParameterMode parameterMode )
        {
            // An explicit mode also changes which content-type default store picks, because the
            // content-type switch reads this value.
            return setParameterMode( PbDefaultable.of( parameterMode ) );
        }

        public PbDefaultable<String> getContentType()
        {
            return contentType;
        }

        public Builder setContentType( final PbDefaultable<String> contentType )
        {
            PbArguments.checkNotNull( contentType, "contentType" );
            this.contentType = contentType;
            return this;
        }
        
        public Builder setContentType( final String contentType )
        {
            return setContentType( PbDefaultable.of( contentType ) );
        }

        public EvHttpProfileType getHttpProfile()
        {
            return httpProfile;
        }

        public Builder setHttpProfile( final EvHttpProfileType httpProfile )
        {
            PbArguments.checkNotNull( httpProfile, "httpProfile" );
            // Changing the profile changes the defaults store resolves for the parameter mode and
            // the request type, but not for the content type, which follows the parameter mode.
            this.httpProfile = httpProfile;

            return this;
        }

        public PbOptional<CsObjectRecordName> getOauthClientName()
        {
            return oauthClientName;
        }

        public Builder setOauthClientName( final PbOptional<CsObjectRecordName> oauthClientName )
        {
            PbArguments.checkNotNull( oauthClientName, "oauthClientName" );
            this.oauthClientName = oauthClientName;
            return this;
        }

        public Builder setOauthClientName( final CsObjectRecordName oauthClientName )
        {
            return setOauthClientName( PbOptional.of( oauthClientName ) );
        }
        
        public PbOptional<OauthClientOptions> getOauthClientOptions()
        {
            return oauthClientOptions;
        }

        public Builder setOauthClientOptions( final PbOptional<OauthClientOptions> oauthClientOptions )
        {
            PbArguments.checkNotNull( oauthClientOptions, "oauthClientOptions" );
            this.oauthClientOptions = oauthClientOptions;
            return this;
        }

        public Builder setOauthClientOptions( final OauthClientOptions oauthClientOptions )
        {
            return setOauthClientOptions( PbOptional.of( oauthClientOptions ) );
        }
        
        public PbOptional<CsObjectRecordName> getHttpClientName()
        {
            return httpClientName;
        }

        public Builder setHttpClientName( final PbOptional<CsObjectRecordName> httpClientName )
        {
            PbArguments.checkNotNull( httpClientName, "httpClientName" );
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName( final CsObjectRecordName httpClientName )
        {
            return setHttpClientName( PbOptional.of( httpClientName ) );
        }
        
        public String getRequestUri()
        {
            return requestUri;
        }

        public Builder setRequestUri( final String requestUri )
        {
            PbArguments.checkNotNull( requestUri, "requestUri" );
            // Must not be null, because store writes the URI on every call.
            this.requestUri = requestUri;
            return this;
        }
        
        public PbDefaultable<HttpRequestType> getRequestType()
        {
            return requestType;
        }

        public Builder setRequestType( final PbDefaultable<HttpRequestType> requestType )
        {
            PbArguments.checkNotNull( requestType, "requestType" );
            this.requestType = requestType;
            return this;
        }
        
        public Builder setRequestType( final HttpRequestType requestType )
        {
            // Makes the request type explicit, so the profile no longer affects the written value.
            return setRequestType( PbDefaultable.of( requestType ) );
        }

        public EvIpcClientType getIpcType()
        {
            return ipcType;
        }

        public Builder setIpcType( final EvIpcClientType ipcType )
        {
            PbArguments.checkNotNull( ipcType, "ipcType" );
            // A null IPC type is rejected, since store writes it on every call.
            this.ipcType = ipcType;
            return this;
        }

        public PbDefaultable<PbIntPositive> getMaxDurationSeconds()
        {
            return maxDurationSeconds;
        }

        public Builder setMaxDurationSeconds( final PbDefaultable<PbIntPositive> maxDurationSeconds )
        {
            PbArguments.checkNotNull( maxDurationSeconds, "maxDurationSeconds" );
            this.maxDurationSeconds = maxDurationSeconds;
            return this;
        }

        public Builder setMaxDurationSeconds( final PbIntPositive maxDurationSeconds )
        {
            // Only this overload, or an explicit PbDefaultable, makes store write the maximum
            // duration.
            return setMaxDurationSeconds( PbDefaultable.of( maxDurationSeconds ) );
        }

        public PbDefaultable<PbStringList> getTemplate()
        {
            return template;
        }

        public Builder setTemplate( final PbDefaultable<PbStringList> template )
        {
            PbArguments.checkNotNull( template, "template" );
            this.template = template;
            return this;
        }
        
        public Builder setTemplate( final PbStringList template )
        {
            // Only an explicit template is ever written by store.
            return setTemplate( PbDefaultable.of( template ) );
        }
        
        /**
         * Builds a full options object on every call, so the builder's hash follows its current
         * contents and changes whenever a setter runs. Do not keep a builder as a key in a
         * hash-based collection while it is still being changed.
         */
        @Override
        public int hashCode()
        {
            // Each call allocates a new options object, and with it the hash cache of the built
            // object is lost, so the hash is recomputed on every call.
            EventTransportOptions options = build();
            return options.hashCode();
        }

        /**
         * Equality is decided by the built options, so two builders are equal exactly when they
         * would build equal options.
         */
        @Override
        public boolean equals( Object obj )
        {
            if( this == obj )
            {
                return true;
            }
            if( !(obj instanceof EventTransportOptions.Builder) )
            {
                return false;
            }
            EventTransportOptions.Builder other = (EventTransportOptions.Builder)obj;
            // Builds both sides on each call. A builder is never equal to an
            // EventTransportOptions, because the instanceof check requires another Builder.
            return build().equals( other.build() );
        }
        
        /**
         * Prints via the built options, so the output likewise omits defaults and private data.
         */
        @Override
        public String toString()
        {
            EventTransportOptions options = build();
            // Builds on each call, so the text reflects the builder's state at that moment.
            return options.toString();
        }
    }

    /**
     * The strings are the store keys. Renaming one makes existing stored configurations lose that
     * value on restore without any error.
     */
    private enum Values implements PbStoreField
    {
        /**
         * Each constant's string is the exact key written by store and looked up by restore.
         */
        IDENTIFIER( "identifier" ),
        COMMENT( "comment" ),
        ENABLED( "enabled" ),
        SEVERITY_FLAGS( "severityFlags" ),
        /**
         * The enum-valued keys are read back through each type's fromString, so an unknown stored
         * string falls back to the builder default.
         */
        TRANSPORT_TYPE( "transportType" ),
        /**
         * This key holds the backend identifier and is written only when one is present.
         */
        BACKEND_NAME( "backendName" ),
        FRONTEND_LINK( "frontendLink" ),
        NETWORK_CONTROLLER_NAME( "networkControllerName" ),

        /**
         * These two keys appear only in stores written with private data, so a store without them
         * is expected.
         */
        USERNAME( "username" ),
        PASSWORD( "password" ),
        
        CREATE_SMTP_CLIENT( "createSmtpClient" ),
        SMTP_CLIENT_COMMENT( "smtpClientComment" ),
        MAIL_SERVER_ADDRESS( "mailServerAddress" ),
        /**
         * Unlike most keys here, this one holds an int, written with setValueInt and read with
         * getValueInt.
         */
        MAIL_SERVER_PORT( "mailServerPort" ),
        LOCAL_DOMAIN_NAME( "localDomainName" ),
        ENCRYPTION_TYPE( "encryptionType" ),
        SMTP_CLIENT_NAME( "smtpClientName" ),
        
        MESSAGE_PROFILE( "messageProfile" ),
        SUBJECT_TEMPLATE( "subjectTemplate" ),
        MESSAGE_TEMPLATE_TYPE( "messageTemplateType" ),
        MESSAGE_PRIORITY_INFORMATIONAL( "messagePriorityInformational" ),
        MESSAGE_PRIORITY_WARNING( "messagePriorityWarning" ),
        MESSAGE_PRIORITY_ERROR( "messagePriorityError" ),
        
        PARAMETER_MODE( "parameterMode" ),
        CONTENT_TYPE( "contentType" ),
        HTTP_PROFILE( "httpProfile" ),
        OAUTH_CLIENT_NAME( "oauthClientName" ),
        HTTP_CLIENT_NAME( "httpClientName" ),
        REQUEST_URI( "requestUri" ),
        IPC_TYPE( "ipcType" ),
        REQUEST_TYPE( "requestType" ),
        
        /**
         * Read with getValueInt in restore and accepted only through PbIntPositive.fromInt.
         */
        MAX_DURATION_SECONDS( "maxDurationSeconds" ),
        ;

        /**
         * Built once per constant in the enum constructor.
         */
        private final PbStoreAddress address;

        /**
         * Each key is turned into a StoreAddress once, when the enum is initialized, so lookups
         * reuse the same address object.
         */
        private Values( final String address )
        {
            PbArguments.checkNotNull( address, "address" );

            this.address = PbStoreAddress.newInstance( address );
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * The keys of the nested stores. They follow the same rule as the flat value keys: a renamed
     * key silently drops the stored value on restore.
     */
    private enum Stores implements PbStoreField
    {
        /**
         * Each key holds a nested store rather than a single value, and restore reads it with
         * getStore.
         */
        INCLUDE_EVENT_FILTER( "includeEventFilter" ),
        EXCLUDE_EVENT_FILTER( "excludeEventFilter" ),
        NETWORK_OPTIONS( "networkOptions" ),
        NETWORK_TLS_OPTIONS( "networkTlsOptions" ),
        CRY_X509_STACK_OPTIONS( "cryX509StackOptions" ),
        FROM_ADDRESS( "fromAddress" ),
        REPLY_TO_ADDRESS( "replyToAddress" ),
        TO_ADDRESS_COLLECTION( "toAddressCollection" ),
        /**
         * Written only when OAuth client options are present.
         */
        OAUTH_CLIENT_OPTIONS( "oauthClientOptions" ),
        /**
         * Holds the template string list as a nested store, written only when a template was
         * explicitly set.
         */
        TEMPLATE( "template" ),
        ;

        private final PbStoreAddress address;

        /**
         * Same construction as in Values: the key is checked for null and turned into an address
         * once.
         */
        private Stores( final String address )
        {
            PbArguments.checkNotNull( address, "address" );

            this.address = PbStoreAddress.newInstance( address );
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }
}
