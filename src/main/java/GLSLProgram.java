import static org.lwjgl.opengl.GL20.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A vertex and a fragment shader, read from the classpath, compiled and linked into one program.
 */
public class GLSLProgram {
	private int programID;

	/**
	 * A missing resource, a compile error or a link error throws, with the path and GL's info log.
	 */
	public GLSLProgram(String vertexPath, String fragmentPath) {
		// Attached shaders deleted above are only flagged; they go when the program does, and the
		// link log stays readable.
		int vertex = compile(GL_VERTEX_SHADER, vertexPath);
		int fragment = compile(GL_FRAGMENT_SHADER, fragmentPath);
		programID = glCreateProgram();
		glAttachShader(programID, vertex);
		glAttachShader(programID, fragment);
		glLinkProgram(programID);
		// The program keeps the linked code, so the shaders can go now.
		glDeleteShader(vertex);
		glDeleteShader(fragment);
		if (glGetProgrami(programID, GL_LINK_STATUS) == GL_FALSE) {
			String log = glGetProgramInfoLog(programID);
			// Deleting the program before throwing leaves no GL object from a failed link.
			glDeleteProgram(programID);
			throw new RuntimeException("Link failed: " + vertexPath + ", " + fragmentPath + "\n" + log);
		}
	}

	/**
	 * Reads path as UTF-8 and returns a compiled shader; a compile failure deletes it before
	 * throwing, so the log is taken first.
	 */
	private static int compile(int type, String path) {
		String source;
		// A path without a leading slash is taken from the root too, as the default package is.
		try (InputStream in = GLSLProgram.class.getResourceAsStream(path)) {
			if (in == null)
				throw new RuntimeException("Shader not found: " + path);
			source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException("Shader not read: " + path, e);
		}
		int shader = glCreateShader(type);
		glShaderSource(shader, source);
		glCompileShader(shader);
		if (glGetShaderi(shader, GL_COMPILE_STATUS) == GL_FALSE) {
			String log = glGetShaderInfoLog(shader);
			glDeleteShader(shader);
			throw new RuntimeException("Compile failed: " + path + "\n" + log);
		}
		return shader;
	}

	public void enable() {
		glUseProgram(programID);
	}

	public void disable() {
		glUseProgram(0);
	}

	public int getProgramID() {
		return programID;
	}

	public void free() {
		glDeleteProgram(programID);
	}
}
