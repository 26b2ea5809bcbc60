#version 330
// Placeholder for the missing planets art: an orange planet circling on black, lit by the drum.
in vec2 fragCoord;
uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float drum;
out vec4 fragColor;

void main() {
	vec2 p = (fragCoord - 0.5 * iResolution) / iResolution.y;
	vec2 centre = 0.3 * vec2(cos(iGlobalTime), sin(iGlobalTime));
	float planet = smoothstep(0.16, 0.15, length(p - centre));
	fragColor = vec4(vec3(1.0, 0.5, 0.1) * planet * (0.7 + 0.3 * drum), 1.0);
}
