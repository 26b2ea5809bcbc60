import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import demo.StartTime;

class MIDISongTest {
	// One drum step: the 258410 ms song over 536 steps
	private static final double STEP = 258410 / 536.0;

	@Test
	void drumPatternDrivesTheUniformsAndStopClosesTheSequencer() {
		MIDISong song = new MIDISong();
		float[] midi = song.getMIDI();
		// Step 0 never hits, and no drum has sounded yet
		assertEquals(0, song.incDrum);
		assertEquals(0, midi[0]);

		// Half a step in keeps the clock clear of a step boundary, so timing jitter can't change
		// the step.
		StartTime.startTime = System.currentTimeMillis() - (long) (1.5 * STEP);
		midi = song.getMIDI();
		assertEquals(1, song.incDrum);
		assertTrue(midi[0] > 0.9);
		// Slot 75, the post pass's drum, lights only on slow-section hits
		assertEquals(0, midi[75]);

		// Steps 2 to 33 hit, 34 opens the slow section with a hit, 35 is silent
		StartTime.startTime = System.currentTimeMillis() - (long) (35.5 * STEP);
		midi = song.getMIDI();
		assertEquals(34, song.incDrum);
		assertTrue(midi[75] > 0.9);

		song.stop();
		assertFalse(song.sequencer.isOpen());
	}
}
