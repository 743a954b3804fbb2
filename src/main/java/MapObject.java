/*
 * Represents one item placed on a level; its type, 0 to 5, picks one of six models held in static
 * fields and shared by every instance. update advances the item's angle and, for types 2 to 4, an
 * animation frame. render multiplies the caller's transform by buildTransform's result before
 * drawing. Because the models are shared, render sets the transform and perspective on the model
 * immediately before drawing it. buildTransform also reads LevelScene and GameCanvas.levelState,
 * so its result depends on the title, pause and falling states.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

public final class MapObject {
	
	private int type, angle, width, height;
	private Vector3D position;
	private Random random;
	private static ModelObject boneModel;
	private static ModelObject appleModel;
	private static ModelObject appleAltModel;
	private static ModelObject throwAwayModel;
	private static ModelObject jumpPadModel;	
	private static ModelObject gateModel;	
	private AffineTrans moveTrans = new AffineTrans(), rotTrans = new AffineTrans(), tmpTrans = new AffineTrans();
	public int frame, frameCount;
	public boolean jumping;
	public boolean spinning;
	public int jumpTimer, spinTimer, baseAngle;
	
	
	static String[] appleTexturePaths = {"/apple.bmp", "/apple2.bmp"};
	static String[] appleAltTexturePaths = {"/apple3.bmp", "/apple2.bmp"};
	static String[] gateTexturePaths = {"/tree.bmp", "/end.bmp"};
	static { 
		// initialize model objects
		boneModel = new ModelObject("/bone.mbac", "/pugtoon.bmp", 1);
		appleModel = new ModelObject("/apple.mbac", appleTexturePaths);
		appleAltModel = new ModelObject("/apple.mbac", appleAltTexturePaths);
		
		// A flag of 0 makes ModelObject read the second path as an action table instead of a
		// texture; update needs that table for getNumFrames and setPosture.
		throwAwayModel = new ModelObject("/throwAway.mbac", "/throwAway.mtra", 0);
		jumpPadModel = new ModelObject("/jumppad.mbac", "/jumppad.mtra", 0);
		
		gateModel = new ModelObject("/gate.mbac", gateTexturePaths, "/gate.mtra");
	}
	
	MapObject(int width, int height, int type, DogPlayer player){
		
		baseAngle = 0;

		this.width = width;
		this.height = height;

		this.type = type;
		this.position = new Vector3D();
		this.random = new Random();
		
		// Each object starts at a random angle from 0 to 359, and the Random is dropped right
		// after this single use.
		angle = random.nextInt(360);
		random = null;
		jumping = false;
		jumpTimer = 0;
		spinTimer = 0;
		frame = 0;
		baseAngle = 0;
		
	}
	
	public final void update(){
		
		switch (type) {
			
			case 0:
				
				// The modulo keeps angles in 0 to 359; type 0 turns 5 degrees per update, types 1
				// and 5 turn 20, and type 2 turns 10.
				angle = (angle + 5) % 360;
				break;
			
			case 1:
			case 5:
				angle = (angle + 20) % 360;
				break;
				
			case 2:
				
				angle = (angle + 10) % 360;
				
				if (spinning) {
					
					frameCount = throwAwayModel.getActions().getNumFrames(0);
					// While spinning, the frame advances 65536 per update and wraps modulo the
					// action's frame count once it passes that count. A count of 0 sets the frame
					// to 0 instead, because the modulo would divide by zero.
					frame += 65536;
					
					if (frame > frameCount) {
						
						if (frameCount == 0) {
							
							frame = 0;
						
						}
						else {
							
							frame = frame % frameCount;
							
						}
					}
					
					spinTimer++;
					
					// spinTimer passes 30 on the 31st spinning update, which ends the spin and
					// rests the model on frame 0.
					if (spinTimer > 30) {
						
						spinning = false;
						spinTimer = 0;
						frame = 0;
						
					}
					
				} 
				
				// All type-2 objects write this one shared model, so the posture drawn is
				// whichever was set last before rendering.
				throwAwayModel.setPosture(0, frame);
				break;
				
			case 3:
				
				angle = 270;
				
				if (jumping) {
					
					frameCount = jumpPadModel.getActions().getNumFrames(0);
					// The jump pad steps 131072 per update, and the jump ends on the 9th update,
					// when jumpTimer passes 8.
					frame += 131072;
					
					if (frame > frameCount) {
						
						if (frameCount == 0) {
							
							frame = 0;
						
						} else {
							
							frame = frame % frameCount;
							
						}
					}
					
					jumpTimer++;
					
					if (jumpTimer > 8) {
						
						jumping = false;
						jumpTimer = 0;
						frame = 0;
						
					}
					
				} 
				
				jumpPadModel.setPosture(0, frame);
				
				break;
				
			case 4:
				
				// baseAngle is public and is set outside this class (the constructor leaves it at
				// 0). The gate animation advances on every update, with no trigger.
				angle = baseAngle % 360;
				
				frameCount = gateModel.getActions().getNumFrames(0);
				frame += 131072;
				
				if (frame > frameCount) {
					
					if (frameCount == 0) {
						
						frame = 0;
					
					} else {
						
						frame = frame % frameCount;
						
					}
				}
				
				gateModel.setPosture(0, frame);
				
				break;
					
		}
	}
	
	/**
	 * Types outside 0 to 5 draw nothing. Near 128, far 2000 and the constructor's width and height
	 * scaled by 4096 are set again before every draw.
	 */
	public final void render(Graphics3D g, int x, int y, Effect3D eff, AffineTrans transform, int animFrame) {
		
		if (type == 0){
		
			moveTrans.mul(transform, this.buildTransform());
			boneModel.setTransform(moveTrans);
			boneModel.setPerspective(128, 2000, width * 4096, height * 4096);
			boneModel.render(g, x, y, eff);
		
		} else if (type == 1) {
			
			moveTrans.mul(transform, this.buildTransform());
			appleModel.setTransform(moveTrans);
			appleModel.setPerspective(128, 2000, width * 4096, height * 4096);
			appleModel.render(g, x, y, eff);
			
		} else if (type == 2) {
			
			moveTrans.mul(transform, this.buildTransform());
			throwAwayModel.setTransform(moveTrans);
			throwAwayModel.setPerspective(128, 2000, width * 4096, height * 4096);
			throwAwayModel.render(g, x, y, eff);
			
		} else if (type == 3) {
			
			moveTrans.mul(transform, this.buildTransform());
			jumpPadModel.setTransform(moveTrans);
			jumpPadModel.setPerspective(128, 2000, width * 4096, height * 4096);
			jumpPadModel.render(g, x, y, eff);
			
		} else if (type == 4) {
			
			moveTrans.mul(transform, this.buildTransform());
			gateModel.setTransform(moveTrans);
			gateModel.setPerspective(128, 2000, width * 4096, height * 4096);
			gateModel.render(g, x, y, eff);
			
		} else if (type == 5) {
			
			moveTrans.mul(transform, this.buildTransform());
			appleAltModel.setTransform(moveTrans);
			appleAltModel.setPerspective(128, 2000, width * 4096, height * 4096);
			appleAltModel.render(g, x, y, eff);
			
		}
	}
	
	
	/**
	 * Sets the projection center on all six shared models, so one call moves every map object.
	 */
	public static final void setPerspective(int x, int y) {
		
		boneModel.setCenter(x, y);
		appleModel.setCenter(x, y);
		appleAltModel.setCenter(x, y);
		throwAwayModel.setCenter(x, y);
		jumpPadModel.setCenter(x, y);
		gateModel.setCenter(x, y);
	}
	
	public final void setPosition(Vector3D position){
		
		this.position = position;
	
	}
	
	public final Vector3D getPosition(){
		
		return this.position;
		
	}

	/**
	 * Each step is premultiplied into moveTrans, so later steps apply after earlier ones: rotation
	 * first, then the height offset, then placement. A copy is returned so that render's
	 * moveTrans.mul never has moveTrans as one of its own operands.
	 */
	public final AffineTrans buildTransform(){
		
		this.moveTrans.setIdentity();
		this.rotTrans.setIdentity();
		this.tmpTrans.setIdentity();
		
		switch(this.type){
				
				
			case 0:	
				
				this.rotTrans.setIdentity();
				// (4096,0,0) is a unit X axis in 4096 fixed point, and 4096*angle/360 converts
				// degrees to turn units; for example, 90 degrees gives 1024.
				this.rotTrans.setRotation(new Vector3D (4096, 0, 0), ((4096 * angle)/360));
				this.moveTrans.mul(this.rotTrans, this.moveTrans);
					
				this.rotTrans.setIdentity();
				this.rotTrans.setRotation(new Vector3D (0, 4096, 0), ((4096 * angle)/360));
				this.moveTrans.mul(this.rotTrans, this.moveTrans);
					
				this.rotTrans.setIdentity();
				this.rotTrans.setRotation(new Vector3D (0, 0, 4096), ((4096 * angle)/360));
				this.moveTrans.mul(this.rotTrans, this.moveTrans);
				
				tmpTrans = TransformUtil.makeTranslation(0, LevelScene.heightOffset, 0);
				this.moveTrans.mul(this.tmpTrans, this.moveTrans);
				
				break;
				
			case 1:
			case 5:
				
				this.rotTrans.setIdentity();
				this.rotTrans.setRotation(new Vector3D (4096, 0, 0), ((4096 * angle)/360));
				this.moveTrans.mul(this.rotTrans, this.moveTrans);
					
				this.rotTrans.setIdentity();
				this.rotTrans.setRotation(new Vector3D (0, 4096, 0), ((4096 * angle)/360));
				this.moveTrans.mul(this.rotTrans, this.moveTrans);
				
				tmpTrans = TransformUtil.makeTranslation(0, LevelScene.heightOffset, 0);
				this.moveTrans.mul(this.tmpTrans, this.moveTrans);
				
				break;
				
			case 2: // rotate	

				this.rotTrans.setIdentity();
				this.rotTrans.setRotation(new Vector3D (0, 4096, 0), ((4096 * angle)/360));
				this.moveTrans.mul(this.rotTrans, this.moveTrans);
				
				this.tmpTrans = TransformUtil.makeTranslation(0, LevelScene.heightOffset, 0);
				this.moveTrans.mul(this.tmpTrans, this.moveTrans);
				
				break;
				
			case 3:
				
				this.rotTrans.setIdentity();
				this.rotTrans.setRotation(new Vector3D (4096, 0, 0), ((4096 * angle)/360));
				this.moveTrans.mul(this.rotTrans, this.moveTrans);

				this.tmpTrans = TransformUtil.makeTranslation(0, LevelScene.heightOffset, 0);
				this.moveTrans.mul(this.tmpTrans, this.moveTrans);
				
				break;
				
			case 4:
				
				this.rotTrans.setIdentity();
				this.rotTrans.setRotation(new Vector3D (0, 4096, 0), ((4096 * angle)/360));
				this.moveTrans.mul(this.rotTrans, this.moveTrans);
				
				this.tmpTrans = TransformUtil.makeTranslation(0, LevelScene.heightOffset, 0);
				this.moveTrans.mul(this.tmpTrans, this.moveTrans);
				
				break;
				
		
		}
			
		// In the title or pause view, the item is shifted by the level offset, centred on the map
		// and then turned about Y by LevelScene.spinAngle, which spins the map around its middle.
		// With 6 columns and 6 rows, the centring shift is -900 on both X and Z; 300 matches
		// StageMap's cell size.
		if (LevelScene.titleShown || LevelScene.paused) {
			
			this.tmpTrans = TransformUtil.makeTranslation((GameCanvas.levelState.offset.getX() * 300), 0, (GameCanvas.levelState.offset.getZ() * 300));
			this.moveTrans.mul(this.tmpTrans, this.moveTrans);
			
			this.tmpTrans = TransformUtil.makeTranslation(-(GameCanvas.levelState.mapColCount / 2) * 300, 0, -(GameCanvas.levelState.mapRowCount / 2) * 300);
			this.moveTrans.mul(this.tmpTrans, this.moveTrans);
			
			this.tmpTrans= TransformUtil.makeTranslation(position.getX(), position.getY(), position.getZ());
			this.moveTrans.mul(this.tmpTrans, this.moveTrans);
			
			rotTrans.setIdentity();
			rotTrans.setRotation(new Vector3D(0, 4096, 0), ((4096 * LevelScene.spinAngle)/360));
			this.moveTrans.mul(this.rotTrans, this.moveTrans);
			
			
		} else {
		
			// During play, only the stored position is added, without centring or spin.
			this.tmpTrans = TransformUtil.makeTranslation(position.getX(), position.getY(), position.getZ());
			this.moveTrans.mul(this.tmpTrans, this.moveTrans);
	
		}
		
		// While falling, heightOffset is added a second time on top of the one applied in the type
		// switch.
		if (LevelScene.falling) {
			
			this.tmpTrans.setIdentity();
			tmpTrans = TransformUtil.makeTranslation(0, LevelScene.heightOffset, 0);
			this.moveTrans.mul(this.tmpTrans, this.moveTrans);
			
		}
		
		AffineTrans anotherTrans = new AffineTrans();
		anotherTrans.set(this.moveTrans);
		
		return anotherTrans;
	
	}
	

}
