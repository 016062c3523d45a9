package de.galberex.network.dns;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressList;
import de.galberex.in.dns.DnsDataInSrv;
import de.galberex.xzwo.in.dns.simplification.DnsDataInSrvSet;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

/**
 * <p>
 * This class is for performing a simple DNS query of a domain name for an IP address, or an IP address for a domain name.
 * </p>
 * 
 *
 */
public final class DnsQuery
{

/*
 * Public Methods
 * 
 */

	/**
	 * <p>
	 * Gets the IP addresses of the DNS servers of the system.
	 * </p>
	 * 
	 * @param anchor the {@code TraceAnchorFactory} instance to be used for the new trace stream (optional). If {@code anchor.isPresent()} then a new trace
	 *        stream is created with the same anchor. 
	 * @return An instance of a {@code PbFutureResult<InAddressList, DnsQueryException>}. If the lookup wasn't successful then the contained {@code DnsQueryException}
	 *         can be retrieved after the call of {@code PbFutureResult.get()}.
	 * @see #getAddresses(IdnaDomainName, PbOptional)
	 */
	public static PbFutureResult<InAddressList, DnsQueryException> getDnsServerAddresses(PbOptional<TraceAnchorFactory> anchor)
	{
		// The work runs later on a task; the caller gets the future right away, and run() fills it
		// in.
		GetDnsServerAddressesTaskFunc taskFunction = new GetDnsServerAddressesTaskFunc(anchor);
		// Runs exclusively, because run() does the whole blocking JNDI lookup in one call and
		// halts the task at the end.
		Task.scheduleExclusive(taskFunction);
		// The returned future ends either with the server list or with a DnsQueryException. It is
		// never left open on a checked lookup error.
		return taskFunction.getFutureResult();
	}

	/**
	 * <p>
	 * Gets the IP addresses of a domain name.
	 * </p>
	 * <p>
	 * To perform the lookup the DNS servers of the system are used.
	 * </p>
	 * 
	 * @param domainName the domain name (required)
	 * @param anchor     the {@code TraceAnchorFactory} instance to be used for the new trace stream (optional). If {@code anchor.isPresent()} then a new trace
	 *                   stream is created with the same anchor. 
	 * @return An instance of a {@code PbFutureResult<InAddressList, DnsQueryException>}. If the lookup wasn't successful then the contained {@code DnsQueryException}
	 *         can be retrieved after the call of {@code PbFutureResult.get()}.
	 * @see #getDnsServerAddresses(PbOptional)
	 */
	public static PbFutureResult<InAddressList, DnsQueryException> getAddresses(IdnaDomainName domainName, PbOptional<TraceAnchorFactory> anchor)
	{
		// The future returned here is completed by run(). The domain name is resolved there, not
		// in this call.
		GetAddressesTaskFunc taskFunction = new GetAddressesTaskFunc(domainName, anchor);
		// Exclusive scheduling, because run() blocks on InetAddress.getAllByName until the
		// resolver answers or fails.
		Task.scheduleExclusive(taskFunction);
		return taskFunction.getFutureResult();
	}

	/**
	 * <p>
	 * Gets the domain names of an IP address.
	 * </p>
	 * <p>
	 * To perform the lookup the DNS servers of the system are used.
	 * </p>
	 * 
	 * @param address an IP address (required)
	 * @param anchor  the {@code TraceAnchorFactory} instance to be used for the new trace stream (optional). If {@code anchor.isPresent()} then a new trace
	 *                stream is created with the same anchor. 
	 * @return An instance of a {@code PbFutureResult<IdnaDomainNameList, DnsQueryException>}. If the lookup wasn't successful then the contained {@code DnsQueryException}
	 *         can be retrieved after the call of {@code PbFutureResult.get()}.
	 */
	public static PbFutureResult<IdnaDomainNameList, DnsQueryException> getDomainNames(InAddress address, PbOptional<TraceAnchorFactory> anchor)
	{
		// The address is checked for null in the constructor, so a null argument fails here in the
		// caller's thread, before anything is scheduled.
		GetDomainNamesTaskFunc taskFunction = new GetDomainNamesTaskFunc(address, anchor);
		// Exclusive scheduling, because run() performs the blocking PTR query and halts the task
		// when it is done.
		Task.scheduleExclusive(taskFunction);
		return taskFunction.getFutureResult();
	}

