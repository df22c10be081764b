// Earth cloud shell. u_MVPMatrix already holds the cloud rotation; u_MVMatrix is its inverse,
// used to bring world-space vectors (sun, eye, offset) into the shell's own space.
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform vec4 u_EyePos;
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
varying vec3 v_ViewDir;

void main()
{
    vec3 position = a_Position * 1.01;
    vec3 sun = 12.5 * vec3(u_SunConst.x, 0.0, u_SunConst.y) - u_PlanetOffset.xyz;
    v_LightDir = (u_MVMatrix * vec4(sun, 0.0)).xyz - position;
    v_ViewDir = (u_MVMatrix * vec4(u_EyePos.xyz - u_PlanetOffset.xyz, 0.0)).xyz - position;
    v_Normal = a_Normal;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * vec4(position + (u_MVMatrix * vec4(u_PlanetOffset.xyz, 0.0)).xyz, 1.0);
}
