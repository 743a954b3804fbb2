/* Stand-in for the phone's MascotCapsule Micro3D v3 API (com.mascotcapsule.micro3d.v3), which no registry serves: only the members the game calls. */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

/** The renderer: it draws nothing. */
public class Graphics3D {

    public final void bind(Graphics g) {
    }

    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public final void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
            int command, int count, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
    }

    public final void flush() {
    }

    public final void release(Graphics g) {
    }
}
