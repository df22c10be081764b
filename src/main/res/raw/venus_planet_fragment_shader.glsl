precision mediump float;

uniform sampler2D u_TextureMap;
uniform sampler2D u_TextureBump;
uniform sampler2D u_TextureCloud;
uniform vec4 u_CloudPosition;
uniform float u_Brightness;
uniform float u_Saturation;

varying vec2 v_TexCoordinate;
varying vec3 v_LightTS;
varying float v_NdotV;

void main()
{
    vec3 L = normalize(v_LightTS);
    vec3 n = normalize(texture2D(u_TextureBump, v_TexCoordinate).rgb * 2.0 - 1.0);

    // Bumped diffuse for the ground, faded to zero at the geometric terminator.
    float diffuse = max(dot(n, L), 0.0) * clamp(L.z * 4.0, 0.0, 1.0);
    vec3 ground = texture2D(u_TextureMap, v_TexCoordinate).rgb * diffuse;

    // Three copies of the cloud map, each drifting in longitude by its own offset.
    vec4 cloud = (texture2D(u_TextureCloud, v_TexCoordinate + vec2(u_CloudPosition.x, 0.0))
                + texture2D(u_TextureCloud, v_TexCoordinate + vec2(u_CloudPosition.y, 0.0))
                + texture2D(u_TextureCloud, v_TexCoordinate + vec2(u_CloudPosition.z, 0.0))) / 3.0;
    vec3 clouds = cloud.rgb * clamp(L.z, 0.0, 1.0);

    // Slight brightening of the lit limb, from the view angle.
    float rim = pow(1.0 - clamp(v_NdotV, 0.0, 1.0), 3.0) * clamp(L.z, 0.0, 1.0);

    vec3 color = mix(ground, clouds, cloud.a) * (1.0 + 0.3 * rim);
    float grey = dot(color, vec3(0.299, 0.587, 0.114));
    color = mix(vec3(grey), color, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(color, 1.0);
}
