package demo;

/**
 * Wall-clock time (ms) at which the music started; MIDISong sets and reads it.
 */
public class StartTime {
	/**
	 * Mutable and static, so a test can move it back to jump the song ahead.
	 */
	public static long startTime;
}
