/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/** Opens the named model as the phone does, and reads nothing from it. */
public class Figure {

    public Figure(String name) throws IOException {
        Resource.open(name);
    }

    public final void setTexture(Texture t) {
    }

    public final void setTexture(Texture[] t) {
    }

    /**
     * Ignored here; the phone applies this pose.
     */
    public final void setPosture(ActionTable actions, int action, int frame) {
    }

    public final void dispose() {
    }
}
