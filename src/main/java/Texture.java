/*
 * Reads an image from the classpath with ImageIO, repacks its pixels into a direct RGBA byte
 * buffer and uploads it as a 2D texture whose id stays in textureID. The binding is cleared at the
 * end, so callers bind textureID themselves before sampling.
 */
import static org.lwjgl.opengl.GL11.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;

/**
 * A PNG from the classpath as an RGBA GL_TEXTURE_2D, linear filtered and repeating.
 */
public class Texture {
	public int textureID;

	public Texture(String path) {
		BufferedImage image;
		try (InputStream in = Texture.class.getResourceAsStream(path)) {
			if (in == null)
				throw new RuntimeException("Texture not found: " + path);
			image = ImageIO.read(in);
		} catch (IOException e) {
			throw new RuntimeException("Texture not read: " + path, e);
		}
		int width = image.getWidth();
		int height = image.getHeight();
		ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
		// GL takes the bottom row first, so fragCoord / iResolution samples the image upright.
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {
				int argb = image.getRGB(x, y);
				// getRGB packs ARGB, so the shifts emit red, green, blue, then alpha to match
				// GL_RGBA, and each byte cast keeps only the low 8 bits: 0xFFFF0000 becomes FF 00
				// 00 FF.
				pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >> 24));
			}
		}
		// Flip moves position back to 0 and sets the limit to the bytes written, so the upload
		// reads the whole image.
		pixels.flip();

		textureID = glGenTextures();
		glBindTexture(GL_TEXTURE_2D, textureID);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
		glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
		glBindTexture(GL_TEXTURE_2D, 0);
	}
}
