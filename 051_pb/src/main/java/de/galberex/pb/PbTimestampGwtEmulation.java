package de.galberex.pb;

final class PbTimestampGwtEmulation
{

	// Milliseconds from the monotonic nanosecond clock.
	public static long getNow()
	{
		// Milliseconds from System.nanoTime: only differences are meaningful, and the origin is
		// arbitrary.
		return (System.nanoTime() / 1000000);
	}

	private PbTimestampGwtEmulation()
	{
		// Intentionally empty.
	}

}
