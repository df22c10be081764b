// Earth surface; shared by the plain and the four colour-corrected fragment shaders.
uniform mat4 u_MVPMatrix;
uniform vec4 u_PlanetOffset;   // xyz: body translation, w: cloud rotation (turns)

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
varying vec2 v_CloudCoordinate;

void main()
{
    vec3 position = a_Position + u_PlanetOffset.xyz;
    v_Position = position;
    v_Normal = a_Normal;
    v_Tangent = a_Tangent;
    v_Binormal = a_Binormal;
    v_TexCoordinate = a_TexCoordinate;
    // The cloud shell is turned by -w turns about Y, so the cloud above a point lies w further along u.
    v_CloudCoordinate = a_TexCoordinate + vec2(u_PlanetOffset.w, 0.0);
    gl_Position = u_MVPMatrix * vec4(position, 1.0);
}
