#version 330
// One tile of ImageRender's picture; fragCoord is in pixels of the whole picture.
layout(location = 0) in vec3 position;
uniform vec2 partXY;
uniform vec2 partResolution;
out vec2 fragCoord;

void main() {
	fragCoord = (position.xy * 0.5 + 0.5 + partXY) * partResolution;
	gl_Position = vec4(position, 1.0);
}
