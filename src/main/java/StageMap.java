import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*

This class loads the map data of a level 
and draws its tiles on the screen.

It also provides methods to check whether 
locations in the level are walkable.

*/
public final class StageMap {

	String[] modelPaths = 
		{ "/bflatB.mbac", "/upSlope.mbac", "/rightSlope.mbac", "/downSlope.mbac", "/leftSlope.mbac",
			"/bflatS.mbac", "/4by2.mbac", "/2by4.mbac" };
	
	String[] brightPaths = 
		{ "/bflatBL.mbac", "/upSlopeL.mbac", "/rightSlopeL.mbac", "/downSlopeL.mbac", "/leftSlopeL.mbac",
			"/bflatSL.mbac", "/4by2L.mbac", "/2by4L.mbac" };
	
	String[] whitePaths = 
		{ "/bflatBW.mbac", "/upSlopeW.mbac", "/rightSlopeW.mbac", "/downSlopeW.mbac", "/leftSlopeW.mbac",
			"/bflatSW.mbac", "/4by2W.mbac", "/2by4W.mbac" };
	
	
	InputStream resourceStream;
	DataInputStream dataStream;
	
	public int modelCount, tileWidth, tileDepth;
	public Vector3D offset;
	public int mapRowCount, mapColCount, mapLayers;
	static short[][][] tiles;
	RecordStore mapStore, timeStore;
	public int timeLimit, background;
	private ModelObject[] whiteModels, normalModels;
	private ModelObject[] litModels;
	
	private AffineTrans mapTransform = new AffineTrans(), tileTransform, scratchTrans = new AffineTrans();
	private int itemPos, itemX, itemY, itemZ;
	private Effect3D effect;
	
	public StageMap(){
		
	tileTransform = new AffineTrans();

	scratchTrans.setIdentity();
	mapTransform.setIdentity();
	tileTransform.setIdentity();
	
	effect = new Effect3D();
	offset = new Vector3D(0, 0, 0);
	
	}
	
	public final void loadMap(String fileName){
		
		try {
			
			resourceStream = getClass().getResourceAsStream(fileName);
			dataStream = new DataInputStream(resourceStream);

			mapRowCount = dataStream.readInt();
			mapColCount = dataStream.readInt();
			mapLayers = dataStream.readInt();

			tiles = new short[mapLayers][mapRowCount][mapColCount];
			
			for ( int k = 0; k < mapLayers; k++ ) {

				for ( int i = 0; i < mapRowCount; i++) {
			
					for ( int j = 0; j < mapColCount; j++) {
				
						short type = (short) dataStream.readByte();
				
						// tile bytes are stored unsigned
						if (type < 0) {
					
							type = (short) (256 + type);
					
						}
				
						tiles[k][i][j] = type;
					}
				}
			}
			
		} catch( Exception ex) {
			
			ex.printStackTrace();
			
		} finally {
			
			try { dataStream.close(); } catch( Exception ex) {}
			
		}
		
	}
	
