import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Demo and ImageRender as processes of their own, as the README starts them: both end in
 * System.exit or a wait for their writer thread.
 */
class ProgramsTest {
	@TempDir
	Path dir;

	private ProcessBuilder java(String... args) {
		// The running JVM and this test's class path, so the child finds the same classes.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		// Files instead of undrained pipes, which could fill and block the child; ImageRender's
		// PNG lands in dir.
		return new ProcessBuilder(command).directory(dir.toFile())
				.redirectOutput(dir.resolve("out.txt").toFile()).redirectError(dir.resolve("err.txt").toFile());
	}

	private String read(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void demoLoadsEveryScenePlaysTheMusicAndKeepsDrawing() throws Exception {
		Process demo = java("Demo", "320", "180").start();
		try {
			assertFalse(demo.waitFor(20, TimeUnit.SECONDS), "Demo ended: " + read("err.txt"));
			String out = read("out.txt");
			assertTrue(out.contains("start") && out.contains("Before tick 1: 0"), out);
			// A scene shader that fails prints its exception here
			assertFalse(read("err.txt").contains("Exception"), read("err.txt"));
		} finally {
			demo.destroyForcibly();
		}
	}

	@Test
	void imageRenderJoinsItsTilesIntoOnePicture() throws Exception {
		ProcessBuilder render = java("ImageRender");
		// Under Xvfb llvmpipe reads the front buffer back as zeros; softpipe gives the tile
		render.environment().put("GALLIUM_DRIVER", "softpipe");
		assertTrue(render.start().waitFor(5, TimeUnit.MINUTES));
		BufferedImage image = ImageIO.read(dir.resolve("3840x2160f1s1_0000.png").toFile());
		assertEquals(3840, image.getWidth());
		assertEquals(2160, image.getHeight());
		// laser's red grows to the right and its blue upwards
		assertTrue((image.getRGB(3839, 2159) >> 16 & 0xFF) > 100 && (image.getRGB(0, 2159) >> 16 & 0xFF) < 20);
		assertTrue((image.getRGB(0, 0) & 0xFF) > 100 && (image.getRGB(0, 2159) & 0xFF) < 20);
		// The laser runs on unbroken across the borders of the 960 x 540 tiles
		for (int y = 0; y < 2160; y += 5)
			assertNear(image.getRGB(959, y), image.getRGB(960, y));
		for (int x = 0; x < 3840; x += 5)
			assertNear(image.getRGB(x, 1619), image.getRGB(x, 1620));
	}

	private static void assertNear(int rgb, int next) {
		// Shifts 0, 8, 16 compare blue, green and red within 12; alpha is not checked.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(rgb >> shift & 0xFF, next >> shift & 0xFF, 12, Integer.toHexString(rgb) + " " + Integer.toHexString(next));
	}
}
