precision mediump float;

uniform float u_Brightness;
uniform float u_Saturation;
uniform float u_MultGreen;
uniform float u_MultBlue;

varying vec3 v_Normal;
varying vec3 v_LightDir;
varying vec3 v_ViewDir;

void main()
{
    vec3 n = normalize(v_Normal);
    float diff = max(dot(n, normalize(v_LightDir)), 0.0);
    float rim = 1.0 - max(dot(n, normalize(v_ViewDir)), 0.0);

    vec3 color = vec3(0.35, 0.6 * u_MultGreen, 1.0 * u_MultBlue);
    color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(color, rim * rim * diff);
}
