precision mediump float;

uniform float u_Brightness;
uniform float u_Saturation;
uniform sampler2D u_TextureMap;

varying vec2 v_TexCoordinate;
varying vec3 v_Normal;
varying vec3 v_LightDir;

void main()
{
    vec3 map = texture2D(u_TextureMap, v_TexCoordinate).rgb;
    vec3 color = map * max(dot(normalize(v_Normal), normalize(v_LightDir)), 0.0);
    color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, u_Saturation) * u_Brightness;
    gl_FragColor = vec4(color, 1.0);
}
