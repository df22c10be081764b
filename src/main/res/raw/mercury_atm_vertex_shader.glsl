uniform mat4 u_MVPMatrix;
uniform vec4 u_EyePos;
uniform vec4 u_SunConst;
uniform vec4 u_PlanetOffset;

attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;
attribute vec3 a_Tangent;
attribute vec3 a_Binormal;

varying float v_NdotL;
varying float v_NdotV;

void main()
{
    // u_SunConst.z is the shell radius set by the planet's Draw (1.02 for Mercury, 1.03 for Venus).
    vec3 pos = a_Position.xyz * u_SunConst.z + u_PlanetOffset.xyz;
    vec3 sunPos = 12.5 * vec3(u_SunConst.x, 0.0, u_SunConst.y);
    v_NdotL = dot(a_Normal, normalize(sunPos - pos));
    v_NdotV = dot(a_Normal, normalize(u_EyePos.xyz - pos));
    gl_Position = u_MVPMatrix * vec4(pos, 1.0);
}
