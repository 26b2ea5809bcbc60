/**
 * Bundles a shader program, built from a shared vertex shader and the given fragment shader, with
 * up to four optional textures and a duration for one scene.
 */
public class Scene {

	public long duration;
	public GLSLProgram shader;
	public Texture texture0, texture1, texture2, texture3;
	
	private String fragment;

	public Scene(String fragment, int duration) {
		this(fragment, null, null, null, duration);
	}
	
	public Scene(String fragment, String texturePath0, int duration) {
		this(fragment, texturePath0, null, null, duration);
	}
	
	public Scene(String fragment, String texturePath0, String texturePath1, int duration) {
		this(fragment, texturePath0, texturePath1, null, duration);
	}
	
	public Scene(String fragment, String texturePath0, String texturePath1, String texturePath2, int duration) {
		this(fragment, texturePath0, texturePath1, texturePath2, null, duration);
	}
	
	public Scene(String fragment, String texturePath0, String texturePath1, String texturePath2, String texturePath3, int duration) {
		this.duration = duration;
		this.fragment = fragment;
		// Texture slots whose path is null stay null.
		reloadShader();
		if (texturePath0 != null)
			texture0 = new Texture(texturePath0);
		if (texturePath1 != null)
			texture1 = new Texture(texturePath1);
		if (texturePath2 != null)
			texture2 = new Texture(texturePath2);
		if (texturePath3 != null)
			texture3 = new Texture(texturePath3);
	}
	
	public void reloadShader() {
		try {
			shader = new GLSLProgram("shaders/vertex.vert", fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean pendulum() {
		return false;
	}
}
