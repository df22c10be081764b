precision mediump float;

uniform float u_Brightness;
uniform float u_Saturation;
uniform sampler2D u_TextureCloud;  // rgb: cloud colour, a: cloud cover

varying vec2 v_TexCoordinate;
varying vec3 v_Normal;
varying vec3 v_LightDir;
varying vec3 v_ViewDir;

void main()
{
    vec4 cloud = texture2D(u_TextureCloud, v_TexCoordinate);
    vec3 n = normalize(v_Normal);
    float diff = max(dot(n, normalize(v_LightDir)), 0.0);
    // Fades the shell out where it grazes the limb, just beyond the planet's edge.
    float edge = clamp(dot(n, normalize(v_ViewDir)) * 5.0, 0.0, 1.0);

    vec3 color = cloud.rgb * diff;
    color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(color, cloud.a * edge);
}
