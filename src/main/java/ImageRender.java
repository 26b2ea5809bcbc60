import static org.lwjgl.glfw.Callbacks.*;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;
import static org.lwjgl.system.MemoryStack.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.Version;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/**
 * Render frames onto PNG images.
 *
 */
public class ImageRender {

    private long window;
    private int vertexCount;
    private int vaoId;
    private int vboId;
    private GLSLProgram shader;
    private Texture texture;

    // Resolution of final image
    private final int imageWidth = 3840;
    /**
     * Each tile is 3840/4 = 960 by 2160/4 = 540 pixels. Both sides must divide evenly by
     * partsPerFrame, or integer division leaves uncovered pixels.
     */
    private final int imageHeight = 2160;

    // Number of parts per row and per column of the final image
    private final int partsPerFrame = 4;
    private final int partWidth = imageWidth / partsPerFrame;
    private final int partHeight = imageHeight / partsPerFrame;

    // Frames per second to be rendered
    private final int FPS = 1;
    // Number of seconds to render
    private final int seconds = 1;

    // Time (s) to start rendering at
    private final float startTime = 16.5f;

    // Number of frames to render
    private final int frames = FPS*seconds;
    // Name of rendered animation
    private final String name = imageWidth + "x" + imageHeight + "f" + FPS + "s" + seconds;

