/*
 * Represents one particle that rises from the bottom or falls from the top, depending on the
 * level, and goes inactive at the far edge until respawn gives it a new random position and speed.
 * ParticleSystem supplies the texture, layout and Random it uses and decides when to call rise,
 * fall, respawn and draw.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

/**
 * A single animated snowflake sprite.
 */
final class Snowflake {

    Texture texture;
    Random random;
    boolean active;
    FigureLayout layout;
    int angle = 0;
    /** Vertical fall speed */
    int fallSpeed = 16;
    /** 3D position */
    int[] position = {0, 0, 0};
    int[] indices = {0};
    int[] blendColors = {0xFFFFFF};
    int[] spriteData = {20, 20, 682, 0, 0, 16, 16, 1};

    /**
     * Calls respawn at once, so a new flake starts active.
     */
    Snowflake(Texture tex, FigureLayout layout, Random r) {
        this.texture = tex;
        this.layout = layout;
        this.random = r;
        respawn();
    }

    final void respawn() {

        // Discards three values to advance the shared generator between flakes.
        random.nextInt();
        random.nextInt();
        random.nextInt();

        int dirX = random.nextInt() % 10 > 5 ? -1 : 1;

        // nextInt() % 82 lies in -81..81, so X spans that range whatever dirX is.
        position[0] = (random.nextInt() % 82) * dirX;
        // Levels 1 to 16 start at Y 1 and rise toward 300; levels 17 to 24 start at 300 and fall
        // toward 0. Other levels keep the previous Y, which is 0 for a new flake.
        switch (GameCanvas.currentLevel) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                position[1] = 1;
            }
            break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                position[1] = 1;
            }
            break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24: {
                position[1] = 300;
            }
            break;
        }
        dirX = random.nextInt() % 10 > 5 ? -1 : 1;
        if (dirX <= 0) {
            position[2] = (random.nextInt() % 4) * dirX;
        } else {
            position[2] = (random.nextInt() % 3) * dirX;
        }
        // nextInt() % 512 can be negative, so this spreads Z across -514..514 instead of pushing
        // it away from zero.
        if (position[2] > 0) {
            position[2] += random.nextInt() % 512;
        } else {
            position[2] -= random.nextInt() % 512;
        }
        //give each snowflake its own fall speed
        if (position[2] < 0) {
            fallSpeed = 16 - (random.nextInt() % 10);
        } else {
            fallSpeed = 8 + (random.nextInt() % 5);
        }
        active = true;
    }

    final void draw(Graphics3D g3d, Effect3D effect) {
        // The screen X offset is 100 plus the flake's X; the position array is also passed as the
        // sprite's coordinates.
        g3d.renderPrimitives(texture, 100 + position[0], 0,
                layout, effect, 83898432, 1,
                position, indices, spriteData, blendColors);
    }

    final void fall() {
        if (!active) {
            return;
        }
        position[1] -= fallSpeed;

        angle = ((angle - 5) % 360) * 4096 / 360;
        // The flake stays inactive at or below Y 0 until ParticleSystem respawns it.
        if (position[1] <= 0) {
            active = false;
        }
    }

    final void rise() {
        if (!active) {
            return;
        }
        position[1] += fallSpeed;

        angle = ((angle + 5) % 360) * 4096 / 360;
        // 300 matches the Y at which falling flakes respawn.
        if (position[1] >= 300) {
            active = false;
        }
    }
}
