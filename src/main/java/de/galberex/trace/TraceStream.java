package de.galberex.trace;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbBufferOutputStream;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.tr.TrStreamFlag;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.trace.jna.TrJnaStream;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Encapsulates a trace stream and provides functions to append various kinds of payload and messages.
 * 
 * <p>
 * One instance may be shared for any contexts that write into the same trace stream.
 * </p>
 * <p>
 * The simple names of context classes are cached so they need not be computed again for every message.
 * </p>
 */
public final class TraceStream extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TraceModule.INSTANCE, TraceStream.class);

	private final Object monitor;

	private final TrJnaStream stream;
	private final String title;
	private final ConcurrentHashMap<Class<?>, String> simpleNames;

	private boolean acceptHighVolume;
	private boolean notable;

	// -- Configuration

	private PbStore configuration;

	private final TraceAnchorFactoryImpl fixParentFactory;
	private final TraceAnchorFactoryImpl fixChildFactory;

	/**
	 * The name cache is passed in so that several streams can share it. The native stream is
	 * created here, so every instance owns one native reference, which is released in onRelease.
	 */
	TraceStream(String title, ConcurrentHashMap<Class<?>, String> simpleNames) {
		super(SORT);
		this.monitor = new Object();

		PbArguments.checkNotNull(title, "title");
		PbArguments.checkNotNull(simpleNames, "simpleNames");

		this.title = title;
		this.simpleNames = simpleNames;
		this.acceptHighVolume = true;
		this.notable = false;
		this.configuration = null;

		this.stream = TrJnaStream.create(title);
		// The payload type marks appended buffers as encoded PbBuffers for whatever reads the
		// trace.
		this.stream.setPayloadType("PB_BUFFER");

		// The default factories both share the native stream. Their references are released in
		// onRelease.
		this.fixParentFactory = new TraceAnchorFactoryImpl(this.stream, TraceAnchor.Type.PARENT);
		this.fixChildFactory = new TraceAnchorFactoryImpl(this.stream, TraceAnchor.Type.CHILD);
	}

	protected TrJnaStream stream() {
		return this.stream;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * This always returns true, so callers never skip building messages because of it.
	 */
	public boolean isAcceptingMessages() {
		return true;
	}

	public boolean isAcceptingHighVolumeMessages() {
		return this.acceptHighVolume;
	}

	/**
	 * This field is not guarded by the monitor. A change may become visible to other threads late,
	 * and it only affects payloads built after it is seen.
	 */
	public void setAcceptHighVolumeMessages(boolean flag) {
		this.acceptHighVolume = flag;
	}

	public boolean isNotable() {
		synchronized (this.monitor) {
			return this.notable;
		}
	}

	/**
	 * The field mirrors the native notable state so the native call is made only on a real change.
	 * Calling this twice in a row is a no-op the second time.
	 */
	public void setNotable() {
		synchronized (this.monitor) {
			if (!this.notable) {
				this.stream.setNotable();
				this.notable = true;
			}
		}
	}

	public void delNotable() {
		synchronized (this.monitor) {
			if (this.notable) {
				this.stream.delNotable();
				this.notable = false;
			}
		}
	}

	public boolean hasFlag() {
		synchronized (this.monitor) {
			return this.stream.hasFlag();
		}
	}

	public TrStreamFlag getFlag() {
		synchronized (this.monitor) {
			return this.stream.getFlag();
		}
	}

	public void setFlag(TrStreamFlag flag) {
		synchronized (this.monitor) {
			this.stream.setFlag(flag);
		}
	}

	public void delFlag() {
		synchronized (this.monitor) {
			this.stream.delFlag();
		}
	}

	// -- API Configuration

	public boolean hasConfiguration() {
		synchronized (this.monitor) {
			return this.stream.hasConfiguration();
		}
	}

	public PbStore getConfiguration() {
		synchronized (this.monitor) {
			return this.stream.getConfiguration().toStore();
		}
	}

	/**
	 * A configuration equal to the last one set is not pushed to the native stream again. This
	 * check and the assignment happen outside the monitor, so concurrent callers can both get past
	 * it.
	 */
	public void setConfiguration(PbStore configuration) {
		PbArguments.checkNotNull(configuration, "configuration");

		if (configuration.equals(this.configuration)) {
			return;
		}
		this.configuration = configuration;

		synchronized (this.monitor) {
			// The converted native store is released after use, even if setting the configuration
			// fails.
			final PbJnaStore confStore = PbJnaStore.createFrom(configuration);
			try {
				this.stream.setConfiguration(confStore);

			} finally {
				References.cleanup(confStore);
			}
		}
	}

	/**
	 * The cached configuration is cleared so that setting the same value again afterwards is not
	 * skipped as unchanged.
	 */
	public void delConfiguration() {
		synchronized (this.monitor) {
			this.configuration = null;
			this.stream.delConfiguration();
		}
	}

	// -- API Properties

	public void setProperty(String name, Object value) {
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(value, "value");

		synchronized (this.monitor) {
			// Objects that can convert themselves to a store are written as a structured property.
			// All others are written as their toString() text.
			if (value instanceof PbToStoreConvertible) {
				final PbJnaStore confStore = PbJnaStore
						.createFrom(((PbToStoreConvertible) value).store(PbStoreOptions.TRACING_INSTANCE));
				try {
					this.stream.setPropertyStore(name, confStore);

				} finally {
					References.cleanup(confStore);
				}

			} else {
				this.stream.setPropertyString(name, value.toString());
			}
		}
	}

	/**
	 * An absent optional is written as the string "-", so the property is still set rather than
	 * left unset.
	 */
	public void setProperty(String name, PbOptional<?> value) {
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(value, "value");

		if (value.isPresent()) {
			setProperty(name, (Object) value.get());

		} else {
			setProperty(name, "-");
		}
	}

	public void setProperty(String name, PbBuffer value) {
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(value, "value");

		final PbJnaBuffer buffer = PbJnaBuffer.createFrom(value);
		try {
			synchronized (this.monitor) {
				this.stream.setPropertyBuffer(name, buffer);
			}

		} finally {
			References.cleanup(buffer);
		}
	}

	public void setProperty(String name, Throwable throwable) {
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(throwable, "throwable");

		// The stack trace is written into a buffer and stored as a binary property rather than as
		// text.
		final PbBufferOutputStream bufferOutputStream = PbBufferOutputStream.newInstance();
		throwable.printStackTrace(new PrintStream(bufferOutputStream));

		final PbJnaBuffer buffer = PbJnaBuffer.createFrom(bufferOutputStream.toBuffer());
		try {
			synchronized (this.monitor) {
				this.stream.setPropertyBuffer(name, buffer);
			}

		} finally {
			References.cleanup(buffer);
		}
	}

	public void setProperty(String name, boolean value) {
		PbArguments.checkNotNull(name, "name");

		synchronized (this.monitor) {
			this.stream.setPropertyBool(name, value);
		}
	}

	public void setProperty(String name, long value) {
		PbArguments.checkNotNull(name, "name");

		synchronized (this.monitor) {
			this.stream.setPropertyInt(name, value);
		}
	}

	public void setProperty(String name, int value) {
		PbArguments.checkNotNull(name, "name");

		synchronized (this.monitor) {
			this.stream.setPropertyInt(name, value);
		}
	}

	/**
	 * Doubles are stored as their decimal string, because there is no native floating-point
	 * property.
	 */
	public void setProperty(String name, double value) {
		setProperty(name, Double.toString(value));
	}

	public void setProperty(String name, PbStore value) {
		PbArguments.checkNotNull(name, "name");

		synchronized (this.monitor) {
			final PbJnaStore confStore = PbJnaStore.createFrom(value);
			try {
				this.stream.setPropertyStore(name, confStore);

			} finally {
				References.cleanup(confStore);
			}
		}
	}

	public void delProperty(String name) {
		PbArguments.checkNotNull(name, "name");

		synchronized (this.monitor) {
			this.stream.delProperty(name);
		}
	}

	// -- API Append: Major

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 */
	public void append(Class<?> clazz, String method, String text) {
		// The Class overloads resolve the context class to a cached simple name, while the String
		// overloads use the given name unchanged.
		appendImpl(clazz, method, text, PbOptional.empty(), false);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 */
	public void appendNotable(Class<?> clazz, String method, String text) {
		appendImpl(clazz, method, text, PbOptional.empty(), true);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 * @param object
	 *            object
	 */
	public void appendBuffer(Class<?> clazz, String method, String text, Object object, boolean highVolume) {
		appendImpl(clazz, method, text, newOptionalBuffer(object, highVolume), false);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 * @param object
	 *            object
	 */
	public void appendBufferNotable(Class<?> clazz, String method, String text, Object object, boolean highVolume) {
		appendImpl(clazz, method, text, newOptionalBuffer(object, highVolume), true);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param exception
	 *            exception
	 */
	public void appendException(Class<?> clazz, String method, Throwable exception) {
		PbArguments.checkNotNull(exception, "exception");
		// getMessage() can be null, and the text must not be null, so the class name is used for an
		// exception without a message.
		appendImpl(clazz, method, Objects.toString(exception.getMessage(), exception.getClass().getName()),
				newOptionalBuffer(exception, false), false);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param exception
	 *            exception
	 */
	public void appendExceptionNotable(Class<?> clazz, String method, Throwable exception) {
		PbArguments.checkNotNull(exception, "exception");
		appendImpl(clazz, method, Objects.toString(exception.getMessage(), exception.getClass().getName()),
				newOptionalBuffer(exception, false), true);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 * @param exception
	 *            exception
	 */
	public void appendException(Class<?> clazz, String method, String text, Throwable exception) {
		appendImpl(clazz, method, text, newOptionalBuffer(exception, false), false);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 * @param exception
	 *            exception
	 */
	public void appendExceptionNotable(Class<?> clazz, String method, String text, Throwable exception) {
		appendImpl(clazz, method, text, newOptionalBuffer(exception, false), true);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param args
	 *            message format arguments
	 */
	public void appendFmt(Class<?> clazz, String method, String format, Object... args) {
		appendImpl(clazz, method, PbStrings.format(format, args), PbOptional.empty(), false);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param args
	 *            message format arguments
	 */
	public void appendFmtNotable(Class<?> clazz, String method, String format, Object... args) {
		appendImpl(clazz, method, PbStrings.format(format, args), PbOptional.empty(), true);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param object
	 *            object
	 * @param args
	 *            message format arguments
	 */
	public void appendFmtBuffer(Class<?> clazz, String method, String format, Object object, boolean highVolume,
			Object... args) {
		appendImpl(clazz, method, PbStrings.format(format, args), newOptionalBuffer(object, highVolume), false);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param object
	 *            object
	 * @param args
	 *            message format arguments
	 */
	public void appendFmtBufferNotable(Class<?> clazz, String method, String format, Object object, boolean highVolume,
			Object... args) {
		appendImpl(clazz, method, PbStrings.format(format, args), newOptionalBuffer(object, highVolume), true);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param exception
	 *            exception
	 * @param args
	 *            message format arguments
	 */
	public void appendFmtException(Class<?> clazz, String method, String format, Throwable exception, Object... args) {
		appendImpl(clazz, method, PbStrings.format(format, args), newOptionalBuffer(exception, false), false);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param exception
	 *            exception
	 * @param args
	 *            message format arguments
	 */
	public void appendFmtExceptionNotable(Class<?> clazz, String method, String format, Throwable exception,
			Object... args) {
		appendImpl(clazz, method, PbStrings.format(format, args), newOptionalBuffer(exception, false), true);
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param exception
	 *            exception
	 * @return given exception
	 */
	public <E extends Throwable> E appendAndReturn(Class<?> clazz, String method, E exception) {
		PbArguments.checkNotNull(exception, "exception");

		// The text is the class name, followed by ": " and the message when one exists. An
		// IOException with message "x" gives "java.io.IOException: x".
		final String msg = exception.getMessage();
		// Stack traces are never treated as high volume, so they are kept even while the stream
		// refuses high-volume messages.
		appendBuffer(clazz, method,
				msg != null ? (exception.getClass().getName() + ": " + msg) : exception.getClass().getName(), exception,
				false);
		return exception;
	}

	/**
	 * 
	 * @param clazz
	 *            context class
	 * @param method
	 *            context method
	 * @param exception
	 *            exception
	 * @return given exception
	 */
	public <E extends Throwable> E appendAndReturn(Class<?> clazz, String method, String message, E exception) {
		PbArguments.checkNotNull(exception, "exception");

		appendBuffer(clazz, method, message, exception, false);
		return exception;
	}

	// -- API Append: Minor

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 */
	public void append(String className, String method, String text) {
		appendImpl(className, method, text, PbOptional.empty(), false);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 */
	public void appendNotable(String className, String method, String text) {
		appendImpl(className, method, text, PbOptional.empty(), true);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 * @param object
	 *            object
	 */
	public void appendBuffer(String className, String method, String text, Object object, boolean highVolume) {
		appendImpl(className, method, text, newOptionalBuffer(object, highVolume), false);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 * @param object
	 *            object
	 */
	public void appendBufferNotable(String className, String method, String text, Object object, boolean highVolume) {
		appendImpl(className, method, text, newOptionalBuffer(object, highVolume), true);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param exception
	 *            exception
	 */
	public void appendException(String className, String method, Throwable exception) {
		PbArguments.checkNotNull(exception, "exception");
		appendImpl(className, method, Objects.toString(exception.getMessage(), exception.getClass().getName()),
				newOptionalBuffer(exception, false), false);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param exception
	 *            exception
	 */
	public void appendExceptionNotable(String className, String method, Throwable exception) {
		PbArguments.checkNotNull(exception, "exception");
		appendImpl(className, method, Objects.toString(exception.getMessage(), exception.getClass().getName()),
				newOptionalBuffer(exception, false), true);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 * @param exception
	 *            exception
	 */
	public void appendException(String className, String method, String text, Throwable exception) {
		appendImpl(className, method, text, newOptionalBuffer(exception, false), false);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param text
	 *            message text
	 * @param exception
	 *            exception
	 */
	public void appendExceptionNotable(String className, String method, String text, Throwable exception) {
		appendImpl(className, method, text, newOptionalBuffer(exception, false), true);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param args
	 *            message format arguments
	 */
	public void appendFmt(String className, String method, String format, Object... args) {
		appendImpl(className, method, PbStrings.format(format, args), PbOptional.empty(), false);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param args
	 *            message format arguments
	 */
	public void appendFmtNotable(String className, String method, String format, Object... args) {
		appendImpl(className, method, PbStrings.format(format, args), PbOptional.empty(), true);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param object
	 *            object
	 * @param args
	 *            message format arguments
	 */
	public void appendFmtBuffer(String className, String method, String format, Object object, boolean highVolume,
			Object... args) {
		appendImpl(className, method, PbStrings.format(format, args), newOptionalBuffer(object, highVolume), false);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param object
	 *            object
	 * @param args
	 *            message format arguments
	 */
	public void appendFmtBufferNotable(String className, String method, String format, Object object, boolean highVolume,
			Object... args) {
		appendImpl(className, method, PbStrings.format(format, args), newOptionalBuffer(object, highVolume), true);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param exception
	 *            exception
	 * @param args
	 *            message format arguments
	 */
	public void appendFmtException(String className, String method, String format, Throwable exception,
			Object... args) {
		appendImpl(className, method, PbStrings.format(format, args), newOptionalBuffer(exception, false), false);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param format
	 *            message format
	 * @param exception
	 *            exception
	 * @param args
	 *            message format arguments
	 */
	public void appendFmtExceptionNotable(String className, String method, String format, Throwable exception,
			Object... args) {
		appendImpl(className, method, PbStrings.format(format, args), newOptionalBuffer(exception, false), true);
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param exception
	 *            exception
	 * @return given exception
	 */
	public <E extends Throwable> E appendAndReturn(String className, String method, E exception) {
		PbArguments.checkNotNull(exception, "exception");

		final String msg = exception.getMessage();
		appendBuffer(className, method,
				msg != null ? (exception.getClass().getName() + ": " + msg) : exception.getClass().getName(), exception,
				false);
		return exception;
	}

	/**
	 * 
	 * @param className
	 *            context class name
	 * @param method
	 *            context method
	 * @param exception
	 *            exception
	 * @return given exception
	 */
	public <E extends Throwable> E appendAndReturn(String className, String method, String message, E exception) {
		PbArguments.checkNotNull(exception, "exception");

		appendBuffer(className, method, message, exception, false);
		return exception;
	}

	// -- API Anchors

	/**
	 * Provide a factory for parent-child message anchors.
	 * 
	 * @param type
	 *            anchor type
	 * @return factory instance
	 */
	public TraceAnchorFactory newAnchorFactory(TraceAnchor.Type type) {
		PbArguments.checkNotNull(type, "type");

		// This locks the base object's monitor, not this.monitor, so that it is serialized with
		// release. It fails once the stream has been released.
		synchronized (isMonitor) {
			checkReleased();

			switch (type) {
			case CHILD:
				return (TraceAnchorFactory) References.retain(fixChildFactory);

			case PARENT:
				return (TraceAnchorFactory) References.retain(fixParentFactory);

			default:
				throw new UnimplementedEnumError(type);
			}
		}
	}

	/**
	 * Provide possibly shared factory for parent-child message anchors.
	 * 
	 * @param type
	 *            anchor type
	 * @return factory instance
	 */
	public TraceAnchorFactory anchorFactory(TraceAnchor.Type type) {
		PbArguments.checkNotNull(type, "type");

		synchronized (isMonitor) {
			checkReleased();

			switch (type) {
			case CHILD:
				return this.fixChildFactory;

			case PARENT:
				return this.fixParentFactory;

			default:
				throw new UnimplementedEnumError(type);
			}
		}
	}

	/**
	 * Create a new parent or child message anchor. The annotation used will be {@code null}.
	 * 
	 * @param anchorType
	 *            anchor type
	 * @return anchor instance
	 */
	public TraceAnchor newAnchor(TraceAnchor.Type anchorType) {
		return new TraceAnchor(this.stream, anchorType);
	}

	/**
	 * Create a new parent or child message anchor. A specific annotation can be provided.
	 * 
	 * @param annotation
	 *            annotation
	 * @param anchorType
	 *            anchor type
	 * @return anchor instance
	 */
	public TraceAnchor newAnchor(String annotation, TraceAnchor.Type anchorType) {
		return new TraceAnchor(this.stream, annotation, anchorType);
	}

	/**
	 * Create a new parent message anchor. The annotation used will be {@code null}.
	 * 
	 * @return anchor instance
	 */
	public TraceAnchor newParentAnchor() {
		return new TraceAnchor(this.stream, TraceAnchor.Type.PARENT);
	}

	/**
	 * Create a new child message anchor. The annotation used will be {@code null}.
	 * 
	 * @return anchor instance
	 */
	public TraceAnchor newChildAnchor() {
		return new TraceAnchor(this.stream, TraceAnchor.Type.CHILD);
	}

	/**
	 * Get a factory for parent anchors (e.g. annotation {@code null}).
	 * 
	 * @return factory instance
	 */
	public TraceAnchorFactory getParentAnchorFactory() {
		synchronized (isMonitor) {
			checkReleased();
			return (TraceAnchorFactory) References.retain(this.fixParentFactory);
		}
	}

	/**
	 * Get a factory for parent anchors (e.g. annotation {@code null}).
	 * 
	 * @return factory instance
	 */
	public TraceAnchorFactory parentAnchorFactory() {
		synchronized (isMonitor) {
			checkReleased();
			return this.fixParentFactory;
		}
	}

	/**
	 * Get a factory for parent anchors.
	 * 
	 * @param annotation
	 *            annotation
	 * @return factory instance
	 */
	public TraceAnchorFactory newParentAnchorFactory(String annotation) {
		PbArguments.checkNotNull(annotation, "annotation");

		synchronized (isMonitor) {
			checkReleased();
			return new TraceAnchorFactoryImpl(this.stream, TraceAnchor.Type.PARENT, annotation);
		}
	}

	/**
	 * Get a factory for child anchors (e.g. annotation {@code null}).
	 * 
	 * @return factory instance
	 */
	public TraceAnchorFactory getChildAnchorFactory() {
		synchronized (isMonitor) {
			checkReleased();
			return (TraceAnchorFactory) References.retain(this.fixChildFactory);
		}
	}

	/**
	 * Get a factory for child anchors (e.g. annotation {@code null}).
	 * 
	 * @return factory instance
	 */
	public TraceAnchorFactory childAnchorFactory() {
		synchronized (isMonitor) {
			checkReleased();
			return this.fixChildFactory;
		}
	}

	/**
	 * Get a factory for child anchors.
	 * 
	 * @return factory instance
	 */
	public TraceAnchorFactory newChildAnchorFactory(String annotation) {
		PbArguments.checkNotNull(annotation, "annotation");

		synchronized (isMonitor) {
			checkReleased();
			return new TraceAnchorFactoryImpl(this.stream, TraceAnchor.Type.CHILD, annotation);
		}
	}

	/**
	 * Creates anchors of one type, with an optional fixed annotation, on the stream it was built
	 * with. It retains that stream for its own lifetime.
	 */
	private static final class TraceAnchorFactoryImpl extends BaseReferenceCountedObject implements TraceAnchorFactory {
		private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TraceModule.INSTANCE,
				TraceAnchorFactoryImpl.class);

		private final TraceAnchor.Type anchorType;
		private final TrJnaStream trStream;
		private final String annotation; // MAY be null

		private TraceAnchorFactoryImpl(TrJnaStream trStream, TraceAnchor.Type anchorType) {
			super(SORT);
			PbArguments.checkNotNull(trStream, "trStream");
			PbArguments.checkNotNull(anchorType, "anchorType");

			// The factory may outlive the owning TraceStream, so it holds its own reference to the
			// native stream.
			this.trStream = References.retain(trStream);
			this.anchorType = anchorType;
			this.annotation = null;
		}

		private TraceAnchorFactoryImpl(TrJnaStream trStream, TraceAnchor.Type anchorType, String annotation) {
			super(SORT);
			PbArguments.checkNotNull(trStream, "trStream");
			PbArguments.checkNotNull(anchorType, "anchorType");
			PbArguments.checkNotNull(annotation, "annotation");

			this.trStream = References.retain(trStream);
			this.anchorType = anchorType;
			this.annotation = annotation;
		}

		@Override
		public void createAndComplete(TraceStream stream) {
			PbArguments.checkNotNull(stream, "stream");

			final TraceAnchor anchor;
			if (this.annotation == null) {
				anchor = new TraceAnchor(this.trStream, this.anchorType);

			} else {
				anchor = new TraceAnchor(this.trStream, this.annotation, this.anchorType);
			}

			// The anchor is created per call and released even if completing it fails.
			try {
				anchor.complete(stream);

			} finally {
				References.cleanup(anchor);
			}
		}

		public void createAndComplete(TrJnaStream stream) {
			PbArguments.checkNotNull(stream, "stream");

			final TraceAnchor anchor;
			if (this.annotation == null) {
				anchor = new TraceAnchor(this.trStream, this.anchorType);

			} else {
				anchor = new TraceAnchor(this.trStream, this.annotation, this.anchorType);
			}

			try {
				anchor.complete(stream);

			} finally {
				References.cleanup(anchor);
			}
		}

		// -- PbRcBaseObject

		@Override
		protected void onRelease() {
			References.cleanup(this.trStream);
			super.onRelease();
		}
	}

	// -- PbRcBaseObject

	@Override
	protected void onRelease() {
		// Releases the native stream reference held by this object and the two shared factories.
		// Each factory also holds its own retained reference to the stream, which it releases in
		// its own onRelease.
		References.cleanup(this.stream);
		References.cleanup(this.fixParentFactory);
		References.cleanup(this.fixChildFactory);
		super.onRelease();
	}

	// -- Internal

	private PbOptional<PbBuffer> newOptionalBuffer(Object object, boolean highVolume) {
		// High-volume payloads are dropped while the stream refuses them, but the message text is
		// still appended without them.
		if ((!highVolume) || isAcceptingHighVolumeMessages()) {
			if (object instanceof Throwable) {
				Throwable throwable = ((Throwable) object);
				PbBufferOutputStream bufferOutputStream = PbBufferOutputStream.newInstance();
				throwable.printStackTrace(new PrintStream(bufferOutputStream));
				return PbOptional.of(bufferOutputStream.toBuffer());

			} else if (object instanceof PbBuffer) {
				return PbOptional.of(PbBuffer.copyOf(((PbBuffer) object)));

			} else if (object instanceof byte[]) {
				return PbOptional.of(PbBuffer.copyOf((byte[]) object));

			} else if (object instanceof PbStore) {
				return PbOptional
						.of(((PbStore) object).encodeToImmutableBuffer(PbStore.EncodingType.TEXTUAL_ENCODING));

			} else if (object != null) {
				try {
					return PbOptional.of(PbBuffer.copyOf(object.toString().getBytes("UTF-8")));

				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java platform must support, so this exception
					// cannot occur.
					throw new AssertionError(e);
				}
			}
		}
		return PbOptional.empty();
	}

	/**
	 * Resolves the simple name for a context class, caches it in the shared map and delegates to
	 * the string overload. Two threads can both compute a missing name, but they store the same
	 * value, so the race is harmless.
	 */
	private void appendImpl(Class<?> clazz, String method, String text, PbOptional<PbBuffer> buffer, boolean notable) {
		PbArguments.checkNotNull(clazz, "clazz");

		String simpleName = this.simpleNames.get(clazz);
		if (simpleName == null) {
			simpleName = clazz.getSimpleName();
			// Anonymous classes have an empty simple name, so one is derived from the binary name.
			// For "a.b.Outer$1", the first loop skips the trailing "1" and "$" and stops on 'r'.
			// The second loop walks back to the '.' before "Outer", and the substring after it
			// gives "Outer$".
			if (simpleName.isEmpty()) {
				// Anonymous class: strip the trailing "$<digits>" and take the enclosing simple name
				final String name = clazz.getName();

				int i;
				for (i = (name.length() - 1); i >= 0; --i) {
					final char ch = name.charAt(i);
					if ((!Character.isDigit(ch)) && (ch != '$')) {
						break;
					}
				}
				for (; i >= 0; --i) {
					final char ch = name.charAt(i);
					if ((ch == '$') || (ch == '.')) {
						break;
					}
				}
				// If no '$' or '.' was found, i is -1 and simpleName stays empty. It then falls
				// through to the "$Anonymous" placeholder.
				if (i >= 0) {
					simpleName = name.substring(i + 1);
				}
				if (simpleName.isEmpty()) {
					simpleName = "$Anonymous";
				}
			}
			this.simpleNames.put(clazz, simpleName);
		}

		appendImpl(simpleName, method, text, buffer, notable);
	}

	/**
	 * Builds "[className.method] text" and appends it, with the buffer as payload when present. An
	 * empty method name, or one equal to the class name, is written as "<init>", so "[Foo.Foo] x"
	 * becomes "[Foo.<init>] x". None of the three strings may be null.
	 */
	private void appendImpl(String className, String method, String text, PbOptional<PbBuffer> buffer, boolean notable) {
		PbArguments.checkNotNull(className, "className");
		PbArguments.checkNotNull(method, "method");
		PbArguments.checkNotNull(text, "text");

		if (method.isEmpty() || method.equals(className)) {
			method = "<init>";
		}

		// The exact length of the message is summed ahead so the builder never has to grow. For
		// class "Foo", method "run" and text "hi" that is 1 + 3 + 1 + 3 + 2 + 2 = 12.
		int msgLength;
		msgLength = "[".length();
		msgLength += className.length();
		msgLength += ".".length();
		msgLength += method.length();
		msgLength += "] ".length();
		msgLength += text.length();

		final StringBuilder messageBuilder = new StringBuilder(msgLength);
		messageBuilder.append('[');
		messageBuilder.append(className);
		messageBuilder.append(".");
		messageBuilder.append(method);
		messageBuilder.append("] ");
		messageBuilder.append(text);

		if (buffer.isPresent()) {
			// The payload is copied into a native buffer, which is released in the finally block
			// whether or not the append succeeds.
			final PbJnaBuffer pbBuffer = PbJnaBuffer.createFromBytes(buffer.get().toByteArray());

			try {
				synchronized (this.monitor) {
					// A notable message on a stream that is not itself notable sets the flag on
					// the native stream for this one append and then removes it again. The field
					// stays false, and holding the monitor keeps setNotable and delNotable from
					// interleaving with this toggle.
					if (notable && (!this.notable)) {
						this.stream.setNotable();
						this.stream.appendBuffer(pbBuffer, false, messageBuilder.toString());
						this.stream.delNotable();

					} else {
						this.stream.appendBuffer(pbBuffer, false, messageBuilder.toString());
					}
				}

			} finally {
				References.cleanup(pbBuffer);
			}

		} else {
			synchronized (this.monitor) {
				if (notable && (!this.notable)) {
					this.stream.setNotable();
					this.stream.append(messageBuilder.toString());
					this.stream.delNotable();

				} else {
					this.stream.append(messageBuilder.toString());
				}
			}
		}
	}
}
