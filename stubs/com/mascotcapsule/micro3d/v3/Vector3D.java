/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {

    private int x, y, z;

    public Vector3D() {
    }

    public Vector3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final int getX() { return x; }

    public final int getY() { return y; }

    public final int getZ() { return z; }

    public final void setX(int x) { this.x = x; }

    public final void setY(int y) { this.y = y; }

    public final void setZ(int z) { this.z = z; }

    public final void set(Vector3D v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }
}
