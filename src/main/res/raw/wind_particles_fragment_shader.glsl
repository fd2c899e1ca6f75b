// The sprite's shape in the palette's colour for the temperature; the palette spans the decoded
// range of temperatures, -90 to 292.5.
precision mediump float;
uniform sampler2D uPaletteTextureUnit;
uniform sampler2D uParticleTextureUnit;
varying vec2 vTextureCoordinate;
varying float vTemperature;

void main() {
    vec4 sprite = texture2D(uParticleTextureUnit, vTextureCoordinate);
    vec4 colour = texture2D(uPaletteTextureUnit, vec2(clamp((vTemperature + 90.0) / 382.5, 0.0, 1.0), 0.5));
    gl_FragColor = vec4(colour.rgb, colour.a * sprite.a);
}
