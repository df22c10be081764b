// Moon surface.
uniform mat4 u_MVPMatrix;
uniform vec4 u_PlanetOffset;   // xyz: body translation

attribute vec3 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;
attribute vec3 a_Tangent;
attribute vec3 a_Binormal;

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec3 v_Tangent;
varying vec3 v_Binormal;
varying vec2 v_TexCoordinate;

void main()
{
    vec3 position = a_Position + u_PlanetOffset.xyz;
    v_Position = position;
    v_Normal = a_Normal;
    v_Tangent = a_Tangent;
    v_Binormal = a_Binormal;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * vec4(position, 1.0);
}