	/**
	 * <p>
	 * Gets the SRV records for the specified service.
	 * </p>
	 * <p>
	 * To perform the lookup the DNS servers of the system are used.
	 * </p>
	 * 
	 * @param service the service name, e. g., _xmpp-client._tcp.service.example (required)
	 * @param anchor  the {@code TraceAnchorFactory} instance to be used for the new trace stream (optional). If {@code anchor.isPresent()} then a new trace
	 *                stream is created with the same anchor. 
	 * @return An instance of a {@code PbFutureResult<DnsDataInSrvSet, DnsQueryException>}. If the lookup wasn't successful then the contained {@code DnsQueryException}
	 *         can be retrieved after the call of {@code PbFutureResult.get()}.
	 */
	public static PbFutureResult<DnsDataInSrvSet, DnsQueryException> getSrv(String service, PbOptional<TraceAnchorFactory> anchor)
	{
		// The service string is passed to JNDI as is, with no validation beyond the null check.
		GetSrvTaskFunc taskFunction = new GetSrvTaskFunc(service, anchor);
		// Exclusive scheduling, because run() performs the blocking SRV query and halts the task
		// when it is done.
		Task.scheduleExclusive(taskFunction);
		return taskFunction.getFutureResult();
	}

	/**
	 * <p>
	 * Gets the domains of the DNS servers of the system.
	 * </p>
	 * 
	 * @param anchor the {@code TraceAnchorFactory} instance to be used for the new trace stream (optional). If {@code anchor.isPresent()} then a new trace
	 *               stream is created with the same anchor. 
	 * @return An instance of a {@code PbFutureResult<IdnaDomainNameList, DnsQueryException>}. If the lookup wasn't successful then the contained {@code DnsQueryException}
	 *         can be retrieved after the call of {@code PbFutureResult.get()}. If the same domains appear more than once as a result of the lookup then only
	 *         one instance of it is included in the response.
	 * @see #getDnsServerAddresses(PbOptional)
	 * @see #getDomainNames(InAddress, PbOptional)
	 */
	public static PbFutureResult<IdnaDomainNameList, DnsQueryException> getDomains(PbOptional<TraceAnchorFactory> anchor)
	{
		// This task function is a state machine. It starts other lookups and is run again each
		// time one of them ends.
		GetDomainsFunc taskFunction = new GetDomainsFunc(anchor);
		// Plain scheduling, unlike the other queries: run() never blocks. It returns early and is
		// signalled again when a child result ends.
		Task.schedule(taskFunction);
		// The future ends only after the server address lookup and every per-server PTR lookup
		// have ended.
		return taskFunction.getFutureResult();
	}

/*
 * Private Methods
 * 
 */

	private DnsQuery()
	{
	}

/*
 * GetDnsServerAddressesTaskFunc
 * 
 */

	/**
	 * <p>
	 * This class can be used for getting the IP addresses of the DNS servers of the system simultaneously.
	 * </p>
	 * 
	 *
	 */
	private static final class GetDnsServerAddressesTaskFunc implements Task.TaskFunction
	{

	/*
	 * constants
	 * 
	 */

		private final TraceStream isTrs;

	/*
	 * Interface
	 * 
	 */

		private final SimpleFutureResult<InAddressList, DnsQueryException> extFutureResult;

	/*
	 * Methods
	 * 
	 */

		/**
		 * Constructor
		 * 
		 * @param anchor the {@code TraceAnchorFactory} instance to be used for the new trace stream (optional). If {@code anchor.isPresent()} then a new trace
		 *               stream is created with the same anchor. 
		 */
		private GetDnsServerAddressesTaskFunc(PbOptional<TraceAnchorFactory> anchor)
		{
		// Constants-------------------------------------------------------------------------------------------------------------------------------------------
			this.isTrs         = Trace.newStream("DNS_QUERY_GET_DNS_SERVER_ADDRESSES");

		// Interface-------------------------------------------------------------------------------------------------------------------------------------------
			this.extFutureResult = SimpleFutureResult.newInstance();

		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(anchor, "anchor");

		// Create trace stream---------------------------------------------------------------------------------------------------------------------------------
			if (anchor.isPresent())
				anchor.get().createAndComplete(this.isTrs);
		}

		/**
		 * The same future instance is returned on every call. run() sets it exactly once, with a
		 * value or with an exception.
		 */
		public final PbFutureResult<InAddressList, DnsQueryException> getFutureResult()
		{
			return (this.extFutureResult);
		}

