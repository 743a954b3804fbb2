/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

final class Resource {

    /** Opens a resource of the MIDlet, and throws IOException when it is missing, as the phone does. */
    static void open(String name) throws IOException {
        InputStream in = Resource.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        in.close();
    }
}
