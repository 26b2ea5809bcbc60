#version 330
// Placeholder for the missing tunnel art: blue rings that run outwards, pulsing on the drum.
in vec2 fragCoord;
uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float drum;
uniform sampler2D iChannel0;
uniform sampler2D iChannel1;
out vec4 fragColor;

void main() {
	vec2 uv = fragCoord / iResolution;
	float rings = 0.5 + 0.5 * sin(30.0 * length(uv - 0.5) - 4.0 * iGlobalTime);
	vec3 c = vec3(0.1, 0.2, 0.8) * (0.4 + 0.6 * rings) + 0.3 * drum;
	fragColor = vec4(c * texture(iChannel0, uv).rgb * texture(iChannel1, uv).rgb, 1.0);
}