		@Override
		public final void run(Task task)
		{
		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(task, "task");

		// Run-------------------------------------------------------------------------------------------------------------------------------------------------
			try
			{
			// Start lookup------------------------------------------------------------------------------------------------------------------------------------
				this.isTrs.append(this.getClass(), "run", "Starting lookup..");

			// Get initial environment---------------------------------------------------------------------------------------------------------------------------
				Properties env = new Properties();
				// Selects the JDK DNS provider. No provider URL is set, so the provider fills in
				// the system's DNS servers, and that list is read back below.
				env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");

			// Get DNS server URLs-------------------------------------------------------------------------------------------------------------------------------
				Object providerUrl;
				// The context is created only to read its environment; no query is sent through
				// it.
				try
				{
					InitialDirContext context = new InitialDirContext(env);
					providerUrl = context.getEnvironment().get("java.naming.provider.url");
				}

			// Handle naming exceptions--------------------------------------------------------------------------------------------------------------------------
				catch (NamingException e)
				{
					// A failure to create the context ends the future with the NamingException as
					// the cause; there is no partial result.
					this.isTrs.setNotable();
					this.isTrs.appendBuffer(this.getClass(), "run", "Naming exception.", e, false);
					this.extFutureResult.setException(new DnsQueryException(e));
					return;
				}

			// Check URL-----------------------------------------------------------------------------------------------------------------------------------------
				if (providerUrl == null)
				{
					this.isTrs.setNotable();
					this.isTrs.append(this.getClass(), "run", "Provider URL string is empty.");
					// A missing URL is reported as an error, not as an empty list, so callers can
					// tell "no configuration" apart from "no valid entry".
					this.extFutureResult.setException(new DnsQueryException("Provider URL string is empty."));
					return;
				}

			// Extract server addresses--------------------------------------------------------------------------------------------------------------------------
				String[] dnsServerUrls = providerUrl.toString().split(" ");
				// Entries that cannot be parsed are skipped and logged below. The builder can
				// therefore end up empty, and the result is still delivered as a success.
				InAddressList.Builder                                                                     builder        = InAddressList.Builder.newInstance();
				for (String dnsServerUrl : dnsServerUrls)
				{
					// Guards against stray whitespace, since the split above is on a single space
					// only.
					dnsServerUrl = dnsServerUrl.trim();
					// An entry without "//" has no scheme part to strip; it is logged and skipped
					// rather than failing the whole lookup.
					int pos = dnsServerUrl.indexOf("//");
					if (pos < 0)
					{
						this.isTrs.setNotable();
						this.isTrs.append(this.getClass(), "run", "Invalid DNS server URL: " + dnsServerUrl);
						continue;
					}
					String dnsServerAddress = dnsServerUrl.substring(pos + 2);
					try
					{
						// Only PbParsingException is caught here, so one bad address drops just
						// that entry.
						builder.add(InAddress.valueOf(dnsServerAddress));
					}
					catch (PbParsingException e)
					{
						this.isTrs.setNotable();
						this.isTrs.append(this.getClass(), "run", "Invalid DNS server address: " + dnsServerAddress);
					}
				}
				// The order follows the provider URL order; duplicates are not removed.
				InAddressList result     = builder.build();
				this.isTrs.appendBuffer(this.getClass(), "run", "Lookup successful.", result, false);
				this.extFutureResult.set(result);

			}

		// Always run at the end-----------------------------------------------------------------------------------------------------------------------------
			finally
			{
				// Runs on every exit path, including the early returns above, so the task always
				// halts and the trace stream is always released.
				task.halt();
				// The trace stream must not be used after this point; a new task function creates
				// its own.
				References.cleanup(this.isTrs);
			}
		}
	}

/*
 * GetAddressesTaskFunc
 * 
 */

	/**
	 * <p>
	 * This class can be used for getting the IP addresses of a domain name simultaneously.
	 * </p>
	 * 
	 *
	 */
	private static final class GetAddressesTaskFunc implements Task.TaskFunction
	{

	/*
	 * constants
	 * 
	 */

		private final TraceStream      isTrs;
		/**
		 * Final and set in the constructor; run() reads it from the task thread without locking.
		 */
		private final IdnaDomainName fixDomainName;

	/*
	 * Interface
	 * 
	 */

		private final SimpleFutureResult<InAddressList, DnsQueryException> extFutureResult;

	/*
	 * Methods
	 * 
	 */

		/**
		 * Constructor
		 * 
		 * @param domainName the domain name to be resolved (required)
		 * @param anchor     the {@code TraceAnchorFactory} instance to be used for the new trace stream (optional). If {@code anchor.isPresent()} then a new trace
		 *                   stream is created with the same anchor.
		 */
		private GetAddressesTaskFunc(IdnaDomainName domainName, PbOptional<TraceAnchorFactory> anchor)
		{
		// Constants-------------------------------------------------------------------------------------------------------------------------------------------
			this.isTrs         = Trace.newStream("DNS_QUERY_GET_ADDRESSES");
			// Assigned before the null check, but the check throws before the object can escape,
			// so a null value is never seen by run().
			this.fixDomainName = domainName;

		// Interface-------------------------------------------------------------------------------------------------------------------------------------------
			this.extFutureResult = SimpleFutureResult.newInstance();

		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(domainName, "domainName");
			// The anchor is optional in meaning, but the PbOptional wrapper itself must not be
			// null.
			PbArguments.checkNotNull(anchor, "anchor");

		// Create trace stream---------------------------------------------------------------------------------------------------------------------------------
			if (anchor.isPresent())
				anchor.get().createAndComplete(this.isTrs);
		}

		/**
		 * The same future instance on every call; set once by run().
		 */
		public final PbFutureResult<InAddressList, DnsQueryException> getFutureResult()
		{
			return (this.extFutureResult);
		}

