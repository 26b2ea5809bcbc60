import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL30.*;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * Wraps an OpenGL framebuffer and the one texture attached to it; free deletes both GL names.
 */
public class FBO {
	public int fbo;
	public int textureID;
	public int width;
	public int height;
	
	/**
	 * Depth-only target: a 16-bit depth texture with no color buffer. Setting
	 * glDrawBuffer(GL_NONE) while it is bound lets it pass the completeness check without a color
	 * attachment.
	 */
	public FBO(int width, int height){
		this.width = width;
		this.height = height;
		
		// Create FBO
		fbo = glGenFramebuffers();
		glBindFramebuffer( GL_FRAMEBUFFER, fbo );
		
		textureID = glGenTextures();
		glBindTexture( GL_TEXTURE_2D, textureID );
		
	    // allocate a depth texture of the given size
	    glTexImage2D( GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT16, width, height, 0, GL_DEPTH_COMPONENT, GL_FLOAT, (ByteBuffer) null );
	    glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST );
	    glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST );
	    glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT );
	    glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT );
	      
	    // attach the texture as the depth buffer
	    glFramebufferTexture2D( GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D, textureID, 0 );

	    // no color buffer
	    GL11.glDrawBuffer(GL11.GL_NONE);

	    // check our FBO creation was successful
	    int err = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
	    // A failed status is only printed; construction continues and returns the object.
	    if(err != GL30.GL_FRAMEBUFFER_COMPLETE)
	    	System.out.println("framebuffer error");

	    // Both are unbound before the next call, so the GL_BACK draw buffer applies to the
	    // window's framebuffer.
	    glBindTexture( GL_TEXTURE_2D, 0 );
		glBindFramebuffer( GL_FRAMEBUFFER, 0 );
		
		// Draw to the back buffer again
		GL11.glDrawBuffer(GL11.GL_BACK);
		
	}
	
	/**
	 * Color target: an RGBA texture with 8 bits per channel as color attachment 0. This is the
	 * variant Demo renders scenes into.
	 */
	public FBO(int width, int height, boolean test){
		this.width = width;
		this.height = height;
		
		//draw into the texture
		textureID = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureID);
		// A null pointer allocates storage without uploading data, so the contents are undefined
		// until something is drawn into it.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		// Clamping keeps linear sampling at the quad's border from blending in texels from the
		// opposite edge.
		GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		//attach it to the FBO
		fbo = GL30.glGenFramebuffers();
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, textureID, 0);
		
		int result = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
		// Binding GL_FRAMEBUFFER binds both the draw and read targets, so both checks query this
		// fbo.
		int err = GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER);
	    if(err != GL30.GL_FRAMEBUFFER_COMPLETE)
	    	System.out.println("framebuffer error" + result);
		
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
		
	}

	public void free() {
		glDeleteFramebuffers(fbo);
		glDeleteTextures(textureID);
	}
	
}
