/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

/** Holds what it is given. */
public class Light {

    Vector3D direction;
    int intensity, ambient;

    public final void setParallelLightDirection(Vector3D direction) {
        this.direction = direction;
    }

    public final void setParallelLightIntensity(int intensity) {
        this.intensity = intensity;
    }

    public final void setAmbientIntensity(int ambient) {
        this.ambient = ambient;
    }
}
