precision mediump float;

uniform vec4 u_EyePos;
uniform vec4 u_SunConst;       // x, y: cos, sin of the sun angle; w: specular exponent
uniform float u_Brightness;
uniform float u_Saturation;
uniform sampler2D u_TextureMap;    // rgb: day colour, a: water (specular) mask
uniform sampler2D u_TextureBump;   // rgb: tangent-space normal
uniform sampler2D u_TextureNight;  // rgb: night lights
uniform sampler2D u_TextureCloud;  // a: cloud cover, for the cloud shadows

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec3 v_Tangent;
varying vec3 v_Binormal;
varying vec2 v_TexCoordinate;
varying vec2 v_CloudCoordinate;

void main()
{
    vec4 map = texture2D(u_TextureMap, v_TexCoordinate);
    vec3 bump = texture2D(u_TextureBump, v_TexCoordinate).rgb * 2.0 - 1.0;
    vec3 night = texture2D(u_TextureNight, v_TexCoordinate).rgb;
    float cloud = texture2D(u_TextureCloud, v_CloudCoordinate).a;

    vec3 normal = normalize(v_Normal);
    vec3 n = normalize(bump.x * v_Tangent + bump.y * v_Binormal + bump.z * normal);
    vec3 l = normalize(12.5 * vec3(u_SunConst.x, 0.0, u_SunConst.y) - v_Position);
    vec3 v = normalize(u_EyePos.xyz - v_Position);

    float day = smoothstep(-0.1, 0.1, dot(normal, l));
    float diff = max(dot(n, l), 0.0);
    float spec = map.a * pow(max(dot(reflect(-l, n), v), 0.0), max(u_SunConst.w, 1.0));

    vec3 color = (map.rgb * diff + spec) * (1.0 - 0.5 * cloud) * day + night * (1.0 - day);
    color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(color, 1.0);
}
