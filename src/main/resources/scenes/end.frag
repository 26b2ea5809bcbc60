#version 330
// Placeholder for the missing end art: the credits on grey, fading to black over the scene.
in vec2 fragCoord;
uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float drum;
uniform sampler2D iChannel0;
uniform sampler2D iChannel1;
out vec4 fragColor;

void main() {
	vec2 uv = fragCoord / iResolution;
	vec3 c = vec3(0.6) * texture(iChannel0, uv).rgb * texture(iChannel1, uv).rgb + 0.2 * drum;
	fragColor = vec4(c * max(0.0, 1.0 - iGlobalTime / 20.0), 1.0);
}
