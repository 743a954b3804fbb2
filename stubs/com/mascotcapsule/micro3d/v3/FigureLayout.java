/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

/** Holds what it is given. */
public class FigureLayout {

    AffineTrans trans;
    int centerX, centerY, scaleX, scaleY, near, far, width, height;

    public final void setAffineTrans(AffineTrans trans) {
        this.trans = trans;
    }

    public final void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public final void setScale(int x, int y) {
        scaleX = x;
        scaleY = y;
    }

    public final void setPerspective(int near, int far, int width, int height) {
        this.near = near;
        this.far = far;
        this.width = width;
        this.height = height;
    }
}
