package de.galberex.acme.session;

import com.google.common.base.Charsets;

import de.galberex.acme.AcmeModule;
import de.galberex.acme.protocol.AcmeAccount;
import de.galberex.acme.protocol.AcmeAuthorization;
import de.galberex.acme.protocol.AcmeChallenge;
import de.galberex.acme.protocol.AcmeDirectory;
import de.galberex.acme.protocol.AcmeErrorException;
import de.galberex.acme.protocol.AcmeExternalAccountBinding;
import de.galberex.acme.protocol.AcmeIdentifierList;
import de.galberex.acme.protocol.AcmeJoseUtils;
import de.galberex.acme.protocol.AcmeNonce;
import de.galberex.acme.protocol.AcmeOrder;
import de.galberex.acme.protocol.AcmeOrders;
import de.galberex.acme.protocol.AcmeProblemDetails;
import de.galberex.acme.protocol.AcmeProtocolException;
import de.galberex.acme.protocol.AcmeUrlMissingException;
import de.galberex.acme.protocol.AcmeUrlType;
import de.galberex.acme.protocol.AcmeUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.base.DecodingException;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.base.ValueUnknownException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientDomainOptions;
import de.galberex.http.client.HttpClientDomainOptionsProvider;
import de.galberex.http.client.HttpClientGetRequest;
import de.galberex.http.client.HttpClientHeadRequest;
import de.galberex.http.client.HttpClientInvalidStatusCodeException;
import de.galberex.http.client.HttpClientPostRequest;
import de.galberex.http.client.HttpClientRequestOptions;
import de.galberex.http.client.HttpClientResponse;
import de.galberex.http.client.HttpClientUtils;
import de.galberex.http.client.HttpHeader;
import de.galberex.http.client.HttpHeaderList;
import de.galberex.http.rfc7807.HttpApiProblemDetails;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.CryPemList;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriList;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.rfc.RfcBaseFlag;
import de.galberex.xzwo.rfc.RfcBaseOptions;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Session object to communicate with an ACME server.
 * The session publishes its internal state
 * and provides methods to execute ACME HTTP requests
 * and API calls.
 * The methods, which execute ACME requests, run
 * asynchronously and return a future result object
 * which in turn has a termination signal.
 */
public final class AcmeSession extends AsyncHaltTaskTemplate
{

