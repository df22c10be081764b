precision mediump float;

uniform float u_Fader;

void main()
{
    gl_FragColor = vec4(0.0, 0.0, 0.0, u_Fader);
}
