uniform mat4 u_Matrix;
attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying vec2 textureCoordinate;
void main() {
    gl_Position = aPosition;
    textureCoordinate = (u_Matrix * aTextureCoord).xy;
}
