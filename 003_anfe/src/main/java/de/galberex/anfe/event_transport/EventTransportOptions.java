package de.galberex.anfe.event_transport;

import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Defaultable;
import de.galberex.base.Increment;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.deprecated.StoreField;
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
import de.galberex.xzwo.pb.PbFlagSet;
import de.galberex.xzwo.smtp.SmtpAddressList;
import de.galberex.xzwo.smtp.SmtpAddressOptions;
import de.galberex.xzwo.smtp.SmtpPriorityType;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;
import de.galberex.xzwo.smtp.client.SmtpEncryptionType;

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
    private static final String DEFAULT_EXCLUDE_EVENT_IDENTIFIER = "";

    /**
     * Built once from a fresh builder, so it holds that builder's random identifier. This field
     * must follow the default constants above it, because static initializers run in textual
     * order.
     */
    private static final EventTransportOptions DEFAULT_INSTANCE = new EventTransportOptions( Builder.newInstance() );

    public static PbFlagSet<EvSeverityFlag> getSeverityFlagsDefault()
    {
        return DEFAULT_SEVERITY_FLAGS;
    }

    public static String getIncludeEventFilterDefault()
    {
        return DEFAULT_INCLUDE_EVENT_IDENTIFIER;
    }

    public static String getExcludeEventFilterDefault()
    {
        return DEFAULT_EXCLUDE_EVENT_IDENTIFIER;
    }

    public static EventTransportOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing or unparsable entries leave the builder defaults in place, so a partial store still
     * restores. Restoring a store with no identifier yields a fresh UUID identifier.
     */
    public static EventTransportOptions restore( final Store store )
    {
        return Builder.restore( store ).build();
    }

    private final CsObjectRecordName identifier;
    private final String comment;
    private final Optional<CsObjectRecordName> backendIdentifier;
    private final boolean enabled;
    private final EventTransportType transportType;
    private final Defaultable<PbFlagSet<EvSeverityFlag>> severityFlags;
    private final EvMessageFilterList includeEventFilter;
    private final EvMessageFilterList excludeEventFilter;
    private final Optional<String> frontendLink;
    private final Optional<CsObjectRecordName> networkControllerName;
    private final InOptions networkOptions;
    private final InsStackOptions networkTlsOptions;
    private final CryX509StackOptions cryX509StackOptions;

    private final Optional<String> username;
    private final Optional<String> password;

    private final boolean createSmtpClient;
    private final String smtpClientComment;
    private final Optional<InAddressOrDomainNameHost> mailServerAddress;
    private final Defaultable<TcpPort> mailServerPort;
    private final Optional<String> localDomainName;
    private final Defaultable<SmtpEncryptionType> encryptionType;
    private final Optional<CsObjectRecordName> smtpClientName;

    private final SmtpMessageProfile messageProfile;
    private final Defaultable<String> subjectTemplate;
    private final Defaultable<SmtpMessageTemplateType> messageTemplateType;

    private final Defaultable<SmtpPriorityType> messagePriorityInformational;
    private final Defaultable<SmtpPriorityType> messagePriorityWarning;
    private final Defaultable<SmtpPriorityType> messagePriorityError;

    private final SmtpAddressOptions fromAddress;
    private final Optional<SmtpAddressOptions> replyToAddress;
    private final SmtpAddressList toAddressCollection;

    private final EvHttpProfileType httpProfile;
    private final Defaultable<EvHttpParameterMode> parameterMode;
    private final Defaultable<String> contentType;
    private final Optional<CsObjectRecordName> oauthClientName;
    private final Optional<OauthClientOptions> oauthClientOptions;

    private final Optional<CsObjectRecordName> httpClientName;
    private final String requestUri;
    private final Defaultable<HttpRequestType> requestType;
    private final EvIpcClientType ipcType;

    private final Defaultable<Increment> maxDurationSeconds;
    private final Defaultable<StringList> template;

    private int hash;

    /**
     * Copies the builder fields one to one. Nulls are kept out earlier by the builder setters,
     * which is why hashCode and equals can dereference every field without checks.
     */
    private EventTransportOptions( final Builder builder )
    {
        // Builder state is not validated beyond this null check.
        Arguments.checkNotNull( builder, "builder" );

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
    public Store store( boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant )
    {
        Store.Builder storeBuilder = Store.Builder.newInstance();

        storeBuilder.setValue( Values.IDENTIFIER.getAddress(), identifier );
        storeBuilder.setValue( Values.COMMENT.getAddress(), comment );
        storeBuilder.setValueBool( Values.ENABLED.getAddress(), enabled );
        // When includeDefaults is set, the resolved default is written in place of the default
        // marker. A later restore then sees an explicit value, so the round trip turns a default
        // into a set value.
        if( !severityFlags.isDefault() || includeDefaults )
        {
            storeBuilder.setValue( Values.SEVERITY_FLAGS.getAddress(), severityFlags
                    .orDefault( EventTransportOptions.getSeverityFlagsDefault() ) );
        }
        storeBuilder.setStore( Stores.INCLUDE_EVENT_FILTER.getAddress(), includeEventFilter.store() );
        storeBuilder.setStore( Stores.EXCLUDE_EVENT_FILTER.getAddress(), excludeEventFilter.store() );

        if( frontendLink.isPresent() )
        {
            storeBuilder.setValue( Values.FRONTEND_LINK.getAddress(), frontendLink.get() );
        }

        storeBuilder.setValue( Values.TRANSPORT_TYPE.getAddress(), transportType );

        if( networkControllerName.isPresent() )
        {
            storeBuilder.setValue( Values.NETWORK_CONTROLLER_NAME.getAddress(), networkControllerName.get() );
        }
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

        storeBuilder.setValueBool( Values.CREATE_SMTP_CLIENT.getAddress(), createSmtpClient );
        storeBuilder.setValue( Values.SMTP_CLIENT_COMMENT.getAddress(), smtpClientComment );
        if( mailServerAddress.isPresent() )
        {
            // The host is stored as its string form. Restore parses it back with fromString, and a
            // string that fails to parse leaves the address empty.
            storeBuilder.setValue( Values.MAIL_SERVER_ADDRESS.getAddress(), mailServerAddress.get().toString() );
        }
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
        if( !encryptionType.isDefault() || includeDefaults )
        {
            storeBuilder.setValue( Values.ENCRYPTION_TYPE.getAddress(), encryptionType
                    .orDefault( SmtpClientOptions.getEncryptionTypeDefault() ) );
        }
        if( smtpClientName.isPresent() )
        {
            storeBuilder.setValue( Values.SMTP_CLIENT_NAME.getAddress(), smtpClientName.get() );
        }

        // always write
        storeBuilder.setValue( Values.MESSAGE_PROFILE.getAddress(), messageProfile );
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
        storeBuilder.setStore( Stores.FROM_ADDRESS.getAddress(), fromAddress.store() );
        if( replyToAddress.isPresent() )
        {
            storeBuilder.setStore( Stores.REPLY_TO_ADDRESS.getAddress(), replyToAddress.get().store() );
        }
        storeBuilder.setStore( Stores.TO_ADDRESS_COLLECTION.getAddress(), toAddressCollection.store() );

        // always write
        storeBuilder.setValue( Values.HTTP_PROFILE.getAddress(), httpProfile );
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
                default:
                    throw new UnimplementedEnumError( httpProfile );
            }
        }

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
        if( oauthClientName.isPresent() )
        {
            storeBuilder.setValue( Values.OAUTH_CLIENT_NAME.getAddress(), oauthClientName.get() );
        }
        if( oauthClientOptions.isPresent() )
        {
            storeBuilder.setStore( Stores.OAUTH_CLIENT_OPTIONS.getAddress(), oauthClientOptions.get()
                    .store( includeDefaults, includePrivateData ) );
        }
        if( httpClientName.isPresent() )
        {
            storeBuilder.setValue( Values.HTTP_CLIENT_NAME.getAddress(), httpClientName.get() );
        }
        // always write
        storeBuilder.setValue( Values.REQUEST_URI.getAddress(), requestUri );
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
            storeBuilder.setValue( Values.MAX_DURATION_SECONDS.getAddress(), maxDurationSeconds.get() );
        }

        // Same rule as the maximum duration: an unset template is never written, not even when
        // defaults are requested.
        if( !template.isDefault() )
        {
            storeBuilder.setStore( Stores.TEMPLATE.getAddress(), template.get().store() );
        }

        return storeBuilder.build();
    }

    /**
     * The copy shares every field value with this instance. This is sound only because the fields
     * are immutable value types, so changes go to the builder and never back to this object.
     */
    public EventTransportOptions.Builder newBuilder()
    {
        return Builder.copyOf( this );
    }

    public CsObjectRecordName getIdentifier()
    {
        return identifier;
    }

    public String getComment()
    {
        return comment;
    }

    public Optional<CsObjectRecordName> getBackendIdentifier()
    {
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

    public Optional<CsObjectRecordName> getNetworkControllerName()
    {
        return networkControllerName;
    }

    public Defaultable<PbFlagSet<EvSeverityFlag>> getSeverityFlags()
    {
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

    public Optional<String> getFrontendLink()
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

    public Optional<String> getUsername()
    {
        return username;
    }

    public Optional<String> getPassword()
    {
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

    public Optional<InAddressOrDomainNameHost> getMailServerAddress()
    {
        return mailServerAddress;
    }

    public Defaultable<TcpPort> getMailServerPort()
    {
        return mailServerPort;
    }

    public Optional<String> getLocalDomainName()
    {
        return localDomainName;
    }

    public Defaultable<SmtpEncryptionType> getEncryptionType()
    {
        return encryptionType;
    }

    public Optional<CsObjectRecordName> getSmtpClientName()
    {
        return smtpClientName;
    }

    public SmtpMessageProfile getMessageProfile()
    {
        return messageProfile;
    }

    public Defaultable<String> getSubjectTemplate()
    {
        return subjectTemplate;
    }

    public Defaultable<SmtpMessageTemplateType> getMessageTemplateType()
    {
        return messageTemplateType;
    }

    public Defaultable<SmtpPriorityType> getMessagePriorityInformational()
    {
        return messagePriorityInformational;
    }

    public Defaultable<SmtpPriorityType> getMessagePriorityWarning()
    {
        return messagePriorityWarning;
    }

    public Defaultable<SmtpPriorityType> getMessagePriorityError()
    {
        return messagePriorityError;
    }

    public SmtpAddressOptions getFromAddress()
    {
        return fromAddress;
    }

    public Optional<SmtpAddressOptions> getReplyToAddress()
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

    public Defaultable<EvHttpParameterMode> getParameterMode()
    {
        return parameterMode;
    }

    public Defaultable<String> getContentType()
    {
        return contentType;
    }

    public Optional<CsObjectRecordName> getOauthClientName()
    {
        return oauthClientName;
    }

    public Optional<OauthClientOptions> getOauthClientOptions()
    {
        return oauthClientOptions;
    }

    public Optional<CsObjectRecordName> getHttpClientName()
    {
        return httpClientName;
    }

    public String getRequestUri()
    {
        return requestUri;
    }

    public Defaultable<HttpRequestType> getRequestType()
    {
        return requestType;
    }

    public EvIpcClientType getIpcType()
    {
        return ipcType;
    }

    public Defaultable<Increment> getMaxDurationSeconds()
    {
        return maxDurationSeconds;
    }

    public Defaultable<StringList> getTemplate()
    {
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
            final int prime = 31;
            result = 1;
            // The order of the terms must stay the same, and every field compared in equals must
            // also appear here, or equal objects could hash differently.
            result = prime * result + identifier.hashCode();
            result = prime * result + comment.hashCode();
            result = prime * result + backendIdentifier.hashCode();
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
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if( !(obj instanceof EventTransportOptions) )
        {
            return false;
        }
        final EventTransportOptions other = (EventTransportOptions)obj;
        // Both hashes are cached only once computed, so this early exit applies only when both
        // sides have already been hashed. Differing cached hashes prove inequality. Equal or
        // uncomputed hashes fall through to the full field comparison.
        if( hash != 0 && other.hash != 0 && hash != other.hash )
        {
            return false;
        }
        if( !identifier.equals( other.identifier ) )
        {
            return false;
        }
        if( !comment.equals( other.comment ) )
        {
            return false;
        }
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
    
    public static final class Builder
    {
        public static Builder newInstance()
        {
            Builder result = new Builder();
            return result;
        }

        public static Builder copyOf( final EventTransportOptions source )
        {
            Builder result = new Builder( source );
            return result;
        }

        /**
         * The entries are read one by one, each guarded by a presence check, so a key that is
         * absent or fails to parse simply keeps the builder default. Reading order does not
         * matter: no setter here depends on another value that was already set.
         */
        public static Builder restore( final Store store )
        {
            Arguments.checkNotNull( store, "store" );

            Builder builder;
            Optional<String> optionalString;
            Optional<Boolean> optionalBoolean;
            Optional<TcpPort> optionalTcpPort;
            Optional<Increment> optionalIncrement;

            Optional<Store> optionalStore;

            builder = newInstance();

            Optional<CsObjectRecordName> name;
            // fromString takes the Optional returned by getValue, so a missing key and an invalid
            // name are treated the same way.
            name = CsObjectRecordName.fromString( store.getValue( Values.IDENTIFIER.getAddress() ) );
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

            optionalBoolean = store.getValueBool( Values.ENABLED.getAddress() );
            if( optionalBoolean.isPresent() )
            {
                builder.setEnabled( optionalBoolean.get() );
            }

            Defaultable<PbFlagSet<EvSeverityFlag>> severityFlags;
            // parseDefaultable maps a missing value to the default marker, so this setter is
            // called unconditionally, unlike the others.
            severityFlags = PbFlagSet.parseDefaultable(
                    store.getValue( Values.SEVERITY_FLAGS.getAddress() ),
                    EvSeverityFlag.values(),
                    EvSeverityFlag.class );
            builder.setSeverityFlags( severityFlags );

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

            Optional<String> frontendLink;
            frontendLink = store.getValue( Values.FRONTEND_LINK.getAddress() );
            if( frontendLink.isPresent() )
            {
                // The Optional overload is used here and on a few later fields. It is equivalent
                // to passing get(), because presence was already checked.
                builder.setFrontendLink( frontendLink );
            }

            Optional<EventTransportType> transportType;
            transportType = EventTransportType.fromString( store.getValue( Values.TRANSPORT_TYPE.getAddress() ) );
            if( transportType.isPresent() )
            {
                builder.setTransportType( transportType.get() );
            }

            Optional<CsObjectRecordName> networkControllerName;
            networkControllerName = CsObjectRecordName.fromString(
                    store.getValue( Values.NETWORK_CONTROLLER_NAME.getAddress() ) );
            if( networkControllerName.isPresent() )
            {
                builder.setNetworkControllerName( networkControllerName.get() );
            }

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

            Optional<String> username;
            username = store.getValue( Values.USERNAME.getAddress() );

            if( username.isPresent() )
            {
                builder.setUsername( username.get() );
            }

            Optional<String> password;
            password = store.getValue( Values.PASSWORD.getAddress() );

            if( password.isPresent() )
            {
                builder.setPassword( password.get() );
            }

            Optional<Boolean> createSmtpClient;
            createSmtpClient = store.getValueBool( Values.CREATE_SMTP_CLIENT.getAddress() );
            if( createSmtpClient.isPresent() )
            {
                builder.setCreateSmtpClient( createSmtpClient.get() );
            }
            Optional<String> smtpClientComment;
            smtpClientComment = store.getValue( Values.SMTP_CLIENT_COMMENT.getAddress() );
            if( smtpClientComment.isPresent() )
            {
                builder.setSmtpClientComment( smtpClientComment.get() );
            }
            Optional<InAddressOrDomainNameHost> mailServerAddress;
            mailServerAddress = InAddressOrDomainNameHost
                    .fromString( store.getValue( Values.MAIL_SERVER_ADDRESS.getAddress() ) );
            if( mailServerAddress.isPresent() )
            {
                builder.setMailServerAddress( mailServerAddress );
            }

            optionalTcpPort = TcpPort.fromInt( store.getValueInt( Values.MAIL_SERVER_PORT.getAddress() ) );
            if( optionalTcpPort.isPresent() )
            {
                builder.setMailServerPort( optionalTcpPort.get() );
            }

            Optional<String> localDomainName;
            localDomainName = store.getValue( Values.LOCAL_DOMAIN_NAME.getAddress() );
            if( localDomainName.isPresent() )
            {
                builder.setLocalDomainName( localDomainName );
            }

            Optional<SmtpEncryptionType> encryptionType;
            encryptionType = SmtpEncryptionType.fromString( store.getValue( Values.ENCRYPTION_TYPE.getAddress() ) );
            if( encryptionType.isPresent() )
            {
                builder.setEncryptionType( encryptionType.get() );
            }

            Optional<CsObjectRecordName> smtpClientName;
            smtpClientName = CsObjectRecordName.fromString( store.getValue( Values.SMTP_CLIENT_NAME.getAddress() ) );
            if( smtpClientName.isPresent() )
            {
                builder.setSmtpClientName( smtpClientName );
            }

            Optional<SmtpMessageProfile> messageProfile;
            messageProfile = SmtpMessageProfile.fromString( store.getValue( Values.MESSAGE_PROFILE.getAddress() ) );
            if( messageProfile.isPresent() )
            {
                builder.setMessageProfile( messageProfile.get() );
            }

            Optional<String> subjectTemplate;
            subjectTemplate = store.getValue( Values.SUBJECT_TEMPLATE.getAddress() );
            if( subjectTemplate.isPresent() )
            {
                builder.setSubjectTemplate( subjectTemplate.get() );
            }

            Optional<SmtpMessageTemplateType> messageTemplateType;
            messageTemplateType = SmtpMessageTemplateType
                    .fromString( store.getValue( Values.MESSAGE_TEMPLATE_TYPE.getAddress() ) );
            if( messageTemplateType.isPresent() )
            {
                builder.setMessageTemplateType( messageTemplateType.get() );
            }

            Optional<SmtpPriorityType> messagePriorityInformational;
            messagePriorityInformational = SmtpPriorityType.fromString( store
                    .getValue( Values.MESSAGE_PRIORITY_INFORMATIONAL.getAddress() ) );
            if( messagePriorityInformational.isPresent() )
            {
                builder.setMessagePriorityInformational( messagePriorityInformational.get() );
            }

            Optional<SmtpPriorityType> messagePriorityWarning;
            messagePriorityWarning = SmtpPriorityType
                    .fromString( store.getValue( Values.MESSAGE_PRIORITY_WARNING.getAddress() ) );
            if( messagePriorityWarning.isPresent() )
            {
                builder.setMessagePriorityWarning( messagePriorityWarning.get() );
            }

            Optional<SmtpPriorityType> messagePriorityError;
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

            Optional<EvHttpParameterMode> parameterMode;
            parameterMode = EvHttpParameterMode.fromString( store.getValue( Values.PARAMETER_MODE.getAddress() ) );
            if( parameterMode.isPresent() )
            {
                builder.setParameterMode( parameterMode.get() );
            }

            Optional<String> contentType;
            contentType = store.getValue( Values.CONTENT_TYPE.getAddress() );
            if( contentType.isPresent() )
            {
                builder.setContentType( contentType.get() );
            }

            Optional<EvHttpProfileType> httpProfile;
            httpProfile = EvHttpProfileType.fromString( store.getValue( Values.HTTP_PROFILE.getAddress() ) );
            if( httpProfile.isPresent() )
            {
                builder.setHttpProfile( httpProfile.get() );
            }

            Optional<CsObjectRecordName> oauthClientName;
            oauthClientName = CsObjectRecordName.fromString( store.getValue( Values.OAUTH_CLIENT_NAME.getAddress() ) );
            if( oauthClientName.isPresent() )
            {
                builder.setOauthClientName( oauthClientName.get() );
            }

            optionalStore = store.getStore( Stores.OAUTH_CLIENT_OPTIONS.getAddress() );
            if( optionalStore.isPresent() )
            {
                builder.setOauthClientOptions( OauthClientOptions.restore( optionalStore.get() ) );
            }

            Optional<CsObjectRecordName> httpClientName;
            httpClientName = CsObjectRecordName.fromString( store.getValue( Values.HTTP_CLIENT_NAME.getAddress() ) );
            if( httpClientName.isPresent() )
            {
                builder.setHttpClientName( httpClientName.get() );
            }

            Optional<String> requestUri;
            requestUri = store.getValue( Values.REQUEST_URI.getAddress() );
            if( requestUri.isPresent() )
            {
                builder.setRequestUri( requestUri.get() );
            }

            Optional<HttpRequestType> requestType;
            requestType = HttpRequestType.fromString( store.getValue( Values.REQUEST_TYPE.getAddress() ) );
            if( requestType.isPresent() )
            {
                builder.setRequestType( requestType.get() );
            }

            Optional<EvIpcClientType> ipcType;
            ipcType = EvIpcClientType.fromString( store.getValue( Values.IPC_TYPE.getAddress() ) );
            if( ipcType.isPresent() )
            {
                builder.setIpcType( ipcType.get() );
            }

            // Increment.fromInt rejects values it does not accept, and a rejected value leaves the
            // maximum duration at its default.
            optionalIncrement = Increment.fromInt( store.getValueInt( Values.MAX_DURATION_SECONDS.getAddress() ) );
            if( optionalIncrement.isPresent() )
            {
                builder.setMaxDurationSeconds( optionalIncrement.get() );
            }

            optionalStore = store.getStore( Stores.TEMPLATE.getAddress() );
            if( optionalStore.isPresent() )
            {
                builder.setTemplate( StringList.restore( optionalStore.get() ) );
            }

            return builder;
        }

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

            Arguments.checkNotNull( source, "source" );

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
            return new EventTransportOptions( this );
        }

        /**
         * Each new builder draws a fresh UUID identifier. Two builders from newInstance therefore
         * never build equal options unless the identifier is set explicitly. DEFAULT_INSTANCE
         * carries the one identifier drawn when the class is loaded.
         */
        private CsObjectRecordName identifier = CsObjectRecordName.newUuidInstance();
        private String comment = "";
        private Optional<CsObjectRecordName> backendIdentifier = Optional.empty();
        private boolean enabled = true;
        /**
         * A builder targets SMTP unless told otherwise, and the HTTP profile defaults to REST and
         * the IPC type to SNMP.
         */
        private EventTransportType transportType = EventTransportType.SMTP;
        private Defaultable<PbFlagSet<EvSeverityFlag>> severityFlags = Defaultable.getDefault();
        private EvMessageFilterList includeEventFilter = EvMessageFilterList.getEmptyInstance();
        private EvMessageFilterList excludeEventFilter = EvMessageFilterList.getEmptyInstance();
        private Optional<String> frontendLink = Optional.empty();

        private Optional<CsObjectRecordName> networkControllerName = Optional.empty();
        private InOptions networkOptions = InOptions.getDefaultInstance();
        private InsStackOptions networkTlsOptions = InsStackOptions.getDefaultInstance();
        private CryX509StackOptions cryX509StackOptions = CryX509StackOptions.getDefaultInstance();
        private Optional<String> username = Optional.empty();
        private Optional<String> password = Optional.empty();
        /**
         * Off by default, so restoring a store without this key never requests a new SMTP client.
         */
        private boolean createSmtpClient = false;
        private String smtpClientComment = "";
        private Optional<InAddressOrDomainNameHost> mailServerAddress = Optional.empty();
        private Defaultable<TcpPort> mailServerPort = Defaultable.getDefault();
        private Optional<String> localDomainName = Optional.empty();
        private Defaultable<SmtpEncryptionType> encryptionType = Defaultable.getDefault();
        private Optional<CsObjectRecordName> smtpClientName = Optional.empty();

        /**
         * Taken from the SMTP defaults at construction. Because it is a plain value, a profile
         * equal to that default is still written and restored as an explicit value.
         */
        private SmtpMessageProfile messageProfile = EvSmtpOptions.getDefaultMessageProfile();
        private Defaultable<String> subjectTemplate = Defaultable.getDefault();
        private Defaultable<SmtpMessageTemplateType> messageTemplateType = Defaultable.getDefault();
        private Defaultable<SmtpPriorityType> messagePriorityInformational = Defaultable.getDefault();
        private Defaultable<SmtpPriorityType> messagePriorityWarning = Defaultable.getDefault();
        private Defaultable<SmtpPriorityType> messagePriorityError = Defaultable.getDefault();

        /**
         * Always written by store as a nested entry, so the default sender options also appear in
         * the output.
         */
        private SmtpAddressOptions fromAddress = SmtpAddressOptions.getDefaultInstance();
        private Optional<SmtpAddressOptions> replyToAddress = Optional.empty();
        /**
         * Starts as the empty recipient list, and store always writes it, even when it is empty.
         */
        private SmtpAddressList toAddressCollection = SmtpAddressList.getEmptyInstance();

        private Defaultable<EvHttpParameterMode> parameterMode = Defaultable.getDefault();
        private Defaultable<String> contentType = Defaultable.getDefault();
        private EvHttpProfileType httpProfile = EvHttpProfileType.REST;
        private Optional<CsObjectRecordName> oauthClientName = Optional.empty();
        private Optional<OauthClientOptions> oauthClientOptions = Optional.empty();

        private Optional<CsObjectRecordName> httpClientName = Optional.empty();
        /**
         * Empty until set. Store writes the empty string as is.
         */
        private String requestUri = "";
        private Defaultable<HttpRequestType> requestType = Defaultable.getDefault();

        private EvIpcClientType ipcType = EvIpcClientType.SNMP;

        private Defaultable<Increment> maxDurationSeconds = Defaultable.getDefault();

        private Defaultable<StringList> template = Defaultable.getDefault();

        public CsObjectRecordName getIdentifier()
        {
            return identifier;
        }

        public Builder setIdentifier( final CsObjectRecordName identifier )
        {
            Arguments.checkNotNull( identifier, "identifier" );
            this.identifier = identifier;
            return this;
        }

        public Optional<CsObjectRecordName> getBackendIdentifier()
        {
            return backendIdentifier;
        }

        /**
         * Takes an Optional so callers can clear the value with Optional.empty(). The plain
         * overload below can only set it.
         */
        public Builder setBackendIdentifier( final Optional<CsObjectRecordName> backendBackendIdentifier )
        {
            Arguments.checkNotNull( backendBackendIdentifier, "backendBackendIdentifier" );
            this.backendIdentifier = backendBackendIdentifier;
            return this;
        }

        /**
         * Optional.of rejects null, so a null name fails here instead of storing an empty value.
         * The same holds for every plain-value overload that wraps into an Optional.
         */
        public Builder setBackendIdentifier( final CsObjectRecordName backendBackendIdentifier )
        {
            return setBackendIdentifier( Optional.of( backendBackendIdentifier ) );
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
            Arguments.checkNotNull( comment, "comment" );
            this.comment = comment;

            return this;
        }

        public Defaultable<PbFlagSet<EvSeverityFlag>> getSeverityFlags()
        {
            return severityFlags;
        }

        public Builder setSeverityFlags( final Defaultable<PbFlagSet<EvSeverityFlag>> severityFlags )
        {
            Arguments.checkNotNull( severityFlags, "severityFlags" );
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
            return setSeverityFlags( Defaultable.of( severityFlags ) );
        }

        public EvMessageFilterList getIncludeEventFilter()
        {
            return includeEventFilter;
        }

        public Builder setIncludeEventFilter( final EvMessageFilterList includeEventFilter )
        {
            Arguments.checkNotNull( includeEventFilter, "includeEventFilter" );
            this.includeEventFilter = includeEventFilter;
            return this;
        }

        public EvMessageFilterList getExcludeEventFilter()
        {
            return excludeEventFilter;
        }

        public Builder setExcludeEventFilter( final EvMessageFilterList excludeEventFilter )
        {
            Arguments.checkNotNull( excludeEventFilter, "excludeEventFilter" );
            this.excludeEventFilter = excludeEventFilter;
            return this;
        }

        public Optional<String> getFrontendLink()
        {
            return frontendLink;
        }

        public Builder setFrontendLink( final Optional<String> frontendLink )
        {
            Arguments.checkNotNull( frontendLink, "frontendLink" );
            this.frontendLink = frontendLink;
            return this;
        }

        public Builder setFrontendLink( final String frontendLink )
        {
            return setFrontendLink( Optional.of( frontendLink ) );
        }

        public EventTransportType getTransportType()
        {
            return transportType;
        }

        public Builder setTransportType( final EventTransportType transportType )
        {
            Arguments.checkNotNull( transportType, "transportType" );

            this.transportType = transportType;

            return this;
        }

        public Optional<CsObjectRecordName> getNetworkControllerName()
        {
            return networkControllerName;
        }

        public Builder setNetworkControllerName( final Optional<CsObjectRecordName> networkControllerName )
        {
            Arguments.checkNotNull( networkControllerName, "networkControllerName" );
            this.networkControllerName = networkControllerName;
            return this;
        }

        public Builder setNetworkControllerName( final CsObjectRecordName networkControllerName )
        {
            return setNetworkControllerName( Optional.of( networkControllerName ) );
        }

        public InOptions getNetworkOptions()
        {
            return networkOptions;
        }

        public Builder setNetworkOptions( final InOptions networkOptions )
        {
            Arguments.checkNotNull( networkOptions, "networkOptions" );
            this.networkOptions = networkOptions;
            return this;
        }

        public InsStackOptions getNetworkTlsOptions()
        {
            return networkTlsOptions;
        }

        public Builder setNetworkTlsOptions( final InsStackOptions networkTlsOptions )
        {
            Arguments.checkNotNull( networkTlsOptions, "networkTlsOptions" );
            this.networkTlsOptions = networkTlsOptions;
            return this;
        }

        public CryX509StackOptions getCryX509StackOptions()
        {
            return cryX509StackOptions;
        }

        public Builder setCryX509StackOptions( final CryX509StackOptions cryX509StackOptions )
        {
            Arguments.checkNotNull( cryX509StackOptions, "cryX509StackOptions" );
            this.cryX509StackOptions = cryX509StackOptions;
            return this;
        }

        public Optional<String> getUsername()
        {
            return username;
        }

        public Builder setUsername( final Optional<String> username )
        {
            Arguments.checkNotNull( username, "username" );
            this.username = username;
            return this;
        }

        public Builder setUsername( final String username )
        {
            return setUsername( Optional.of( username ) );
        }

        public Optional<String> getPassword()
        {
            return password;
        }

        public Builder setPassword( final Optional<String> password )
        {
            Arguments.checkNotNull( password, "password" );
            this.password = password;
            return this;
        }

        public Builder setPassword( final String password )
        {
            return setPassword( Optional.of( password ) );
        }

        public boolean isCreateSmtpClient()
        {
            return createSmtpClient;
        }

        public Builder setCreateSmtpClient( final boolean createSmtpClient )
        {
            this.createSmtpClient = createSmtpClient;
            return this;
        }

        public String getSmtpClientComment()
        {
            return smtpClientComment;
        }

        public Builder setSmtpClientComment( final String smtpClientComment )
        {
            Arguments.checkNotNull( smtpClientComment, "smtpClientComment" );
            this.smtpClientComment = smtpClientComment;
            return this;
        }

        public Optional<InAddressOrDomainNameHost> getMailServerAddress()
        {
            return mailServerAddress;
        }

        public Builder setMailServerAddress( final Optional<InAddressOrDomainNameHost> mailServerAddress )
        {
            Arguments.checkNotNull( mailServerAddress, "mailServerAddress" );
            this.mailServerAddress = mailServerAddress;
            return this;
        }

        public Builder setMailServerAddress( final InAddressOrDomainNameHost mailServerAddress )
        {
            return setMailServerAddress( Optional.of( mailServerAddress ) );
        }

        public Defaultable<TcpPort> getMailServerPort()
        {
            return mailServerPort;
        }

        public Builder setMailServerPort( final Defaultable<TcpPort> mailServerPort )
        {
            Arguments.checkNotNull( mailServerPort, "mailServerPort" );
            this.mailServerPort = mailServerPort;
            return this;
        }

        public Builder setMailServerPort( final TcpPort mailServerPort )
        {
            return setMailServerPort( Defaultable.of( mailServerPort ) );
        }

        public Optional<String> getLocalDomainName()
        {
            return localDomainName;
        }

        public Builder setLocalDomainName( final Optional<String> localDomainName )
        {
            Arguments.checkNotNull( localDomainName, "localDomainName" );
            this.localDomainName = localDomainName;
            return this;
        }

        public Builder setLocalDomainName( final String localDomainName )
        {
            return setLocalDomainName( Optional.of( localDomainName ) );
        }

        public Defaultable<SmtpEncryptionType> getEncryptionType()
        {
            return encryptionType;
        }

        public Builder setEncryptionType( final Defaultable<SmtpEncryptionType> encryptionType )
        {
            Arguments.checkNotNull( encryptionType, "encryptionType" );
            this.encryptionType = encryptionType;
            return this;
        }

        public Builder setEncryptionType( final SmtpEncryptionType encryptionType )
        {
            return setEncryptionType( Defaultable.of( encryptionType ) );
        }

        public Optional<CsObjectRecordName> getSmtpClientName()
        {
            return smtpClientName;
        }

        public Builder setSmtpClientName( final Optional<CsObjectRecordName> smtpClientName )
        {
            Arguments.checkNotNull( smtpClientName, "smtpClientName" );
            this.smtpClientName = smtpClientName;
            return this;
        }

        public Builder setSmtpClientName( final CsObjectRecordName smtpClientName )
        {
            return setSmtpClientName( Optional.of( smtpClientName ) );
        }

        public SmtpMessageProfile getMessageProfile()
        {
            return messageProfile;
        }

        public Builder setMessageProfile( final SmtpMessageProfile messageProfile )
        {
            Arguments.checkNotNull( messageProfile, "messageProfile" );
            this.messageProfile = messageProfile;

            return this;
        }

        public Defaultable<String> getSubjectTemplate()
        {
            return subjectTemplate;
        }

        public Builder setSubjectTemplate( final Defaultable<String> subjectTemplate )
        {
            Arguments.checkNotNull( subjectTemplate, "subjectTemplate" );
            this.subjectTemplate = subjectTemplate;
            return this;
        }
        
        public Builder setSubjectTemplate( final String subjectTemplate )
        {
            return setSubjectTemplate( Defaultable.of( subjectTemplate ) );
        }

        public Defaultable<SmtpMessageTemplateType> getMessageTemplateType()
        {
            return messageTemplateType;
        }

        public Builder setMessageTemplateType( final Defaultable<SmtpMessageTemplateType> messageTemplateType )
        {
            Arguments.checkNotNull( messageTemplateType, "messageTemplateType" );
            this.messageTemplateType = messageTemplateType;
            return this;
        }
        
        public Builder setMessageTemplateType( final SmtpMessageTemplateType messageTemplateType )
        {
            return setMessageTemplateType( Defaultable.of( messageTemplateType ) );
        }

        public Defaultable<SmtpPriorityType> getMessagePriorityInformational()
        {
            return messagePriorityInformational;
        }

        public Builder setMessagePriorityInformational(
            final Defaultable<SmtpPriorityType> messagePriorityInformational )
        {
            Arguments.checkNotNull( messagePriorityInformational, "messagePriorityInformational" );
            this.messagePriorityInformational = messagePriorityInformational;
            return this;
        }
        
        public Builder setMessagePriorityInformational( final SmtpPriorityType messagePriorityInformational )
        {
            return setMessagePriorityInformational( Defaultable.of( messagePriorityInformational ) );
        }

        public Defaultable<SmtpPriorityType> getMessagePriorityWarning()
        {
            return messagePriorityWarning;
        }

        public Builder setMessagePriorityWarning( final Defaultable<SmtpPriorityType> messagePriorityWarning )
        {
            Arguments.checkNotNull( messagePriorityWarning, "messagePriorityWarning" );
            this.messagePriorityWarning = messagePriorityWarning;
            return this;
        }
        
        public Builder setMessagePriorityWarning( final SmtpPriorityType messagePriorityWarning )
        {
            return setMessagePriorityWarning( Defaultable.of( messagePriorityWarning ) );
        }

        public Defaultable<SmtpPriorityType> getMessagePriorityError()
        {
            return messagePriorityError;
        }

        public Builder setMessagePriorityError( final Defaultable<SmtpPriorityType> messagePriorityError )
        {
            Arguments.checkNotNull( messagePriorityError, "messagePriorityError" );
            this.messagePriorityError = messagePriorityError;
            return this;
        }
        
        public Builder setMessagePriorityError( final SmtpPriorityType messagePriorityError )
        {
            return setMessagePriorityError( Defaultable.of( messagePriorityError ) );
        }

        public SmtpAddressOptions getFromAddress()
        {
            return fromAddress;
        }

        public Builder setFromAddress( final SmtpAddressOptions fromAddress )
        {
            Arguments.checkNotNull( fromAddress, "fromAddress" );
            this.fromAddress = fromAddress;

            return this;
        }

        public Optional<SmtpAddressOptions> getReplyToAddress()
        {
            return replyToAddress;
        }

        public Builder setReplyToAddress( final Optional<SmtpAddressOptions> replyToAddress )
        {
            Arguments.checkNotNull( replyToAddress, "replyToAddress" );
            this.replyToAddress = replyToAddress;

            return this;
        }

        public Builder setReplyToAddress( final SmtpAddressOptions replyToAddress )
        {
            return setReplyToAddress( Optional.of( replyToAddress ) );
        }

        public SmtpAddressList getToAddressCollection()
        {
            return toAddressCollection;
        }

        public Builder setToAddressCollection( final SmtpAddressList toAddressCollection )
        {
            Arguments.checkNotNull( toAddressCollection, "toAddressCollection" );
            this.toAddressCollection = toAddressCollection;

            return this;
        }

        public Defaultable<EvHttpParameterMode> getParameterMode()
        {
            return parameterMode;
        }

        public Builder setParameterMode( final Defaultable<EvHttpParameterMode> parameterMode )
        {
            Arguments.checkNotNull( parameterMode, "parameterMode" );
            this.parameterMode = parameterMode;
            return this;
        }

        public Builder setParameterMode( final EvHttpParameterMode parameterMode )
        {
            return setParameterMode( Defaultable.of( parameterMode ) );
        }

        public Defaultable<String> getContentType()
        {
            return contentType;
        }

        public Builder setContentType( final Defaultable<String> contentType )
        {
            Arguments.checkNotNull( contentType, "contentType" );
            this.contentType = contentType;
            return this;
        }
        
        public Builder setContentType( final String contentType )
        {
            return setContentType( Defaultable.of( contentType ) );
        }

        public EvHttpProfileType getHttpProfile()
        {
            return httpProfile;
        }

        public Builder setHttpProfile( final EvHttpProfileType httpProfile )
        {
            Arguments.checkNotNull( httpProfile, "httpProfile" );
            this.httpProfile = httpProfile;

            return this;
        }

        public Optional<CsObjectRecordName> getOauthClientName()
        {
            return oauthClientName;
        }

        public Builder setOauthClientName( final Optional<CsObjectRecordName> oauthClientName )
        {
            Arguments.checkNotNull( oauthClientName, "oauthClientName" );
            this.oauthClientName = oauthClientName;
            return this;
        }

        public Builder setOauthClientName( final CsObjectRecordName oauthClientName )
        {
            return setOauthClientName( Optional.of( oauthClientName ) );
        }
        
        public Optional<OauthClientOptions> getOauthClientOptions()
        {
            return oauthClientOptions;
        }

        public Builder setOauthClientOptions( final Optional<OauthClientOptions> oauthClientOptions )
        {
            Arguments.checkNotNull( oauthClientOptions, "oauthClientOptions" );
            this.oauthClientOptions = oauthClientOptions;
            return this;
        }

        public Builder setOauthClientOptions( final OauthClientOptions oauthClientOptions )
        {
            return setOauthClientOptions( Optional.of( oauthClientOptions ) );
        }
        
        public Optional<CsObjectRecordName> getHttpClientName()
        {
            return httpClientName;
        }

        public Builder setHttpClientName( final Optional<CsObjectRecordName> httpClientName )
        {
            Arguments.checkNotNull( httpClientName, "httpClientName" );
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName( final CsObjectRecordName httpClientName )
        {
            return setHttpClientName( Optional.of( httpClientName ) );
        }
        
        public String getRequestUri()
        {
            return requestUri;
        }

        public Builder setRequestUri( final String requestUri )
        {
            Arguments.checkNotNull( requestUri, "requestUri" );
            this.requestUri = requestUri;
            return this;
        }
        
        public Defaultable<HttpRequestType> getRequestType()
        {
            return requestType;
        }

        public Builder setRequestType( final Defaultable<HttpRequestType> requestType )
        {
            Arguments.checkNotNull( requestType, "requestType" );
            this.requestType = requestType;
            return this;
        }
        
        public Builder setRequestType( final HttpRequestType requestType )
        {
            return setRequestType( Defaultable.of( requestType ) );
        }

        public EvIpcClientType getIpcType()
        {
            return ipcType;
        }

        public Builder setIpcType( final EvIpcClientType ipcType )
        {
            Arguments.checkNotNull( ipcType, "ipcType" );
            this.ipcType = ipcType;
            return this;
        }

        public Defaultable<Increment> getMaxDurationSeconds()
        {
            return maxDurationSeconds;
        }

        public Builder setMaxDurationSeconds( final Defaultable<Increment> maxDurationSeconds )
        {
            Arguments.checkNotNull( maxDurationSeconds, "maxDurationSeconds" );
            this.maxDurationSeconds = maxDurationSeconds;
            return this;
        }

        public Builder setMaxDurationSeconds( final Increment maxDurationSeconds )
        {
            return setMaxDurationSeconds( Defaultable.of( maxDurationSeconds ) );
        }

        public Defaultable<StringList> getTemplate()
        {
            return template;
        }

        public Builder setTemplate( final Defaultable<StringList> template )
        {
            Arguments.checkNotNull( template, "template" );
            this.template = template;
            return this;
        }
        
        public Builder setTemplate( final StringList template )
        {
            return setTemplate( Defaultable.of( template ) );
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
            return build().equals( other.build() );
        }
        
        /**
         * Prints via the built options, so the output likewise omits defaults and private data.
         */
        @Override
        public String toString()
        {
            EventTransportOptions options = build();
            return options.toString();
        }
    }

    /**
     * The strings are the store keys. Renaming one makes existing stored configurations lose that
     * value on restore without any error.
     */
    private enum Values implements StoreField
    {
        IDENTIFIER( "identifier" ),
        COMMENT( "comment" ),
        ENABLED( "enabled" ),
        SEVERITY_FLAGS( "severityFlags" ),
        TRANSPORT_TYPE( "transportType" ),
        /**
         * This key is read during restore but never written by store.
         */
        BACKEND_NAME( "backendName" ),
        FRONTEND_LINK( "frontendLink" ),
        NETWORK_CONTROLLER_NAME( "networkControllerName" ),

        USERNAME( "username" ),
        PASSWORD( "password" ),
        
        CREATE_SMTP_CLIENT( "createSmtpClient" ),
        SMTP_CLIENT_COMMENT( "smtpClientComment" ),
        MAIL_SERVER_ADDRESS( "mailServerAddress" ),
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
        
        MAX_DURATION_SECONDS( "maxDurationSeconds" ),
        ;

        private final StoreAddress address;

        /**
         * Each key is turned into a StoreAddress once, when the enum is initialized, so lookups
         * reuse the same address object.
         */
        private Values( final String address )
        {
            Arguments.checkNotNull( address, "address" );

            this.address = StoreAddress.newInstance( address );
        }

        @Override
        public StoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * The keys of the nested stores. They follow the same rule as the flat value keys: a renamed
     * key silently drops the stored value on restore.
     */
    private enum Stores implements StoreField
    {
        INCLUDE_EVENT_FILTER( "includeEventFilter" ),
        EXCLUDE_EVENT_FILTER( "excludeEventFilter" ),
        NETWORK_OPTIONS( "networkOptions" ),
        NETWORK_TLS_OPTIONS( "networkTlsOptions" ),
        CRY_X509_STACK_OPTIONS( "cryX509StackOptions" ),
        FROM_ADDRESS( "fromAddress" ),
        REPLY_TO_ADDRESS( "replyToAddress" ),
        TO_ADDRESS_COLLECTION( "toAddressCollection" ),
        OAUTH_CLIENT_OPTIONS( "oauthClientOptions" ),
        /**
         * Holds the template string list as a nested store, written only when a template was
         * explicitly set.
         */
        TEMPLATE( "template" ),
        ;

        private final StoreAddress address;

        private Stores( final String address )
        {
            Arguments.checkNotNull( address, "address" );

            this.address = StoreAddress.newInstance( address );
        }

        @Override
        public StoreAddress getAddress()
        {
            return address;
        }

    }
}