	public final void loadRecords() {
		
		
		try {
			
			mapRowCount = 6;
			mapColCount = 6;
			mapLayers = 3;

			tiles = new short[mapLayers][mapRowCount][mapColCount];
			
			byte[] term = new byte[108];
		
			try {
			
				mapStore = RecordStore.openRecordStore("MAP" + GameCanvas.currentLevel, true);
			
			} catch ( RecordStoreException  rse ) {
			
			}
			
			itemPos = 0;
			
			try {
			
				mapStore.getRecord(1, term, 0);
			
			} catch ( RecordStoreException  rse ) {
			
			}
			
			try {
			
				mapStore.closeRecordStore();
			
			} catch ( RecordStoreException  rse ) {
			
			}
			
			itemPos = 0;
			
			for ( int k = 0; k < mapLayers; k++ ) {

				for ( int i = 0; i < mapRowCount; i++) {
			
					for ( int j = 0; j < mapColCount; j++) {
				
						tiles[k][i][j] = (short) term[itemPos];
						itemPos++;
				
					}
				}
			}
			
			try {
				
				timeStore = RecordStore.openRecordStore("TIME" + GameCanvas.currentLevel, true);
			
			} catch ( RecordStoreException  rse ) {
			
			}
			
			term = new byte[8];
			
			try {
			
				timeStore.getRecord(1, term, 0);
			
			} catch ( RecordStoreException  rse ) {
			
			}
			
			try {
			
				timeStore.closeRecordStore();
			
			} catch ( RecordStoreException  rse ) {
			
			}
			
			ByteArrayInputStream byteStream;
			DataInputStream dataStream;
			
			byteStream = new ByteArrayInputStream(term);
			dataStream = new DataInputStream(byteStream);

			try {
			
				timeLimit = dataStream.readInt();
				background = dataStream.readInt();
				
				if (timeLimit == 0) {
					
					timeLimit = 30;
					
				}
				
			} catch (Exception ex) {
				
			}
			
			if (!GameCanvas.playingLevel) {
				
				switch ( background ) {
					
					case 0:
						
						GameCanvas.background = null;
						GameCanvas.background = Image.createImage("/bgW.png");
						GameCanvas.clearColor = 0xff73ade7;
						break;
						
					case 1:	
				
						GameCanvas.background = null;
						GameCanvas.background = Image.createImage("/bg.png");
						GameCanvas.clearColor = 0xff73ade7;
						break;
						
					case 2:
						
						GameCanvas.background = null;
						GameCanvas.background = Image.createImage("/bgL.png");
						
						GameCanvas.lavaImage1 = Image.createImage("/lava1.png");
						GameCanvas.lavaImage2 = Image.createImage("/lava2.png");
						GameCanvas.lavaImage3 = Image.createImage("/lava3.png");
						
						GameCanvas.clearColor = 0xff000000;
						break;
				
				}
			}
			
			
		} catch( Exception ex) {
			
			ex.printStackTrace();
			
		}
	}
	
	public final void render (Graphics3D g){
		
		itemY = 0;
		itemZ = 0;
		itemX = 0;
		
		for ( int k = 0; k < mapLayers; k++ ) {
		
			for ( int i = 0; i < mapRowCount; i++) {
	
				for ( int j = 0; j < mapColCount; j++) {
					
					if (tiles[k][i][j] != 0) {
						
						this.tileTransform.setIdentity();
						this.scratchTrans.setIdentity();
						
						scratchTrans = TransformUtil.makeTranslation((itemX - (this.offset.getX() * this.tileWidth)), itemZ, (itemY - (this.offset.getZ() * this.tileDepth)));
					
						this.tileTransform.mul(mapTransform, scratchTrans);
						
						if (GameCanvas.playingLevel) {
							
							if (GameCanvas.currentLevel < 9) {
								
								this.whiteModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.whiteModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
							
							} else if (GameCanvas.currentLevel < 17) {
								
								this.normalModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.normalModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
								
							} else {
							
								this.litModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.litModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
					
							}
							
						} else {
							
							if (GameCanvas.levelState.background == 0) {
								
								this.whiteModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.whiteModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
							
							} else if (GameCanvas.levelState.background == 1) {
								
								this.normalModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.normalModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
								
							} else {
							
								this.litModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.litModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
					
							}
						}
					}
				
				itemX += tileWidth;
				
				}
			
			itemX = 0;
			itemY += tileDepth;
			
			}
		
			itemZ += 300;
			itemX = 0;
			itemY = 0;
	
		}
		
	}
	
	public final void setMapTransform (AffineTrans trans) {
		
		this.mapTransform = trans;
		
	}
	
	public final void setup(int tw, int td){
	
		modelCount = whitePaths.length;
		
		tileWidth = tw;
		tileDepth = td;
				
		
		whiteModels = new ModelObject[modelCount];
		normalModels = new ModelObject[modelCount];
		litModels = new ModelObject[modelCount];
		
	
	
		try
		{
			for (int i = 0; i < modelCount; i++)
			{
				whiteModels[i] = new ModelObject(whitePaths[i]);
				normalModels[i] = new ModelObject(modelPaths[i]);
				litModels[i] = new ModelObject(brightPaths[i]);
			}

		}
		catch (Exception ex)
		{
			
		}
		
		
		
	}

	public final void setCenter (int xCenter,int yCenter){
	
		for (int q = 0; q < modelCount; q++)
		{
			whiteModels[q].setCenter(xCenter, yCenter);
			normalModels[q].setCenter(xCenter, yCenter);
			litModels[q].setCenter(xCenter, yCenter);
		}
	}

