/*
 * Drives a beat and note-intensity feed timed against an Ogg clip. The constructor builds a
 * two-pass drum pattern and indexes every short message of a bundled MIDI file by tick. It then
 * opens a sequencer on that file, plays the clip and stamps the shared start time. Each getMIDI
 * call measures wall-clock time from that stamp, advances the drum step and MIDI position to
 * match, and refreshes a 100-float array. restart moves the stamp and rewinds both positions; stop
 * halts the clip and closes the sequencer.
 */
import demo.StartTime;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import sound.OggClip;

public class MIDISong {
	
	Sequencer sequencer = null;
	/**
	 * MIDI tick reached by the previous getMIDI call; the next call applies the events from here
	 * up to its new tick.
	 */
	int prevTick = 0;
	int tick = 0;
	int compactKeys = 10;
	/**
	 * Output handed to callers by reference: ten rows of ten folded key slots, rewritten in place
	 * by each getMIDI call.
	 */
	float[] midiCompacted = new float[compactKeys * 10];
	/**
	 * Held velocity per row and key, with row = track * 16 + channel; it is sized with one spare
	 * track's worth of rows.
	 */
	int[][] currentVel;
	int channels = 16;
	int keys = 128;
	Map<Integer, List<TrackMidiEvent>> eventMap = new HashMap<Integer, List<TrackMidiEvent>>();
	int slowLen = 32;
	int slowStart = 34;
	/**
	 * Drum steps per pass; drumTicks covers two passes, which getMIDI spreads over durationMilli.
	 */
	int len = 268;
	int drumTicks = len*2;
	int[] drums = new int[drumTicks];
	int lastDrumType = 0;
	float vel = 0.0f;
	int drumTick = 0;
	/**
	 * Set far in the past so that pow(0.995, m) in getMIDI is about zero until the first hit.
	 */
	long lastDrum = System.currentTimeMillis()-9999999;
	long durationMilli = 258410;
	/**
	 * Counts drum hits; it grows by 1 for each nonzero step that getMIDI passes.
	 */
	public double incDrum = 0.0;
	OggClip ogg;

