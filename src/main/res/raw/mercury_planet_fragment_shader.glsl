precision mediump float;

uniform sampler2D u_TextureMap;
uniform sampler2D u_TextureBump;
uniform float u_Brightness;
uniform float u_Saturation;

varying vec2 v_TexCoordinate;
varying vec3 v_LightTS;
varying float v_NdotV;

void main()
{
    vec3 L = normalize(v_LightTS);
    vec3 n = normalize(texture2D(u_TextureBump, v_TexCoordinate).rgb * 2.0 - 1.0);

    // Bumped diffuse, faded to zero at the geometric terminator so bumps do not light the night side.
    float diffuse = max(dot(n, L), 0.0) * clamp(L.z * 4.0, 0.0, 1.0);
    // Slight brightening of the lit limb, from the view angle.
    float rim = pow(1.0 - clamp(v_NdotV, 0.0, 1.0), 3.0) * clamp(L.z, 0.0, 1.0);

    vec3 color = texture2D(u_TextureMap, v_TexCoordinate).rgb * (diffuse + 0.3 * rim);
    float grey = dot(color, vec3(0.299, 0.587, 0.114));
    color = mix(vec3(grey), color, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(color, 1.0);
}
