/*
 * Opens one hidden 64 by 64 GLFW window and makes its context current before any test, because
 * GLSLProgram, FBO and Texture call GL while they are constructed. The tests check failure
 * messages, the draw buffer after an FBO and the texture's row order, and teardown destroys the
 * window and ends GLFW.
 */
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;

class GLSLProgramTextureTest {
	private static long window;

	@BeforeAll
	static void context() {
		assertTrue(glfwInit());
		glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
		window = glfwCreateWindow(64, 64, "test", 0, 0);
		glfwMakeContextCurrent(window);
		GL.createCapabilities();
	}

	@AfterAll
	static void close() {
		glfwDestroyWindow(window);
		glfwTerminate();
	}

	@Test
	void failedShadersNameTheFileAndGLsLog() {
		// The fragment shader fails to compile, so the message must hold its path and text from
		// GL's info log.
		Exception compile = assertThrows(RuntimeException.class, () -> new GLSLProgram("shaders/vertex.vert", "broken.frag"));
		assertTrue(compile.getMessage().contains("broken.frag") && compile.getMessage().contains("undefinedCall"),
				compile.getMessage());
		// The vertex resource is missing, so the constructor throws before broken.frag is read.
		Exception missing = assertThrows(RuntimeException.class, () -> new GLSLProgram("/shaders/none.vert", "broken.frag"));
		assertTrue(missing.getMessage().contains("/shaders/none.vert"), missing.getMessage());
	}

	@Test
	void depthFBOLeavesTheWindowDrawingToItsBackBuffer() {
		new FBO(16, 16).free();
		assertEquals(GL_BACK, glGetInteger(GL_DRAW_BUFFER));
	}

	@Test
	void textureIsUploadedBottomRowFirst() {
		// updown.png: a red pixel above a blue one
		Texture texture = new Texture("updown.png");
		glBindTexture(GL_TEXTURE_2D, texture.textureID);
		ByteBuffer pixels = BufferUtils.createByteBuffer(8);
		glGetTexImage(GL_TEXTURE_2D, 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
		// The bottom row comes first, so texel 0 is the blue pixel and texel 1 the red one; & 255
		// undoes byte sign extension.
		assertArrayEquals(new int[] { 0, 0, 255, 255, 255, 0, 0, 255 },
				new int[] { pixels.get(0) & 255, pixels.get(1) & 255, pixels.get(2) & 255, pixels.get(3) & 255,
						pixels.get(4) & 255, pixels.get(5) & 255, pixels.get(6) & 255, pixels.get(7) & 255 });
	}
}
