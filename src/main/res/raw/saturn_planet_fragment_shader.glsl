precision mediump float;

uniform sampler2D u_TextureMap;
uniform sampler2D u_TextureBump;
uniform float u_Brightness;
uniform float u_Saturation;
uniform vec4 u_CloudPosition;

varying vec2 v_TexCoordinate;
varying vec3 v_Normal;
varying vec3 v_Tangent;
varying vec3 v_Binormal;
varying vec3 v_LightDir;
varying vec3 v_ViewDir;

void main()
{
    // Four latitude bands (equator to poles), each shifted in u by its own drift phase;
    // neighbouring bands are blended so there is no seam between them.
    vec4 w = max(vec4(0.0), 1.0 - abs(vec4(abs(v_TexCoordinate.y - 0.5) * 6.0) - vec4(0.0, 1.0, 2.0, 3.0)));
    vec2 uv0 = v_TexCoordinate + vec2(u_CloudPosition.x, 0.0);
    vec2 uv1 = v_TexCoordinate + vec2(u_CloudPosition.y, 0.0);
    vec2 uv2 = v_TexCoordinate + vec2(u_CloudPosition.z, 0.0);
    vec2 uv3 = v_TexCoordinate + vec2(u_CloudPosition.w, 0.0);
    vec4 map = w.x * texture2D(u_TextureMap, uv0) + w.y * texture2D(u_TextureMap, uv1)
             + w.z * texture2D(u_TextureMap, uv2) + w.w * texture2D(u_TextureMap, uv3);
    vec3 bump = w.x * texture2D(u_TextureBump, uv0).rgb + w.y * texture2D(u_TextureBump, uv1).rgb
              + w.z * texture2D(u_TextureBump, uv2).rgb + w.w * texture2D(u_TextureBump, uv3).rgb;
    bump = bump * 2.0 - 1.0;
    vec3 n = normalize(bump.x * v_Tangent + bump.y * v_Binormal + bump.z * v_Normal);
    float diffuse = max(dot(n, normalize(v_LightDir)), 0.0);
    // Mild limb darkening from the view angle.
    float limb = 0.8 + 0.2 * max(dot(normalize(v_Normal), normalize(v_ViewDir)), 0.0);
    vec3 col = map.rgb * diffuse * limb;
    float grey = dot(col, vec3(0.299, 0.587, 0.114));
    col = mix(vec3(grey), col, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(col, map.a);
}
