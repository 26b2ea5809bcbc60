#version 330
// Draws the scene's texture to the window, brightened on the drum.
uniform sampler2D modelTexture;
uniform int RESOLUTION_WIDTH;
uniform int RESOLUTION_HEIGHT;
uniform float drum;
out vec4 color;

void main() {
	vec4 scene = texture(modelTexture, gl_FragCoord.xy / vec2(RESOLUTION_WIDTH, RESOLUTION_HEIGHT));
	color = vec4(scene.rgb * (1.0 + 0.5 * drum), 1.0);
}
