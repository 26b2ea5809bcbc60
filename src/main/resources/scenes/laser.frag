#version 330
// Placeholder for the missing laser art: green diagonal beams that slide across the picture, over
// red that grows to the right and blue that grows upwards.
in vec2 fragCoord;
uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float drum;
out vec4 fragColor;

void main() {
	vec2 uv = fragCoord / iResolution;
	float beams = pow(0.5 + 0.5 * sin(25.0 * (uv.x + uv.y) - 2.0 * iGlobalTime), 8.0);
	fragColor = vec4(0.6 * uv.x, beams, 0.6 * uv.y, 1.0) + 0.3 * drum;
}
