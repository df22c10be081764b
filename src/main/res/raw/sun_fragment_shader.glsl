precision mediump float;

uniform sampler2D u_TextureMap;
uniform vec4 u_Color;

varying vec2 v_TexCoordinate;

void main()
{
    gl_FragColor = texture2D(u_TextureMap, v_TexCoordinate) * u_Color;
}
