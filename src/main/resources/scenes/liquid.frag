#version 330
// Placeholder for the missing liquid art: cyan waves, pulsing on the drum.
in vec2 fragCoord;
uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float drum;
uniform sampler2D iChannel0;
out vec4 fragColor;

void main() {
	vec2 uv = fragCoord / iResolution;
	float wave = 0.5 + 0.5 * sin(12.0 * uv.x + 3.0 * sin(8.0 * uv.y + iGlobalTime));
	vec3 c = vec3(0.0, 0.7, 0.7) * (0.3 + 0.7 * wave) + 0.3 * drum;
	fragColor = vec4(c * texture(iChannel0, uv).rgb, 1.0);
}
