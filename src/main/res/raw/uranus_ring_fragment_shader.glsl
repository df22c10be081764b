precision mediump float;

uniform sampler2D u_TextureMap;
uniform float u_Brightness;
uniform float u_Saturation;

varying vec2 v_TexCoordinate;
varying vec3 v_Normal;
varying vec3 v_LightDir;
varying vec3 v_ViewDir;

void main()
{
    vec4 ring = texture2D(u_TextureMap, v_TexCoordinate);
    // The sun lies in the ring plane, so the ring is fully lit except inside the planet shadow.
    vec3 p = v_Normal;
    float along = dot(p, normalize(v_LightDir));
    float light = 1.0 - step(along, 0.0) * (1.0 - smoothstep(0.9, 1.1, dot(p, p) - along * along));
    // Seen at a slant the light path through the ring is longer, so it looks more opaque.
    float slant = max(abs(normalize(v_ViewDir).y), 0.05);
    float alpha = 1.0 - pow(1.0 - clamp(ring.a, 0.0, 1.0), 1.0 / slant);
    vec3 col = ring.rgb * light;
    float grey = dot(col, vec3(0.299, 0.587, 0.114));
    col = mix(vec3(grey), col, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(col, alpha);
}
