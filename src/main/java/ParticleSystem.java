/*
 * Drives a fixed pool of sprite particles whose texture and motion follow the current level:
 * levels 1 to 16 load the snow backdrop and their particles rise, while levels 17 to 24 load the
 * lava backdrop and their particles fall. Each render moves every particle, respawns any that went
 * inactive, then draws the active ones with a small alternating sideways jitter. All particles
 * share this object's layout and Random.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

public final class ParticleSystem {

    /**
     * Read once to size flakes; changing it later does not resize the array.
     */
    int count = 30;
    Snowflake[] flakes = new Snowflake[count];
    Texture backdrop;
    FigureLayout layout = new FigureLayout();
    int width, height;
    Random random;

    ParticleSystem(int w, int h) {
        this.width = w;
        this.height = h;
        try {
            // Levels outside 1 to 24 match no case and leave backdrop null. A load failure is
            // printed and also leaves it null, and the flakes are still built with that value.
            switch (GameCanvas.currentLevel) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    backdrop = new Texture("/snowBK.bmp", true);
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
                    backdrop = new Texture("/snowBK.bmp", true);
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
                    backdrop = new Texture("/lavaBK.bmp", true);
                }
                break;
            }
        } catch (Exception e) {
            System.out.println("Not Loaded " + e);
        }
        this.random = new Random(System.currentTimeMillis());
        for (int i = 0; i < count; i++) {
            flakes[i] = new Snowflake(backdrop, layout, random);
        }
    }

    public final void render(Graphics3D g3d, Effect3D effect) {
        try {
            //update all flakes
            for (int j = 0; j < count; j++) {
                // For levels outside 1 to 24, no particle moves, so none ever becomes inactive.
                switch (GameCanvas.currentLevel) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8: {
                        flakes[j].rise();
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
                        flakes[j].rise();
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
                        flakes[j].fall();
                    }
                    break;
                }
                //reset when off screen
                if (!flakes[j].active) {
                    flakes[j].respawn();
                }
            }
            //draw all active flakes
            int dir = random.nextInt() % 10 > 5 ? -1 : 1;

            for (int j = 0; j < count; j++) {
                if (flakes[j].active) {
                    // The nudge is added to the stored position, so it accumulates across frames;
                    // alternating the sign pushes neighbouring particles in opposite directions.
                    flakes[j].position[0] += dir;
                    flakes[j].draw(g3d, effect);
                    dir = dir == -1 ? 1 : -1;
                }
            }

            //setup perspective projection (near, far, width, height)
            layout.setPerspective(128, 2047,
                    width << 12, height << 12);
        } catch (Exception e) {
            System.out.println("Rendering Error ");
        }
    }
}
