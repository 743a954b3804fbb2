/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/** Opens the named bitmap as the phone does, and reads nothing from it. */
public class Texture {

    public Texture(String name, boolean forModel) throws IOException {
        Resource.open(name);
    }

    public final void dispose() {
    }
}