	public MIDISong() {
		// drum pattern, two passes: 1 = regular hit, 2 = hit inside the slow section
		for (int i = 0; i < 2; i++) {
		for (int j = 0; j < len; j++) {
			int n = len*i + j;
			// Step 0 of each pass stays silent, and slow-window steps hit only at offsets 0, 3 and
			// 5 of each 8. For example, j=37 gives r=3 and type 2, while j=36 is left at 0.
			if (j == 0) drums[n] = 0; else
				if (j >= slowStart && j < slowStart + slowLen) {
					int r = (j-slowStart) % 8;
					if (r == 0 || r == 3 || r == 5) drums[n] = 2;
				} else drums[n] = 1;
		}}
		Sequence sequence = null;
		try (InputStream in = MIDISong.class.getResourceAsStream("midi/drum.mid")) {
			sequence = MidiSystem.getSequence(in);
		} catch (InvalidMidiDataException | IOException e) {
			e.printStackTrace();
		}
		long ticks = 0;
		for (Track track : sequence.getTracks()) {
			// Length in ticks is the largest last-event tick over all tracks; it is only printed.
			ticks = Math.max(ticks, track.get(track.size()-1).getTick());
		}
		System.out.println("Ticks " + ticks);
		currentVel = new int[channels * (sequence.getTracks().length+1)][keys];
		for (int track = 0; track < sequence.getTracks().length; track++) {
			for (int i = 0; i < sequence.getTracks()[track].size(); i++) {
				MidiEvent event = sequence.getTracks()[track].get(i);

				MidiMessage message = event.getMessage();
				if (message instanceof ShortMessage) {
					ShortMessage sm = (ShortMessage) message;
						int tick = (int) event.getTick();
						List<TrackMidiEvent> events = eventMap.get(tick);
						int channel = sm.getChannel();
						int key = sm.getData1();
						int velocity = sm.getData2();
						// Any short message that isn't NOTE_ON, controller changes included, is
						// stored as off, so applying it zeroes the velocity slot named by its
						// first data byte.
						boolean on = (sm.getCommand() == ShortMessage.NOTE_ON);
						TrackMidiEvent tme = new TrackMidiEvent(track, channel, key, velocity, on);
						if (events == null) {
							List<TrackMidiEvent> newList = new ArrayList<TrackMidiEvent>();
							newList.add(tme);
							eventMap.put(tick, newList);
						}
						else events.add(tme);
				}
			}
		}
		try {
			sequencer = MidiSystem.getSequencer();
		} catch (MidiUnavailableException e) {
			e.printStackTrace();
		}
		try {
			sequencer.open();
		} catch (MidiUnavailableException e) {
			e.printStackTrace();
		}
		try {
			sequencer.setSequence(sequence);
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}

		ogg = null;
		try {
			ogg = new OggClip(OggClip.class.getResourceAsStream("b27_dance_8.ogg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		ogg.play();
		// Both clocks in getMIDI count from this stamp, taken after play has been called.
		StartTime.startTime = System.currentTimeMillis();
		System.out.println("start");
	}
	
	float[] getMIDI() {
		long elapsedMilli = System.currentTimeMillis() - StartTime.startTime;
		// Maps elapsed time linearly onto the 536 steps; for example, 129205 ms gives
		// 536*129205/258410 = 268, the first step of the second pass.
		int t = (int) (drumTicks * elapsedMilli / durationMilli);
		while (drumTick <= t) {
			if (drums[drumTick % drums.length] != 0) { lastDrum = System.currentTimeMillis(); lastDrumType = drums[drumTick%drums.length]; incDrum += 1.0; }
			drumTick++;
		}
		
		// Position inside the looping sequence in ms, read 700 ms ahead; dividing by ms per tick
		// turns it into a tick.
		long elapsedMilliSeconds = (System.currentTimeMillis() - StartTime.startTime + 700) % (sequencer.getMicrosecondLength() / 1000);
		int tick = (int) (elapsedMilliSeconds / (sequencer.getMicrosecondLength()/1000.0 / sequencer.getTickLength()));
		// Applies every tick from the previous position up to now; after a wrap it runs on to the
		// sequence's last tick and then from 0.
		int ticks = (int) sequencer.getTickLength() + 1;
		for (int i = prevTick; i <= (tick < prevTick ? tick + ticks : tick); i++) {
			List<TrackMidiEvent> events = eventMap.get(i % ticks);
			if (events != null)
			for (TrackMidiEvent event : events) {
				int vel = event.on ? event.velocity : 0;
				currentVel[event.track * channels + event.channel][event.key] = vel;
			}
		}
		prevTick = tick;
		
		float[] midi = new float[288*compactKeys];
		// Folds each row's 128 keys into 10 slots by key mod 10, keeping the loudest value, so
		// velocity 127 becomes 0.635. Rows past 287 would overrun midi.
		for (int c = 0; c < currentVel.length; c++) {
			for (int k = 0; k < currentVel[c].length; k++) {
				midi[c*compactKeys + k % compactKeys] = Math.max(currentVel[c][k] * 0.005f, midi[c*compactKeys + k % compactKeys]);
			}
		}
		HashMap<Integer, Integer> trans = new HashMap<Integer, Integer>();
		// Only folded row 117, which is track 7 channel 5, is routed, to output row 4, where it
		// decays by 0.95 per call unless a louder value arrives.
		trans.put(117, 4);
		for (int i = 0; i < midi.length; i++) {
			int channel = i / compactKeys;
			int key = i % compactKeys;
			if (midi[i] != 0 && !trans.containsKey(channel)) System.err.println("missing trans " + channel);
			if (trans.containsKey(channel)) {
				float decay = 0.95f;
				midiCompacted[trans.get(channel) * compactKeys + key] = Math.max(midi[channel*compactKeys + key], midiCompacted[trans.get(channel) * compactKeys + key] * decay);
			}
		}
		for (int i = 0; i < midiCompacted.length; i++) {
			// Each entry becomes 0.995 raised to the ms since the last drum hit, so 200 ms gives
			// about 0.37. Entry 75 takes that value only when the hit was a slow-section type 2,
			// and is 0 otherwise.
			long m = System.currentTimeMillis() - lastDrum;
			if (i == 75) {
				if (lastDrumType == 2)
					midiCompacted[i] = (float) Math.pow(0.995, m);
				else
					midiCompacted[i] = 0.0f;
			} else
				midiCompacted[i] = (float) Math.pow(0.995, m);
		}

		return midiCompacted;
	}

	public void stop() {
		ogg.stop();
		sequencer.close();
	}
	
	public void restart() {
		// Resets the shared start time and the drum step and MIDI position that count from it; held
		// velocities keep their values.
		StartTime.startTime = System.currentTimeMillis();
		drumTick = 0;
		prevTick = 0;
	}
}
