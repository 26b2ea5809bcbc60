#version 330
// Placeholder for the missing lighthouse art: a yellow beam that sweeps round, flashing on the drum.
in vec2 fragCoord;
uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float drum;
uniform sampler2D iChannel0;
out vec4 fragColor;

void main() {
	vec2 uv = fragCoord / iResolution;
	vec2 p = uv - vec2(0.5, 0.3);
	float beam = pow(max(0.0, cos(atan(p.y, p.x) - iGlobalTime)), 16.0);
	vec3 c = vec3(0.05, 0.05, 0.2) + vec3(1.0, 0.9, 0.3) * beam + 0.3 * drum;
	fragColor = vec4(c * texture(iChannel0, uv).rgb, 1.0);
}
