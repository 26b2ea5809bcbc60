#version 330
// Placeholder for the missing pendulum art: the two bobs at (c1x, c1y) and (c2x, c2y) in white on
// red, the pivot at the centre.
in vec2 fragCoord;
uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float drum;
uniform float c1x, c1y, c2x, c2y;
uniform sampler2D iChannel0;
out vec4 fragColor;

void main() {
	vec2 uv = fragCoord / iResolution;
	vec2 p = 3.0 * (fragCoord - 0.5 * iResolution) / iResolution.y;
	float bobs = smoothstep(0.16, 0.14, min(length(p - vec2(c1x, c1y)), length(p - vec2(c2x, c2y))));
	vec3 c = vec3(0.5, 0.05, 0.05) * (0.8 + 0.2 * sin(iGlobalTime)) + 0.3 * drum;
	fragColor = vec4(mix(c * texture(iChannel0, uv).rgb, vec3(1.0), bobs), 1.0);
}
