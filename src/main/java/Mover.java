/*
 * Moves a position each frame using a velocity kept as per-axis magnitudes, with a separate
 * direction vector supplying the sign. update reads the scene's panning, jumping and bouncing
 * flags and picks an animation state for the DogPlayer. It then applies gravity while airborne or
 * friction on the ground, clamps velocity to 0..speedCap, and steps the position. Setters and
 * getters hand vectors over by reference, so the caller and the mover share the same objects.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Physics-driven movement controller with velocity, acceleration, and friction.
 */
public final class Mover{

    Vector3D position = new Vector3D();
    Vector3D velocity = new Vector3D();
    Vector3D gravity = new Vector3D();
    Vector3D direction = new Vector3D();
    Vector3D friction = new Vector3D();
    Vector3D origin = new Vector3D();
    private int speedCap;
    private boolean airborne;
    DogPlayer animator;

    /**
     * speedCap starts at 15 here, but reset sets it to 20.
     */
    public Mover(DogPlayer animator) {

        origin.set(new Vector3D(0, 0, 0));

        position.set(origin);
        velocity.set(origin);
        gravity.set(origin);
        friction.set(origin);
        direction.set(origin);

        speedCap = 15;
        airborne = false;
        this.animator = animator;

    }

    /**
     * position is not cleared, so the mover stays where it was; only the motion state returns to
     * zero.
     */
    public final void reset() {
        origin.set(new Vector3D(0, 0, 0));

        velocity.set(origin);
        gravity.set(origin);
        friction.set(origin);
        direction.set(origin);
        speedCap = 20;
        airborne = false;



    }

    /**
     * Keeps the caller's vector itself, so later changes to it alter gravity here too; the other
     * vector setters behave the same way.
     */
    public final void setGravity(Vector3D newGravity) {
        gravity = newGravity;



    }

    public final void setPosition(Vector3D newPosition) {
        position = newPosition;



    }

    public final void setVelocity(Vector3D newVelocity) {
        velocity = newVelocity;



    }

    public final void setFriction(Vector3D currentFriction) {
        friction = currentFriction;



    }

    public final void setDirection(Vector3D currentDirection) {
        direction = currentDirection;



    }

    public final void setSpeedCap(int currentSpeedCap) {
        speedCap = currentSpeedCap;



    }

    /**
     * Returns the live vector, so editing it changes the mover's state.
     */
    public final Vector3D getVelocity() {
        return this.velocity;
    }

    public final Vector3D getPosition() {
        return this.position;
    }

    public final Vector3D getDirection() {
        return this.direction;
    }

    public final void setAirborne(boolean airborne) {
        this.airborne = airborne;



    }

    public final void update() {
        // While the scene pans, nothing moves and the animation state is left untouched.
        if (!LevelScene.panning) {
            if (airborne) {
                if (!LevelScene.jumping) {
                    animator.setModelState(1);
                    // Gravity accumulates only while airborne and not jumping; during a jump,
                    // velocity is held as it is.
                    velocity.setX(gravity.getX() + velocity.getX());
                    velocity.setY(gravity.getY() + velocity.getY());
                    velocity.setZ(gravity.getZ() + velocity.getZ());
                } else {
                    animator.setModelState(4);
                }
            } else if (LevelScene.jumping) {
                animator.setModelState(4);
            } else {
                animator.setModelState(2);
                // Friction is added only to nonzero components, so a stopped axis gains nothing
                // from it. For example, velocity 5 with friction -2 goes 3, then 1, then -1, and
                // the clamp below turns -1 into 0.
                if (velocity.getX() != 0) {
                    velocity.setX(friction.getX() + velocity.getX());
                }

                if (velocity.getY() != 0) {
                    velocity.setY(friction.getY() + velocity.getY());
                }

                if (velocity.getZ() != 0) {
                    velocity.setZ(friction.getZ() + velocity.getZ());
                }
                // The argument 0 does not change the outcome; isStopped checks only the X and Z
                // velocity.
                if (isStopped(0)) {
                    airborne = false;

                    if (!LevelScene.bouncing) {
                        animator.setModelState(0);
                    }
                }
            }
            // Clamping both ways keeps every component in 0..speedCap, which the direction step
            // below relies on to treat velocity as a magnitude.
            clampAboveMax();
            clampBelowZero();
            // A negative direction component subtracts the speed, a positive one adds it, and 0
            // leaves that axis still; for example, direction X -1 and velocity X 4 move X from 10
            // to 6.
            if (direction.getX() < 0) {
                position.setX(position.getX() - velocity.getX());
            } else if (direction.getX() > 0) {
                position.setX(position.getX() + velocity.getX());
            }

            if (direction.getY() < 0) {
                position.setY(position.getY() - velocity.getY());
            } else if (direction.getY() > 0) {
                position.setY(position.getY() + velocity.getY());
            }

            if (direction.getZ() < 0) {
                position.setZ(position.getZ() - velocity.getZ());
            } else if (direction.getZ() > 0) {
                position.setZ(position.getZ() + velocity.getZ());
            }

        }




    }

    public final void clampAboveMax() {
        if (velocity.getX() > speedCap) {
            velocity.setX(speedCap);
        }

        if (velocity.getY() > speedCap) {
            velocity.setY(speedCap);
        }

        if (velocity.getZ() > speedCap) {
            velocity.setZ(speedCap);
        }




    }

    public final void clampBelowZero() {
        if (velocity.getX() < 0) {
            velocity.setX(0);
        }

        if (velocity.getY() < 0) {
            velocity.setY(0);
        }

        if (velocity.getZ() < 0) {
            velocity.setZ(0);
        }




    }

    /**
     * Returns false only when X and Z are both nonzero; Y is ignored, so (3, 0, 0) and (0, 9, 0)
     * both count as stopped.
     */
    public final boolean isStopped(int speed) {
        if ((velocity.getX() != 0) && (velocity.getZ() != 0)) {
            return false;
        }

        return true;
    }
}
