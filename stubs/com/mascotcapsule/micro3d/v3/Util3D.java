/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

/** Fixed point trigonometry: 4096 = 1.0, and an angle of 4096 is a full turn. */
public class Util3D {

    public static final int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 2048) * 4096);
    }

    public static final int cos(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / 2048) * 4096);
    }
}