		/**
		 * Runs once per scheduling. All outcomes set the future, except runtime exceptions from
		 * the conversion below, which propagate after the finally block.
		 */
		@Override
		public final void run(Task task)
		{
		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(task, "task");

		// Run-------------------------------------------------------------------------------------------------------------------------------------------------
			try
			{
			// Start lookup------------------------------------------------------------------------------------------------------------------------------------
				this.isTrs         .append(this.getClass(), "run", "Domain name: " + this.fixDomainName);
				// Resolution uses InetAddress.getAllByName, which goes through the JVM's
				// configured name service and its caching rules.
				this.isTrs         .append(this.getClass(), "run", "Starting lookup..");
				InetAddress[] inetAddresses = null;
				try
				{
					// getAllByName either returns at least one address or throws
					// UnknownHostException, so the array is never empty when code reaches the
					// loop.
					inetAddresses = InetAddress.getAllByName(this.fixDomainName.toString());
				}

			// Handle exceptions---------------------------------------------------------------------------------------------------------------------------------
				catch (UnknownHostException e)
				{
					this.isTrs.setNotable();
					this.isTrs.appendBuffer(this.getClass(), "run", "Lookup failed.", e, false);
					this.extFutureResult.setException(new DnsQueryException(e));
					// The return still passes through the finally block, which halts the task.
					return;
				}

			// Extract results-----------------------------------------------------------------------------------------------------------------------------------
				List<InAddress> addresses = new ArrayList<InAddress>(inetAddresses.length);
				for (InetAddress inetAddress : inetAddresses)
					addresses.add(InAddress.valueOfInetAddress(inetAddress));
				// The resolver's order is kept; callers that try addresses in turn rely on it.
				InAddressList fixAddresses = InAddressList.copyOf(addresses);
				this.isTrs.appendBuffer(this.getClass(), "run", "Lookup successful.", fixAddresses, false);
				this.extFutureResult.set(fixAddresses);
			}

		// Always run at the end-----------------------------------------------------------------------------------------------------------------------------
			finally
			{
				// Halting here on every path keeps the exclusive task from being rescheduled.
				task.halt();
				References.cleanup(this.isTrs);
			}
		}
	}

/*
 * GetDomainNamesTaskFunc
 * 
 */

	/**
	 * <p>
	 * This class can be used for getting the domain names of an IP address simultaneously.
	 * </p>
	 * 
	 *
	 */
	private static final class GetDomainNamesTaskFunc implements Task.TaskFunction
	{

	/*
	 * constants
	 * 
	 */

		private final TraceStream           isTrs;
		/**
		 * Final and set in the constructor; read by run() on the task thread.
		 */
		private final InAddress           fixAddress;

	/*
	 * Interface
	 * 
	 */

		private final SimpleFutureResult<IdnaDomainNameList, DnsQueryException> extFutureResult;

	/*
	 * Methods
	 * 
	 */

		/**
		 * Constructor
		 * 
		 * @param address an IP address (required)
		 * @param anchor  the {@code TraceAnchorFactory} instance to be used for the new trace stream (optional). If {@code anchor.isPresent()} then a new trace
		 *                stream is created with the same anchor. 
		 */
		private GetDomainNamesTaskFunc(InAddress address, PbOptional<TraceAnchorFactory> anchor)
		{
		// Constants-------------------------------------------------------------------------------------------------------------------------------------------
			this.isTrs         = Trace.newStream("DNS_QUERY_GET_DOMAIN_NAMES");
			// Assigned before the null check; the check throws in the constructor if the address
			// is null.
			this.fixAddress    = address;

		// Interface-------------------------------------------------------------------------------------------------------------------------------------------
			this.extFutureResult = SimpleFutureResult.newInstance();

		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(address, "address");
			// The PbOptional wrapper must be non-null even when no anchor is wanted.
			PbArguments.checkNotNull(anchor, "anchor");

		// Create trace stream---------------------------------------------------------------------------------------------------------------------------------
			if (anchor.isPresent())
				anchor.get().createAndComplete(this.isTrs);
		}

		/**
		 * Completed once by run(), with the list of names or with a DnsQueryException.
		 */
		public final PbFutureResult<IdnaDomainNameList, DnsQueryException> getFutureResult()
		{
			return (this.extFutureResult);
		}