    public void run() {
        System.out.println("Hello LWJGL " + Version.getVersion() + "!");

        long t0 = System.currentTimeMillis();

        init();

        // 4 bytes per pixel, matching the GL_RGBA / GL_UNSIGNED_BYTE readback in renderPart.
        int bpp = 4;

        // Number of frames to render
        for (int f = 0; f < frames; f++) {

            // Image to print to
            BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);

            // Number of parts in the row
            for (int px = 0; px < partsPerFrame; px++) {
                // Number of parts in the column
                for (int py = 0; py < partsPerFrame; py++) {

                    if (f != 0) {
                        // Remaining time = elapsed ms * frames left / frames done / 1000. For
                        // example, 60000 ms after 2 frames with 8 left gives 240 s, printed as
                        // 4:0. Multiplying before dividing keeps the integer result from losing
                        // precision. Frame 0 is skipped because it would divide by zero.
                        long seconds = (System.currentTimeMillis() - t0) * (frames - f) / f / 1000;
                        System.out.print("Time: " + seconds / 60 + ":" + seconds % 60 + " ");
                    }

                    ByteBuffer buffer = renderPart(f, px, py);

                    // Generate buffered image
                    for (int x = 0; x < partWidth; x++) {
                        for (int y = 0; y < partHeight; y++) {
                            // Pixels are packed row by row from the tile's bottom row, 4 bytes
                            // each. For example, x = 1, y = 2 starts at byte (1 + 960*2) * 4 =
                            // 7684. The alpha byte is ignored.
                            int i = (x + (partWidth * y)) * bpp;
                            int r = buffer.get(i) & 0xFF;
                            int g = buffer.get(i + 1) & 0xFF;
                            int b = buffer.get(i + 2) & 0xFF;
                            int myX = x + px * imageWidth / partsPerFrame;
                            // glReadPixels rows start at the bottom, while BufferedImage rows
                            // start at the top, so y is flipped. Tile py = 0 fills the bottom 540
                            // rows: y = 0 lands on row 2159. For py = 1, y = 0 lands on row 1619.
                            int myY = imageHeight - py * imageHeight / partsPerFrame - (y+1);
                            // Alpha is forced opaque.
                            image.setRGB(myX, myY, 0xFF000000 | (r << 16) | (g << 8) | b);
                        }
                    }
                }
            }

            // The anonymous thread can only capture an effectively final copy of f.
            int frame = f;
            // Each frame is written on its own thread, so PNG encoding does not hold up rendering.
            // Each frame gets a new BufferedImage, so writer threads never share one.
            new Thread() {
                public void run() {
                    // Save frame
                    File file = new File(name+"_" + "000000000".substring(0, 4 - ("" + frame).length()) + frame + ".png");
                    try {
                        ImageIO.write(image, "PNG", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        // Cleanup
        shader.free();
        glfwFreeCallbacks(window);
        glfwDestroyWindow(window);

        glfwTerminate();
        glfwSetErrorCallback(null).free();
    }

    public void setupQuad() {
        // Vertices of a square (remember, 2 triangles)
        float[] vertices = new float[]{-1.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f};

        FloatBuffer verticesBuffer = BufferUtils.createFloatBuffer(vertices.length);
        verticesBuffer.put(vertices);
        verticesBuffer.flip();
        System.out.println("hej2");

        // OpenGL expects to draw vertices in counter clockwise order by default

        vertexCount = 6;

        // Create a new Vertex Array Object in memory and select it (bind)
        vaoId = GL30.glGenVertexArrays();
        System.out.println("hej5");
        GL30.glBindVertexArray(vaoId);
        System.out.println("hej6");

        // Create a new Vertex Buffer Object in memory and select it (bind) - VERTICES
        glEnableVertexAttribArray(0);
        System.out.println("hej3");
        vboId = glGenBuffers();
        glBindBuffer(GL_ARRAY_BUFFER, vboId);
        glBufferData(GL_ARRAY_BUFFER, verticesBuffer, GL_STATIC_DRAW);
        glVertexAttribPointer(0, 3, GL_FLOAT, false, 0, 0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        System.out.println("hej4");

        // Deselect (bind to 0) the VAO
        GL30.glBindVertexArray(0);

    }

    private void init() {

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
        window = glfwCreateWindow(partWidth, partHeight, "Shader to image(s)", 0, 0);
        // The window is one tile in size, so its framebuffer holds exactly the area renderPart
        // reads back.
        if (window == 0)
            throw new RuntimeException("Failed to create the GLFW window");

        // Get the thread stack and push a new frame
        try (MemoryStack stack = stackPush()) {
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

        // Make the window visible
        glfwShowWindow(window);

        // This line is critical for LWJGL's interoperation with GLFW's
        // OpenGL context, or any context that is managed externally.
        // LWJGL detects the context that is current in the current thread,
        // creates the GLCapabilities instance and makes the OpenGL
        // bindings available for use.
        GL.createCapabilities();

        setupQuad();

        shader = new GLSLProgram("shaders/vertexImage.vert", "scenes/laser.frag");
        texture = new Texture("textures/noise.png");

    }

    /**
     * Draws one tile of one frame, swaps, and returns its pixels as RGBA bytes, bottom row first.
     */
    private ByteBuffer renderPart(int frame, int px, int py) {
        System.out.println("Frame: " + frame + " x: " + px + " y: " + py);

        // Set the clear color
        glClearColor(1.0f, 0.0f, 0.0f, 0.0f);

        int iGlobalTimeID = glGetUniformLocation(shader.getProgramID(), "iGlobalTime");
        int iResolutionID = glGetUniformLocation(shader.getProgramID(), "iResolution");

        // parts, partXY and partResolution let the shader offset each tile within the full image.
        // iResolution is the full 3840x2160, so the tiles join into one picture.
        int partsID = glGetUniformLocation(shader.getProgramID(), "parts");
        int partXYID = glGetUniformLocation(shader.getProgramID(), "partXY");
        int partResolutionID = glGetUniformLocation(shader.getProgramID(), "partResolution");

        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT); // clear the framebuffer

        glfwPollEvents();

        // Bind the noise texture
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, texture.textureID);

        glViewport(0, 0, partWidth, partHeight);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        shader.enable();

        // Time since start (s)
        float frameTime = (float) (frame*1.0 / FPS) + startTime;

        // Shader time = frame / FPS + startTime. With FPS 1 and startTime 16.5, frame 0 renders at
        // 16.5 s. The frame*1.0 keeps the division in floating point.
        glUniform1f(iGlobalTimeID, frameTime);
        glUniform2f(partResolutionID, partWidth, partHeight);
        glUniform1f(partsID, partsPerFrame);
        glUniform2f(partXYID, px, py);
        glUniform2f(iResolutionID, imageWidth, imageHeight);

        glBindVertexArray(vaoId);
        glDrawArrays(GL_TRIANGLES, 0, vertexCount);
        glBindVertexArray(0);

        shader.disable();

        glfwSwapBuffers(window); // swap the color buffers

        // Poll for window events
        glfwPollEvents();


        // After the swap, the drawn tile is in the front buffer, so it is read from there.
        glReadBuffer(GL_FRONT);

        // Capture image
        int bpp = 4; // Assuming a RGBA format
        // 960 * 540 * 4 = 2,073,600 bytes. With 4-byte RGBA pixels, each row is a multiple of the
        // default pack alignment of 4, so there is no row padding.
        ByteBuffer buffer = BufferUtils.createByteBuffer(partWidth * partHeight * bpp);
        glReadPixels(0, 0, partWidth, partHeight, GL_RGBA, GL_UNSIGNED_BYTE, buffer);

        return buffer;
    }

    public static void main(String[] args) {
        new ImageRender().run();
    }
}
