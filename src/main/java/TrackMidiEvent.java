public class TrackMidiEvent {
	
	int track;
	
	int channel;
	
	int key;
	
	int velocity;
	
	/** Whether the event is a note-on. */
	boolean on;
	
	/**
	 * Track is the index within the sequence, and channel, key and velocity come straight from the
	 * short message.
	 */
	public TrackMidiEvent(int t, int c, int k, int v, boolean o) {
		track = t;
		channel = c;
		key = k;
		velocity = v;
		on = o;
	}
}
