/*
 * Wraps a Micro3D figure together with its layout and an optional texture, texture array or action
 * table. Each constructor loads a different combination and swallows load errors, which leaves any
 * field it did not load null. Callers set a transform and perspective on the layout, optionally
 * set a posture from the action table, and then render. dispose releases the textures and the
 * figure.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class ModelObject {

	/**
	 * Passing the whole texture array to setTexture lets the figure use every loaded texture.
	 */
	ModelObject(String modelPath, String[] texturePath, String actionPath) {
		
		int texCount, i;
		
		texCount = texturePath.length;
		
		try {
		
			figure = new Figure(modelPath);
			textures = new Texture[texCount];
			
			for (i = 0; i < texCount; i++){
				
				textures[i] = new Texture(texturePath[i], true);
			}
			
			actions = new ActionTable(actionPath);
			layout = new FigureLayout(); 
		
			this.figure.setTexture(textures);
				
		
		} catch (Exception ex) {
			
		}

	}
	
	ModelObject(String modelPath, String texturePath, String actionPath) {
	
		try {
		
			figure = new Figure(modelPath);
			texture = new Texture(texturePath, true);
			actions = new ActionTable(actionPath);
			layout = new FigureLayout(); 
		
			this.figure.setTexture(texture);
		
		} catch (Exception ex) {
		
		}

	}
	
	/**
	 * With isActionless equal to 0, the second path is read as an action table and no texture is
	 * loaded; any other value reads it as a texture and leaves actions null.
	 */
	ModelObject(String modelPath, String texturePath, int isActionless) {
		
		if (isActionless == 0) {
			
			try {
				
				figure = new Figure(modelPath);
				actions = new ActionTable(texturePath);
				layout = new FigureLayout(); 
				
			} catch (Exception ex) {
				
			}
			
		
		} else {
			
			try {
			
				figure = new Figure(modelPath);
				texture = new Texture(texturePath, true);
				layout = new FigureLayout(); 
			
				this.figure.setTexture(texture);
			
			} catch (Exception ex) {
			
			}
			
		}
	}
	
	ModelObject(String modelPath, String[] texturePath) {
			
			int texCount, i;
			
			texCount = texturePath.length;
			
			try {
			
				figure = new Figure(modelPath);
				textures = new Texture[texCount];
				
				for (i = 0; i < texCount; i++){
					
					textures[i] = new Texture(texturePath[i], true);
				}
				
				layout = new FigureLayout(); 
			
				this.figure.setTexture(textures);
					
			
			} catch (Exception ex) {
				
			}

		}
		
		/**
		 * Loads only the figure and layout, the form StageMap uses for its tile models.
		 */
		ModelObject(String modelPath) {
			
			try {
			
				figure = new Figure(modelPath);
				layout = new FigureLayout(); 
			
			} catch (Exception ex) {
				
			}

		}

	
	/**
	 * These initializers run before every constructor body, even though they are declared after
	 * the constructors.
	 */
	Figure figure = null;
	FigureLayout layout = null;
	ActionTable actions = null;
	Texture texture = null;
	Texture[] textures;
	
	/**
	 * Returns null for models built without an action path.
	 */
	public final ActionTable getActions(){

		return this.actions;
	
	}
	
	public final void setCenter(int xCenter,int yCenter){
		
		this.layout.setCenter(xCenter, yCenter);
	
	}
	
	public final void setPerspective(int near, int far, int width, int height){
	
		try {
			
			this.layout.setPerspective(near, far, width, height);
		
		} catch(Exception ex){
			
		}

	}
	
	public final void render (Graphics3D g, int x, int y, Effect3D effect3D){
		
		try {
		
			g.renderFigure(this.figure, x, y, this.layout, effect3D);
		
		} catch (Exception ex) {
		
		}
		
	}
	
	public final void setPosture(int action, int frame){
	
		this.figure.setPosture(actions, action, frame);
	
	}
	
	public final void setTransform (AffineTrans trans){
		
		this.layout.setAffineTrans(trans);
	
	}
	
	/**
	 * The null checks let dispose run more than once. Afterwards, setCenter and setTransform throw
	 * because layout is null.
	 */
	public final void dispose() {
 		
		if ( this.texture != null ){
	 		
			this.texture.dispose();
	 		this.texture = null;
			
	 	}
		
		if ( this.textures != null ){
			
			for (int i = 0; i < this.textures.length; i++){
				
				if ( this.textures[i] != null ){
					
					this.textures[i].dispose();
				}
			}
			this.textures = null;
		}
		
		if ( this.layout != null ){
			
			this.layout = null;
			
		}
		
		if ( this.figure != null ){
	 		
			this.figure.dispose();
			this.figure = null;
		}
	}
	
}
