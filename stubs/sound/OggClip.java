package sound;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Replacement for the outside sound.OggClip player, which no registry here serves: only the
 * members that MIDISong and Demo call. Decodes Ogg Vorbis through Java Sound with vorbisspi and
 * plays it on a SourceDataLine.
 */
public class OggClip {
	private final AudioInputStream pcm;
	private SourceDataLine line;
	private float gain = 1;
	private volatile boolean stopped;

	/**
	 * A stream that Java Sound can't decode gives an IOException.
	 */
	public OggClip(InputStream in) throws IOException {
		if (in == null)
			throw new IOException("No Ogg stream");
		try {
			AudioInputStream ogg = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
			AudioFormat f = ogg.getFormat();
			AudioFormat pcmFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16,
					f.getChannels(), f.getChannels() * 2, f.getSampleRate(), false);
			pcm = AudioSystem.getAudioInputStream(pcmFormat, ogg);
		} catch (UnsupportedAudioFileException | IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Plays the clip once from a background thread.
	 */
	public void play() {
		new Thread(() -> {
			try {
				SourceDataLine l = AudioSystem.getSourceDataLine(pcm.getFormat());
				l.open(pcm.getFormat());
				synchronized (this) {
					line = l;
					applyGain();
				}
				l.start();
				byte[] buffer = new byte[4096];
				int n;
				// The decoder may read 0 bytes before its end; only -1 ends the clip.
				while (!stopped && (n = pcm.read(buffer)) != -1)
					l.write(buffer, 0, n);
				if (!stopped)
					l.drain();
				l.close();
				pcm.close();
			} catch (LineUnavailableException | IOException e) {
				e.printStackTrace();
			}
		}, "OggClip").start();
	}

	/**
	 * g runs from 0 (silent) to 1 (full volume); it is kept for a line that opens later.
	 */
	public synchronized void setGain(float g) {
		gain = g;
		applyGain();
	}

	public void setDefaultGain() {
		setGain(1);
	}

	private void applyGain() {
		if (line != null && line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			FloatControl control = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
			control.setValue(Math.max(control.getMinimum(), (float) (20 * Math.log10(gain))));
		}
	}

	public void stop() {
		stopped = true;
	}
}