   // ------------------------------------------------------------------------
   // Constants
   // ------------------------------------------------------------------------

   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeSession.class);


   // ------------------------------------------------------------------------
   // Instantiation
   // ------------------------------------------------------------------------

   /**
    * Session object to communicate with an ACME server.
    *
    * @param xParentTraceAnchorFactory the parent trace anchor factory
    * @param xServerUrl the ACME server directory url of the request
    * @param xOptions the options of the ACME session
    * @param xHttpClientDomainOptionsProvider the options provider for the HTTP client domain object used by the ACME session
    * @return Session object to communicate with an ACME server.
    */
   public static AcmeSession newInstance(
      Iri xServerUrl,
      AcmeSessionOptions xOptions,
      HttpClientDomainOptionsProvider xHttpClientDomainOptionsProvider,
      TraceAnchorFactory xParentTraceAnchorFactory)
   {
      // The Imp is created first and handed to the session, so its construction and argument
      // checks happen before any session object exists.
      Imp tImp = new Imp(xServerUrl, xOptions, xHttpClientDomainOptionsProvider, xParentTraceAnchorFactory);
      try
      {
         return new AcmeSession(tImp);
      }
      finally
      {
         // The local reference to the Imp is released on every path, including when the session
         // constructor throws, so the Imp is never left with an extra reference.
         References.cleanup(tImp);
      }
   }

   private AcmeSession(Imp xImp)
   {
      super(SORT, xImp);
   }


   // ------------------------------------------------------------------------
   // Methods
   // ------------------------------------------------------------------------

   /**
    * Returns the current externalized state of the session.
    *
    * @return the current externalized state of the session.
    */
   public AcmeSessionState getState()
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().getState();
      }
   }

   /**
    * Adds a {@code signalable} object to the signal that
    * is asserted when the state of the session has changed.
    * The signaling is asynchronous.
    *
    * @param xSignalable the object to signal
    */
   public void addStateUpdatedSignalable(Signalable xSignalable)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         imp().addStateUpdatedSignalable(xSignalable);
      }
   }

   /**
    * Removes the {@code signalable} object from the signal that
    * is asserted when the state of the session has changed.
    * The signaling is asynchronous.
    *
    * @param xSignalable the object to unsignal
    */
   public void removeStateUpdatedSignalable(Signalable xSignalable)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         imp().removeStateUpdatedSignalable(xSignalable);
      }
   }

   /**
    * Issues a new account with the ACME server.
    *
    * @param xPrivateKey the account private key
    * @param xContact the list of contact Iris
    * @param xTermsOfServiceAgreed the flag if the terms of service have been agreed object at the time of the request
    * @param xOnlyReturnExisting the flag that indicates the request only returns an existing account, if present
    * @param xExternalAccountBinding the external account binding object
    * @return A result object with termination signal
    * of the method call that provides the state and URL
    * of the account after the new account request.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<NewAccountResult, PbException> newAccount(
      CryPkeyPrivate xPrivateKey,
      PbOptional<IriList> xContact,
      PbOptional<Boolean> xTermsOfServiceAgreed,
      PbOptional<Boolean> xOnlyReturnExisting,
      PbOptional<AcmeExternalAccountBinding> xExternalAccountBinding
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().newAccount(xPrivateKey, xContact, xTermsOfServiceAgreed, xOnlyReturnExisting, xExternalAccountBinding);
      }
   }

   /**
    * Refreshes the account state from the ACME server.
    *
    * @param xAccountUrl the URL of the account
    * @param xPrivateKey the account private key
    * @return A result object with termination signal of the method call that
    * provides the current state of the refreshed account object and
    * the retry date time, if present.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<RefreshAccountResult, PbException> refreshAccount(
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().refreshAccount(xAccountUrl, xPrivateKey);
      }
   }

   /**
    * Updates the account contact information on the ACME server and refresh
    * the account state.
    * If the new contact information is present, it
    * replaces the old one completely.
    * Otherwise, the contact information is not changed.
    *
    * @param xAccountUrl the URL of the account
    * @param xPrivateKey the account private key
    * @param xContact the new contact information if available, otherwise empty
    * @param xExternalAccountBinding optional external account binding
    * @return A result object with termination signal of the method call that
    * provides the current state of the updated account object and
    * the retry date time, if present.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<UpdateAccountResult, PbException> updateAccount(
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey,
      PbOptional<IriList> xContact,
      PbOptional<AcmeExternalAccountBinding> xExternalAccountBinding
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().updateAccount(xAccountUrl, xPrivateKey, xContact, xExternalAccountBinding);
      }
   }

   /**
    * Issues a new order for a certificate with the ACME server.
    * <br/>
    * Note that all fields of the identifier list in each
    * identifier entry should be in lower case.
    *
    * @param xAccountUrl the URL of the account
    * @param xPrivateKey the account private key
    * @param xIdentifiers the list of DNS names or IP address that are to be contained in the certificate
    * @param xNotBefore the wanted not-before date time object of the certificate if present, otherwise the server decides
    * @param xNotAfter the wanted not-after date time object of the certificate if present, otherwise the server decides
    * @return A result object with termination signal of the method call that
    * provides the current state of the new order object
    * and the URL of the order after the new order
    * request.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<NewOrderResult, PbException> newOrder(
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey,
      AcmeIdentifierList xIdentifiers,
      PbOptional<DateTime> xNotBefore,
      PbOptional<DateTime> xNotAfter
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().newOrder(xAccountUrl, xPrivateKey, xIdentifiers, xNotBefore, xNotAfter);
      }
   }

   /**
    * Returns a list of orders in the specified account.
    *
    * @param xOrdersUrl the URL of the next set of orders list objects
    * @param xAccountUrl the URL of the account
    * @param xPrivateKey the account private key that is to be used for requesting the list of orders
    * @return A result object with termination signal of the method call that
    * provides the list of order IRIs from the order list object and
    * the next URL of the next order list objects to be retrieved next,
    * if there are more orders for the account.
    * <br/>
    * Note: If there are more orders to be retrieved from the server of an account,
    * the ACME server returns the list of orders is split into multiple order list objects.
    * The next URL points to the next order list object of the set of order list objects.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<GetOrdersResult, PbException> getOrders(
      Iri xOrdersUrl,
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().getOrders(xOrdersUrl, xAccountUrl, xPrivateKey);
      }
   }

   /**
    * Refreshes the status of a certificate order from the ACME server.
    *
    * @param xOrderUrl the URL of the certificate order
    * @param xAccountUrl the URL of the account
    * @param xPrivateKey the account private key
    * @return A result object with termination signal of the method call that
    * provides the current state of the certificate order
    * and the retry date time, if present.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<RefreshOrderResult, PbException> refreshOrder(
      Iri xOrderUrl,
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().refreshOrder(xOrderUrl, xAccountUrl, xPrivateKey);
      }
   }

   /**
    * Finalizes an ACME order.
    *
    * @param xFinalizeUrl the URL of the ACME order
    * @param xAccountUrl the URL of the ACME account
    * @param xPrivateKey the private account key
    * @param xCsr the CSR
    * @return A result object with termination signal of the method call that
    * provides completion of the method call or failure with an exception.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<PbVoid, PbException> finalizeOrder(
      Iri xFinalizeUrl,
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey,
      CryX509Csr xCsr
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().finalizeOrder(xFinalizeUrl, xAccountUrl, xPrivateKey, xCsr);
      }
   }

   /**
    * Downloads a certificate chain from the specified certificate url.
    *
    * @param xCertificateUrl the certificate URL
    * @param xAccountUrl the account URL
    * @param xPrivateKey the private key of the account
    * @param xAlternateUrlsDiscovery the flag if the discovery of alternate certificate URLs is wanted
    * @return A result object with termination signal of the method call that
    * provides the downloaded certificate chain object.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<GetCertificateResult, PbException> getCertificate(
      Iri xCertificateUrl,
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey,
      boolean xAlternateUrlsDiscovery
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().getCertificate(xCertificateUrl, xAccountUrl, xPrivateKey, xAlternateUrlsDiscovery);
      }
   }

   /**
    * Refreshes the state of an ACME authorization.
    *
    * @param xAuthorizationUrl the authorization URL
    * @param xAccountUrl the account URL
    * @param xPrivateKey the account private key
    * @return A result object with termination signal of the method call that
    * provides the state of the ACME authorization received
    * and the retry date time, if present.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<RefreshAuthorizationResult, PbException> refreshAuthorization(
      Iri xAuthorizationUrl,
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().refreshAuthorization(xAuthorizationUrl, xAccountUrl, xPrivateKey);
      }
   }

   /**
    * Deactivates an ACME authorization.
    *
    * @param xAuthorizationUrl the authorization URL
    * @param xAccountUrl the account URL
    * @param xPrivateKey the account private key
    * @return A result object with termination signal of the method call that
    * provides the deactivated authorization object received
    * and the retry date time, if present.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<DeactivateAuthorizationResult, PbException> deactivateAuthorization(
      Iri xAuthorizationUrl,
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().deactivateAuthorization(xAuthorizationUrl, xAccountUrl, xPrivateKey);
      }
   }

   /**
    * Refreshes the challenge data.
    *
    * @param xChallengeUrl the challenge URL
    * @param xAccountUrl the account URL
    * @param xPrivateKey the account private key
    * @return A result object with termination signal of the method call that
    * provides the current state of the challenge data
    * and the retry date time, if present.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<RefreshChallengeResult, PbException> refreshChallenge(
      Iri xChallengeUrl,
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().refreshChallenge(xChallengeUrl, xAccountUrl, xPrivateKey);
      }
   }

   /**
    * Responds to an ACME challenge in order to request the challenge's data
    * to be validated by the ACME server.
    * An empty JSON object is sent as payload.
    *
    * @param xChallengeUrl the challenge URL
    * @param xAccountUrl the account URL
    * @param xPrivateKey the account private key
    * @return A result object with termination signal of the method call that
    * provides the state of the challenge received
    * and the retry date time, if present.
    * <br/>
    * This method is an asynchronous operation.
    * Once the result object is asserted, you must release it.
    */
   public PbFutureResult<RespondToChallengeResult, PbException> respondToChallenge(
      Iri xChallengeUrl,
      Iri xAccountUrl,
      CryPkeyPrivate xPrivateKey
   )
   {
      synchronized (isMonitor)
      {
         checkReleased();
         return imp().respondToChallenge(xChallengeUrl, xAccountUrl, xPrivateKey);
      }
   }


   // ------------------------------------------------------------------------
   // Generated Methods
   // ------------------------------------------------------------------------

   private Imp imp()
   {
      return (Imp)imp;
   }


   // ------------------------------------------------------------------------
   // NewAccountResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #newAccount newAccount} method call.
    */
   public final static class NewAccountResult
   {

      /** The URL of the new account */
      public final Iri accountUrl;

      /** The state of the new account */
      public final AcmeAccount state;

      /** The flag if the external account binding has been verified by the ACME server */
      public final boolean externalAccountBindingVerified;

      private NewAccountResult(Iri xAccountUrl, AcmeAccount xState, boolean xExternalAccountBindingVerified)
      {
         // The constructor rejects nulls, so every result carries an account URL and a state.
         PbArguments.checkNotNull(xAccountUrl, "accountUrl");
         PbArguments.checkNotNull(xState, "state");

         accountUrl = xAccountUrl;
         state = xState;
         externalAccountBindingVerified = xExternalAccountBindingVerified;
      }

      /**
       * Returns the URL of the new account.
       *
       * @return the URL of the new account
       */
      public Iri getAccountUrl()
      {
         return accountUrl;
      }

      /**
       * Returns the state of the new account.
       *
       * @return the state of the new account
       */
      public AcmeAccount getState()
      {
         return state;
      }

      /**
       * Returns {@code true}, if the external account binding has been verified by the ACME server.
       * Otherwise, {@code false} is returned.
       *
       * @return {@code true}, if the external account binding has been verified by the ACME server, otherwise {@code false}
       */
      public boolean isExternalAccountBindingVerified()
      {
         return externalAccountBindingVerified;
      }
   }


   // ------------------------------------------------------------------------
   // RefreshAccountResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #refreshAccount refreshAccount} method call.
    */
   public final static class RefreshAccountResult
   {

      /** The state of the refreshed account */
      public final AcmeAccount state;

      /** The retry date time, if present */
      public final PbOptional<DateTime> retryDateTime;

      private RefreshAccountResult(
            AcmeAccount xState,
            PbOptional<DateTime> xRetryDateTime
      )
      {
         PbArguments.checkNotNull(xState, "state");
         // A missing Retry-After value must be passed as an empty Optional, because null is
         // rejected.
         PbArguments.checkNotNull(xRetryDateTime, "retryDateTime");

         state = xState;
         retryDateTime = xRetryDateTime;
      }

      /**
       * Returns the state of the refreshed account.
       *
       * @return the state of the refreshed account
       */
      public AcmeAccount getState()
      {
         return state;
      }

      /**
       * Returns the retry date time, if present.
       *
       * @return the retry date time if present, otherwise empty
       */
      public PbOptional<DateTime> getRetryDateTime()
      {
         return retryDateTime;
      }
   }


   // ------------------------------------------------------------------------
   // UpdateAccountResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #updateAccount updateAccount} method call.
    */
   public final static class UpdateAccountResult
   {

      /** The state of the updated account */
      public final AcmeAccount state;

      /** The retry date time, if present */
      public final PbOptional<DateTime> retryDateTime;

      private UpdateAccountResult(
            AcmeAccount xState,
            PbOptional<DateTime> xRetryDateTime
      )
      {
         PbArguments.checkNotNull(xState, "state");
         PbArguments.checkNotNull(xRetryDateTime, "retryDateTime");

         state = xState;
         retryDateTime = xRetryDateTime;
      }

      /**
       * Returns the state of the updated account.
       *
       * @return the state of the updated account
       */
      public AcmeAccount getState()
      {
         return state;
      }

      /**
       * Returns the retry date time, if present.
       *
       * @return the retry date time if present, otherwise empty
       */
      public PbOptional<DateTime> getRetryDateTime()
      {
         return retryDateTime;
      }
   }


   // ------------------------------------------------------------------------
   // NewOrderResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #newOrder newOrder} method call.
    */
   public final static class NewOrderResult
   {

      /** The URL of the new order */
      public final Iri orderUrl;

      /** The state of the new order */
      public final AcmeOrder state;

      private NewOrderResult(
            Iri xOrderUrl,
            AcmeOrder xState
      )
      {
         PbArguments.checkNotNull(xOrderUrl, "orderUrl");
         PbArguments.checkNotNull(xState, "state");

         orderUrl = xOrderUrl;
         state = xState;
      }

      /**
       * Returns the URL of the new order.
       *
       * @return the URL of the new order
       */
      public Iri getOrderUrl()
      {
         return orderUrl;
      }

      /**
       * Returns the state of the new order.
       *
       * @return the state of the new order
       */
      public AcmeOrder getState()
      {
         return state;
      }
   }


   // ------------------------------------------------------------------------
   // GetOrdersResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #getOrders getOrders} method call.
    */
   public final static class GetOrdersResult
   {

      /** The URL of the next orders object, if there are more */
      public final PbOptional<Iri> ordersNextUrl;

      /** The list of order URLs of the orders object */
      public final IriList orderUrls;

      private GetOrdersResult(
            PbOptional<Iri> xOrdersNextUrl,
            IriList xOrderUrls
      )
      {
         PbArguments.checkNotNull(xOrdersNextUrl, "ordersNextUrl");
         PbArguments.checkNotNull(xOrderUrls, "orderUrls");

         ordersNextUrl = xOrdersNextUrl;
         orderUrls = xOrderUrls;
      }

      /**
       * Returns the URL of the next orders object, if there are more.
       *
       * @return the URL of the next orders object, if there are more
       */
      public PbOptional<Iri> getOrdersNextUrl()
      {
         return ordersNextUrl;
      }

      /**
       * Returns the list of order URLs of the received orders object.
       *
       * @return the list of order URLs of the received orders object
       */
      public IriList getOrderUrls()
      {
         return orderUrls;
      }
   }


   // ------------------------------------------------------------------------
   // RefreshOrderResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #refreshOrder refreshOrder} method call.
    */
   public final static class RefreshOrderResult
   {

      /** The state of the order */
      public final AcmeOrder state;

      /** The retry date time, if present */
      public final PbOptional<DateTime> retryDateTime;

      private RefreshOrderResult(
            AcmeOrder xState,
            PbOptional<DateTime> xRetryDateTime
      )
      {
         PbArguments.checkNotNull(xState, "state");
         PbArguments.checkNotNull(xRetryDateTime, "retryDateTime");

         state = xState;
         retryDateTime = xRetryDateTime;
      }

      /**
       * Returns the state of the order.
       *
       * @return the state of the order
       */
      public AcmeOrder getState()
      {
         return state;
      }

      /**
       * Returns the retry date time, if present.
       *
       * @return the retry date time if present, otherwise empty
       */
      public PbOptional<DateTime> getRetryDateTime()
      {
         return retryDateTime;
      }
   }


   // ------------------------------------------------------------------------
   // GetCertificateResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #getCertificate getCertificate} method call.
    */
   public final static class GetCertificateResult
   {

      /** The certificate chain that has been received */
      public final CryX509CertificateChain certificateChain;

      /** The list of alternate URLs of the certificate, if the discovery of alternate URLs is wanted */
      public final IriList alternateUrls;

      private GetCertificateResult(
            CryX509CertificateChain xCertificateChain,
            IriList xAlternateUrls
      )
      {
         PbArguments.checkNotNull(xCertificateChain, "certificateChain");
         // When no alternate URLs are discovered, the list must be empty, because null is
         // rejected.
         PbArguments.checkNotNull(xAlternateUrls, "alternateUrls");

         certificateChain = xCertificateChain;
         alternateUrls = xAlternateUrls;
      }

      /**
       * Returns the certificate chain that has been received.
       *
       * @return the certificate chain that has been received
       */
      public CryX509CertificateChain getCertificateChain()
      {
         return certificateChain;
      }

      /**
       * Returns the list of alternate URLs of the certificate, if the discovery of alternate URLs is wanted.
       *
       * @return the list of alternate URLs of the certificate, if the discovery of alternate URLs is wanted
       */
      public IriList getAlternateUrls()
      {
         return alternateUrls;
      }
   }


   // ------------------------------------------------------------------------
   // RefreshAuthorizationResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #refreshAuthorization refreshAuthorization} method call.
    */
   public final static class RefreshAuthorizationResult
   {

      /** The state of the refreshed authorization */
      public final AcmeAuthorization state;

      /** The retry date time, if present */
      public final PbOptional<DateTime> retryDateTime;

      private RefreshAuthorizationResult(
         AcmeAuthorization xState,
         PbOptional<DateTime> xRetryDateTime
      )
      {
         PbArguments.checkNotNull(xState, "state");
         PbArguments.checkNotNull(xRetryDateTime, "retryDateTime");

         state = xState;
         retryDateTime = xRetryDateTime;
      }

      /**
       * Returns the state of the refreshed authorization.
       *
       * @return the state of the refreshed authorization
       */
      public AcmeAuthorization getState()
      {
         return state;
      }

      /**
       * Returns the retry date time, if present.
       *
       * @return the retry date time if present, otherwise empty
       */
      public PbOptional<DateTime> getRetryDateTime()
      {
         return retryDateTime;
      }
   }


   // ------------------------------------------------------------------------
   // DeactivateAuthorizationResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #deactivateAuthorization deactivateAuthorization} method call.
    */
   public final static class DeactivateAuthorizationResult
   {

      /** The state of the deactivated authorization */
      public final AcmeAuthorization state;

      /** The retry date time, if present */
      public final PbOptional<DateTime> retryDateTime;

      private DeactivateAuthorizationResult(
         AcmeAuthorization xState,
         PbOptional<DateTime> xRetryDateTime
      )
      {
         PbArguments.checkNotNull(xState, "state");
         PbArguments.checkNotNull(xRetryDateTime, "retryDateTime");

         state = xState;
         retryDateTime = xRetryDateTime;
      }

      /**
       * Returns the deactivated authorization state.
       *
       * @return the deactivated authorization state
       */
      public AcmeAuthorization getState()
      {
         return state;
      }

      /**
       * Returns the retry date time, if present.
       *
       * @return the retry date time if present, otherwise empty
       */
      public PbOptional<DateTime> getRetryDateTime()
      {
         return retryDateTime;
      }
   }


   // ------------------------------------------------------------------------
   // RefreshChallengeResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #refreshChallenge refreshChallenge} method call.
    */
   public final static class RefreshChallengeResult
   {

      /** The state of the refreshed challenge */
      public final AcmeChallenge state;

      /** The retry date time, if present */
      public final PbOptional<DateTime> retryDateTime;

      private RefreshChallengeResult(
            AcmeChallenge xState,
            PbOptional<DateTime> xRetryDateTime
      )
      {
         PbArguments.checkNotNull(xState, "state");
         PbArguments.checkNotNull(xRetryDateTime, "retryDateTime");

         state = xState;
         retryDateTime = xRetryDateTime;
      }

      /**
       * Returns the state of the refreshed challenge.
       *
       * @return the state of the refreshed challenge
       */
      public AcmeChallenge getState()
      {
         return state;
      }

      /**
       * Returns the retry date time, if present.
       *
       * @return the retry date time if present, otherwise empty
       */
      public PbOptional<DateTime> getRetryDateTime()
      {
         return retryDateTime;
      }
   }


   // ------------------------------------------------------------------------
   // RespondToChallengeResult
   // ------------------------------------------------------------------------

   /**
    * The result object of the {@link #respondToChallenge respondToChallenge} method call.
    */
   public final static class RespondToChallengeResult
   {

      /** The state of the updated challenge */
      public final AcmeChallenge state;

      /** The retry date time, if present */
      public final PbOptional<DateTime> retryDateTime;

      private RespondToChallengeResult(
            AcmeChallenge xState,
            PbOptional<DateTime> xRetryDateTime
      )
      {
         PbArguments.checkNotNull(xState, "state");
         PbArguments.checkNotNull(xRetryDateTime, "retryDateTime");

         state = xState;
         retryDateTime = xRetryDateTime;
      }

      /**
       * Returns the state of the updated challenge.
       *
       * @return the state of the updated challenge
       */
      public AcmeChallenge getState()
      {
         return state;
      }

      /**
       * Returns the retry date time, if present.
       *
       * @return the retry date time if present, otherwise empty
       */
      public PbOptional<DateTime> getRetryDateTime()
      {
         return retryDateTime;
      }
   }


   // ------------------------------------------------------------------------
   // RefreshDirectoryResult
   // ------------------------------------------------------------------------

   /**
    * The result object of a refresh of the directory object.
    */
   private final static class RefreshDirectoryResult
   {

      /** The directory object */
      public final AcmeDirectory directory;

      /** The optional [Last-Modified] date time received */
      public final PbOptional<DateTime> lastModified;

      /** The optional expiration date time of the directory object, after which it must be refreshed */
      public final PbOptional<DateTime> expiration;

      private RefreshDirectoryResult(
         AcmeDirectory xDirectory,
         PbOptional<DateTime> xLastModified,
         PbOptional<DateTime> xExpiration
      )
      {
         PbArguments.checkNotNull(xDirectory, "directory");
         PbArguments.checkNotNull(xLastModified, "lastModified");
         // A missing header value must be passed as an empty Optional, because null is rejected.
         PbArguments.checkNotNull(xExpiration, "expiration");

         directory = xDirectory;
         lastModified = xLastModified;
         expiration = xExpiration;
      }

      /**
       * Returns the directory object.
       *
       * @return the directory object
       */
      public AcmeDirectory getDirectory()
      {
         return directory;
      }

      /**
       * Returns the optional [Last-Modified] date time received.
       *
       * @return the optional [Last-Modified] date time received
       */
      public PbOptional<DateTime> getLastModified()
      {
         return lastModified;
      }

      /**
       * Returns the optional expiration date time of the directory object,
       * after which it must be refreshed.
       *
       * @return the optional expiration date time of the directory object,
       * after which it must be refreshed
       */
      public PbOptional<DateTime> getExpiration()
      {
         return expiration;
      }
   }



   // ------------------------------------------------------------------------
   // Imp
   // ------------------------------------------------------------------------

   private final static class Imp extends AsyncHaltTaskTemplate.Imp
   {


      // ---------------------------------------------------------------------
      // Constants
      // ---------------------------------------------------------------------

      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Imp.class);

      /** The amount of seconds after which a periodic refresh of the directory object takes place */
      private final static int DIRECTORY_REFRESH_TIMEOUT_SECS = 20;

      /** The minimum timeout in milliseconds of refreshing the directory when the expiration date time of the last directory response is reached */
      private final static int MIN_DIRECTORY_REFRESH_TIMEOUT_MSECS = 500;



      // ---------------------------------------------------------------------
      // Instance fields
      // ---------------------------------------------------------------------

      // ----- fix -----

      /** The ACME server directory URL */
      private final Iri fixServerUrl;

      /** The options for the ACME session */
      private final AcmeSessionOptions fixOptions;

      /** The HTTP client domain options provider object */
      private final HttpClientDomainOptionsProvider fixHttpClientDomainOptionsProvider;

      /** The timer for scheduling refresh of the directory object */
      private final Timer fixDirectoryRefreshTimer = isTask.newTimer();


      // ----- int -----

      /** The HTTP client domain object */
      private HttpClientDomain intHttpClientDomain;

      /** The coroutine that after its initialization repeatedly fetches the directory object, if it has expired */
      private DirectoryRefreshProcessCoroutine intDirectoryRefreshCoroutine = new DirectoryRefreshProcessCoroutine();

      /** The received directory object */
      private AcmeDirectory intDirectory;

      /** The flag if a new refresh of the directory object shall be started, which is only then if the refresh coroutine has finished */
      private boolean intDirectoryRefreshScheduled;

      /** The optional [Last-Modified] date time of the last received directory object */
      private PbOptional<DateTime> intDirectoryLastModified = PbOptional.empty();

      /** The nonce object that ensures that each new request gets its own nonce */
      private AcmeNonce intNonce;

      /** The internal directory refresh state builder */
      private final AcmeSessionDirectoryRefreshState.Builder intDirectoryRefreshState = AcmeSessionDirectoryRefreshState.Builder.newInstance(AcmeSessionDirectoryRefreshStatus.IDLE, AcmeSessionMetaDataOrError.ofError(ValueUnknownException.newInstance()));

      /** The internal requests state builder */
      private final AcmeSessionRequestsState.Builder intRequestsState = AcmeSessionRequestsState.Builder.newInstance();

      /** The list of pending request coroutines that have been issued by the public API as method calls and have not been executed yet */
      private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();


      // ----- ext -----

      /** The externally accessible state of the session */
      private AcmeSessionState extState =  AcmeSessionState.Builder.newInstance(intDirectoryRefreshState.build(), intRequestsState.build()).build();

      /** The signal that is asserted, if the externalized state of the session has changed */
      private Signal extStateUpdatedSignal = Signal.newInstance();


      // ---------------------------------------------------------------------
      // Constructor
      // ---------------------------------------------------------------------

      private Imp(
         Iri xServerUrl,
         AcmeSessionOptions xOptions,
         HttpClientDomainOptionsProvider xHttpClientDomainOptionsProvider,
         TraceAnchorFactory xParentTraceAnchorFactory
      )
      {
         super(SORT, AcmeSession.class, xParentTraceAnchorFactory);

         PbArguments.checkNotNull(xServerUrl, "serverUrl");
         PbArguments.checkNotNull(xOptions, "options");
         PbArguments.checkNotNull(xHttpClientDomainOptionsProvider, "httpClientDomainOptionsProvider");

         fixServerUrl = xServerUrl;
         fixOptions = xOptions;
         // The options provider is retained here and released in onReleaseImpl. The server URL and
         // the options are stored without being retained.
         fixHttpClientDomainOptionsProvider = References.retain(xHttpClientDomainOptionsProvider);
      }


      // ---------------------------------------------------------------------
      // Own Methods
      // ---------------------------------------------------------------------

      // ----- externally synchronized -----

      /**
       * Returns the current externalized state of the session.
       *
       * @return the current externalized state of the session.
       */
      public AcmeSessionState getState()
      {
         synchronized (isMonitor)
         {
            checkReleased();
            return extState;
         }
      }

      /**
       * Adds a {@code signalable} object to the signal that
       * is asserted when the state of the session has changed.
       * The signaling is asynchronous.
       *
       * @param xSignalable the object to signal
       */
      public void addStateUpdatedSignalable(Signalable xSignalable)
      {
         synchronized (isMonitor)
         {
            checkReleased();
            extStateUpdatedSignal.addSignalable(xSignalable);
         }
      }

      /**
       * Removes the {@code signalable} object from the signal that
       * is asserted when the state of the session has changed.
       * The signaling is asynchronous.
       *
       * @param xSignalable the object to unsignal
       */
      public void removeStateUpdatedSignalable(Signalable xSignalable)
      {
         synchronized (isMonitor)
         {
            checkReleased();
            extStateUpdatedSignal.removeSignalable(xSignalable);
         }
      }

      /**
       * Issues a new account with the ACME server.
       *
       * @param xPrivateKey the account private key
       * @param xContact the list of contact Iris
       * @param xTermsOfServiceAgreed the flag if the terms of service have been agreed object at the time of the request
       * @param xOnlyReturnExisting the flag that indicates the request only returns an existing account, if present
       * @param xExternalAccountBinding the external account binding object
       * @return A result object with termination signal
       * of the method call that provides the state and URL
       * of the account after the new account request.
       */
      public PbFutureResult<NewAccountResult, PbException> newAccount(
         CryPkeyPrivate xPrivateKey,
         PbOptional<IriList> xContact,
         PbOptional<Boolean> xTermsOfServiceAgreed,
         PbOptional<Boolean> xOnlyReturnExisting,
         PbOptional<AcmeExternalAccountBinding> xExternalAccountBinding
      )
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<NewAccountResult, PbException> tResult = SimpleFutureResult.newInstance();

            // Each call builds a factory instead of a coroutine, because the domain, directory and
            // nonce are only known when the wrapper runs. On a retry the factory is called again.
            RequestCoroutineFactory<NewAccountResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new NewAccountCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef,
                  xPrivateKey, xContact, xTermsOfServiceAgreed, xOnlyReturnExisting, xExternalAccountBinding);

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            // The request only runs on the task thread. Scheduling the task makes the next pass
            // pick it up.
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Refreshes the account state from the ACME server.
       *
       * @param xAccountUrl the URL of the account
       * @param xPrivateKey the account private key
       * @return A result object with termination signal of the method call that
       * provides the current state of the refreshed account object and
       * the retry date time, if present.
       */
      public PbFutureResult<RefreshAccountResult, PbException> refreshAccount(Iri xAccountUrl, CryPkeyPrivate xPrivateKey)
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<RefreshAccountResult, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<RefreshAccountResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new RefreshAccountCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef, xAccountUrl, xPrivateKey);

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Updates the account contact information on the ACME server and refresh
       * the account state.
       * If the new contact information is present, it
       * replaces the old one completely.
       * Otherwise, the contact information is not changed.
       *
       * @param xAccountUrl the URL of the account
       * @param xPrivateKey the account private key
       * @param xContact the new contact information if available, otherwise empty
       * @param xExternalAccountBinding optional external account binding
       * @return A result object with termination signal of the method call that
       * provides the current state of the updated account object and
       * the retry date time, if present.
       */
      public PbFutureResult<UpdateAccountResult, PbException> updateAccount(
         Iri xAccountUrl,
         CryPkeyPrivate xPrivateKey,
         PbOptional<IriList> xContact,
         PbOptional<AcmeExternalAccountBinding> xExternalAccountBinding
      )
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<UpdateAccountResult, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<UpdateAccountResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new UpdateAccountCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef,
                  xAccountUrl, xPrivateKey, xContact, xExternalAccountBinding);

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Issues a new order for a certificate with the ACME server.
       * <br/>
       * Note that all fields of the identifier list in each
       * identifier entry should be in lower case.
       *
       * @param xAccountUrl the URL of the account
       * @param xPrivateKey the account private key
       * @param xIdentifiers the list of DNS names or IP address that are to be contained in the certificate
       * @param xNotBefore the wanted not-before date time object of the certificate if present, otherwise the server decides
       * @param xNotAfter the wanted not-after date time object of the certificate if present, otherwise the server decides
       * @return A result object with termination signal of the method call that
       * provides the current state of the new order object
       * and the URL of the order after the new order
       * request.
       */
      public PbFutureResult<NewOrderResult, PbException> newOrder(
         Iri xAccountUrl,
         CryPkeyPrivate xPrivateKey,
         AcmeIdentifierList xIdentifiers,
         PbOptional<DateTime> xNotBefore,
         PbOptional<DateTime> xNotAfter
      )
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<NewOrderResult, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<NewOrderResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new NewOrderCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef,
                  xAccountUrl, xPrivateKey, xIdentifiers, xNotBefore, xNotAfter);

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Returns a list of orders in the specified account.
       *
       * @param xOrdersUrl the URL of the next set of orders list objects
       * @param xAccountUrl the URL of the account
       * @param xPrivateKey the account private key that is to be used for requesting the list of orders
       * @return A result object with termination signal of the method call that
       * provides the list of order IRIs from the order list object and
       * the next URL of the next order list objects to be retrieved next,
       * if there are more orders for the account.
       */
      public PbFutureResult<GetOrdersResult, PbException> getOrders(Iri xOrdersUrl, Iri xAccountUrl, CryPkeyPrivate xPrivateKey)
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<GetOrdersResult, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<GetOrdersResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new GetOrdersCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef, xOrdersUrl, xAccountUrl, xPrivateKey);

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Refreshes the status of a certificate order from the ACME server.
       *
       * @param xOrderUrl the URL of the certificate order
       * @param xAccountUrl the URL of the account
       * @param xPrivateKey the account private key
       * @return A result object with termination signal of the method call that
       * provides the current state of the certificate order
       * and the retry date time, if present.
       */
      public PbFutureResult<RefreshOrderResult, PbException> refreshOrder(Iri xOrderUrl, Iri xAccountUrl, CryPkeyPrivate xPrivateKey)
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<RefreshOrderResult, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<RefreshOrderResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new RefreshOrderCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef, xOrderUrl, xAccountUrl, xPrivateKey);

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Finalizes an ACME order.
       *
       * @param xFinalizeUrl the URL of the ACME order
       * @param xAccountUrl the URL of the ACME account
       * @param xPrivateKey the private account key
       * @param xCsr the CSR
       * @return A result object with termination signal of the method call that
       * provides completion of the method call or failure with an exception.
       */
      public PbFutureResult<PbVoid, PbException> finalizeOrder(Iri xFinalizeUrl, Iri xAccountUrl, CryPkeyPrivate xPrivateKey, CryX509Csr xCsr)
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<PbVoid, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<PbVoid> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new FinalizeOrderCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef, xFinalizeUrl, xAccountUrl, xPrivateKey, xCsr);

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Downloads a certificate chain from the specified certificate url.
       *
       * @param xCertificateUrl the certificate URL
       * @param xAccountUrl the account URL
       * @param xPrivateKey the private key of the account
       * @param xAlternateUrlsDiscovery the flag if the discovery of alternate certificate URLs is wanted
       * @return A result object with termination signal of the method call that
       * provides the downloaded certificate chain object.
       */
      public PbFutureResult<GetCertificateResult, PbException> getCertificate(
         Iri xCertificateUrl,
         Iri xAccountUrl,
         CryPkeyPrivate xPrivateKey,
         boolean xAlternateUrlsDiscovery
      )
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<GetCertificateResult, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<GetCertificateResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new GetCertificateCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef,
                  xCertificateUrl, xAccountUrl, xPrivateKey, xAlternateUrlsDiscovery );

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Refreshes the state of an ACME authorization.
       *
       * @param xAuthorizationUrl the authorization URL
       * @param xAccountUrl the account URL
       * @param xPrivateKey the account private key
       * @return A result object with termination signal of the method call that
       * provides the state of the ACME authorization received
       * and the retry date time, if present.
       */
      public PbFutureResult<RefreshAuthorizationResult, PbException> refreshAuthorization(
         Iri xAuthorizationUrl,
         Iri xAccountUrl,
         CryPkeyPrivate xPrivateKey
      )
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<RefreshAuthorizationResult, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<RefreshAuthorizationResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new RefreshAuthorizationCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef,
                  xAuthorizationUrl, xAccountUrl, xPrivateKey );

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Deactivates an ACME authorization.
       *
       * @param xAuthorizationUrl the authorization URL
       * @param xAccountUrl the account URL
       * @param xPrivateKey the account private key
       * @return A result object with termination signal of the method call that
       * provides the deactivated authorization object received
       * and the retry date time, if present.
       */
      public PbFutureResult<DeactivateAuthorizationResult, PbException> deactivateAuthorization(
         Iri xAuthorizationUrl,
         Iri xAccountUrl,
         CryPkeyPrivate xPrivateKey
      )
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<DeactivateAuthorizationResult, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<DeactivateAuthorizationResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new DeactivateAuthorizationCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef,
                  xAuthorizationUrl, xAccountUrl, xPrivateKey );

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Refreshes the challenge data.
       *
       * @param xChallengeUrl the challenge URL
       * @param xAccountUrl the account URL
       * @param xPrivateKey the account private key
       * @return A result object with termination signal of the method call that
       * provides the current state of the challenge data
       * and the retry date time, if present.
       */
      public PbFutureResult<RefreshChallengeResult, PbException> refreshChallenge(
         Iri xChallengeUrl,
         Iri xAccountUrl,
         CryPkeyPrivate xPrivateKey
      )
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<RefreshChallengeResult, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<RefreshChallengeResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new RefreshChallengeCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef,
                  xChallengeUrl, xAccountUrl, xPrivateKey );

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }

      /**
       * Responds to an ACME challenge in order to request the challenge's data
       * to be validated by the ACME server.
       * An empty JSON object is sent as payload.
       *
       * @param xChallengeUrl the challenge URL
       * @param xAccountUrl the account URL
       * @param xPrivateKey the account private key
       * @return A result object with termination signal of the method call that
       * provides the state of the challenge received
       * and the retry date time, if present.
       */
      public PbFutureResult<RespondToChallengeResult, PbException> respondToChallenge(
         Iri xChallengeUrl,
         Iri xAccountUrl,
         CryPkeyPrivate xPrivateKey
      )
      {
         synchronized (isMonitor)
         {
            checkReleased();

            SimpleFutureResult<RespondToChallengeResult, PbException> tResult = SimpleFutureResult.newInstance();

            RequestCoroutineFactory<RespondToChallengeResult> tRequestCoroutineFactory = (xHttpClientRef, xDirectoryRef, xNonceRef) -> new RespondToChallengeCoroutine(
                  xHttpClientRef, xDirectoryRef, xNonceRef,
                  xChallengeUrl, xAccountUrl, xPrivateKey );

            intPendingCoroutines.add(new WrappingRequestCoroutine<>(tRequestCoroutineFactory, tResult));
            isTask.schedule();

            return tResult;
         }
      }


      // ---------------------------------------------------------------------
      // Methods of AbstractTaskImp
      // ---------------------------------------------------------------------

      protected void startImpl()
      {
         // Force an initial run of the task
         isTask.schedule();
      }

      protected void runImpl()
      {
         String tMethodName = "runImpl";

         // On halt, the refresh coroutine and all pending requests are driven to their end before
         // the task itself halts, so no request future is left without a result.
         if (extHalt)
         {
            // Acknowledge any potential process coroutine to halt as well and run through its process method
            intDirectoryRefreshCoroutine.setHalt();
            // The refresh coroutine must end within this single call. The halt flag makes it give
            // up any wait instead of returning to wait for events.
            intDirectoryRefreshCoroutine.processAndAssertEnd();
            // Each pending request sees the halt flag on its own processing path and ends with a
            // halt exception or a result, which leaves the list empty.
            intPendingCoroutines.processAllAndAssertEmpty();

            haltTask();
         }
         else
         {
            // Each pass does three things in order: it makes sure the HTTP client domain matches
            // the current options, it lets the directory refresh run if one is due, and then it
            // gives every pending request one step.
            do
            {
               processHttpClientDomainUpdate();
               intDirectoryRefreshCoroutine.processAndAssertRunning();  // Refresh the directory object, if necessary
               // The flag is cleared after the refresh step and before the requests run. A request
               // that finds no directory can then set it again and force another pass, in which
               // the refresh coroutine sees the unscheduled timer and starts fetching.
               intDirectoryRefreshScheduled = false;
               intPendingCoroutines.processOneByOne();
            }
            while (intDirectoryRefreshScheduled);  // A new refresh of the directory object was scheduled while processing the pending coroutines
         }
      }

      protected void onReleaseImpl()
      {
         // Everything the Imp retained is released here. The HTTP client domain may still be null
         // if the task never ran.
         References.cleanup(fixHttpClientDomainOptionsProvider);
         References.cleanup(fixDirectoryRefreshTimer);
         References.cleanupNullable(intHttpClientDomain);
      }


      // ---------------------------------------------------------------------
      // Private Methods
      // ---------------------------------------------------------------------

      private void processHttpClientDomainUpdate()
      {
         String tMethodName = "processImpl";

         // The HTTP client domain is created lazily on the first run, because the options provider
         // is read only when the task runs.
         if (intHttpClientDomain == null)
         {
            intHttpClientDomain = HttpClientDomain.newInstance(fixHttpClientDomainOptionsProvider.getValue());
         }
         else
         {
            // The options are read again on every run, so an option change takes effect at the
            // next scheduled pass without the session being restarted.
            HttpClientDomainOptions tNewDomainOptions = fixHttpClientDomainOptionsProvider.getValue();

            if (!tNewDomainOptions.equals(intHttpClientDomain.getOptions()))
            {
               // The new domain replaces the held one through References.set. Requests that are
               // already running keep the domain they retained in intHttpClientDomainFixed.
               intHttpClientDomain = References.set(intHttpClientDomain, HttpClientDomain.newInstance(tNewDomainOptions));
               // Clearing the directory makes later requests wait for a directory fetched over the
               // new domain. Requests that already fixed a directory keep it.
               intDirectory = null;  // Refresh directory object with new HTTP client domain object
            }
         }
      }

      /**
       * Externalizes a new state object from the internal state objects if
       * anything has changed based on the internal state objects.
       */
      private void externalizeState()
      {
         // A new immutable state is built from both builders on every call, and equality decides
         // whether anything is published.
         AcmeSessionState tNewState = AcmeSessionState.Builder.newInstance(intDirectoryRefreshState.build(), intRequestsState.build()).build();

         // Equal states are not republished, so listeners are only woken by real changes.
         if (tNewState.equals(extState))
         {
            return;  // Return if the externally accessible state has not changed based on the internal state
         }

         extState = tNewState;

         // The signal is asserted once and then replaced. Each assertion therefore marks exactly
         // one state change, and the next change uses a new signal object.
         extStateUpdatedSignal.setAsserted();
         extStateUpdatedSignal = Signal.newInstance();

         isTrs.setProperty("state", extState);
      }

      /**
       * Pushes a new nonce with overwrite onto the nonce stack.
       *
       * @param xNonce the new nonce to push
       */
      private void pushNonce(AcmeNonce xNonce)
      {
         // A null nonce is rejected, because a null in the slot is what means "no nonce
         // available".
         PbArguments.checkNotNull(xNonce, "nonce");

         // The nonce store holds a single slot, so a newer nonce overwrites an unused older one.
         intNonce = xNonce;
         isTrs.setProperty("nonce", xNonce);
      }

      /**
       * Pops a nonce from the nonce stack, if available.
       * Otherwise, {@code null} is returned.
       *
       * @return the nonce or {@code null}, if not available
       */
      private AcmeNonce popNonceNullable()
      {
         if (intNonce == null)
         {
            return null;
         }

         // The trace property is removed before the nonce is handed out, so the trace never shows
         // a nonce that has already been consumed.
         isTrs.delProperty("nonce");

         try
         {
            // The nonce is returned and the slot is cleared in the same step, so a nonce is handed
            // to at most one request.
            return intNonce;
         }
         finally
         {
            intNonce = null;
         }
      }

      /**
       * Schedule the refresh of the directory either after the default timeout
       * or at the given expiration date time.
       *
       * A minimum gap of 500 msecs is introduced between two consecutive
       * periodic refreshes.
       *
       * @param xExpirationDateTime the expiration date time of the last received directory response if present, otherwise empty
       */
      private void scheduleDirectoryRefresh(PbOptional<DateTime> xExpirationDateTime)
      {
         PbArguments.checkNotNull(xExpirationDateTime, "expirationDateTime");

         if (xExpirationDateTime.isPresent())
         {
            // The expiration is clamped to at least now plus 500 ms. Example: an expiration 100 ms
            // ahead, or one already in the past, gives a refresh at now + 500 ms. An expiration 5
            // s ahead is used as it is. The timer is given the delay in milliseconds: a wall-clock
            // time would reach the timer in whole seconds and lose the gap.
            DateTime tExpirationDateTime = xExpirationDateTime.get();
            // Only the timer is scheduled here. The fetch itself starts when the task runs again
            // and processImpl finds the timer no longer scheduled.
            fixDirectoryRefreshTimer.schedule(Math.max(MIN_DIRECTORY_REFRESH_TIMEOUT_MSECS, tExpirationDateTime.getTimestamp() - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
         }
         else
         {
            // Use default timeout
            fixDirectoryRefreshTimer.schedule(DIRECTORY_REFRESH_TIMEOUT_SECS, TimeUnit.SECONDS);
         }
      }


      // ---------------------------------------------------------------------
      // DirectoryRefreshProcessCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine that process other coroutines that fetch the ACME directory from the ACME server.
       * This coroutine process only if a refresh shall be started.
       */
      private final class DirectoryRefreshProcessCoroutine extends PbNoExceptCoroutine<PbVoid>
      {
         // ------------------------------------------------------------------------
         // Instance fields
         // ------------------------------------------------------------------------

         // ----- int -----

         /** The directory refresh coroutine to be processed */
         private DirectoryRefreshCoroutine intDirectoryRefreshCoroutine;

         /** The flag if a halt has been requested by the owner, which must be acknowledged in the next run */
         private boolean extHalt;


         // ------------------------------------------------------------------------
         // Own methods
         // ------------------------------------------------------------------------

         public void setHalt()
         {
            extHalt = true;
         }


         // ------------------------------------------------------------------------
         // Methods of NoExceptCoroutine
         // ------------------------------------------------------------------------

         protected void processImpl()
         {
            while (true)
            {
               // A null inner coroutine means no fetch is in progress. A new fetch is started only
               // when one is due.
               if (intDirectoryRefreshCoroutine == null)
               {
                  if (intHttpClientDomain == null)
                  {
                     // Without an HTTP client domain nothing can be fetched, so the coroutine
                     // stays idle and intDirectory stays null.
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;  // No HTTP client domain available yet, return immediately (intDirectory will stay null)
                  }

                  // A scheduled timer means the next refresh is not due yet. A request that needs
                  // a directory unschedules the timer to bring the refresh forward.
                  if (fixDirectoryRefreshTimer.isScheduled())
                  {
                     // The halt is acknowledged only while idle. While a fetch is running, the
                     // halt is passed on to the fetch instead.
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;  // No refresh due yet, wait for scheduled timer
                  }

                  // The REFRESHING status is published before the fetch starts. Waiting requests
                  // use this status to tell "a fetch is coming" apart from "the directory is
                  // unavailable".
                  intDirectoryRefreshState.setStatus(AcmeSessionDirectoryRefreshStatus.REFRESHING);
                  externalizeState();
                  // The fetch is bound to the domain current at this moment. A domain that changes
                  // later affects only the next fetch.
                  intDirectoryRefreshCoroutine = new DirectoryRefreshCoroutine(intHttpClientDomain);
               }

               if (extHalt)
               {
                  intDirectoryRefreshCoroutine.setHalt();
               }

               if (!intDirectoryRefreshCoroutine.process())
               {
                  return;  // Wait for at least one event (see intDirectoryRefreshCoroutine.process)
               }

               RefreshDirectoryResult tRefreshDirectoryResult;
               try
               {
                  tRefreshDirectoryResult = intDirectoryRefreshCoroutine.getResult();
               }
               catch (PbException e)
               {
                  // On failure the status goes back to IDLE with the error as metadata. Any
                  // directory received earlier stays in intDirectory.
                  intDirectoryRefreshState
                        .setStatus(AcmeSessionDirectoryRefreshStatus.IDLE)
                        .setMetaData(AcmeSessionMetaDataOrError.ofError(PbException.newInstance("Directory refresh failed.", e)));
                  externalizeState();
                  // After a failure the retry uses the default 20 second timeout, and any server
                  // expiration is ignored.
                  scheduleDirectoryRefresh(PbOptional.empty());

                  // The loop then finds the timer scheduled and returns, so a failure never starts
                  // another fetch at once.
                  continue;  // Rerun directly and continue waiting for next trigger
               }
               finally
               {
                  // The finally clears the inner coroutine on success and on failure alike, so the
                  // next pass starts a new fetch.
                  intDirectoryRefreshCoroutine = null;
               }

               intDirectory = tRefreshDirectoryResult.getDirectory();
               // The stored Last-Modified value is sent back on the next fetch.
               intDirectoryLastModified = tRefreshDirectoryResult.getLastModified();

               intDirectoryRefreshState
                     .setStatus(AcmeSessionDirectoryRefreshStatus.IDLE)
                     .setMetaData(AcmeSessionMetaDataOrError.of(AcmeSessionMetaData.from(intDirectory.getMeta())));
               externalizeState();
               // The server's expiration, clamped to at least 500 ms, decides when the next fetch
               // happens. Without one, the next fetch happens after 20 seconds.
               scheduleDirectoryRefresh(tRefreshDirectoryResult.getExpiration());

               // When we get here, we have a valid directory object and we are idle until the next refresh is due
            }
         }

         protected boolean releaseImpl()
         {
            return true;
         }
      }


      // ---------------------------------------------------------------------
      // DirectoryRefreshCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to fetch the ACME directory object from the ACME server.
       */
      private final class DirectoryRefreshCoroutine extends Coroutine<RefreshDirectoryResult>
      {
         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance fields
         // ------------------------------------------------------------------------

         // ----- fix -----

         /** The HTTP client domain object that is used to send the HTTP requests to the server */
         private final HttpClientDomain fixHttpClientDomain;


         // ----- int -----

         /** The HTTP request to fetch the directory object */
         private HttpClientGetRequest intRequest;

         /** The HTTP response to the directory request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response */
         private HttpClientUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;

         /** The flag if a halt has been requested by the owner, which must be acknowledged in the next run */
         private boolean extHalt;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         private DirectoryRefreshCoroutine(
            HttpClientDomain xHttpClientDomain
         )
         {
            PbArguments.checkNotNull(xHttpClientDomain, "httpClientDomain");

            fixHttpClientDomain = References.retain(xHttpClientDomain);
         }


         // ------------------------------------------------------------------------
         // Own methods
         // ------------------------------------------------------------------------

         public void setHalt()
         {
            extHalt = true;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute an HTTP GET request -----

                  HttpHeaderList.Builder tHeadersBuilder = HttpHeaderList.Builder.newInstance(5);
                  // The directory is requested as JSON in UTF-8 with English messages. The same
                  // headers are repeated in the ACME POST requests.
                  tHeadersBuilder.add(HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE));  // Define supported MIME encoded response entity for the request, in order to select the format of the response entity
                  tHeadersBuilder.add(HttpHeader.newInstance("Accept-Charset", "utf-8"));    // Define the character set of the response (here: utf-8)
                  tHeadersBuilder.add(HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag()));  // Define the language of the requested response
                  tHeadersBuilder.add(HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent()));

                  // Only a previous response that carried Last-Modified makes this request
                  // conditional, and only while its directory is still held.
                  if (intDirectoryLastModified.isPresent() && intDirectory != null)
                  {
                     AcmeUtils.addLastModified(tHeadersBuilder, intDirectoryLastModified.get());
                  }

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(fixServerUrl)
                        .setHeaders(tHeadersBuilder.build())
                        .build();

                  isTrs.appendFmt(getClass(), tMethodName, "Executing request. URL: %s", fixServerUrl);

                  intRequest = HttpClientGetRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  // The task is signalled when the request ends, which drives the next call to
                  // processImpl.
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     // While the request is still running, the halt is turned into a halt
                     // exception. Otherwise the call returns and waits for the end signal.
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               // A conditional request is answered with 304 when the directory is unchanged: the
               // directory held stays current.
               if (intResponse.getStatusLine().getStatusCode() == 304 && intDirectory != null)
               {
                  setResult(new RefreshDirectoryResult(intDirectory, intDirectoryLastModified, AcmeUtils.extractExpiration(intResponse)));
                  return;
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  // ----- Initialize the coroutine that receives the JSON object from the HTTP body -----

                  PbIntUnsigned tMaxBodySize = PbIntUnsigned.valueOf(1024 * 10);  // Hardcoded
                  // The directory body may be at most 10 * 1024 = 10240 bytes. The value is fixed
                  // here and is not taken from the session options.
                  intReceiveJsonObjectCoroutine = HttpClientUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, PbDefaultable.of(tMaxBodySize));
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tDirectoryJson = intReceiveJsonObjectCoroutine.getResult();

               // The directory, Last-Modified and expiration are all read from this one response,
               // so they always belong together.
               setResult(new RefreshDirectoryResult(
                  AcmeDirectory.fromJson(tDirectoryJson),
                  AcmeUtils.extractLastModified(intResponse),
                  AcmeUtils.extractExpiration(intResponse)
               ));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            // The domain retained in the constructor is released. The request must also be
            // detached from the task signal before it is released, so a late end event does not
            // wake a finished coroutine.
            References.cleanup(fixHttpClientDomain);

            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // RequestCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to process a single request to the ACME server.
       *
       * @param <RESULT> the result type of the request
       */
      private abstract class RequestCoroutine<RESULT> extends Coroutine<RESULT>
      {

         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /** The HTTP client domain object that is used to send the HTTP requests to the server */
         protected HttpClientDomain fixHttpClientDomain;

         /** The ACME directory object from which the URLs are taken */
         protected AcmeDirectory fixDirectory;

         /** The nonce that must be included in the request */
         protected AcmeNonce fixNonce;

         /** The private key that the account uses to authenticate itself to the server */
         protected final CryPkeyPrivate fixPrivateKey;


         // ----- ext ---------------------------------------------------------------

         /** The flag if a halt has been requested by the owner, which must be acknowledged in the next run */
         protected boolean extHalt;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         private RequestCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            CryPkeyPrivate xPrivateKey
         )
         {
            // Every request coroutine needs a domain, a directory, a nonce and a key up front. The
            // wrapper makes sure all four exist before it calls the factory.
            PbArguments.checkNotNull(xHttpClientDomain, "httpClientDomain");
            PbArguments.checkNotNull(xDirectory, "directory");
            PbArguments.checkNotNull(xNonce, "nonce");
            PbArguments.checkNotNull(xPrivateKey, "privateKey");

            // The domain is not retained here. The wrapper owns that reference through
            // intHttpClientDomainFixed for as long as the request lives.
            fixHttpClientDomain = xHttpClientDomain;
            fixDirectory = xDirectory;
            // The nonce is used for exactly one request. On a bad-nonce retry the wrapper builds a
            // new request coroutine with a new nonce.
            fixNonce = xNonce;
            fixPrivateKey = xPrivateKey;
         }


         // ------------------------------------------------------------------------
         // Own Methods
         // ------------------------------------------------------------------------

         public void setHalt()
         {
            extHalt = true;
         }
      }


      // ---------------------------------------------------------------------
      // WrappingRequestCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine that wraps a {@link RequestCoroutine} object in the process before and
       * after to ensure that the request has a directory object and a valid Nonce object.
       * A request that fails because of a bad nonce is retried with a new nonce.
       * The middle is used to execute the request and set the result of the future result object.
       *
       * @param <RESULT> the result type of the request
       */
      private final class WrappingRequestCoroutine<RESULT> extends PbNoExceptCoroutine<PbVoid>
      {

         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The maximum number of requests to get a new Nonce from the ACME server */
         private final static int MAX_NEW_NONCE_REQUEST_COUNT = 10;


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /** The factory of the request coroutine that is processed in the middle */
         private final RequestCoroutineFactory<RESULT> fixRequestCoroutineFactory;

         /** The future result object that is set at the end */
         private final SimpleFutureResult<RESULT, PbException> fixResult;


         // ----- int ---------------------------------------------------------------

         /** The flag if the directory object refresh has been requested by the coroutine and the directory object is not available yet */
         private boolean intDirectoryRefreshRequested;

         /** The directory object that is fixed in the session during the processing of the coroutine, so that changes in the directory does not influence the processing of the coroutine */
         private AcmeDirectory intDirectoryFixed;

         /** The HTTP client domain object that is fixed for the current request */
         private HttpClientDomain intHttpClientDomainFixed;

         /** The flag if the nonce object has been determined by requesting it from the session, which is potentially null */
         private boolean intNonceCheckDone;

         /** The current nonce, which potentially is new or retrieved/reused from the session */
         private AcmeNonce intNonce;

         /** Counter of new nonce requests, in order to limit the number of requests */
         private int intNewNonceRequestCount;

         /** The coroutine that generates a new Nonce from the ACME server */
         private NewNonceCoroutine intNewNonceCoroutine;

         /** The request coroutine that is processed in the middle */
         private RequestCoroutine<RESULT> intRequestCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public WrappingRequestCoroutine(
            RequestCoroutineFactory<RESULT> xRequestCoroutine,
            SimpleFutureResult<RESULT, PbException> xResult
         )
         {
            PbArguments.checkNotNull(xRequestCoroutine, "requestCoroutine");
            PbArguments.checkNotNull(xResult, "result");

            fixRequestCoroutineFactory = xRequestCoroutine;
            fixResult = xResult;
         }


         // ------------------------------------------------------------------------
         // Methods of NoExceptCoroutine
         // ------------------------------------------------------------------------

         @Override
         protected final void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               // A null fixed directory means the wrapper has not started yet. Once it is set, the
               // directory and domain stay fixed for every retry of this request.
               if (intDirectoryFixed == null)
               {
                  // ----- Ensure that a directory object and HTTP client domain object are available -----

                  PbAsserts.assertNull(intHttpClientDomainFixed, "intHttpClientDomainFixed");

                  if (intDirectory == null)
                  {
                     // A refresh is requested only once per wrapper, so later calls only wait.
                     if (!intDirectoryRefreshRequested)
                     {
                        // The refresh is brought forward only when no fetch is running. If a fetch
                        // is already running, the wrapper waits for its outcome.
                        if (intDirectoryRefreshState.getStatus() == AcmeSessionDirectoryRefreshStatus.IDLE)
                        {
                           intDirectoryRefreshScheduled = true;               // Ensure that the coroutines are reprocessed after the coroutine could obtain the directory object
                           fixDirectoryRefreshTimer.unschedule();  // Prepone the directory object refresh
                        }

                        intDirectoryRefreshRequested = true;
                     }

                     // An IDLE status without a scheduled pass means a fetch has already ended
                     // without producing a directory, for example because it failed. The request
                     // then fails instead of waiting forever.
                     if (!intDirectoryRefreshScheduled && (intDirectoryRefreshState.getStatus() == AcmeSessionDirectoryRefreshStatus.IDLE))
                     {
                        throw PbException.newInstance("The ACME directory is not available.");
                     }

                     // While waiting for the directory, a halt fails the caller's future and is
                     // turned into a halt exception. The catch below does not handle that path.
                     if (extHalt)
                     {
                        fixResult.setException(PbHaltException.newInstance());
                        setHaltException();
                     }

                     return;   // Wait for the directory object refresh coroutine to trigger us to reprocess
                  }

                  intDirectoryFixed = intDirectory;
                  // The domain is retained so that it stays usable for this request even if
                  // processHttpClientDomainUpdate replaces the session's domain.
                  intHttpClientDomainFixed = References.retain(intHttpClientDomain);
               }

               if (!intNonceCheckDone)
               {
                  // ----- Retrieve a nonce from the nonce stack, if available -----

                  intNonce = popNonceNullable();
                  intNonceCheckDone = true;
               }

               while (true)  // Nonce retry loop
               {
                  // A missing nonce is fetched with a HEAD request to newNonce. Any failure there,
                  // including a missing newNonce URL, fails the whole request.
                  if (intNonce == null)
                  {
                     // ----- Get new Nonce from the ACME server, if there is no nonce left on the nonce stack -----

                     if (intNewNonceCoroutine == null)
                     {
                        intNewNonceCoroutine = new NewNonceCoroutine(intHttpClientDomainFixed, intDirectoryFixed);
                     }

                     if (extHalt)
                     {
                        intNewNonceCoroutine.setHalt();
                     }

                     if (!intNewNonceCoroutine.process())
                     {
                        return;  // Wait for the completion
                     }

                     try
                     {
                        intNonce = intNewNonceCoroutine.getResult();
                     }
                     finally
                     {
                        // The nonce coroutine is dropped whether it succeeded or threw, so a retry
                        // starts a new fetch.
                        intNewNonceCoroutine = null;
                     }
                  }

                  if (intRequestCoroutine == null)
                  {
                     // The request coroutine is built only now, because it needs the nonce that
                     // was just obtained.
                     intRequestCoroutine = fixRequestCoroutineFactory.newInstance(intHttpClientDomainFixed, intDirectoryFixed, intNonce);
                  }

                  if (extHalt)
                  {
                     intRequestCoroutine.setHalt();
                  }

                  if (!intRequestCoroutine.process())
                  {
                     return; // Wait for some event (see intRequestCoroutine.process)
                  }

                  try
                  {
                     fixResult.set(intRequestCoroutine.getResult());
                  }
                  catch (AcmeErrorException e)
                  {
                     // A problem without a type falls back to the RFC 7807 default type, which
                     // never matches badNonce.
                     Iri tType = e.getProblemDetails().getType().orDefault(HttpApiProblemDetails.getTypeDefault());

                     if (AcmeProblemDetails.Type.BAD_NONCE.equals(tType))
                     {
                        // Up to 10 badNonce retries are allowed, so one request is attempted at
                        // most 11 times.
                        if (intNewNonceRequestCount < MAX_NEW_NONCE_REQUEST_COUNT)
                        {
                           isTrs.appendFmtException(getClass(), tMethodName, "Request failed because nonce is invalid. Attempts: %d", e, (intNewNonceRequestCount + 1));
                           intNewNonceRequestCount++;

                           // The finally below runs before the continue, so the loop starts again
                           // with no nonce and no request coroutine, and it fetches a new nonce.
                           continue;   // Retry and enforce new nonce retrieval
                        }
                        else
                        {
                           // After the last allowed retry, the cause is replaced by this message.
                           // The original badNonce error is only written to the trace.
                           throw PbException.newInstance("Maximum number of new nonce requests reached.");
                        }
                     }
                     else
                     {
                        throw e;  // Rethrow
                     }
                  }
                  finally
                  {
                     // The nonce is dropped after every attempt, whether it succeeded or failed,
                     // because the server accepts a nonce only once.
                     intNonce = null;
                     intRequestCoroutine = null;
                  }

                  break;
               }

               setResult(PbVoid.getInstance());
            }
            catch (PbException e)
            {
               isTrs.appendExceptionNotable(getClass(), tMethodName, e);
               // Failures go into the caller's future. The wrapper itself still ends with a
               // result, so the pending list can drop it.
               fixResult.setException(e);
               setResult(PbVoid.getInstance());
            }
         }

         @Override
         protected final boolean releaseImpl()
         {
            // The domain may be null if the wrapper ended before a directory was available.
            References.cleanupNullable(intHttpClientDomainFixed);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // NewNonceCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to obtain a new nonce object from the ACME server.
       */
      private final class NewNonceCoroutine extends Coroutine<AcmeNonce>
      {

         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /** The HTTP client domain object that is used to send the HTTP requests to the server */
         private final HttpClientDomain fixHttpClientDomain;

         /** The directory object that contains the URL of the ACME server for a new nonce */
         private final AcmeDirectory fixDirectory;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to obtain a new nonce */
         private HttpClientHeadRequest intRequest;

         /** The HTTP response to the new nonce request */
         private HttpClientResponse intResponse;


         // ----- ext ---------------------------------------------------------------

         /** The flag if a halt has been requested by the owner, which must be acknowledged in the next run */
         private boolean extHalt;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         private NewNonceCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory
         )
         {
            PbArguments.checkNotNull(xHttpClientDomain, "httpClientDomain");
            PbArguments.checkNotNull(xDirectory, "directory");

            fixHttpClientDomain = References.retain(xHttpClientDomain);
            fixDirectory = xDirectory;
         }


         // ------------------------------------------------------------------------
         // Own dispatch Methods
         // ------------------------------------------------------------------------

         public void setHalt()
         {
            extHalt = true;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build HTTP request for obtaining a new nonce as a resource from the ACME server, if needed -----

                  if (!fixDirectory.getNewNonce().isPresent())
                  {
                     setException(new AcmeUrlMissingException(AcmeUrlType.NEW_NONCE));
                     return;
                  }

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(fixDirectory.getNewNonce().get()).build();

                  isTrs.appendFmt(getClass(), tMethodName, "Executing request. URL: %s", fixDirectory.getNewNonce().get());

                  intRequest = HttpClientHeadRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Wait for the response of the nonce request to be ready, then get it -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               // ----- Check response and store nonce -----

               switch (intResponse.getStatusLine().getStatusCode())
               {
                  // Only 200 and 204 are accepted. Any other status, including a redirect, fails
                  // the nonce fetch.
                  case 200:
                  case 204:
                  {
                     // ----- Get Replay-Nonce header containing the nonce value -----

                     HttpHeader tHeader = intResponse.getHeaders().getFirstByNameOrFail("Replay-Nonce");
                     AcmeNonce tNonce = AcmeNonce.fromStringOrFail(tHeader.getValue());

                     setResult(tNonce);
                  }
                  break;

                  default:
                     throw HttpClientInvalidStatusCodeException.newInstance(intResponse.getStatusLine().getStatusCode());
               }
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            References.cleanup(fixHttpClientDomain);

            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // NewAccountCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to register a new ACME account.
       */
      private final class NewAccountCoroutine extends RequestCoroutine<NewAccountResult>
      {

         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /** The optional contact URLs of the user/subscriber that are combined into a JSON array */
         private final PbOptional<IriList> fixContact;

         /** The optional flag if the user has agreed to the terms of service of the ACME server */
         private final PbOptional<Boolean> fixTermsOfServiceAgreed;

         /** The optional {@code onlyReturnExisting} flag */
         private final PbOptional<Boolean> fixOnlyReturnExisting;

         /** The external account binding object */
         private final PbOptional<AcmeExternalAccountBinding> fixExternalAccountBinding;


         // ----- int ---------------------------------------------------------------

         /** The encoded external account binding object, if set */
         private JsonObject intExternalAccountBindingEncoded;

         /** The HTTP request to register a new account */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the new account request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public NewAccountCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            CryPkeyPrivate xPrivateKey,
            PbOptional<IriList> xContact,
            PbOptional<Boolean> xTermsOfServiceAgreed,
            PbOptional<Boolean> xOnlyReturnExisting,
            PbOptional<AcmeExternalAccountBinding> xExternalAccountBinding
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xContact, "contact");
            PbArguments.checkNotNull(xTermsOfServiceAgreed, "termsOfServiceAgreed");
            PbArguments.checkNotNull(xOnlyReturnExisting, "onlyReturnExisting");
            PbArguments.checkNotNull(xExternalAccountBinding, "externalAccountBinding");

            fixContact = xContact;
            fixTermsOfServiceAgreed = xTermsOfServiceAgreed;
            fixOnlyReturnExisting = xOnlyReturnExisting;
            fixExternalAccountBinding = xExternalAccountBinding;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute HTTP request for registering new account with ACME server -----

                  if (!fixDirectory.getNewAccount().isPresent())
                  {
                     throw new AcmeUrlMissingException(AcmeUrlType.NEW_ACCOUNT);
                  }

                  Iri tRequestUrl = fixDirectory.getNewAccount().get();

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build payload with the possible optional new account fields -----

                  JsonObject.Builder tPayload = JsonObject.Builder.newInstance();

                  if (fixContact.isPresent())
                  {
                     tPayload.putArray("contact", fixContact.get().toJson());
                  }

                  if (fixTermsOfServiceAgreed.isPresent())
                  {
                     tPayload.putBool("termsOfServiceAgreed", fixTermsOfServiceAgreed.get());
                  }

                  if (fixOnlyReturnExisting.isPresent())
                  {
                     tPayload.putBool("onlyReturnExisting", fixOnlyReturnExisting.get());
                  }

                  if (fixExternalAccountBinding.isPresent())
                  {
                     // The external account binding is built from the newAccount URL and the
                     // public part of the account key. The encoded object is kept so it can be
                     // compared with the server's reply.
                     intExternalAccountBindingEncoded = AcmeJoseUtils.createExternalAccountBinding(
                           tRequestUrl,
                           AcmeJoseUtils.extractPublicKey(fixPrivateKey),
                           fixExternalAccountBinding.get().getKid(),
                           fixExternalAccountBinding.get().getMacKey()
                     );
                     tPayload.putObject("externalAccountBinding", intExternalAccountBindingEncoded);
                  }

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.empty();  // No key id for a new account

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                     tRequestUrl,
                     fixOptions.getVersion(),
                     PbOptional.of(fixNonce),
                     fixPrivateKey,
                     PbOptional.of(tPayload.build()),
                     tKid
                  );

                  // The JOSE body is serialized once, and Content-Length is taken from this same
                  // buffer.
                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmtBuffer(getClass(), tMethodName, "Executing request. URL: %s", tPayload, false, tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  // The whole body is sent and then marked complete before the end signal is
                  // attached, so the request is never left half-sent.
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tAccountJson = intReceiveJsonObjectCoroutine.getResult();

               // The Replay-Nonce of a successful response is stored for the next request. A
               // failed response stores none.
               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               AcmeAccount tAccount = AcmeAccount.fromJson(tAccountJson);

               // The account URL comes only from the Location header. A response without this
               // header fails even when its body is valid.
               HttpHeader tHeader = intResponse.getHeaders().getFirstByNameOrFail("Location");
               Iri tAccountUrl = Iri.fromStringOrFail(tHeader.getValue());

               boolean tExternalAccountBindingVerified = false;  // Initialize to false, which might be set later

               // Verification is done only when a binding was sent. If the server's reply leaves
               // the field out, the binding counts as not verified but the request still succeeds.
               if (intExternalAccountBindingEncoded != null) // The external account binding object has been sent to be verified
               {
                  PbOptional<JsonObject> tExternalAccountBindingEncodedVerify = tAccountJson.getOptionalObject2("externalAccountBinding", false);

                  if (tExternalAccountBindingEncodedVerify.isPresent())
                  {
                     // A binding that the server echoes back must equal the object that was sent.
                     // Any difference fails the request.
                     if (!intExternalAccountBindingEncoded.equals(tExternalAccountBindingEncodedVerify.get()))
                     {
                        throw new AcmeProtocolException("The external account binding field is present but does not match the original value.");
                     }

                     tExternalAccountBindingVerified = true;
                  }
               }

               setResult(new NewAccountResult(tAccountUrl, tAccount, tExternalAccountBindingVerified));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // RefreshAccountCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to fetch the ACME account object from the ACME server.
       */
      private final class RefreshAccountCoroutine extends RequestCoroutine<RefreshAccountResult>
      {
         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /** The URL of the account to be fetched. */
         private final Iri fixAccountUrl;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to fetch the account */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the account request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public RefreshAccountCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xAccountUrl, "accountUrl");

            fixAccountUrl = xAccountUrl;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute an HTTP POST request -----

                  Iri tRequestUrl = fixAccountUrl;

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                        tRequestUrl,
                        fixOptions.getVersion(),
                        PbOptional.of(fixNonce),
                        fixPrivateKey,
                        PbOptional.empty(),
                        tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmt(getClass(), tMethodName, "Executing request. URL: %s", tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tAccountJson = intReceiveJsonObjectCoroutine.getResult();

               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               AcmeAccount tAccount = AcmeAccount.fromJson(tAccountJson);
               PbOptional<DateTime> tRetryDateTime = AcmeUtils.extractRetryDateTime(intResponse);

               setResult(new RefreshAccountResult(tAccount, tRetryDateTime));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // UpdateAccountCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine for modifying the ACME account object on the ACME server.
       */
      private final class UpdateAccountCoroutine extends RequestCoroutine<UpdateAccountResult>
      {
         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /** The URL of the account */
         private final Iri fixAccountUrl;

         /** The optional contact URLs of the user/subscriber that are combined into a JSON array to be used to replace the current list */
         private final PbOptional<IriList> fixContact;

         /** Optional external account binding object. Currently not used */
         private final PbOptional<AcmeExternalAccountBinding> fixExternalAccountBinding;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to modify the account */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the account request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public UpdateAccountCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey,
            PbOptional<IriList> xContact,
            PbOptional<AcmeExternalAccountBinding> xExternalAccountBinding
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xAccountUrl, "accountUrl");
            PbArguments.checkNotNull(xContact, "contact");
            PbArguments.checkNotNull(xExternalAccountBinding, "externalAccountBinding");

            fixAccountUrl = xAccountUrl;
            fixContact = xContact;
            fixExternalAccountBinding = xExternalAccountBinding;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute an HTTP POST request -----

                  Iri tRequestUrl = fixAccountUrl;

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build payload with the possible optional modified account contact fields -----

                  JsonObject.Builder tPayload = JsonObject.Builder.newInstance();

                  // An absent contact list leaves the payload empty, so the account's contacts are
                  // not changed. A present list replaces all of them.
                  if (fixContact.isPresent())
                  {
                     tPayload.putArray("contact", fixContact.get().toJson());
                  }

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                        tRequestUrl,
                        fixOptions.getVersion(),
                        PbOptional.of(fixNonce),
                        fixPrivateKey,
                        PbOptional.of(tPayload.build()),
                        tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmtBuffer(getClass(), tMethodName, "Executing request. URL: %s", tPayload, false, tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tAccountJson = intReceiveJsonObjectCoroutine.getResult();

               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               AcmeAccount tAccount = AcmeAccount.fromJson(tAccountJson);
               PbOptional<DateTime> tRetryDateTime = AcmeUtils.extractRetryDateTime(intResponse);

               setResult(new UpdateAccountResult(tAccount, tRetryDateTime));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // NewOrderCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to request a new order for a certificate to the ACME server.
       */
      private final class NewOrderCoroutine extends RequestCoroutine<NewOrderResult>
      {

         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /** The URL of the account to which the order request is sent */
         private final Iri fixAccountUrl;

         /** The list of identifiers, i.e. DNS names or IP addresses, for which the certificate is requested */
         private final AcmeIdentifierList fixIdentifiers;

         /** The optional not-before date time object of the certificate */
         private final PbOptional<DateTime> fixNotBefore;

         /** The optional not-after date time object of the certificate */
         private final PbOptional<DateTime> fixNotAfter;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to create a new order */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the new order request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public NewOrderCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey,
            AcmeIdentifierList xIdentifiers,
            PbOptional<DateTime> xNotBefore,
            PbOptional<DateTime> xNotAfter
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xAccountUrl, "accountUrl");
            PbArguments.checkNotNull(xIdentifiers, "identifiers");
            PbArguments.checkNotNull(xNotBefore, "notBefore");
            PbArguments.checkNotNull(xNotAfter, "notAfter");

            fixAccountUrl = xAccountUrl;
            fixIdentifiers = xIdentifiers;
            fixNotBefore = xNotBefore;
            fixNotAfter = xNotAfter;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute HTTP request for new order with ACME server -----

                  if (!fixDirectory.getNewOrder().isPresent())
                  {
                     throw new AcmeUrlMissingException(AcmeUrlType.NEW_ORDER);
                  }

                  Iri tRequestUrl = fixDirectory.getNewOrder().get();

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build payload with the identifiers and the possible optional new order fields -----

                  JsonObject.Builder tPayload = JsonObject.Builder.newInstance();

                  // The identifier list is always sent, while the validity dates are sent only
                  // when they were given.
                  tPayload.putArray("identifiers", fixIdentifiers.toJson());

                  if (fixNotBefore.isPresent())
                  {
                     // The dates are encoded as RFC 3339 timestamps.
                     tPayload.putString("notBefore", AcmeUtils.encodeRfc3339Timestamp(fixNotBefore.get()));
                  }

                  if (fixNotAfter.isPresent())
                  {
                     tPayload.putString("notAfter", AcmeUtils.encodeRfc3339Timestamp(fixNotAfter.get()));
                  }

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());  // Existing account URL is used as kid for new orders

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                        tRequestUrl,
                        fixOptions.getVersion(),
                        PbOptional.of(fixNonce),
                        fixPrivateKey,
                        PbOptional.of(tPayload.build()),
                        tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmtBuffer(getClass(), tMethodName, "Executing request. URL: %s", tPayload, false, tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tOrderJson = intReceiveJsonObjectCoroutine.getResult();

               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               AcmeOrder tOrder = AcmeOrder.fromJson(tOrderJson);

               // The order URL comes only from the Location header. A response without this header
               // fails.
               HttpHeader tHeader = intResponse.getHeaders().getFirstByNameOrFail("Location");
               Iri tOrderUrl = Iri.fromStringOrFail(tHeader.getValue());

               setResult(new NewOrderResult(tOrderUrl, tOrder));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // GetOrdersCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to retrieve the list of orders from an ACME server.
       * It is a POST-as-GET request that sends an empty payload in the
       * JOSE request object to the ACME server.
       * As response, the ACME server sends the list of orders in the account
       * to the client.
       */
      private final class GetOrdersCoroutine extends RequestCoroutine<GetOrdersResult>
      {
         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /** The Orders URL to which the request is sent */
         private final Iri fixOrdersUrl;

         /** The Account URL */
         private final Iri fixAccountUrl;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to fetch the orders */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the orders request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public GetOrdersCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xOrdersUrl,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xAccountUrl, "accountUrl");
            PbArguments.checkNotNull(xOrdersUrl, "ordersUrl");

            fixOrdersUrl = xOrdersUrl;
            fixAccountUrl = xAccountUrl;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute an HTTP POST request -----

                  Iri tRequestUrl = fixOrdersUrl;

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                        tRequestUrl,
                        fixOptions.getVersion(),
                        PbOptional.of(fixNonce),
                        fixPrivateKey,
                        PbOptional.empty(),
                        tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmt(getClass(), tMethodName, "Executing request. URL: %s", tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tOrdersJson = intReceiveJsonObjectCoroutine.getResult();

               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               AcmeOrders tOrders = AcmeOrders.fromJson(tOrdersJson);

               PbOptional<Iri> tOrdersNextUrl = PbOptional.empty();

               // ----- Process possible Link headers that may contain the next URL -----

               HttpHeaderList tLinkHeaders = intResponse.getHeaders().getByName("Link");

               // If several Link headers carry rel="next", the last one wins. Without any, there
               // is no next URL.
               for (HttpHeader tLinkHeader : tLinkHeaders)
               {
                  PbOptional<String> tNextRel = AcmeUtils.extractLinkFromLinkHeader(tLinkHeader.getValue(), "next");

                  if (tNextRel.isPresent())
                  {
                     // A relative next link is resolved against the orders URL that was requested.
                     tOrdersNextUrl = PbOptional.of(AcmeUtils.resolveRelative(fixOrdersUrl, tNextRel.get()));
                  }
               }

               setResult(new GetOrdersResult(tOrdersNextUrl, tOrders.getOrders()));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // RefreshOrderCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to fetch the ACME certificate order object from the ACME server.
       * It is a POST-as-GET request that sends an empty payload in the
       * JOSE request object to the ACME server.
       * As response, the ACME server sends the order object to the client.
       */
      private final class RefreshOrderCoroutine extends RequestCoroutine<RefreshOrderResult>
      {
         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /** The order URL to which the request is sent */
         private final Iri fixOrderUrl;

         /** The account URL */
         private final Iri fixAccountUrl;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to fetch the order */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the order request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public RefreshOrderCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xOrderUrl,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xOrderUrl, "orderUrl");
            PbArguments.checkNotNull(xAccountUrl, "accountUrl");

            fixOrderUrl = xOrderUrl;
            fixAccountUrl = xAccountUrl;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute an HTTP POST request -----

                  Iri tRequestUrl = fixOrderUrl;

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                        tRequestUrl,
                        fixOptions.getVersion(),
                        PbOptional.of(fixNonce),
                        fixPrivateKey,
                        PbOptional.empty(),
                        tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmt(getClass(), tMethodName, "Executing request. URL: %s", tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tOrderJson = intReceiveJsonObjectCoroutine.getResult();

               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               AcmeOrder tOrder = AcmeOrder.fromJson(tOrderJson);
               PbOptional<DateTime> tRetryDateTime = AcmeUtils.extractRetryDateTime(intResponse);

               setResult(new RefreshOrderResult(tOrder, tRetryDateTime));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // FinalizeOrderCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to finalize an ACME certificate order.
       */
      private final class FinalizeOrderCoroutine extends RequestCoroutine<PbVoid>
      {

         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /** The URL of the order to be finalized */
         private final Iri fixFinalizeUrl;

         /** The URL of the account that finalizes the order */
         private final Iri fixAccountUrl;

         /** The X.509 CSR that is to be used to create a certificate for the order */
         private final CryX509Csr fixCsr;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to finalize the order */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the finalize request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public FinalizeOrderCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xFinalizeUrl,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey,
            CryX509Csr xCsr
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xFinalizeUrl, "finalizeUrl");
            PbArguments.checkNotNull(xAccountUrl, "accountUrl");
            PbArguments.checkNotNull(xCsr, "csr");

            fixFinalizeUrl = xFinalizeUrl;
            fixAccountUrl = xAccountUrl;
            fixCsr = xCsr;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute HTTP request for finalizing the order with ACME server -----

                  Iri tRequestUrl = fixFinalizeUrl;

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build payload with the base64url encoded CSR -----

                  String tCsrBase64Url = RfcBaseEncode.encodeToStringWithOptions(fixCsr.getPem().getData(),
                     RfcBaseEncoding.BASE64URL, RfcBaseOptions.Builder.newInstance().setFlags(RfcBaseFlag.ENCODE_OMIT_PADDING).build());

                  JsonObject.Builder tPayload = JsonObject.Builder.newInstance();

                  tPayload.putString("csr", tCsrBase64Url);

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                     tRequestUrl,
                     fixOptions.getVersion(),
                     PbOptional.of(fixNonce),
                     fixPrivateKey,
                     PbOptional.of(tPayload.build()),
                     tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmtBuffer(getClass(), tMethodName, "Executing request. URL: %s", tPayload, false, tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               // The call is still made so that an error body or a body in the wrong format fails
               // the finalize. The order JSON itself is discarded.
               intReceiveJsonObjectCoroutine.getResult();  // Only checks the result, the order object is not used

               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               setResult(PbVoid.getInstance());
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // GetCertificateCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to download a certificate from an ACME server.
       * It is a POST-as-GET request that sends an empty payload in the
       * JOSE request object to the ACME server.
       * As response, the ACME server sends a certificate chain file
       * compatible with PEM format to the client.
       */
      private final class GetCertificateCoroutine extends RequestCoroutine<GetCertificateResult>
      {

         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The accepted MIME type of the certificate chain */
         private final static String ACCEPT_MIME_TYPE = "application/pem-certificate-chain";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /**  The certificate URL */
         private final Iri fixCertificateUrl;

         /**  The account URL */
         private final Iri fixAccountUrl;

         /**  The flag if the discovery of alternate certificate URLs is wanted */
         private final boolean fixAlternateUrlsDiscovery;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to download the certificate */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the certificate request */
         private HttpClientResponse intResponse;

         /** The list of alternate URLs, which is only filled if the discovery has been requested */
         private IriList intAlternateUrls;

         /** The coroutine that receives the body of the response, if it is in the accepted format */
         private AcmeUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public GetCertificateCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xCertificateUrl,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey,
            boolean xAlternateUrlsDiscovery
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xCertificateUrl, "certificateUrl");
            PbArguments.checkNotNull(xAccountUrl, "accountUrl");

            fixCertificateUrl = xCertificateUrl;
            fixAccountUrl = xAccountUrl;
            fixAlternateUrlsDiscovery = xAlternateUrlsDiscovery;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute an HTTP POST request -----

                  Iri tRequestUrl = fixCertificateUrl;

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                     tRequestUrl,
                     fixOptions.getVersion(),
                     PbOptional.of(fixNonce),
                     fixPrivateKey,
                     PbOptional.empty(),
                     tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmt(getClass(), tMethodName, "Executing request. URL: %s", tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               // The alternate links are read from the headers only once, before the body is
               // received.
               if (intAlternateUrls == null)
               {
                  if (fixAlternateUrlsDiscovery)
                  {
                     // ----- Extract the list of alternate URL of the certificate by means of header Link object in the response  -----

                     IriList.Builder tAlternateUrlsBuilder = IriList.Builder.newInstance();

                     HttpHeaderList tLinkHeaders = intResponse.getHeaders().getByName("Link");

                     for (HttpHeader tLinkHeader : tLinkHeaders)
                     {
                        // Every rel="alternate" link is collected in header order, resolved
                        // against the certificate URL.
                        PbOptional<String> tRelLink = AcmeUtils.extractLinkFromLinkHeader(tLinkHeader.getValue(), "alternate");

                        if (tRelLink.isPresent())
                        {
                           tAlternateUrlsBuilder.add(AcmeUtils.resolveRelative(fixCertificateUrl, tRelLink.get()));
                        }
                     }

                     intAlternateUrls = tAlternateUrlsBuilder.build();
                  }
                  else
                  {
                     // When discovery is off, the result still carries a list, which is empty.
                     intAlternateUrls = IriList.getEmptyInstance();  // Do not discover alternate URLs
                  }
               }

               if (intReceiveBodyCoroutine == null)
               {
                  intReceiveBodyCoroutine = AcmeUtils.ReceiveBodyCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveBodyCoroutine.setHalt();
               }

               if (!intReceiveBodyCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveBodyCoroutine.process)
               }

               PbBuffer tCertificateBufferPem = intReceiveBodyCoroutine.getResult();

               isTrs.appendBuffer(getClass(), tMethodName, "Certificate chain received.", tCertificateBufferPem, false);

               // The nonce is stored before the PEM is parsed. A body that cannot be parsed still
               // leaves a usable nonce.
               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               CryPemList tPemList;
               try
               {
                  tPemList = CryPemList.newInstanceFromBuffer(tCertificateBufferPem);
               }
               catch (PbParsingException e)
               {
                  throw PbException.newInstance("Decoding PEM list from HTTP body failed.", e);
               }

               CryX509CertificateList tCertificateList;
               try
               {
                  tCertificateList = CryX509CertificateList.fromPemListOrFail(tPemList);
               }
               catch (DecodingException e)
               {
                  throw PbException.newInstance("Decoding certificate list from PEM list failed.", e);
               }

               // An empty PEM list is rejected, because a chain needs at least one certificate.
               if (tCertificateList.isEmpty())
               {
                  throw PbException.newInstance("Certificate list is empty.");
               }

               // The first certificate is taken as the end-entity certificate, and all following
               // ones are taken as the rest of the chain in the order received.
               CryX509Certificate tCertificate = tCertificateList.get(0);
               CryX509CertificateList tExtraCertificates = tCertificateList.subList(1, tCertificateList.size());
               CryX509CertificateChain tCertificateChain = CryX509CertificateChain.newInstance(tCertificate, tExtraCertificates);

               setResult(new GetCertificateResult(tCertificateChain, intAlternateUrls));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // RefreshAuthorizationCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to fetch an ACME authorization object from the ACME server.
       */
      private final class RefreshAuthorizationCoroutine extends RequestCoroutine<RefreshAuthorizationResult>
      {

         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /**  The authorization URL of the ACME server that relates to an authorization request  */
         private final Iri fixAuthorizationUrl;

         /**  The account URL */
         private final Iri fixAccountUrl;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to fetch the authorization */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the authorization request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public RefreshAuthorizationCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xAuthorizationUrl,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xAuthorizationUrl, "authorizationUrl");
            PbArguments.checkNotNull(xAccountUrl, "accountUrl");

            fixAuthorizationUrl = xAuthorizationUrl;
            fixAccountUrl = xAccountUrl;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute an HTTP POST request -----

                  Iri tRequestUrl = fixAuthorizationUrl;

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                     tRequestUrl,
                     fixOptions.getVersion(),
                     PbOptional.of(fixNonce),
                     fixPrivateKey,
                     PbOptional.empty(),
                     tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmt(getClass(), tMethodName, "Executing request. URL: %s", tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tAuthorizationJson = intReceiveJsonObjectCoroutine.getResult();

               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               AcmeAuthorization tAuthorization = AcmeAuthorization.fromJson(tAuthorizationJson);
               PbOptional<DateTime> tRetryDateTime = AcmeUtils.extractRetryDateTime(intResponse);

               setResult(new RefreshAuthorizationResult(tAuthorization, tRetryDateTime));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // DeactivateAuthorizationCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to deactivate an ACME authorization object with the ACME server.
       */
      private final class DeactivateAuthorizationCoroutine extends RequestCoroutine<DeactivateAuthorizationResult>
      {

         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /**  The authorization URL that is to be deactivated */
         private final Iri fixAuthorizationUrl;

         /**  The account URL */
         private final Iri fixAccountUrl;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to deactivate the authorization */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the deactivation request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public DeactivateAuthorizationCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xAuthorizationUrl,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xAuthorizationUrl, "authorizationUrl");
            PbArguments.checkNotNull(xAccountUrl, "accountUrl");

            fixAuthorizationUrl = xAuthorizationUrl;
            fixAccountUrl = xAccountUrl;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute an HTTP POST request -----

                  Iri tRequestUrl = fixAuthorizationUrl;

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build payload with the deactivated status -----

                  JsonObject.Builder tPayload = JsonObject.Builder.newInstance();
                  // The payload asks the server to set the authorization status to "deactivated".
                  tPayload.putString("status", "deactivated");

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                     tRequestUrl,
                     fixOptions.getVersion(),
                     PbOptional.of(fixNonce),
                     fixPrivateKey,
                     PbOptional.of(tPayload.build()),
                     tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmtBuffer(getClass(), tMethodName, "Executing request. URL: %s", tPayload, false, tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tAuthorizationJson = intReceiveJsonObjectCoroutine.getResult();

               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               AcmeAuthorization tAuthorization = AcmeAuthorization.fromJson(tAuthorizationJson);
               PbOptional<DateTime> tRetryDateTime = AcmeUtils.extractRetryDateTime(intResponse);

               setResult(new DeactivateAuthorizationResult(tAuthorization, tRetryDateTime));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // RefreshChallengeCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to fetch an ACME challenge object from the ACME server.
       */
      private final class RefreshChallengeCoroutine extends RequestCoroutine<RefreshChallengeResult>
      {

         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /**  The challenge URL of the ACME server that relates to an authorization */
         private final Iri fixChallengeUrl;

         /**  The account URL */
         private final Iri fixAccountUrl;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to fetch the challenge */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the challenge request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public RefreshChallengeCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xChallengeUrl,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xChallengeUrl, "challengeUrl");
            PbArguments.checkNotNull(xAccountUrl, "accountUrl");

            fixChallengeUrl = xChallengeUrl;
            fixAccountUrl = xAccountUrl;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute an HTTP POST request -----

                  Iri tRequestUrl = fixChallengeUrl;

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                     tRequestUrl,
                     fixOptions.getVersion(),
                     PbOptional.of(fixNonce),
                     fixPrivateKey,
                     PbOptional.empty(),
                     tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmt(getClass(), tMethodName, "Executing request. URL: %s", tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tChallengeJson = intReceiveJsonObjectCoroutine.getResult();

               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               AcmeChallenge tChallenge = AcmeChallenge.fromJson(tChallengeJson);
               PbOptional<DateTime> tRetryDateTime = AcmeUtils.extractRetryDateTime(intResponse);

               setResult(new RefreshChallengeResult(tChallenge, tRetryDateTime));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // RespondToChallengeCoroutine
      // ---------------------------------------------------------------------

      /**
       * Coroutine to respond to an ACME challenge.
       * When responding to a challenge, the ACME client sends the payload of
       * an empty JSON object '{}' to the ACME server.
       */
      private final class RespondToChallengeCoroutine extends RequestCoroutine<RespondToChallengeResult>
      {

         // ------------------------------------------------------------------------
         // Constants
         // ------------------------------------------------------------------------

         /** The supported MIME type from which JSON is extracted */
         private final static String ACCEPT_MIME_TYPE = "application/json";


         // ------------------------------------------------------------------------
         // Instance Fields
         // ------------------------------------------------------------------------

         // ----- fix ---------------------------------------------------------------

         /**  The challenge URL of the ACME server that relates to an authorization */
         private final Iri fixChallengeUrl;

         /**  The account URL */
         private final Iri fixAccountUrl;


         // ----- int ---------------------------------------------------------------

         /** The HTTP request to respond to the challenge */
         private HttpClientPostRequest intRequest;

         /** The HTTP response to the challenge request */
         private HttpClientResponse intResponse;

         /** The coroutine that receives the JSON object from the HTTP body of the response, if it is in the correct format */
         private AcmeUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;


         // ------------------------------------------------------------------------
         // Constructor
         // ------------------------------------------------------------------------

         public RespondToChallengeCoroutine(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce,
            Iri xChallengeUrl,
            Iri xAccountUrl,
            CryPkeyPrivate xPrivateKey
         )
         {
            super(xHttpClientDomain, xDirectory, xNonce, xPrivateKey);

            PbArguments.checkNotNull(xChallengeUrl, "challengeUrl");
            PbArguments.checkNotNull(xAccountUrl, "accountUrl");

            fixChallengeUrl = xChallengeUrl;
            fixAccountUrl = xAccountUrl;
         }


         // ------------------------------------------------------------------------
         // Methods of Coroutine
         // ------------------------------------------------------------------------

         @Override
         protected void processImpl()
         {
            String tMethodName = "processImpl";

            try
            {
               if (intRequest == null)
               {
                  // ----- Build and execute an HTTP POST request -----

                  Iri tRequestUrl = fixChallengeUrl;

                  AcmeUtils.checkRequestUrl(tRequestUrl);

                  // ----- Build JOSE Header -----

                  PbOptional<String> tKid = PbOptional.of(fixAccountUrl.toString());

                  // The payload is an empty JSON object '{}'
                  JsonObject tPayload = JsonObject.getDefaultInstance();

                  JsonObject tRequestBody = AcmeJoseUtils.createJoseRequest(
                     tRequestUrl,
                     fixOptions.getVersion(),
                     PbOptional.of(fixNonce),
                     fixPrivateKey,
                     PbOptional.of(tPayload),
                     tKid
                  );

                  PbBuffer tHttpBody = tRequestBody.toBuffer(Charsets.UTF_8);

                  HttpHeader tHeaderAccept = HttpHeader.newInstance("Accept", ACCEPT_MIME_TYPE);
                  HttpHeader tHeaderAcceptCharset = HttpHeader.newInstance("Accept-Charset", "utf-8");
                  HttpHeader tHeaderAcceptLanguage = HttpHeader.newInstance("Accept-Language", Locale.ENGLISH.toLanguageTag());
                  HttpHeader tHeaderContentType = HttpHeader.newInstance("Content-Type", "application/jose+json");
                  HttpHeader tHeaderContentLength = HttpHeader.newInstance("Content-Length", Integer.toString(tHttpBody.size()));
                  HttpHeader tHeaderUserAgent = HttpHeader.newInstance("User-Agent", AcmeUtils.generateUserAgent());

                  HttpClientRequestOptions tRequestOptions = HttpClientRequestOptions.Builder.newInstance(tRequestUrl)
                     .setHeaders(
                        tHeaderAccept,
                        tHeaderAcceptCharset,
                        tHeaderAcceptLanguage,
                        tHeaderContentType,
                        tHeaderContentLength,
                        tHeaderUserAgent
                     )
                     .build();

                  isTrs.appendFmtBuffer(getClass(), tMethodName, "Executing request. URL: %s", tPayload, false, tRequestUrl);

                  intRequest = HttpClientPostRequest.newInstance(fixHttpClientDomain, tRequestOptions, isTrs.parentAnchorFactory());
                  intRequest.send(tHttpBody);
                  intRequest.setSendCompleted();
                  intRequest.addEndSignalable(isTask.asSignalable());
               }

               if (intResponse == null)
               {
                  // ----- Get the response object from the request object, if it is available -----

                  if (!intRequest.isEnd())
                  {
                     if (extHalt)
                     {
                        setHaltException();
                     }

                     return;
                  }

                  intResponse = intRequest.getResponse();
               }

               if (intReceiveJsonObjectCoroutine == null)
               {
                  intReceiveJsonObjectCoroutine = AcmeUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, isTask.asSignalable(), intResponse, ACCEPT_MIME_TYPE, PbDefaultable.getDefault());
               }

               if (extHalt)
               {
                  intReceiveJsonObjectCoroutine.setHalt();
               }

               if (!intReceiveJsonObjectCoroutine.process())
               {
                  return;  // Wait for at least one event (see intReceiveJsonObjectCoroutine.process)
               }

               JsonObject tChallengeJson = intReceiveJsonObjectCoroutine.getResult();

               pushNonce(AcmeUtils.extractReplayNonce(intResponse));

               AcmeChallenge tChallenge = AcmeChallenge.fromJson(tChallengeJson);
               PbOptional<DateTime> tRetryDateTime = AcmeUtils.extractRetryDateTime(intResponse);

               setResult(new RespondToChallengeResult(tChallenge, tRetryDateTime));
            }
            catch (PbException e)
            {
               setException(e);
            }
         }

         @Override
         protected boolean releaseImpl()
         {
            if (intRequest != null)
            {
               intRequest.removeEndSignalable(isTask.asSignalable());
               References.cleanup(intRequest);
            }

            References.cleanupNullable(intResponse);

            return true;
         }
      }


      // ---------------------------------------------------------------------
      // RequestCoroutineFactory
      // ---------------------------------------------------------------------

      private interface RequestCoroutineFactory<RESULT>
      {

         /**
          * The factory is called once for each attempt, with the fixed domain and directory and a
          * nonce that has not been used yet.
          */
         RequestCoroutine<RESULT> newInstance(
            HttpClientDomain xHttpClientDomain,
            AcmeDirectory xDirectory,
            AcmeNonce xNonce
         );

      }

   }


}
