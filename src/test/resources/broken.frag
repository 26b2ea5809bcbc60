#version 330
// Fails to compile: GLSLProgramTest expects the error
void main() {
	undefinedCall();
}
