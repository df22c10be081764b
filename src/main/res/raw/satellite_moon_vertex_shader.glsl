// Satellite sphere (Earth's small Moon). The Java passes no model matrix, so its size and place are fixed
// here, on top of the body translation in u_PlanetOffset.xyz.
uniform mat4 u_MVPMatrix;
uniform vec4 u_SunConst;
uniform vec4 u_PlanetOffset;

attribute vec3 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;
attribute vec3 a_Tangent;
attribute vec3 a_Binormal;

varying vec2 v_TexCoordinate;
varying vec3 v_Normal;
varying vec3 v_LightDir;

void main()
{
    vec3 position = a_Position * 0.27 + vec3(-6.0, 1.5, -9.0) + u_PlanetOffset.xyz;
    v_TexCoordinate = a_TexCoordinate;
    v_Normal = a_Normal;
    v_LightDir = 12.5 * vec3(u_SunConst.x, 0.0, u_SunConst.y) - position;
    gl_Position = u_MVPMatrix * vec4(position, 1.0);
}
