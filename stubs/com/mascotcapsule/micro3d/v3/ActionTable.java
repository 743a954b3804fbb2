/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/** Opens the named action table as the phone does; a blank placeholder has no animation frames. */
public class ActionTable {

    public ActionTable(String name) throws IOException {
        Resource.open(name);
    }

    /**
     * Always 0 in this stub; the phone's ActionTable gives the action's frame count.
     */
    public final int getNumFrames(int action) {
        return 0;
    }
}
