// Wind particle: an arrow sprite centred on its particle, turned along the wind (U, V) and coloured
// by its temperature (T) through the palette. Positions are in pixels from the view's centre.
uniform mat4 uMVPMatrix;
attribute vec2 aParticleVertex;
attribute vec2 aParticleTextureCoordinate;
attribute vec2 aParticlePosition;
attribute vec3 aUVT;
varying vec2 vTextureCoordinate;
varying float vTemperature;

void main() {
    float speed = length(aUVT.xy);
    vec2 direction = speed > 0.0 ? aUVT.xy / speed : vec2(1.0, 0.0);
    vec2 turned = vec2(aParticleVertex.x * direction.x - aParticleVertex.y * direction.y,
                       aParticleVertex.x * direction.y + aParticleVertex.y * direction.x);
    gl_Position = uMVPMatrix * vec4(aParticlePosition + turned, 0.0, 1.0);
    vTextureCoordinate = aParticleTextureCoordinate;
    vTemperature = aUVT.z;
}
