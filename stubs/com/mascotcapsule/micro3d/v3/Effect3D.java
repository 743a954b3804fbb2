/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

/** Holds what it is given. */
public class Effect3D {

    Light light;
    int shading;
    boolean toonShading, transparency;
    Texture sphereMap;

    public Effect3D() {
    }

    public Effect3D(Light light, int shading, boolean toonShading, Texture sphereMap) {
        this.light = light;
        this.shading = shading;
        this.toonShading = toonShading;
        this.sphereMap = sphereMap;
    }

    public final void setTransparency(boolean transparency) {
        this.transparency = transparency;
    }
}
