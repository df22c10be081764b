uniform mat4 u_MVPMatrix;
uniform mat4 u_rotMatrix;
uniform vec3 u_PosVec;
uniform vec3 u_RightVec;
uniform vec3 u_UpVec;
uniform float u_Scaler;

attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;

varying vec2 v_TexCoordinate;

void main()
{
    // Every corner sits at the centre; uv in 0..1 spreads it to -1..1 along the billboard axes,
    // which are then spun about the view direction and scaled.
    vec2 corner = a_TexCoordinate * 2.0 - 1.0;
    vec3 offset = corner.x * u_RightVec + corner.y * u_UpVec;
    offset = (u_rotMatrix * vec4(offset, 0.0)).xyz * u_Scaler;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * vec4(u_PosVec + a_Position.xyz + offset, 1.0);
}
