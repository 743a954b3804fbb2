/*
 * Holds one textured point sprite at a fixed depth of 15 and draws it through
 * Graphics3D.renderPrimitives with a shared layout. Its position changes in two ways: draw nudges
 * X by 3 before each render, and advance adds step to X and scrollStep to Y.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

final class ScrollSprite {

    Texture texture;
    FigureLayout layout;
    Effect3D effect;
    int[] position = new int[3];
    int[] uvIndices = {0};
    /** Point sprite parameters */
    int[] spriteInfo = {
                    0x0F, 0x0F, 0x02aa, 0x10, 0x10,
                    0x00, 0x00, 0x00
                };
    /** RGB color values (0xRRGGBB) */
    int[] blendColors = {0xFFFFFF};
    int step;
    int scrollStep;

    ScrollSprite(Texture tex, FigureLayout lay, Effect3D effect, int px, int py,
            int step, int scrollStep) {
        this.texture = tex;
        this.layout = lay;
        this.effect = effect;

        this.step = step;
        this.scrollStep = scrollStep;
        position[0] = px;
        position[1] = py;
        position[2] = 15;

    }

    final void draw(Graphics3D g3d, boolean reverse) {
        // Each draw shifts X by 3, to the left when reverse is true, so the sprite drifts even if
        // advance is never called.
        position[0] += reverse ? -3 : 3;

        //render
        g3d.renderPrimitives(texture, 100, 100,
                layout, effect, 83898432, 1,
                position, uvIndices, spriteInfo, blendColors);


    }

    /**
     * Moves by fixed amounts per call, so speed depends on how often this is called.
     */
    final void advance(int deltaTime) {
        position[0] += step;
        position[1] += scrollStep;


    }
}