		/**
		 * Any NamingException, from creating the context or from the query, ends the future with
		 * that cause.
		 */
		@Override
		public final void run(Task task)
		{
		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(task, "task");

		// Run-------------------------------------------------------------------------------------------------------------------------------------------------
			try
			{
			// Start lookup------------------------------------------------------------------------------------------------------------------------------------
				this.isTrs.append(this.getClass(), "run", "Address: " + this.fixAddress);
				// The JNDI DNS provider uses the system's DNS servers, because no provider URL is
				// set.
				this.isTrs.append(this.getClass(), "run", "Starting lookup..");

			// Get initial environment---------------------------------------------------------------------------------------------------------------------------
				Properties env = new Properties();
				// Same provider factory as the server address lookup, so both queries see the same
				// server list.
				env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");

		// Get domain names------------------------------------------------------------------------------------------------------------------------------
				IdnaDomainNameList                                                        result;
				try
				{
					InitialDirContext context = new InitialDirContext(env);
					// The address is turned into its reverse lookup name, and a PTR query is sent
					// for that name.
					String      queryStr = this.fixAddress.toReverseDnsLookupString();
					// Only PTR attributes are requested, but the loop below still filters by ID.
					Attributes  queryResult = context.getAttributes(queryStr, new String[]{"PTR"});
					IdnaDomainNameList.Builder builder = IdnaDomainNameList.Builder.newInstance();
					for (NamingEnumeration<? extends Attribute> attributesEnum = queryResult.getAll(); attributesEnum.hasMoreElements();)
					{
						Attribute attribute = attributesEnum.next();
						String    id        = attribute.getID();
						// Only PTR values are used; any other attribute returned is ignored
						// without a trace entry.
						if ("PTR".equals(id))
							for (Enumeration<?> valueEnum = attribute.getAll(); valueEnum.hasMoreElements();)
							{
								// A PTR value usually ends with a dot; whether that form is
								// accepted is up to IdnaDomainName.isOk.
								String value = valueEnum.nextElement().toString();
								// Names that fail the check are logged and dropped, so one bad
								// record does not fail the whole lookup.
								if ((value != null) && IdnaDomainName.isOk(value))
									builder.add(IdnaDomainName.newInstance(value));
								else
								{
									this.isTrs.setNotable();
									this.isTrs.append(this.getClass(), "run", "Invalid domain name found: " + value);
								}
							}
					}
					// Can be empty when the address has PTR data but no valid name. A missing
					// record usually shows up as a NamingException instead.
					result = builder.build();
					this.isTrs.appendBuffer(this.getClass(), "run", "Lookup successful.", result, false);
					// The success path sets the future inside the try, so a NamingException thrown
					// later by build or the trace call would also try to set it.
					this.extFutureResult.set(result);

				}

			// Handle exceptions---------------------------------------------------------------------------------------------------------------------------------
				catch (NamingException e)
				{
					// The failure path sets the exception and ends the run; the finally block
					// still halts the task.
					this.isTrs         .setNotable();
					this.isTrs         .appendBuffer(this.getClass(), "run", "Naming exception.", e, false);
					this.extFutureResult.setException(new DnsQueryException(e));
					return;
				}
			}

		// Always run at the end-----------------------------------------------------------------------------------------------------------------------------
			finally
			{
				// Runs on every path, so the task halts after exactly one attempt.
				task.halt();
				References.cleanup(this.isTrs);
			}
		}
	}

/*
 * GetSrvTaskFunc
 * 
 */

	/**
	 * <p>
	 * This class can be used for getting the SRV records for a service name simultaneously.
	 * </p>
	 * 
	 *
	 */
	private static final class GetSrvTaskFunc implements Task.TaskFunction
	{

	/*
	 * constants
	 * 
	 */

		private final TraceStream            isTrs;
		/**
		 * Passed to JNDI as given, such as "_xmpp-client._tcp.service.example".
		 */
		private final String        fixService;

	/*
	 * Interface
	 * 
	 */

		private final SimpleFutureResult<DnsDataInSrvSet, DnsQueryException> extFutureResult;

	/*
	 * Methods
	 * 
	 */

		/**
		 * Constructor
		 * 
		 * @param service the service name, e. g., _xmpp-client._tcp.service.example (required)
		 * @param anchor  the {@code TraceAnchorFactory} instance to be used for the new trace stream (optional). If {@code anchor.isPresent()} then a new trace
		 *                stream is created with the same anchor. 
		 */
		private GetSrvTaskFunc(String service, PbOptional<TraceAnchorFactory> anchor)
		{
		// Constants-------------------------------------------------------------------------------------------------------------------------------------------
			this.isTrs         = Trace.newStream("DNS_QUERY_GET_SRV");
			// Assigned before the null check, which throws if the service is null.
			this.fixService    = service;

		// Interface-------------------------------------------------------------------------------------------------------------------------------------------
			this.extFutureResult = SimpleFutureResult.newInstance();

		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(service, "service");
			// The PbOptional wrapper itself is required.
			PbArguments.checkNotNull(anchor, "anchor");

		// Create trace stream---------------------------------------------------------------------------------------------------------------------------------
			if (anchor.isPresent())
				anchor.get().createAndComplete(this.isTrs);
		}

		/**
		 * Completed once by run(), with the SRV set or with an exception.
		 */
		public final PbFutureResult<DnsDataInSrvSet, DnsQueryException> getFutureResult()
		{
			return (this.extFutureResult);
		}

