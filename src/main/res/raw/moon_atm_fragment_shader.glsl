precision mediump float;

uniform float u_Brightness;
uniform float u_Saturation;

varying vec3 v_Normal;
varying vec3 v_LightDir;
varying vec3 v_ViewDir;

void main()
{
    vec3 n = normalize(v_Normal);
    float diff = max(dot(n, normalize(v_LightDir)), 0.0);
    float rim = 1.0 - max(dot(n, normalize(v_ViewDir)), 0.0);

    vec3 color = vec3(0.8, 0.82, 0.85);
    color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(color, 0.5 * rim * rim * diff);
}
