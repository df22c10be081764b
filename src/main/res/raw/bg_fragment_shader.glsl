precision mediump float;

uniform sampler2D u_Texture;
uniform float u_Fader;

varying vec2 v_TexCoordinate;

void main()
{
    vec4 color = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(color.rgb, color.a * u_Fader);
}
