/*
 * Handles one HTTP request that exports the call history through a FreeMarker template supplied in
 * the request. newInstance builds the job, and the job's constructor creates an Imp and schedules
 * Imp's exclusive task, which runs TaskFunc.run once. run reads the session user, parses the
 * export options from the request parameters and checks permissions. It then picks a charset and
 * an output (a file download or a text/html response) and renders the template over a sessions
 * model built from the backend's monitor session, plus enum models. The job owns the Imp:
 * releasing the job halts the Imp and releases it, and the Imp then releases its retained
 * references and its trace stream under its monitor.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.file_download.FileDownloadConnectionOutputStream;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionOutputStream;
import de.galberex.web_server.WebServerSession;
import de.galberex.xzwo_system.XzwoSystemSession;

import freemarker.cache.StringTemplateLoader;
import freemarker.core.Environment;
import freemarker.core.TemplateClassResolver;
import freemarker.ext.beans.BeansWrapper;
import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateHashModel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.TimeZone;

public final class AnynodefeApiCallHistoryExportJob
	extends BaseReferenceCountedObject
{
	/**
	 * Identifies this class to the reference-counting base and is passed to super in the
	 * constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeApiCallHistoryExportJob.class);
	
	/**
	 * Work begins as soon as this returns, because the constructor schedules the task; the caller
	 * only holds the reference and releases it when it is done.
	 */
	public static AnynodefeApiCallHistoryExportJob newInstance
	(
		UserManagement userManagement,
		BackendsService backends,
		AnynodefeApiCallHistoryExportSessionsModelFactory sessionModelFactory,
		WebServerConnection connection,
		TraceAnchorFactory traceAnchorFactory
	)
	{
		return new AnynodefeApiCallHistoryExportJob(userManagement, backends, sessionModelFactory, connection, traceAnchorFactory);
	}
	
	/**
	 * Holds every resource and the running task; the outer object only forwards completeAnchor and
	 * releases the Imp.
	 */
	private final Imp imp;
	
	private AnynodefeApiCallHistoryExportJob
	(
		UserManagement userManagement,
		BackendsService backends,
		AnynodefeApiCallHistoryExportSessionsModelFactory sessionModelFactory,
		WebServerConnection connection,
		TraceAnchorFactory traceAnchorFactory
	)
	{
		super(SORT);
		
		this.imp = new Imp(userManagement, backends, sessionModelFactory, connection, traceAnchorFactory);
		// Scheduling from inside the constructor means the export task can already be running
		// before newInstance returns.
		this.imp.start();
	}
	
	public void completeAnchor(TraceAnchorFactory traceAnchorFactory)
	{
		// checkReleased and the forward run under the same monitor as onRelease's bookkeeping, so
		// the check and the forward happen as one step.
		synchronized (this.isMonitor)
		{
			checkReleased();
			
			this.imp.completeAnchor(traceAnchorFactory);
		}
	}
	
	@Override
	protected void onRelease()
	{
		// The Imp is halted before the job drops its reference to it.
		this.imp.halt();
		
		References.cleanup(this.imp);
	}
	
	static final class Imp
		extends BaseReferenceCountedObject
	{
		/**
		 * Sort for the inner object, used the same way as the outer SORT.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		/**
		 * Trace stream for this export; it is anchored in the constructor and by completeAnchor,
		 * and released last in onRelease.
		 */
		private final TraceStream isTrs = Trace.newStream(AnynodefeApiCallHistoryExportJob.class);
		/**
		 * Exclusive task that runs TaskFunc; start sets its closure and schedules it, and run
		 * halts it in its final finally.
		 */
		private final Task isTask = Task.newExclusiveInstance(new TaskFunc());
		
		/**
		 * These fields are set once in the constructor. userManagement, backends and connection
		 * are retained there and cleaned up in onRelease, while the session model factory is
		 * stored without a retain and is not cleaned up here.
		 */
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackends;
		private final AnynodefeApiCallHistoryExportSessionsModelFactory fixSessionModelFactory;
		private final WebServerConnection fixConnection;
		
		private Imp
		(
			UserManagement userManagement,
			BackendsService backends,
			AnynodefeApiCallHistoryExportSessionsModelFactory sessionModelFactory,
			WebServerConnection connection,
			TraceAnchorFactory traceAnchorFactory
		)
		{
			super(SORT);
			
			// The arguments are checked before the trace anchor is created and before any retain
			// happens.
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backends,"backends");
			PbArguments.checkNotNull(sessionModelFactory,"sessionModelFactory");
			PbArguments.checkNotNull(connection, "connection");
			PbArguments.checkNotNull(traceAnchorFactory, "anchorFactory");
			
			// The first anchor comes from the creating factory; later anchors are added through
			// completeAnchor.
			traceAnchorFactory.createAndComplete(this.isTrs);
			
			this.fixUserManagement = References.retain(userManagement);
			this.fixBackends = References.retain(backends);
			this.fixSessionModelFactory = sessionModelFactory;
			this.fixConnection = References.retain(connection);
		}
		
		public void completeAnchor(TraceAnchorFactory traceAnchorFactory)
		{
			PbArguments.checkNotNull(traceAnchorFactory, "anchorFactory");
			
			synchronized (this.isMonitor)
			{
				checkReleased();
				
				traceAnchorFactory.createAndComplete(this.isTrs);
			}
		}
		
		public void halt()
		{
		}
		
		@Override
		protected void onRelease()
		{
			// This takes the same monitor as completeAnchor, so no anchor is created on isTrs
			// while it is being released; the release message is appended before the stream itself
			// is cleaned up.
			synchronized (this.isMonitor)
			{
				this.isTrs.append(getClass(), "onRelease", "Release");
				
				References.cleanup(this.fixUserManagement);
				References.cleanup(this.fixBackends);
				References.cleanup(this.fixConnection);
				References.cleanup(this.isTrs);
			}
		}
		
		private void start()
		{
			// The closure is set before schedule so the task already has it when it runs.
			this.isTask.setClosure(this);
			this.isTask.schedule();
		}
		
		/**
		 * Reports failures that happen after the response writer exists by writing the text into
		 * the body. If that write fails, the failure is only traced and the caller still goes on
		 * to close the writer.
		 */
		private void sendErrorMsg(Writer writer, String errorMsg)
		{
			PbArguments.checkNotNull(writer, "writer");
			PbArguments.checkNotNull(errorMsg, "errorMsg");
			try
			{
				writer.append(errorMsg);
			}
			catch (IOException e)
			{
				this.isTrs.append(getClass(), "sendErrorMsg", e.getMessage());
			}
		}

		private final class TaskFunc
			implements Task.TaskFunction
		{
			/**
			 * Each step that fails traces the failure and returns early, and the outer finally
			 * still halts the task on every path.
			 */
			public void run(Task task)
			{
				try
				{
					// The session is used only to read the user and is cleaned up straight after.
					WebServerSession session = Imp.this.fixConnection.getSessionOrCreateSession();
					PbOptional<UsrUser> genericUser;
					try
					{
						// A session created just for this request is invalidated, so an API call
						// made without an existing session does not leave a new session behind.
						if (session.isNew())
							session.invalidate();
						
						genericUser = session.getUser();
					}
					finally
					{
						References.cleanup(session);
					}
					
					AnynodefeApiCallHistoryExportOptions options;
					try
					{
						try
						{
							// Parameters are read on demand through this reader; a missing
							// parameter becomes null for fromHttpParameters.
							options = AnynodefeApiCallHistoryExportOptions.fromHttpParameters(new AnynodefeApiCallHistoryExportOptions.HttpParametersReader()
							{
								@Override
								public String getParameter(String parameter)
								{
									PbArguments.checkNotNull(parameter, "parameter");
									
									return Imp.this.fixConnection.getRequestParameterValue(parameter).orElse(null);
								}
							});
						}
						catch (AnynodefeApiCallHistoryExportHttpParameterException e)
						{
							// Malformed parameters get a 400 with the exception message as the
							// body, before any output stream is opened.
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.append(getClass(), "run", e.getMessage());
							Imp.this.fixConnection.setResponseStatus(400);
							Imp.this.fixConnection.sendUtf8String(e.getMessage());
							
							return;
						}
						
						// The lookup happens while genericUser is still held; the outer finally
						// releases genericUser after user has been cleaned up.
						PbOptional<User> user = Imp.this.fixUserManagement.lookup(genericUser);
						
						try
						{
							Permissions permissions = User.getPermissions(user);
							// Both rights are required: API ACCESS and READ_ACCESS on monitoring
							// mode. For example, a user with API access but no monitoring-mode
							// read is refused.
							if (!permissions.getApi().includes(AccessPrivilege.ACCESS) || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS))
							{
								Imp.this.isTrs.setNotable();
								Imp.this.isTrs.appendFmt(getClass(), "run","User has not permission to export the call history. User: %s", User.getDisplayNameTrs(user));
								
								// With alwaysStatusOk set, the refusal text is still sent as the
								// body but no 403 status is set.
								if (!options.isAlwaysStatusOk())
									Imp.this.fixConnection.setResponseStatus(403);
								Imp.this.fixConnection.sendUtf8String("No permission to export the call history.");
								
								return;
							}
						}
						finally
						{
							References.cleanup(user);
						}
					}
					finally
					{
						References.cleanup(genericUser);
					}
					
					// UTF-8 is the default when no charset option is given. Charset.forName throws
					// IllegalCharsetNameException for a malformed name and
					// UnsupportedCharsetException for a well-formed name this JVM does not
					// support.
					Charset charset = Charset.forName("UTF-8");
					if (options.getCharset().isPresent())
					{
						try
						{
							charset = Charset.forName(options.getCharset().get());
						}
						catch (IllegalCharsetNameException e)
						{
							String errorMsg = String.format("Invalid charset name: %s", options.getCharset().get());
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.appendBuffer(getClass(), "run",errorMsg, e, false);
							// Charset failures send the message as the body without setting a
							// status code.
							Imp.this.fixConnection.sendUtf8String(errorMsg);
							
							return;
						}
						catch (UnsupportedCharsetException e)
						{
							String errorMsg = String.format("Unsupported charset: %s", options.getCharset().get());
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.appendBuffer(getClass(), "run",errorMsg, e, false);
							Imp.this.fixConnection.sendUtf8String(errorMsg);
							
							return;
						}
					}
					
					OutputStream out;
					// A filename option turns the response into a download under that name;
					// otherwise the output is streamed as text/html.
					if (options.getFilename().isPresent())
					{
						FileDownloadConnection fileDownloadConnection = FileDownloadConnection.newInstance(Imp.this.fixConnection, Imp.this.isTrs.parentAnchorFactory());
						try
						{
							fileDownloadConnection.setFileName(options.getFilename().get());
							out = FileDownloadConnectionOutputStream.newInstance(fileDownloadConnection);
						}
						finally
						{
							// Only this local reference to the download connection is released
							// once the stream has been created.
							References.cleanup(fileDownloadConnection);
						}
					}
					else
					{
						Imp.this.fixConnection.setResponseContentType("text/html");
						out = WebServerConnectionOutputStream.newInstance(Imp.this.fixConnection);
					}
					
					// All later output goes through this writer in the chosen charset, including
					// error texts from sendErrorMsg, and it is closed in the finally below.
					Writer writer = new OutputStreamWriter(out, charset);
					try
					{
						// The request's template text is registered under a fixed name and loaded
						// back by that same name further down.
						StringTemplateLoader templateLoader = new StringTemplateLoader();
						String templateName = "template";
						templateLoader.putTemplate(templateName, options.getTemplate());
						
						Configuration config = new Configuration(Configuration.VERSION_2_3_25);
						config.setDefaultEncoding("UTF-8");
						// RETHROW makes template errors surface as TemplateException, which the
						// catch below traces and writes into the body; UTC fixes the time zone
						// used for date formatting.
						config.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
						config.setLogTemplateExceptions(false);
						config.setTemplateLoader(templateLoader);
						config.setTimeZone(TimeZone.getTimeZone("UTC"));
						// The template comes from the request, so ?new must not instantiate dangerous classes.
						config.setNewBuiltinClassResolver(TemplateClassResolver.SAFER_RESOLVER);
						
						// The wrapper supplies enum models, so a template can refer to constants
						// such as MediaCodec.OPUS.
						BeansWrapper beansWrapper = new BeansWrapperBuilder(config.getIncompatibleImprovements()).build();
						TemplateHashModel enumModels = beansWrapper.getEnumModels();
						
						// The backend is chosen by the option's name; an unknown name is reported
						// into the body, because the writer already exists.
						PbOptional<? extends Backend<?, ?>> backend = Imp.this.fixBackends.getBackend(options.getBackendName());
						try
						{
							if (!backend.isPresent())
							{
								String errorMsg = String.format("Invalid backend name: %s", options.getBackendName());
								Imp.this.isTrs.setNotable();
								Imp.this.isTrs.append(getClass(), "run", errorMsg);
								Imp.this.sendErrorMsg(writer, errorMsg);
								
								return;
							}
							
							// Rendering needs a live monitor session from the backend; without one
							// the message goes into the body.
							PbOptional<XzwoSystemSession> anynodemonSession = backend.get().anynodemonSessionEstablisher().getSession();
							try
							{
								if (!anynodemonSession.isPresent())
								{
									String errorMsg = "There is no connection to the anynode monitor.";
									Imp.this.isTrs.setNotable();
									Imp.this.isTrs.append(getClass(), "run", errorMsg);
									Imp.this.sendErrorMsg(writer, errorMsg);
									
									return;
								}
								
								// The sessions model is built from the monitor session, the
								// options, the object wrapper, the base URL and a trace anchor,
								// and it is cleaned up after rendering.
								AnynodefeApiCallHistoryExportSessionsCollection sessionsModel = Imp.this.fixSessionModelFactory.newSessionModel(anynodemonSession.get(), options, config.getObjectWrapper(), Imp.this.fixConnection.getBaseUrl(), Imp.this.isTrs.parentAnchorFactory());
								try
								{
									// These keys are the names a template sees: sessions, plus
									// each export enum under its short name.
									SimpleHash rootModel = new SimpleHash(config.getObjectWrapper());
									rootModel.put("sessions", sessionsModel);
									rootModel.put("CallResult", enumModels.get(AnynodefeApiCallHistoryExportCallResult.class.getName()));
									rootModel.put("CallTerminationOriginator", enumModels.get(AnynodefeApiCallHistoryExportCallTerminationOriginator.class.getName()));
									rootModel.put("MediaCodec", enumModels.get(AnynodefeApiCallHistoryExportMediaCodec.class.getName()));
									rootModel.put("MediaForwarderMode", enumModels.get(AnynodefeApiCallHistoryExportMediaForwarderMode.class.getName()));
									rootModel.put("RouteEstablishType", enumModels.get(AnynodefeApiCallHistoryExportRouteEstablishType.class.getName()));
									rootModel.put("RtpProfile", enumModels.get(AnynodefeApiCallHistoryExportRtpProfile.class.getName()));
									rootModel.put("SessionTerminationOriginator", enumModels.get(AnynodefeApiCallHistoryExportSessionTerminationOriginator.class.getName()));
									rootModel.put("SignalingProtocol", enumModels.get(AnynodefeApiCallHistoryExportSignalingProtocol.class.getName()));
									rootModel.put("TransportProtocol", enumModels.get(AnynodefeApiCallHistoryExportTransportProtocol.class.getName()));
									
									Template template = config.getTemplate(templateName);
									Environment env = template.createProcessingEnvironment(rootModel, writer);
									// The environment's output encoding is set to the same charset
									// as the writer.
									env.setOutputEncoding(charset.name());
									env.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
									env.process();
								}
								catch (IOException e)
								{
									// An IOException here is only traced; no message is written to
									// the body.
									Imp.this.isTrs.setNotable();
									Imp.this.isTrs.appendBuffer(getClass(), "run", "IOException thrown while processing template.", e, false);
								}
								catch (TemplateException e)
								{
									// The error text and exception message are appended after
									// whatever output the template had already produced.
									String errorMsg = "Template processing failed.";
									Imp.this.isTrs.setNotable();
									Imp.this.isTrs.appendBuffer(getClass(), "run", errorMsg, e, false);
									Imp.this.sendErrorMsg(writer, errorMsg + "\n" + e.getMessage());
								}
								finally
								{
									References.cleanup(sessionsModel);
								}
							}
							finally
							{
								References.cleanup(anynodemonSession);
							}
						}
						finally
						{
							References.cleanup(backend);
						}
					}
					finally
					{
						try
						{
							// Closing also flushes the bytes that OutputStreamWriter is still
							// buffering, so a failure here is traced.
							writer.close();
						}
						catch (IOException e)
						{
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.appendBuffer(this.getClass(), "run", "Closing the writer failed.", e, false);
						}
					}
				}
				finally
				{
					// The task halts itself on every exit from run, including the early returns.
					Imp.this.isTrs.append(this.getClass(), "run", "Task halt.");
					Imp.this.isTask.halt();
				}
			}
		}
	}
}
