#version 330
// The full-screen quad; fragCoord is in pixels of the picture.
layout(location = 0) in vec3 position;
uniform vec2 iResolution;
out vec2 fragCoord;

void main() {
	fragCoord = (position.xy * 0.5 + 0.5) * iResolution;
	gl_Position = vec4(position, 1.0);
}
