precision mediump float;

uniform sampler2D u_TextureMap;
uniform float u_Brightness;
uniform float u_Saturation;

varying vec2 v_TexCoordinate;

void main()
{
    vec3 color = texture2D(u_TextureMap, v_TexCoordinate).rgb;
    float grey = dot(color, vec3(0.299, 0.587, 0.114));
    color = mix(vec3(grey), color, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(color, 1.0);
}
