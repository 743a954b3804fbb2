/*
 * Drives a player-controlled 3D dog. Each update selects one of five animated models by a shared
 * state code and advances its animation. It turns the direction keys into an angle relative to
 * LevelScene.heading and configures the Mover controller to push the dog along that angle. After
 * the controller steps, the position is copied back and worldTransform is rebuilt from identity,
 * adding tilt, yaw, slope, an optional map-centring spin and a fall offset. render then combines
 * that transform with the caller's transform and draws the selected model, so update must run once
 * before each render. Much of the input and level state is read from and written to static
 * LevelScene and GameCanvas fields.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.IOException;

public final class DogPlayer {

    // animation models
    private ModelObject idleModel;
    private ModelObject walkModel;
    private ModelObject breakModel;
    private ModelObject jumpModel;
    /**
     * Loaded from the same three files as jumpModel; the separate instance lets state 16 keep its
     * own posture apart from state 4.
     */
    private ModelObject jumpAltModel;

    // position and speed
    int posX, posY, posZ;
    /**
     * Scales the Util3D sin/cos results when movement starts; with the default 2, each velocity
     * component lands in -2..2.
     */
    int speed;
    /**
     * Recomputed from speed and angle each time a move is started, and used as the signed
     * direction and the magnitude of the controller's gravity and friction.
     */
    int velocityX, velocityZ;

    // moves the dog and keeps its velocity, friction and gravity
    public Mover controller;

    /**
     * width and height are the screen size and are used only to place and project the models in
     * loadModels.
     */
    public DogPlayer(int width, int height)
    {
        frame = 0;
        frameCount = 0;
        angle = 0;
        // -1 never equals a computed direction, which is always 0..359, so the first direction key
        // is treated as a change of direction.
        lastDirection = -1;
        direction = 0;
        actionStep = 0;
        worldTransform = new AffineTrans();
        partTransform = new AffineTrans();
        rotationTransform = new AffineTrans();
        jumpTransform = new AffineTrans();
        this.width = width;
        this.height = height;
        speed = 2;
        velocityX = 0;
        velocityZ = 0;

        // Any exception from loading is caught and dropped; fields assigned before the failure
        // keep their values, and controller is only created after all five models load.
        try
        {
            loadModels();
        }
        catch(Exception _ex) { }
    }

    public final void loadModels()
        throws IOException
    {
        // Every model shares one texture but has its own mesh and action file, and each is centred
        // on the screen middle shifted by the LevelScene offsets.
        idleModel = new ModelObject("/dog.mbac", "/pugtoon.bmp", "/idle.mtra");
        idleModel.setCenter(width / 2 + LevelScene.centerOffsetX, height / 2 + LevelScene.centerOffsetY);
        // Width and height are passed multiplied by 4096, the 1.0 of the Micro3D fixed-point
        // format.
        idleModel.setPerspective(128, 2000, width * 4096, height * 4096);

        walkModel = new ModelObject("/dog1.mbac", "/pugtoon.bmp", "/walk.mtra");
        walkModel.setCenter(width / 2 + LevelScene.centerOffsetX, height / 2 + LevelScene.centerOffsetY);
        walkModel.setPerspective(128, 2000, width * 4096, height * 4096);

        jumpModel = new ModelObject("/dog3.mbac", "/pugtoon.bmp", "/jump.mtra");
        jumpModel.setCenter(width / 2 + LevelScene.centerOffsetX, height / 2 + LevelScene.centerOffsetY);
        jumpModel.setPerspective(128, 2000, width * 4096, height * 4096);

        jumpAltModel = new ModelObject("/dog3.mbac", "/pugtoon.bmp", "/jump.mtra");
        jumpAltModel.setCenter(width / 2 + LevelScene.centerOffsetX, height / 2 + LevelScene.centerOffsetY);
        jumpAltModel.setPerspective(128, 2000, width * 4096, height * 4096);

        breakModel = new ModelObject("/dog2.mbac", "/pugtoon.bmp", "/break.mtra");
        breakModel.setCenter(width / 2 + LevelScene.centerOffsetX, height / 2 + LevelScene.centerOffsetY);
        breakModel.setPerspective(128, 2000, width * 4096, height * 4096);

        // Created last, because it takes this object and the dog only moves once it exists.
        controller = new Mover(this);
    }

    /**
     * Called once per frame: animate, read keys unless ignoreKeys is set, step the controller,
     * then rebuild worldTransform for render.
     */
    public final void update(boolean ignoreKeys)
    {
        // Only the current model's posture is set; states outside this switch, such as 8, leave
        // frameCount from the previous state.
        switch(getModelState())
        {
        case 0:
            frameCount = idleModel.getActions().getNumFrames(0);
            idleModel.setPosture(0, frame);
            break;

        case 1:
            frameCount = walkModel.getActions().getNumFrames(0);
            walkModel.setPosture(0, frame);
            break;

        case 2:
            frameCount = breakModel.getActions().getNumFrames(0);
            breakModel.setPosture(0, frame);
            break;

        case 4:
            // A jumpTicks of 0 marks the first jump frame, so the animation restarts from frame 0;
            // jumpTicks then counts the updates spent in state 4.
            if(LevelScene.jumpTicks == 0)
                frame = 0;
            frameCount = jumpModel.getActions().getNumFrames(0);
            jumpModel.setPosture(0, frame);
            LevelScene.jumpTicks++;
            break;

        case 16:
            // Same restart rule as the jump case, counted with LevelScene.bounceStep.
            if(LevelScene.bounceStep == 0)
                frame = 0;
            frameCount = jumpAltModel.getActions().getNumFrames(0);
            jumpAltModel.setPosture(0, frame);
            LevelScene.bounceStep++;
            break;
        }
        // frame moves by 65536 per call, and frameCount is read in the same units.
        frame += 65536;
        // The test is strict, so with frameCount 196608 the values go 0, 65536, 131072, 196608,
        // then 262144 % 196608 = 65536; a frameCount of 0 pins frame at 0.
        if(frame > frameCount)
            if(frameCount == 0)
                frame = 0;
            else
                frame %= frameCount;
        if(!ignoreKeys)
        {
            // actionStep is cleared at the end of each non-jumping update, so this usually brings
            // it to 1 and switches to the walking model.
            actionStep++;
            if(actionStep == 1)
                setModelState(1); // walking
            // The single-direction branches exclude the perpendicular keys so diagonal presses
            // fall through to the diagonal branches below; keyNeg1 with keyNeg2 still takes this
            // first branch.
            if(LevelScene.isKeyDown(LevelScene.keyNeg1) && !LevelScene.isKeyDown(LevelScene.keyNeg3) && !LevelScene.isKeyDown(LevelScene.keyNeg4) || LevelScene.isKeyDown(LevelScene.key2))
            {
                // Each branch adds a fixed offset (here 180) to the negated camera heading, adding
                // 360 more for non-negative headings so the remainder stays 0..359; heading 90
                // gives (540-90)%360 = 90, heading -90 gives 180+90 = 270.
                if(LevelScene.heading >= 0)
                    targetDirection = (540 - LevelScene.heading) % 360;
                else
                    targetDirection = (180 - LevelScene.heading) % 360;
                setAngle(targetDirection);
                direction = targetDirection;
                // On a new direction actionStep becomes 0, so no move starts this call; the next
                // call's increment brings it back to 1 and starts movement toward the new angle.
                if(direction != lastDirection)
                {
                    actionStep = 0;
                    lastDirection = direction;
                    controller.setAirborne(false);
                }

            } else
            if(LevelScene.isKeyDown(LevelScene.keyNeg2) && !LevelScene.isKeyDown(LevelScene.keyNeg3) && !LevelScene.isKeyDown(LevelScene.keyNeg4) || LevelScene.isKeyDown(LevelScene.key8))
            {
                if(LevelScene.heading >= 0)
                    targetDirection = (360 - LevelScene.heading) % 360;
                else
                    targetDirection = (0 - LevelScene.heading) % 360;
                setAngle(targetDirection);
                direction = targetDirection;
                if(direction != lastDirection)
                {
                    actionStep = 0;
                    lastDirection = direction;
                    controller.setAirborne(false);
                }

            } else
            if(LevelScene.isKeyDown(LevelScene.keyNeg3) && !LevelScene.isKeyDown(LevelScene.keyNeg1) && !LevelScene.isKeyDown(LevelScene.keyNeg2) || LevelScene.isKeyDown(LevelScene.key4))
            {
                if(LevelScene.heading >= 0)
                    targetDirection = (630 - LevelScene.heading) % 360;
                else
                    targetDirection = (270 - LevelScene.heading) % 360;
                setAngle(targetDirection);
                direction = targetDirection;
                if(direction != lastDirection)
                {
                    actionStep = 0;
                    lastDirection = direction;
                    controller.setAirborne(false);
                }

            } else
            if(LevelScene.isKeyDown(LevelScene.keyNeg4) && !LevelScene.isKeyDown(LevelScene.keyNeg1) && !LevelScene.isKeyDown(LevelScene.keyNeg2) || LevelScene.isKeyDown(LevelScene.key6))
            {
                if(LevelScene.heading >= 0)
                    targetDirection = (450 - LevelScene.heading) % 360;
                else
                    targetDirection = (90 - LevelScene.heading) % 360;
                setAngle(targetDirection);
                direction = targetDirection;
                if(direction != lastDirection)
                {
                    actionStep = 0;
                    lastDirection = direction;
                    controller.setAirborne(false);
                }

            } else
            if(LevelScene.isKeyDown(LevelScene.keyNeg4) && LevelScene.isKeyDown(LevelScene.keyNeg2) || LevelScene.isKeyDown(LevelScene.key9))
            {
                if(LevelScene.heading >= 0)
                    targetDirection = (405 - LevelScene.heading) % 360;
                else
                    targetDirection = (45 - LevelScene.heading) % 360;
                setAngle(targetDirection);
                direction = targetDirection;
                if(direction != lastDirection)
                {
                    actionStep = 0;
                    lastDirection = direction;
                    controller.setAirborne(false);
                }

            } else
            if(LevelScene.isKeyDown(LevelScene.keyNeg4) && LevelScene.isKeyDown(LevelScene.keyNeg1) || LevelScene.isKeyDown(LevelScene.key3))
            {
                if(LevelScene.heading >= 0)
                    targetDirection = (495 - LevelScene.heading) % 360;
                else
                    targetDirection = (135 - LevelScene.heading) % 360;
                setAngle(targetDirection);
                direction = targetDirection;
                if(direction != lastDirection)
                {
                    actionStep = 0;
                    lastDirection = direction;
                    controller.setAirborne(false);
                }

            } else
            if(LevelScene.isKeyDown(LevelScene.keyNeg3) && LevelScene.isKeyDown(LevelScene.keyNeg1) || LevelScene.isKeyDown(LevelScene.key1))
            {
                if(LevelScene.heading >= 0)
                    targetDirection = (585 - LevelScene.heading) % 360;
                else
                    targetDirection = (225 - LevelScene.heading) % 360;
                setAngle(targetDirection);
                direction = targetDirection;
                if(direction != lastDirection)
                {
                    actionStep = 0;
                    lastDirection = direction;
                    controller.setAirborne(false);
                }

            } else
            if(LevelScene.isKeyDown(LevelScene.keyNeg3) && LevelScene.isKeyDown(LevelScene.keyNeg2) || LevelScene.isKeyDown(LevelScene.key7))
            {
                if(LevelScene.heading >= 0)
                    targetDirection = (675 - LevelScene.heading) % 360;
                else
                    targetDirection = (315 - LevelScene.heading) % 360;
                setAngle(targetDirection);
                direction = targetDirection;
                if(direction != lastDirection)
                {
                    actionStep = 0;
                    lastDirection = direction;
                    controller.setAirborne(false);
                }

            } else
            if((LevelScene.isKeyDown(LevelScene.key5) || LevelScene.isKeyDown(LevelScene.keyNeg5)) && LevelScene.jumpTicks == 0)
            {
                if(LevelScene.jumpTicks != 0)
                {
                    LevelScene.jumpTicks = 0;
                    frame = 0;
                    setModelState(4);
                }
                // The jumpTicks test above means this branch only runs while no jump is in
                // progress.
                LevelScene.jumping = true;
                actionStep = 1;
                // Both jump keys are cleared so a held key fires only once.
                LevelScene.keyState[LevelScene.key5] = false;
                LevelScene.keyState[LevelScene.keyNeg5] = false;
                GameCanvas.sounds[8].playInBackground();
            } else
            {
                // With no direction or jump key, actionStep 0 stops any new move from starting
                // this frame.
                actionStep = 0;
                if(!LevelScene.walking)
                    controller.setAirborne(false);
            }
            // A move starts only when actionStep is 1 and either the controller reports
            // isStopped(5) or LevelScene.walking is set; the walking path also clears pressure and
            // moveStarted and drops to the idle model.
            if(actionStep == 1 && (controller.isStopped(5) || LevelScene.walking))
            {
                if(LevelScene.walking)
                {
                    LevelScene.pressure = 0;
                    LevelScene.moveStarted = 0;
                    setModelState(0);
                    LevelScene.walking = false;
                }
                // Angles are converted from degrees to Util3D units, where 4096 is a full turn and
                // sin/cos return values scaled by 4096; angle 90 gives sin(1024) = 4096, so
                // velocityX = 2 and velocityZ = 0, while angle 45 gives about 2*2896/4096 = 1 per
                // axis.
                velocityX = (speed * Util3D.sin((angle * 4096) / 360)) / 4096;
                velocityZ = (speed * Util3D.cos((angle * 4096) / 360)) / 4096;
                // The controller is reset, then reconfigured from the current position and
                // velocity, so each move starts from where the dog stands.
                controller.reset();
                controller.setPosition(new Vector3D(posX, posY, posZ));
                controller.setGravity(new Vector3D(Math.abs(velocityX), 0, Math.abs(velocityZ)));
                controller.setDirection(new Vector3D(velocityX, 0, velocityZ));
                // Friction opposes the motion at single strength on background 1 outside a level,
                // or on levels 9 to 16; otherwise it is doubled.
                if(!GameCanvas.playingLevel)
                {
                    if(GameCanvas.levelState.background == 1)
                        controller.setFriction(new Vector3D(-Math.abs(velocityX), 0, -Math.abs(velocityZ)));
                    else
                        controller.setFriction(new Vector3D(-Math.abs(velocityX) * 2, 0, -Math.abs(velocityZ) * 2));
                } else
                if(GameCanvas.currentLevel >= 9 && GameCanvas.currentLevel <= 16)
                    controller.setFriction(new Vector3D(-Math.abs(velocityX), 0, -Math.abs(velocityZ)));
                else
                    controller.setFriction(new Vector3D(-Math.abs(velocityX) * 2, 0, -Math.abs(velocityZ) * 2));
                // A jump starts with 12 per axis instead of 5, both under the same cap of 30.
                if(LevelScene.jumping)
                    controller.setVelocity(new Vector3D(12, 0, 12));
                else
                    controller.setVelocity(new Vector3D(5, 0, 5));
                controller.setSpeedCap(30);
                controller.setAirborne(true);
            }
        }
        // Level clear resets the controller, and pause skips its step, so the dog stays still in
        // both cases.
        if(LevelScene.levelClear)
            controller.reset();
        else
        if(!LevelScene.paused)
            controller.update();
        // Once the controller reports either stop check and no jump is running, the dog returns to
        // idle.
        if((controller.isStopped(12) || controller.isStopped(5)) && !LevelScene.jumping)
        {
            actionStep = 0;
            setModelState(0);
        }
        if(LevelScene.paused)
        {
            actionStep = 0;
            setModelState(0);
        }
        // Clearing actionStep outside a jump makes the increment at the top of the next update
        // yield 1 again.
        if(!LevelScene.jumping)
            actionStep = 0;
        // The controller owns the position during movement; posX/Y/Z are refreshed from it every
        // frame.
        posX = controller.getPosition().getX();
        posY = controller.getPosition().getY();
        posZ = controller.getPosition().getZ();
        // Each step below premultiplies worldTransform, so every new transform is applied after
        // the ones already in it.
        worldTransform.setIdentity();
        rotationTransform.setIdentity();
        // 3072 is three quarters of a 4096 turn about the x axis; it tilts the model before any
        // other step.
        rotationTransform.setRotation(new Vector3D(4096, 0, 0), 3072);
        worldTransform.mul(rotationTransform, worldTransform);
        rotationTransform.setIdentity();
        // Yaw follows the movement angle, converted from degrees to 4096-per-turn units.
        rotationTransform.setRotation(new Vector3D(0, 4096, 0), (4096 * angle) / 360);
        worldTransform.mul(rotationTransform, worldTransform);
        // Slope tiles 2 to 5 tilt the dog by 512 (an eighth of a turn) about x or z, either way;
        // the tilt is skipped while bouncing or jumping.
        if(!LevelScene.bouncing && !LevelScene.jumping)
            switch(LevelScene.tileHere)
            {
            case 2:
                rotationTransform.setIdentity();
                rotationTransform.setRotation(new Vector3D(4096, 0, 0), 512);
                worldTransform.mul(rotationTransform, worldTransform);
                break;

            case 3:
                rotationTransform.setIdentity();
                rotationTransform.setRotation(new Vector3D(0, 0, 4096), 512);
                worldTransform.mul(rotationTransform, worldTransform);
                break;

            case 4:
                rotationTransform.setIdentity();
                rotationTransform.setRotation(new Vector3D(4096, 0, 0), -512);
                worldTransform.mul(rotationTransform, worldTransform);
                break;

            case 5:
                rotationTransform.setIdentity();
                rotationTransform.setRotation(new Vector3D(0, 0, 4096), -512);
                worldTransform.mul(rotationTransform, worldTransform);
                break;
            }
        if(LevelScene.titleShown || LevelScene.paused)
        {
            // Tiles are 300 units apart: the level offset is added, then half the map size is
            // subtracted, so an 11-column map shifts by -(11/2)*300 = -1500.
            partTransform = TransformUtil.makeTranslation(GameCanvas.levelState.offset.getX() * 300, 0, GameCanvas.levelState.offset.getZ() * 300);
            worldTransform.mul(partTransform, worldTransform);
            partTransform = TransformUtil.makeTranslation(-(GameCanvas.levelState.mapColCount / 2) * 300, 0, -(GameCanvas.levelState.mapRowCount / 2) * 300);
            worldTransform.mul(partTransform, worldTransform);
            partTransform = TransformUtil.makeTranslation(posX, posY, posZ);
            worldTransform.mul(partTransform, worldTransform);
            rotationTransform.setIdentity();
            // Applied after the translations, this spin turns the dog about the world y axis by
            // spinAngle degrees rather than about its own centre.
            rotationTransform.setRotation(new Vector3D(0, 4096, 0), (4096 * LevelScene.spinAngle) / 360);
            worldTransform.mul(rotationTransform, worldTransform);
        } else
        {
            partTransform = TransformUtil.makeTranslation(posX, posY, posZ);
            worldTransform.mul(partTransform, worldTransform);
        }
        // Falling forces the break model, and each frame lowers the dog by another 40 units
        // through fallOffset.
        if(LevelScene.falling)
        {
            setModelState(2);
            jumpTransform.setIdentity();
            jumpTransform = TransformUtil.makeTranslation(0, LevelScene.fallOffset, 0);
            worldTransform.mul(jumpTransform, worldTransform);
            LevelScene.fallOffset -= 40;
        }
    }

    /**
     * worldTransform is changed in place, so calling render twice without an update in between
     * applies affinetrans twice.
     */
    public final void render(Graphics3D graphics3d, int x, int y, Effect3D effect3d, AffineTrans affinetrans)
    {
        worldTransform.mul(affinetrans, worldTransform);
        switch(currentModel)
        {
        case 0:
            idleModel.setTransform(worldTransform);
            idleModel.render(graphics3d, x, y, effect3d);
            break;

        case 1:
            walkModel.setTransform(worldTransform);
            walkModel.render(graphics3d, x, y, effect3d);
            break;

        case 4:
            jumpModel.setTransform(worldTransform);
            jumpModel.render(graphics3d, x, y, effect3d);
            break;

        case 16:
            jumpAltModel.setTransform(worldTransform);
            jumpAltModel.render(graphics3d, x, y, effect3d);
            break;

        // States 2 and 8 both draw breakModel; a state value not listed here draws nothing.
        case 2:
        case 8:
            breakModel.setTransform(worldTransform);
            breakModel.render(graphics3d, x, y, effect3d);
            break;
        }
    }

    /**
     * Sets both the cached fields and the controller, which needs controller to exist; the
     * controller receives a new vector rather than the caller's object.
     */
    public final void setPosition(Vector3D vector3d)
    {
        posX = vector3d.getX();
        posY = vector3d.getY();
        posZ = vector3d.getZ();
        controller.setPosition(new Vector3D(posX, posY, posZ));
    }

    /**
     * Returns a new vector each call, so changing it does not move the dog.
     */
    public final Vector3D getPosition()
    {
        return new Vector3D(posX, posY, posZ);
    }

    /**
     * Only the six codes 0, 1, 2, 4, 8 and 16 are accepted; any other value leaves the current
     * state as it is.
     */
    public final void setModelState(int state)
    {
        switch(state)
        {
        case 0:
            currentModel = 0;
            break;

        case 1:
            currentModel = 1;
            break;

        case 4:
            currentModel = 4;
            break;

        case 16:
            currentModel = 16;
            break;

        case 2:
            currentModel = 2;
            break;

        case 8:
            currentModel = 8;
            break;
        }
    }

    /**
     * Static, so the model state is shared by every DogPlayer instance.
     */
    public static final int getModelState()
    {
        return currentModel;
    }

    public final void setAngle(int angle)
    {
        this.angle = angle;
    }

    /**
     * Disposes the models and drops the transforms; update and render use these fields, so neither
     * may be called afterwards.
     */
    public final void release()
    {
        idleModel.dispose();
        idleModel = null;
        walkModel.dispose();
        walkModel = null;
        breakModel.dispose();
        breakModel = null;
        jumpModel.dispose();
        jumpModel = null;
        jumpAltModel.dispose();
        jumpAltModel = null;
        worldTransform = null;
        partTransform = null;
        rotationTransform = null;
        jumpTransform = null;
    }

    /**
     * Holds the last computed angle, always 0..359, before it is copied into angle and direction.
     */
    private int targetDirection = 0;
    /**
     * Animation position in the same 65536-per-frame units as frameCount.
     */
    private int frame;
    private int frameCount;
    /**
     * Facing in whole degrees, used for both the yaw rotation and the velocity direction.
     */
    int angle;
    private static int currentModel = 0;
    private int lastDirection;
    private int direction;
    private int width;
    private int height;
    /**
     * Counts the updates since a move could start; a move is only started when it equals 1.
     */
    private int actionStep;

    /**
     * Rebuilt from identity on each update and then combined with the camera in render.
     */
    AffineTrans worldTransform;
    AffineTrans partTransform;
    AffineTrans rotationTransform;
    /**
     * Holds the fall translation; it is replaced on every falling frame.
     */
    AffineTrans jumpTransform;
}
