precision mediump float;

uniform sampler2D u_TextureMap;
uniform sampler2D u_TextureBump;
uniform float u_Brightness;
uniform float u_Saturation;

varying vec2 v_TexCoordinate;
varying vec3 v_Normal;
varying vec3 v_Tangent;
varying vec3 v_Binormal;
varying vec3 v_LightDir;
varying vec3 v_ViewDir;

void main()
{
    vec4 map = texture2D(u_TextureMap, v_TexCoordinate);
    vec3 bump = texture2D(u_TextureBump, v_TexCoordinate).rgb * 2.0 - 1.0;
    vec3 n = normalize(bump.x * v_Tangent + bump.y * v_Binormal + bump.z * v_Normal);
    float diffuse = max(dot(n, normalize(v_LightDir)), 0.0);
    // Mild limb darkening from the view angle.
    float limb = 0.8 + 0.2 * max(dot(normalize(v_Normal), normalize(v_ViewDir)), 0.0);
    vec3 col = map.rgb * diffuse * limb;
    float grey = dot(col, vec3(0.299, 0.587, 0.114));
    col = mix(vec3(grey), col, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(col, map.a);
}