		/**
		 * A single blocking run. Only NamingException becomes a failed future; bad records are
		 * skipped.
		 */
		@Override
		public final void run(Task task)
		{
		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(task, "task");

		// Run-------------------------------------------------------------------------------------------------------------------------------------------------
			try
			{
			// Start lookup------------------------------------------------------------------------------------------------------------------------------------
				this.isTrs.append(this.getClass(), "run", "Service: " + this.fixService);
				// No provider URL is set, so the system DNS servers answer the query.
				this.isTrs.append(this.getClass(), "run", "Starting lookup..");

			// Get initial environment---------------------------------------------------------------------------------------------------------------------------
				Properties env = new Properties();
				env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");

				try
				{
				// Get SRV records-------------------------------------------------------------------------------------------------------------------------------
					InitialDirContext                                                                            context = new InitialDirContext(env);
					// The JNDI DNS provider returns each SRV record as text in the form "priority
					// weight port target".
					Attributes                                                                                   queryResult = context.getAttributes(this.fixService, new String[] {"SRV"});
					DnsDataInSrvSet.Builder builder     = DnsDataInSrvSet.Builder.newInstance();
					for (NamingEnumeration<? extends Attribute> attributesEnum = queryResult.getAll(); attributesEnum.hasMoreElements();)
					{
						Attribute attribute = attributesEnum.next();
						String    id        = attribute.getID();
						// Only the SRV attribute is read; other attributes returned are ignored.
						if ("SRV".equals(id))
							for (Enumeration<?> valueEnum = attribute.getAll(); valueEnum.hasMoreElements();)
							{
								String value = valueEnum.nextElement().toString();
								if (value != null)
									try
									{
										// Each record is parsed on its own. A parse failure drops
										// only that record and logs it with the exception.
										builder.add(DnsDataInSrv.parse(value));
									}
									catch (PbParsingException e)
									{
										this.isTrs.setNotable();
										this.isTrs.appendBuffer(this.getClass(), "run", "Invalid SRV entry: " + value, e, false);
									}
								else
								{
									this.isTrs.setNotable();
									this.isTrs.append(this.getClass(), "run", "Invalid SRV entry: " + value);
								}
							}
					}
					// Can be empty when every record failed to parse. It is still reported as
					// success.
					DnsDataInSrvSet result = builder.build();
					this.isTrs.appendBuffer(this.getClass(), "run", "Lookup successful.", result, false);
					this.extFutureResult.set(result);
				}

			// Handle exceptions---------------------------------------------------------------------------------------------------------------------------------
				catch (NamingException e)
				{
					// Any naming failure, such as a missing name or an unreachable server, ends
					// the future with the cause.
					this.isTrs         .setNotable();
					this.isTrs         .appendBuffer(this.getClass(), "run", "Naming exception.", e, false);
					this.extFutureResult.setException(new DnsQueryException(e));
					return;
				}
			}

		// Always run at the end-----------------------------------------------------------------------------------------------------------------------------
			finally
			{
				// Always halts the task and releases the trace stream, including after the early
				// return.
				task.halt();
				References.cleanup(this.isTrs);
			}
		}
	}

/*
 * GetDomainsFunc
 * 
 */

	/**
	 * <p>
	 * This class can be used for getting the domains of the DNS servers of the system simultaneously.
	 * </p>
	 * 
	 *
	 */
	private static final class GetDomainsFunc implements Task.TaskFunction
	{

	/*
	 * Dependent objects
	 * 
	 */

		private final Object                                                                                           isMonitor;
		/**
		 * Used only while the state machine runs, and released in the END state.
		 */
		private final TraceStream                                                                                      isTrs;
		/**
		 * Set exactly once: with the merged domains, or with an exception if the server address
		 * lookup failed.
		 */
		private final SimpleFutureResult<IdnaDomainNameList, DnsQueryException>                                    extFutureResult;
		/**
		 * Guarded by isMonitor. Only run() and the state handlers it calls change it.
		 */
		private       State                                                                                            intState;
		/**
		 * Null until idleState starts the lookup; the assertions in the handlers rely on this.
		 */
		private       PbFutureResult<InAddressList, DnsQueryException>                                               intDnsServerAddressesResult;
		/**
		 * Holds the per-server reverse lookups that have not yet been processed; entries are
		 * removed as they end.
		 */
		private       ArrayList<PbFutureResult<IdnaDomainNameList, DnsQueryException>>                               domainNamesResults;
		/**
		 * Collects the distinct domains across all servers.
		 */
		private       IdnaDomainNameList.Builder builder;

	/*
	 * State
	 * 
	 */

		private enum State
		{
			/**
			 * Nothing has started yet.
			 */
			IDLE,
			/**
			 * The server address lookup has been started. The name is kept even though the result
			 * may still be pending.
			 */
			ADDRESSES_PRESENT,
			/**
			 * Reverse lookups have been started; the state waits until all of them have ended.
			 */
			COLLECTING_DOMAINS,
			/**
			 * Final state: the future is set, and the task halts on every further run.
			 */
			END
		}

