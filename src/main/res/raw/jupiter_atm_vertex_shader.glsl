// Atmosphere shell: the unit sphere scaled by u_SunConst.z (1.02 for Mars, 1.05 for the gas giants, set by Draw).
uniform mat4 u_MVPMatrix;
uniform vec4 u_EyePos;
uniform vec4 u_SunConst;
uniform vec4 u_PlanetOffset;

attribute vec3 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;
attribute vec3 a_Tangent;
attribute vec3 a_Binormal;

varying vec3 v_Normal;
varying vec3 v_LightDir;
varying vec3 v_ViewDir;

void main()
{
    vec3 pos = a_Position * u_SunConst.z + u_PlanetOffset.xyz;
    v_Normal = a_Normal;
    v_LightDir = 12.5 * vec3(u_SunConst.x, 0.0, u_SunConst.y) - pos;
    v_ViewDir = u_EyePos.xyz - pos;
    gl_Position = u_MVPMatrix * vec4(pos, 1.0);
}
