#version 330
// Placeholder for the missing spin art: magenta stripes turning round the centre, one step a drum hit.
in vec2 fragCoord;
uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float drum;
uniform float incDrum;
out vec4 fragColor;

void main() {
	vec2 p = fragCoord / iResolution - 0.5;
	float a = iGlobalTime + 0.3 * incDrum;
	float stripes = step(0.0, sin(40.0 * (p.x * cos(a) + p.y * sin(a))));
	fragColor = vec4(vec3(0.8, 0.1, 0.6) * (0.3 + 0.7 * stripes) + 0.3 * drum, 1.0);
}