	/*
	 * Interface
	 * 
	 */

		public final PbFutureResult<IdnaDomainNameList, DnsQueryException> getFutureResult()
		{
			return (this.extFutureResult);
		}

	/*
	 * Methods
	 * 
	 */

		/**
		 * Constructor
		 * 
		 * @param anchor the {@code TraceAnchorFactory} instance to be used for the new trace stream (optional). If {@code anchor.isPresent()} then a new trace
		 *               stream is created with the same anchor. 
		 */
		private GetDomainsFunc(PbOptional<TraceAnchorFactory> anchor)
		{
		// Constants-------------------------------------------------------------------------------------------------------------------------------------------
			this.isMonitor         = new Object();
			this.isTrs             = Trace.newStream("DNS_QUERY_GET_DOMAINS");

		// Interface-------------------------------------------------------------------------------------------------------------------------------------------
			this.extFutureResult = SimpleFutureResult.newInstance();

		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(anchor, "anchor");

		// Create trace stream---------------------------------------------------------------------------------------------------------------------------------
			if (anchor.isPresent())
				anchor.get().createAndComplete(this.isTrs);

		// Initialize dependent objects------------------------------------------------------------------------------------------------------------------------
			this.intState                   = State.IDLE;
			this.domainNamesResults         = new ArrayList<PbFutureResult<IdnaDomainNameList, DnsQueryException>>();
			this.builder                    = IdnaDomainNameList.Builder.newInstance();
		}

		@Override
		public final void run(Task task)
		{
		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(task, "task");

		// Synchronize-----------------------------------------------------------------------------------------------------------------------------------------
			synchronized(this.isMonitor)
			{

			// Handle intState-------------------------------------------------------------------------------------------------------------------------------------
				State oldState;
				// Runs handlers until the state stops changing. A transition whose next step can
				// go ahead at once does so within the same run, instead of waiting for another
				// signal.
				do
				{
					oldState = this.intState;
					// Each handler either changes the state or returns because it is waiting for a
					// signalled result.
					switch (this.intState)
					{
						case IDLE:
							this.idleState(task);
							break;

						case ADDRESSES_PRESENT:
							this.addressesPresentState(task);
							break;

						case COLLECTING_DOMAINS:
							this.collectingDomainsState();
							break;

						// Halts and releases the trace stream. This leaves the state unchanged, so
						// the loop ends; a later run would repeat the same steps.
						case END:
							task.halt();
							References.cleanup(this.isTrs);
							break;

						default:
							// Reached only if a new State value is added without a case here.
							throw (new UnimplementedEnumError(this.intState));
					}
				}
				while (oldState != this.intState);
			}
		}

		/**
		 * Idle state
		 * 
		 * @param task the {@code Task} object for the task function
		 */
		private final void idleState(Task task)
		{
		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(task, "task");
			// The server lookup must be started only once. Rerunning IDLE would overwrite a
			// pending result.
			PbAsserts          .assertNull(this.intDnsServerAddressesResult, "intDnsServerAddressesResult");

		// Start DNS server addresses lookup-------------------------------------------------------------------------------------------------------------------
			this.isTrs           .append(this.getClass(), "idleState", "Starting lookup..");
			// The child lookup traces under the same parent anchor as this stream.
			this.intDnsServerAddressesResult = DnsQuery.getDnsServerAddresses(PbOptional.of(this.isTrs.parentAnchorFactory()));
			// When the server lookup ends, this task is signalled and run() enters
			// ADDRESSES_PRESENT again.
			this.intDnsServerAddressesResult.addEndSignalable(task.asSignalable());
			// Changing the state makes the loop in run() check the result right away, in case it
			// has already ended.
			this.intState                    = State.ADDRESSES_PRESENT;
		}

