uniform mat4 u_MVPMatrix;
uniform vec4 u_EyePos;
uniform vec4 u_SunConst;
uniform vec4 u_PlanetOffset;

attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;
attribute vec3 a_Tangent;
attribute vec3 a_Binormal;

varying vec2 v_TexCoordinate;
varying vec3 v_LightTS;
varying float v_NdotV;

void main()
{
    vec3 pos = a_Position.xyz + u_PlanetOffset.xyz;
    vec3 sunPos = 12.5 * vec3(u_SunConst.x, 0.0, u_SunConst.y);
    vec3 L = normalize(sunPos - pos);
    vec3 V = normalize(u_EyePos.xyz - pos);

    // Sun direction in tangent space (z is along the surface normal).
    v_LightTS = vec3(dot(L, a_Tangent), dot(L, a_Binormal), dot(L, a_Normal));
    v_NdotV = dot(a_Normal, V);
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * vec4(pos, 1.0);
}
