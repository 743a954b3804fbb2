/*
 * Creates six sprites that share one bone texture and layout, each with a direction taken from
 * angles 40 degrees apart (350 down to 150), and draws them until a countdown ends. The static
 * idle flag is cleared by the constructor and set by render when the countdown runs out.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Util3D;

/*

This class creates a ring of bones.

*/
final class BoneRing {
	
	int boneCount;
	ScrollSprite[] bones;
	Texture texture;
	FigureLayout layout;
	boolean flip;
	int timer;
	public static boolean idle = true;
	
	BoneRing(int x, int y, Effect3D effect){
		
		idle = false;
		boneCount = 6;
		bones = new ScrollSprite[boneCount];
		
		layout = new FigureLayout(); 
		flip = true;
		timer = 15;
		
		try
		{
		  texture = new Texture("/bone.bmp", true);
		}
		catch (Exception ex)
		{
			System.out.println("Not Loaded "+ex);
		}
		
		int tmpx, tmpy, colRate, rowRate, degree;
		colRate = 0;
		degree = 390;
		
		tmpx = x - 35;
		tmpy = y - 30;
		
		for (int i = 0; i < boneCount; i++){
			
			degree -= 40;
			
			// get ring position in degrees
	
			rowRate = Util3D.cos( degree*4096/360 )/1024;
			// Util3D uses 4096 units per turn and scales results by 4096, so dividing by 1024
			// gives rates from -4 to 4. At 270 degrees the angle is 3072, which gives rowRate 0
			// and colRate -4.
			colRate = Util3D.sin( degree*4096/360 )/1024;
			
			// make bones
			
			bones[i] = new ScrollSprite(texture, layout, effect,
										tmpx, tmpy, rowRate, colRate);
				
				    }

	}
	
	public final void render(Graphics3D graphics){
		
		timer--;
		
		// The timer starts at 15, so the sprites advance and draw on 14 calls; the 15th call only
		// marks the ring idle.
		if ( timer > 0 ){
			
			for (int i = 0; i < boneCount; i++){
				
				bones[i].advance(i);
				}
			
			flip = ( !flip );
			
			for (int i = 0; i < boneCount; i++) {
				
				bones[i].draw(graphics, flip);
				}
			
		} else {
			
			idle = true;
			
		}
		
		layout.setScale(4096, 4096);
			    
	}

}
