precision mediump float;

uniform vec4 u_EyePos;
uniform vec4 u_SunConst;       // x, y: cos, sin of the sun angle
uniform float u_Brightness;
uniform float u_Saturation;
uniform sampler2D u_TextureMap;    // rgb: surface colour
uniform sampler2D u_TextureBump;   // rgb: tangent-space normal

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec3 v_Tangent;
varying vec3 v_Binormal;
varying vec2 v_TexCoordinate;

void main()
{
    vec3 map = texture2D(u_TextureMap, v_TexCoordinate).rgb;
    vec3 bump = texture2D(u_TextureBump, v_TexCoordinate).rgb * 2.0 - 1.0;

    vec3 n = normalize(bump.x * v_Tangent + bump.y * v_Binormal + bump.z * normalize(v_Normal));
    vec3 l = normalize(12.5 * vec3(u_SunConst.x, 0.0, u_SunConst.y) - v_Position);
    vec3 v = normalize(u_EyePos.xyz - v_Position);

    // Lommel-Seeliger (lunar) diffuse: no darkening toward the limb.
    float ndl = max(dot(n, l), 0.0);
    float diff = 2.0 * ndl / (ndl + max(dot(n, v), 0.0) + 0.01);

    vec3 color = map * diff;
    color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(color, 1.0);
}