		/**
		 * Addresses present state
		 * 
		 * @param task the {@code Task} object for the task function
		 */
		private final void addressesPresentState(Task task)
		{
		// Checks----------------------------------------------------------------------------------------------------------------------------------------------
			PbArguments.checkNotNull(task, "task");
			// Set by idleState, which always runs before this state.
			PbAsserts          .assertNotNull(this.intDnsServerAddressesResult, "intDnsServerAddressesResult");

		// Wait about result-----------------------------------------------------------------------------------------------------------------------------------
			if (!this.intDnsServerAddressesResult.isEnd())
				return;

		// Get result------------------------------------------------------------------------------------------------------------------------------------------
			InAddressList dnsServerAddresses;
			// Reached only after isEnd(), so get() does not block the monitor.
			try
			{
				// Any failure to get the server addresses ends the whole operation; no domains are
				// collected.
				dnsServerAddresses = this.intDnsServerAddressesResult.get();
			}

		// Failed?---------------------------------------------------------------------------------------------------------------------------------------------
			catch (DnsQueryException e)
			{
				this.isTrs           .setNotable();
				this.isTrs           .appendBuffer(this.getClass(), "addressesPresentState", "Getting DNS server addresses failed.", e, false);
				// The original exception is kept as the cause of a new exception with context.
				this.extFutureResult.setException(new DnsQueryException("Getting DNS server addresses failed.", e));
				this.intState        = State.END;
				return;
			}

		// Start lookup for each DNS server address------------------------------------------------------------------------------------------------------------
			for (InAddress dnsServerAddress : dnsServerAddresses)
			{
				// One reverse lookup per DNS server, all running at the same time. The server's
				// own host name carries its domain.
				PbFutureResult<IdnaDomainNameList, DnsQueryException> domainNamesResult = DnsQuery.getDomainNames(dnsServerAddress, PbOptional.of(this.isTrs.parentAnchorFactory()));
				// Registered before the signal is attached, so a result that ends early is still
				// found by collectingDomainsState.
				this.domainNamesResults.add(domainNamesResult);
				// Every lookup that ends signals this task, and run() goes through the collection
				// step again.
				domainNamesResult      .addEndSignalable(task.asSignalable());
			}

		// Next state------------------------------------------------------------------------------------------------------------------------------------------
			this.intState = State.COLLECTING_DOMAINS;
		}

		/**
		 * Collecting domains state
		 * 
		 */
		private final void collectingDomainsState()
		{
			// Handles only results that have ended and removes them. Pending ones stay in the list
			// for a later run.
			for (Iterator<PbFutureResult<IdnaDomainNameList, DnsQueryException>> iterator = this.domainNamesResults.iterator(); iterator.hasNext();)
			{
			// Get next result-----------------------------------------------------------------------------------------------------------------------------------
				PbFutureResult<IdnaDomainNameList, DnsQueryException> domainNamesResult = iterator.next();

			// End reached?--------------------------------------------------------------------------------------------------------------------------------------
				if (!domainNamesResult.isEnd())
					continue;

			// Remove from list----------------------------------------------------------------------------------------------------------------------------------
				iterator.remove();

			// Get result----------------------------------------------------------------------------------------------------------------------------------------
				IdnaDomainNameList domainNames;

			// Failed?-------------------------------------------------------------------------------------------------------------------------------------------
				try
				{
					// The result has ended, so get() returns at once or throws.
					domainNames = domainNamesResult.get();
				}
				catch (DnsQueryException e)
				{
					// A server whose reverse lookup failed adds nothing. This is not treated as an
					// error of the whole operation.
					continue;
				}

			// Extract domain name-------------------------------------------------------------------------------------------------------------------------------
				for(IdnaDomainName dnsServerName : domainNames)
				{
					String dnsServerNameStr = dnsServerName.toString();
					// Strips the trailing root dot. Example: "ns1.example.org." becomes
					// "ns1.example.org".
					if ((dnsServerNameStr.length() > 0) && (dnsServerNameStr.charAt(dnsServerNameStr.length() - 1) == '.'))
						dnsServerNameStr = dnsServerNameStr.substring(0, dnsServerNameStr.length() - 1);
					// The domain is everything after the first label, so a name made of one label
					// has no domain.
					int pos = dnsServerNameStr.indexOf(".");
					if (pos < 0)
					{
						this.isTrs.setNotable();
						this.isTrs.append(this.getClass(), "collectingDomainsState", "\".\" not found in DNS server name: " + dnsServerNameStr);
						continue;
					}
					// Example: "ns1.example.org" gives pos 3, so the domain is "example.org".
					String domainStr = dnsServerNameStr.substring(pos + 1).trim();
					// Catches names like "ns1." where nothing follows the first dot.
					if (domainStr.isEmpty())
					{
						this.isTrs.setNotable();
						this.isTrs.append(this.getClass(), "collectingDomainsState", "Domain is empty. DNS server name: " + dnsServerNameStr);
						continue;
					}
					// Checked before newInstance, so invalid text is logged and skipped instead of
					// throwing.
					if (!IdnaDomainName.isOk(domainStr))
					{
						this.isTrs.setNotable();
						this.isTrs.append(this.getClass(), "collectingDomainsState", "Invalid domain: " + domainStr);
						continue;
					}
					IdnaDomainName domain = IdnaDomainName.newInstance(domainStr);
					// Servers in the same domain give one entry; the order of first appearance is
					// kept.
					if (!this.builder.contains(domain))
						this.builder.add(domain);
				}
			}

		// Finished?-------------------------------------------------------------------------------------------------------------------------------------------
			if (this.domainNamesResults.isEmpty())
			{
				// Reached only when every lookup has ended. With no DNS servers, this happens in
				// the same run and gives an empty list.
				this.extFutureResult.set(this.builder.build());
				// Moving to END makes the loop in run() halt the task in the same run.
				this.intState        = State.END;
			}
		}
	}
}