	public final void setPerspective (int fov, int aspect, int near, int far){
	
		for (int q = 0; q < modelCount; q++)
		{
			whiteModels[q].setPerspective(fov, aspect, near, far);
			normalModels[q].setPerspective(fov, aspect, near, far);
			litModels[q].setPerspective(fov, aspect, near, far);
		}
		
	}
	
	public final void setEffect(Effect3D effect){
		
		this.effect = effect;
	
	}
	
	public final short tileAt(int x, int y, int z){
		
		int itemX, itemY, itemZ;
		short retVal;
		
		itemX = (x + 150) + (this.offset.getX() * this.tileWidth);
		itemY = y;
		itemZ = (z + 150) + (this.offset.getZ() * this.tileDepth);
		
		if (itemX < 0 || itemX >= mapColCount * tileWidth){
			
			return 0;
		}
	
		if (itemZ < 0 || itemZ >= mapRowCount * tileDepth){
		
			return 0;
		
		}
		
		itemX = itemX / 300;
		itemZ = itemZ / 300;
		
		if ((itemY / 300) >  (mapLayers - 1)){
			
			return 0;
		
		}
			
		retVal = tiles[(itemY / 300)][itemZ][itemX];
		
		return retVal;
	}
	
	public final short tileColumn(int x, int y, int z){
		
		int itemX;
		short retVal;
		
		itemX = (x + 150) + (this.offset.getX() * this.tileWidth);
		
		if (itemX < 0 || itemX > mapColCount * tileWidth){
			
			return -1;
			
		}

		retVal = (short) (itemX % 300);
		
		return retVal;
		
	}
	
	public final short tileRow(int x, int y, int z){
		
		int itemZ;
		short retVal;
		
		itemZ = (z + 150) + (this.offset.getZ() * this.tileDepth);
	
		if (itemZ < 0 || itemZ > mapRowCount * tileDepth){
		
			return -1;
		
		}
		
		retVal = (short) (itemZ % 300);
		
		return retVal;
		
	}
		
	public final boolean isWalkable(int x, int y, int z){
		
		int itemCol, itemRow, itemLyr, tileX, tileZ;
		int retVal;
		
		itemCol = (x + 150) + (this.offset.getX() * this.tileWidth);
		itemLyr = y;
		itemRow = (z + 150) + (this.offset.getZ() * this.tileDepth);
		
		if (itemCol < 0 || itemCol >= mapColCount * tileWidth){
			
			return false;
		}
	
		if (itemRow < 0 || itemRow >= mapRowCount * tileDepth){
		
			return false;
		
		}
		
		itemCol = itemCol / 300;
		itemRow = itemRow / 300;
		retVal = 1;
		
		if ((itemLyr / 300) >  (mapLayers - 1)){
			
			return false;
		
		}
		
		switch (tiles[(itemLyr / 300)][itemRow][itemCol]){
			
			case 0:
				
				retVal = 0;
				break;
				
			case 6:
				
				tileX = (int) (((x + 150) + (this.offset.getX() * this.tileWidth)) % 300) / 75;
				tileZ = (int) (((z + 150) + (this.offset.getZ() * this.tileDepth)) % 300) / 75;

				if (tileZ == 0 || tileZ == 3 || tileX == 0 || tileX == 3){
					
					if (DogPlayer.getModelState() == 4){
						
						retVal = 1;
					
					} else {
						
						retVal = 0;
					}
					
				} 	
				
				break;
				
			case 7:

				tileZ = (int) (((z + 150) + (this.offset.getZ() * this.tileDepth)) % 300) / 75;
				
				if (tileZ == 0 || tileZ == 3){
					
					if (DogPlayer.getModelState() == 4){
						
						retVal = 1;
					
					} else {
						
						retVal = 0;
					}
				} 	
				
				break;
				
			case 8:
				
				tileX = (int) (((x + 150) + (this.offset.getX() * this.tileWidth)) % 300) / 75;
				
				if (tileX == 0 || tileX == 3){
					
					if (DogPlayer.getModelState() == 4){
						
						retVal = 1;
					
					} else {
						
						retVal = 0;
					}
					
				} 	
				
				break;
		
		}
		
		if (retVal == 0){
			
			return false;
		}
		
		return true;
		
	}

	
	
}
