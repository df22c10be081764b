precision mediump float;

uniform float u_Brightness;
uniform float u_Saturation;

varying float v_NdotL;
varying float v_NdotV;

void main()
{
    // Glow grows toward the limb and fades out right at the shell's silhouette.
    float ndv = clamp(v_NdotV, 0.0, 1.0);
    float rim = pow(1.0 - ndv, 3.0) * smoothstep(0.0, 0.3, ndv);
    // Day side only, wrapping slightly past the terminator.
    float lit = clamp(v_NdotL + 0.2, 0.0, 1.0);

    vec3 color = vec3(0.70, 0.68, 0.65);
    float grey = dot(color, vec3(0.299, 0.587, 0.114));
    color = mix(vec3(grey), color, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(color, clamp(0.5 * rim * lit, 0.0, 1.0));
}
