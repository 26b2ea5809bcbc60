#version 330
// Placeholder for the missing tree art: a green trunk swaying on a brown ground.
in vec2 fragCoord;
uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float drum;
uniform sampler2D iChannel0;
out vec4 fragColor;

void main() {
	vec2 uv = fragCoord / iResolution;
	float sway = 0.5 + 0.05 * uv.y * sin(iGlobalTime);
	float trunk = step(abs(uv.x - sway), 0.03 + 0.1 * uv.y);
	vec3 c = mix(vec3(0.4, 0.25, 0.1), vec3(0.1, 0.8, 0.2), trunk) + 0.3 * drum;
	fragColor = vec4(c * texture(iChannel0, uv).rgb, 1.0);
}
