precision mediump float;

uniform float u_Brightness;
uniform float u_Saturation;

varying vec3 v_Normal;
varying vec3 v_LightDir;
varying vec3 v_ViewDir;

void main()
{
    vec3 n = normalize(v_Normal);
    float ndv = max(dot(n, normalize(v_ViewDir)), 0.0);
    float light = max(dot(n, normalize(v_LightDir)), 0.0);
    // Rim glow: strongest at grazing view angles, fading out at the shell's outer edge.
    float rim = 1.0 - ndv;
    float alpha = rim * rim * smoothstep(0.0, 0.2, ndv) * light;
    vec3 col = vec3(0.6, 0.9, 0.95);
    float grey = dot(col, vec3(0.299, 0.587, 0.114));
    col = mix(vec3(grey), col, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(col, alpha);
}
