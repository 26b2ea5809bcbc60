import static org.lwjgl.glfw.Callbacks.*;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;
import static org.lwjgl.system.MemoryStack.*;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Stack;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/**
 * Plays a stack of fragment-shader scenes: each frame renders the current scene into an offscreen
 * texture, then draws that texture to the window through a post-processing shader.
 */
public class Demo {
	public static final boolean debug = false;

	private long window;
	private int vertexCount;
	private int vaoId;
	private int vboId;
	private long tick;
	private int windowWidth;
	private int windowHeight;
	private long start; // Start time of current scene (ns)
	private final boolean music = true;

	private MIDISong midiSong;

	private boolean pause = false;
	private long pauseTime = -1;

	/**
	 * The top of the stack is the scene on screen; nextScene pops it when its duration runs out.
	 */
	Stack<Scene> scenes = new Stack<Scene>();

	private FBO firstPass;
	private GLSLProgram postShader;

	private Pendulum pendulum;

	/**
	 * init must run before addScenes, so the GL context is current before scenes build their
	 * shader programs and textures.
	 */
	public void run(boolean full, int width, int height) {
		this.windowWidth = width;
		this.windowHeight = height;
		pendulum = new Pendulum(false);

		init(full);

		addScenes();

		loop();

		// Free the window callbacks and destroy the window
		glfwFreeCallbacks(window);
		glfwDestroyWindow(window);

		// Terminate GLFW and free the error callback
		glfwTerminate();
		// glfwSetErrorCallback returns the callback it replaces, which is the one set in init;
		// that one is freed here.
		glfwSetErrorCallback(null).free();
	}

	private void addScenes() {
		// Scenes are inserted at the bottom of the stack, so the first one added plays first
		scenes.add(0, new Scene("scenes/tunnel.frag", "textures/noise.png", "textures/birdie.png", 30));
		scenes.add(0, new Scene("scenes/liquid.frag", "textures/noise.png", 24));
		scenes.add(0, new Scene("scenes/lighthouse.frag", "textures/noise.png", 23));
		scenes.add(0, new Scene("scenes/planets.frag", 26));
		scenes.add(0, new Scene("scenes/spin.frag", 31));
		scenes.add(0, new Scene("scenes/tree.frag", "textures/noise.png", 30));

		// This scene overrides pendulum(), so firstPass also uploads the pendulum angles and
		// positions for it.
		scenes.add(0, new Scene("scenes/pendulum.frag", "textures/noise.png", 26) {
			@Override
			public boolean pendulum() {
				return true;
			}
		});
		scenes.add(0, new Scene("scenes/laser.frag", 20));

		// Last scene
		scenes.add(0, new Scene("scenes/end.frag", "textures/noise.png", "textures/credits.png", 20));

	}

	/**
	 * Builds a full-screen quad in normalized device coordinates: 6 vertices of 3 floats each, as
	 * two triangles, stored in vertex attribute 0.
	 */
	public void setupQuad() {
		// Vertices of a square (remember, 2 triangles)
		float[] vertices = new float[] { -1.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f,
				1.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f };

		FloatBuffer verticesBuffer = BufferUtils.createFloatBuffer(vertices.length);
		verticesBuffer.put(vertices);
		// flip moves the limit to the 18 written floats and the position back to 0, so
		// glBufferData uploads the whole array.
		verticesBuffer.flip();

		// OpenGL expects to draw vertices in counter clockwise order by default

		vertexCount = 6;

		// Create a new Vertex Array Object in memory and select it (bind)
		vaoId = GL30.glGenVertexArrays();
		GL30.glBindVertexArray(vaoId);

		// Create a new Vertex Buffer Object in memory and select it
		// (bind) - VERTICES
		glEnableVertexAttribArray(0);

		vboId = glGenBuffers();
		glBindBuffer(GL_ARRAY_BUFFER, vboId);
		glBufferData(GL_ARRAY_BUFFER, verticesBuffer, GL_STATIC_DRAW);
		// The VAO records vboId here, while the buffer is bound; unbinding GL_ARRAY_BUFFER
		// afterwards does not detach it from the VAO.
		glVertexAttribPointer(0, 3, GL_FLOAT, false, 0, 0);
		glBindBuffer(GL_ARRAY_BUFFER, 0);

		// Deselect (bind to 0) the VAO
		GL30.glBindVertexArray(0);

	}

	/**
	 * With full set, the window is created fullscreen on the primary monitor at windowWidth x
	 * windowHeight.
	 */
	private void init(boolean full) {
		// Setup an error callback. The default implementation
		// will print the error message in System.err.
		GLFWErrorCallback.createPrint(System.err).set();

		// Initialize GLFW. Most GLFW functions will not work before doing this.
		if (!glfwInit())
			throw new IllegalStateException("Unable to initialize GLFW");

		// Configure GLFW
		glfwDefaultWindowHints(); // optional, the current window hints are already the default
		glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE); // the window will stay hidden after creation
		glfwWindowHint(GLFW_RESIZABLE, GLFW_TRUE); // the window will be resizable

		// Create the window
		window = glfwCreateWindow(windowWidth, windowHeight, "Ljusf\u00e4rd", full ? glfwGetPrimaryMonitor() : 0, 0);

		
		if (window == 0L)
			throw new RuntimeException("Failed to create the GLFW window");

		// Setup a key callback. It will be called every time a key is pressed, repeated
		// or released.
		glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> {
			if (key == GLFW_KEY_ESCAPE && action == GLFW_RELEASE)
				glfwSetWindowShouldClose(w, true); // We will detect this in the rendering loop
		});

		// Get the thread stack and push a new frame
		try (MemoryStack stack = stackPush()) {
			// Worked example for centering: a 1920x1080 monitor and a 1280x720 window give
			// position (320, 180).
			IntBuffer pWidth = stack.mallocInt(1); // int*
			IntBuffer pHeight = stack.mallocInt(1); // int*

			// Get the window size passed to glfwCreateWindow
			glfwGetWindowSize(window, pWidth, pHeight);

			// Get the resolution of the primary monitor
			GLFWVidMode vidmode = glfwGetVideoMode(glfwGetPrimaryMonitor());

			// Center the window
			glfwSetWindowPos(window, (vidmode.width() - pWidth.get(0)) / 2, (vidmode.height() - pHeight.get(0)) / 2);
		} // the stack frame is popped automatically

		// Make the OpenGL context current
		glfwMakeContextCurrent(window);
		// Disable v-sync
		glfwSwapInterval(0);

		// Hide mouse
		if (full) {
			// The cursor is hidden only in fullscreen.
			glfwSetInputMode(window, GLFW_CURSOR, GLFW_CURSOR_HIDDEN);
		}

		// Make the window visible
		glfwShowWindow(window);

		// This line is critical for LWJGL's interoperation with GLFW's
		// OpenGL context, or any context that is managed externally.
		// LWJGL detects the context that is current in the current thread,
		// creates the GLCapabilities instance and makes the OpenGL
		// bindings available for use.
		GL.createCapabilities();

		// GL calls need the capabilities created just above, so the quad and FBO come after
		// GL.createCapabilities.
		setupQuad();

		// windowWidth and windowHeight are set only in run, so this offscreen target keeps the
		// starting size even if the window is resized.
		firstPass = new FBO(windowWidth, windowHeight, false);
		loadPostShader();

	}

	/**
	 * Frees any previous program first, so calling this again replaces the post shader without
	 * keeping the old one.
	 */
	private void loadPostShader() {
		if (postShader != null)
			postShader.free();
		postShader = new GLSLProgram("/shaders/post.vert", "/shaders/post.frag");
	}

	private void loop() {
		midiSong = new MIDISong();

		// Set the clear color
		glClearColor(1.0f, 0.0f, 0.0f, 0.0f);

		// Prints pending GL errors from setup; 0 means GL_NO_ERROR.
		System.out.println("Before tick 1: " + glGetError());
		// start is taken after all loading, so the first scene's time begins near zero.
		start = System.nanoTime();

		// Run the rendering loop until the user has attempted to close
		// the window or has pressed the ESCAPE key.
		while (!glfwWindowShouldClose(window)) {
			glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT); // clear the framebuffer

			glfwPollEvents();
			long now = System.nanoTime();

			// Order matters: firstPass fills firstPass.textureID, which secondPass then samples
			// and draws to the window.
			firstPass();

			secondPass();

			glfwSwapBuffers(window); // swap the color buffers

			// Poll for window events. The key callback above will only be
			// invoked during this call.
			glfwPollEvents();

			tick++;

		}
		if (music) {
			midiSong.stop();
		}
		System.exit(0);
	}

	/**
	 * t is seconds since the current scene began. While pause is set, it is held at pauseTime -
	 * start.
	 */
	private void firstPass() {
		// Time since start of scene (s)
		float t = (float) ((System.nanoTime() - start) / 1e9);
		if (pause) {
			t = (float) ((pauseTime - start) / 1e9);
		}

		// debugStart offsets only the time sent to the shader; scene switching and the music fade
		// still use t.
		float debugStart = 0;

		if (t >= scenes.peek().duration) {
			// Next scene
			nextScene();
			// t is recomputed from the new start, so the next scene begins at about 0 s instead of
			// carrying over the overrun.
			t = (float) ((System.nanoTime() - start) / 1e9);
		}

		// Fade out the music during the last scene
		if (scenes.size() == 1 && t > 15) {
			// The fade runs only in the last scene, after 15 s. Gain = 0.9 * (8 - tt) / 8: 0.9 at
			// t = 15, 0.45 at t = 19, and clamped to 0 from t = 23. The end scene lasts 20 s, so
			// it stops at about 0.34.
			float tt = t - 15;
			midiSong.ogg.setGain(Math.max(0, 0.9f * (8 - tt) / 8));
		} else {
			// Every other scene resets the gain each frame.
			midiSong.ogg.setDefaultGain();
		}

		GLSLProgram shader = scenes.peek().shader;

		int midiID = -1;

		// Render to framebuffer
		glBindFramebuffer(GL_FRAMEBUFFER, firstPass.fbo);

		// Clear framebuffer
		glViewport(0, 0, windowWidth, windowHeight);
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

		shader.enable();

		// Drum beat from the song
		if (music) {
			// glGetUniformLocation gives -1 for a uniform the shader lacks, and glUniform ignores
			// location -1, so scenes need not declare drum or incDrum.
			midiID = glGetUniformLocation(shader.getProgramID(), "drum");
			// The scene pass takes element 0 of getMIDI(); the post pass takes element 75.
			glUniform1f(midiID, midiSong.getMIDI()[0]);

			int incID = glGetUniformLocation(shader.getProgramID(), "incDrum");
			glUniform1f(incID, (float) midiSong.incDrum);
		}

		// Handle pendulum scene
		if (scenes.peek().pendulum()) {
			int loc1 = glGetUniformLocation(shader.getProgramID(), "theta1");
			int loc2 = glGetUniformLocation(shader.getProgramID(), "theta2");

			int c1x = glGetUniformLocation(shader.getProgramID(), "c1x");
			int c1y = glGetUniformLocation(shader.getProgramID(), "c1y");
			int c2x = glGetUniformLocation(shader.getProgramID(), "c2x");
			int c2y = glGetUniformLocation(shader.getProgramID(), "c2y");

			// Maps scene time 9.5 s to 39.5 s onto sample 0 to 1799, which is 60 samples per
			// second. For example, t = 10 gives 30. The cast truncates toward zero, so times up to
			// 1/60 s before 9.5 also give 0. The pendulum arrays must hold at least 1800 entries.
			int index = (int) (Pendulum.ticks * (t - 9.5) / 30.);
			// Outside that range nothing is uploaded, and the uniforms keep the values they last
			// had in this program.
			if (index >= 0 && index < Pendulum.ticks) {
				glUniform1f(loc1, (float) pendulum.theta1arr[index]);
				glUniform1f(loc2, (float) pendulum.theta2arr[index]);
				glUniform1f(c1x, (float) pendulum.c1xarr[index]);
				glUniform1f(c1y, (float) pendulum.c1yarr[index]);
				glUniform1f(c2x, (float) pendulum.c2xarr[index]);
				glUniform1f(c2y, (float) pendulum.c2yarr[index]);
			}
		}

		// Uniforms for textures
		if (scenes.peek().texture0 != null) {
			// Texture N goes to unit N and sampler iChannelN. Slots without a texture leave
			// whatever was last bound on that unit.
			int tex0ID = glGetUniformLocation(shader.getProgramID(), "iChannel0");
			glUniform1i(tex0ID, 0);
			// The unit must be selected before glBindTexture, or the bind lands on the previously
			// active unit.
			glActiveTexture(GL_TEXTURE0);
			glBindTexture(GL_TEXTURE_2D, scenes.peek().texture0.textureID);
		}
		if (scenes.peek().texture1 != null) {
			int tex1ID = glGetUniformLocation(shader.getProgramID(), "iChannel1");
			glUniform1i(tex1ID, 1);
			glActiveTexture(GL_TEXTURE1);
			glBindTexture(GL_TEXTURE_2D, scenes.peek().texture1.textureID);
		}
		if (scenes.peek().texture2 != null) {
			int tex2ID = glGetUniformLocation(shader.getProgramID(), "iChannel2");
			glUniform1i(tex2ID, 2);
			glActiveTexture(GL_TEXTURE2);
			glBindTexture(GL_TEXTURE_2D, scenes.peek().texture2.textureID);
		}
		if (scenes.peek().texture3 != null) {
			int tex3ID = glGetUniformLocation(shader.getProgramID(), "iChannel3");
			glUniform1i(tex3ID, 3);
			glActiveTexture(GL_TEXTURE3);
			glBindTexture(GL_TEXTURE_2D, scenes.peek().texture3.textureID);
		}

		int iGlobalTimeID = glGetUniformLocation(shader.getProgramID(), "iGlobalTime");
		int iResolutionID = glGetUniformLocation(shader.getProgramID(), "iResolution");

		glUniform1f(iGlobalTimeID, t + debugStart);
		glUniform2f(iResolutionID, windowWidth, windowHeight);

		glBindVertexArray(vaoId);
		glDrawArrays(GL_TRIANGLES, 0, vertexCount);
		glBindVertexArray(0);

		shader.disable();

		// Rebinds the window's framebuffer, so later draws go to the screen.
		glBindFramebuffer(GL_FRAMEBUFFER, 0);
	}

	private void nextScene() {
		// start is reset before the pop, so the next scene's time counts from this switch.
		start = System.nanoTime();
		scenes.pop();
		// After the last scene the process exits here, before the stack is peeked at again.
		if (scenes.isEmpty()) {
			System.exit(0);
		}

		// incDrum restarts from 0 for each scene.
		midiSong.incDrum = 0.;
	}

	/**
	 * Draws the first pass's texture to the window through postShader. The texture is sampled from
	 * unit 0, matching modelTexture = 0.
	 */
	private void secondPass() {
		glBindFramebuffer(GL_FRAMEBUFFER, 0);

		// The window may have been resized, so this pass covers its framebuffer's current size.
		int[] width = new int[1], height = new int[1];
		glfwGetFramebufferSize(window, width, height);

		// Clear framebuffer
		glViewport(0, 0, width[0], height[0]);
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

		postShader.enable();

		int modelTextureID = glGetUniformLocation(postShader.getProgramID(), "modelTexture");
		glUniform1i(modelTextureID, 0);

		int resolutionXID = glGetUniformLocation(postShader.getProgramID(), "RESOLUTION_WIDTH");
		glUniform1i(resolutionXID, width[0]);

		int resolutionYID = glGetUniformLocation(postShader.getProgramID(), "RESOLUTION_HEIGHT");
		glUniform1i(resolutionYID, height[0]);

		int midiID = glGetUniformLocation(postShader.getProgramID(), "drum");
		glUniform1f(midiID, midiSong.getMIDI()[75]);

		int iGlobalTimeID = glGetUniformLocation(postShader.getProgramID(), "iGlobalTime");
		// This time counts from scene start and is not held by pause.
		float t = (float) ((System.nanoTime() - start) / 1e9);
		glUniform1f(iGlobalTimeID, t);

		glActiveTexture(GL_TEXTURE0);
		glBindTexture(GL_TEXTURE_2D, firstPass.textureID);

		glBindVertexArray(vaoId);
		glDrawArrays(GL_TRIANGLES, 0, vertexCount);
		glBindVertexArray(0);

		postShader.disable();
	}

	/**
	 * Demo [width height [full]]; 1280 x 720 in a window without arguments.
	 */
	public static void main(String[] args) {
		boolean sized = args.length >= 2;
		new Demo().run(args.length > 2 && args[2].equals("full"), sized ? Integer.parseInt(args[0]) : 1280,
				sized ? Integer.parseInt(args[1]) : 720);
	}
}
