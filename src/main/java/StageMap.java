/*
 * Holds a level's tile grid in a static array indexed by layer, row and column. The grid is filled
 * either from a binary resource or from per-level record stores. Each non-empty tile is drawn with
 * one of three eight-model sets. setup must run before render, setCenter or setPerspective,
 * because it creates the model arrays. The position queries turn world coordinates into grid cells
 * using the offset vector, the tile size, a 150 half-cell shift and 300-unit cells; isWalkable
 * adds edge rules for tiles 6, 7 and 8.
 */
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

	/**
	 * All three arrays list eight models in the same order, so tile value t draws index t-1 from
	 * the active set; values 1 to 8 are drawable.
	 */
	String[] icePaths = 
		{ "/bflatB.mbac", "/upSlope.mbac", "/rightSlope.mbac", "/downSlope.mbac", "/leftSlope.mbac",
			"/bflatS.mbac", "/4by2.mbac", "/2by4.mbac" };
	
	String[] lavaPaths = 
		{ "/bflatBL.mbac", "/upSlopeL.mbac", "/rightSlopeL.mbac", "/downSlopeL.mbac", "/leftSlopeL.mbac",
			"/bflatSL.mbac", "/4by2L.mbac", "/2by4L.mbac" };
	
	String[] waterPaths = 
		{ "/bflatBW.mbac", "/upSlopeW.mbac", "/rightSlopeW.mbac", "/downSlopeW.mbac", "/leftSlopeW.mbac",
			"/bflatSW.mbac", "/4by2W.mbac", "/2by4W.mbac" };
	
	
	InputStream resourceStream;
	DataInputStream dataStream;
	
	public int modelCount, tileWidth, tileDepth;
	public Vector3D offset;
	public int mapRowCount, mapColCount, mapLayers;
	/**
	 * Static, so every StageMap shares the grid and each load replaces it.
	 */
	static short[][][] tiles;
	RecordStore mapStore, timeStore;
	public int timeLimit, background;
	private ModelObject[] waterModels, iceModels;
	private ModelObject[] lavaModels;
	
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
	
	/**
	 * The resource holds row, column and layer counts as big-endian ints, then one byte per tile,
	 * layer by layer and row by row. A read failure prints the stack trace and keeps the tiles
	 * read so far.
	 */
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
				
						short type = dataStream.readByte();
				
						// tile bytes are stored unsigned
						if (type < 0) {
					
							// For example, -1 becomes 255.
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
			
			// Record maps are always 6 by 6 with 3 layers, so the 108-byte buffer holds exactly
			// one byte per tile.
			mapRowCount = 6;
			mapColCount = 6;
			mapLayers = 3;

			tiles = new short[mapLayers][mapRowCount][mapColCount];
			
			byte[] buffer = new byte[108];
		
			try {
			
				mapStore = RecordStore.openRecordStore("MAP" + GameCanvas.currentLevel, true);
			
			} catch ( RecordStoreException  rse ) {
			
			}
			
			itemPos = 0;
			
			try {
			
				// If record 1 cannot be read, the buffer stays zeroed and the map comes out empty.
				mapStore.getRecord(1, buffer, 0);
			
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
				
						tiles[k][i][j] = buffer[itemPos];
						itemPos++;
				
					}
				}
			}
			
			try {
				
				timeStore = RecordStore.openRecordStore("TIME" + GameCanvas.currentLevel, true);
			
			} catch ( RecordStoreException  rse ) {
			
			}
			
			// The time record holds two big-endian ints: the time limit, with 0 replaced by 30,
			// and the background index. If reading fails, both keep their previous values.
			buffer = new byte[8];
			
			try {
			
				timeStore.getRecord(1, buffer, 0);
			
			} catch ( RecordStoreException  rse ) {
			
			}
			
			try {
			
				timeStore.closeRecordStore();
			
			} catch ( RecordStoreException  rse ) {
			
			}
			
			ByteArrayInputStream byteStream;
			DataInputStream dataStream;
			
			byteStream = new ByteArrayInputStream(buffer);
			dataStream = new DataInputStream(byteStream);

			try {
			
				timeLimit = dataStream.readInt();
				background = dataStream.readInt();
				
				if (timeLimit == 0) {
					
					timeLimit = 30;
					
				}
				
			} catch (Exception ex) {
				
			}
			
			// Images are loaded only outside level play. Backgrounds 0, 1 and 2 each set an image
			// and clear colour, and 2 also loads three lava images; other values change nothing.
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
	
	/**
	 * X grows by tileWidth per column, Z by tileDepth per row and Y by 300 per layer, with X and Z
	 * reset at the end of each row or layer. The offset is subtracted in whole tiles, so offset X
	 * 2 with tileWidth 300 shifts every tile by -600.
	 */
	public final void render (Graphics3D g){
		
		itemZ = 0;
		itemY = 0;
		itemX = 0;
		
		for ( int k = 0; k < mapLayers; k++ ) {
		
			for ( int i = 0; i < mapRowCount; i++) {
	
				for ( int j = 0; j < mapColCount; j++) {
					
					if (tiles[k][i][j] != 0) {
						
						this.tileTransform.setIdentity();
						this.scratchTrans.setIdentity();
						
						// mapTransform is on the left, so the tile's translation applies first and
						// the map-wide transform after it.
						scratchTrans = TransformUtil.makeTranslation((itemX - (this.offset.getX() * this.tileWidth)), itemY, (itemZ - (this.offset.getZ() * this.tileDepth)));
					
						this.tileTransform.mul(mapTransform, scratchTrans);
						
						if (GameCanvas.playingLevel) {
							
							// During play, the level number picks the set: below 9 water, 9 to 16
							// ice, 17 and above lava. Otherwise levelState.background picks it.
							if (GameCanvas.currentLevel < 9) {
								
								this.waterModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.waterModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
							
							} else if (GameCanvas.currentLevel < 17) {
								
								this.iceModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.iceModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
								
							} else {
							
								this.lavaModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.lavaModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
					
							}
							
						} else {
							
							if (GameCanvas.levelState.background == 0) {
								
								this.waterModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.waterModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
							
							} else if (GameCanvas.levelState.background == 1) {
								
								this.iceModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.iceModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
								
							} else {
							
								this.lavaModels[tiles[k][i][j]-1].setTransform(this.tileTransform);
								this.lavaModels[tiles[k][i][j]-1].render(g, 0, 0, this.effect);
					
							}
						}
					}
				
				itemX += tileWidth;
				
				}
			
			itemX = 0;
			itemZ += tileDepth;
			
			}
		
			itemY += 300;
			itemX = 0;
			itemZ = 0;
	
		}
		
	}
	
	/**
	 * Stores the caller's reference, so the caller's later changes show up in the next render.
	 */
	public final void setMapTransform (AffineTrans trans) {
		
		this.mapTransform = trans;
		
	}
	
	/**
	 * tw and td set render's spacing and the bounds used by the queries. modelCount comes from
	 * waterPaths, so the other two path arrays need at least as many entries.
	 */
	public final void setup(int tw, int td){
	
		modelCount = waterPaths.length;
		
		tileWidth = tw;
		tileDepth = td;
				
		
		waterModels = new ModelObject[modelCount];
		iceModels = new ModelObject[modelCount];
		lavaModels = new ModelObject[modelCount];
		
	
	
		try
		{
			for (int i = 0; i < modelCount; i++)
			{
				waterModels[i] = new ModelObject(waterPaths[i]);
				iceModels[i] = new ModelObject(icePaths[i]);
				lavaModels[i] = new ModelObject(lavaPaths[i]);
			}

		}
		catch (Exception ex)
		{
			
		}
		
		
		
	}

	public final void setCenter (int xCenter,int yCenter){
	
		for (int q = 0; q < modelCount; q++)
		{
			waterModels[q].setCenter(xCenter, yCenter);
			iceModels[q].setCenter(xCenter, yCenter);
			lavaModels[q].setCenter(xCenter, yCenter);
		}
	}

	public final void setPerspective (int near, int far, int width, int height){
	
		for (int q = 0; q < modelCount; q++)
		{
			waterModels[q].setPerspective(near, far, width, height);
			iceModels[q].setPerspective(near, far, width, height);
			lavaModels[q].setPerspective(near, far, width, height);
		}
		
	}
	
	public final void setEffect(Effect3D effect){
		
		this.effect = effect;
	
	}
	
	/**
	 * Adding 150 makes cell 0 span world -150 to 149 at offset 0. For example, x 200 and z -100
	 * give column 350/300 = 1 and row 50/300 = 0. Positions outside the grid or above the top
	 * layer return 0, the empty tile.
	 */
	public final short tileAt(int x, int y, int z){
		
		int itemX, itemY, itemZ;
		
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
			
		return tiles[(itemY / 300)][itemZ][itemX];
	}
	
	/**
	 * Returns the position inside the current 300-unit cell, not a column index; x 200 gives 350 %
	 * 300 = 50. The bound uses >, so the far edge still returns a value.
	 */
	public final short tileColumn(int x, int y, int z){
		
		int itemX;
		
		itemX = (x + 150) + (this.offset.getX() * this.tileWidth);
		
		if (itemX < 0 || itemX > mapColCount * tileWidth){
			
			return -1;
			
		}

		return (short) (itemX % 300);
		
	}
	
	/**
	 * Same as tileColumn, but along Z.
	 */
	public final short tileRow(int x, int y, int z){
		
		int itemZ;
		
		itemZ = (z + 150) + (this.offset.getZ() * this.tileDepth);
	
		if (itemZ < 0 || itemZ > mapRowCount * tileDepth){
		
			return -1;
		
		}
		
		return (short) (itemZ % 300);
		
	}
		
	/**
	 * Positions outside the grid or above the top layer are not walkable. Tile 0 is a hole, and
	 * any tile value not handled in the switch is walkable.
	 */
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
				
				// Splits the cell into four 75-unit bands, where bands 0 and 3 are the outer
				// edges; a local X of 50 falls in band 0. On tile 6, any edge band blocks movement
				// unless DogPlayer.getModelState() returns 4.
				tileX = (((x + 150) + (this.offset.getX() * this.tileWidth)) % 300) / 75;
				tileZ = (((z + 150) + (this.offset.getZ() * this.tileDepth)) % 300) / 75;

				if (tileZ == 0 || tileZ == 3 || tileX == 0 || tileX == 3){
					
					if (DogPlayer.getModelState() == 4){
						
						retVal = 1;
					
					} else {
						
						retVal = 0;
					}
					
				} 	
				
				break;
				
			// Tile 7 applies the edge rule only to the Z bands, and tile 8 only to the X bands.
			case 7:

				tileZ = (((z + 150) + (this.offset.getZ() * this.tileDepth)) % 300) / 75;
				
				if (tileZ == 0 || tileZ == 3){
					
					if (DogPlayer.getModelState() == 4){
						
						retVal = 1;
					
					} else {
						
						retVal = 0;
					}
				} 	
				
				break;
				
			case 8:
				
				tileX = (((x + 150) + (this.offset.getX() * this.tileWidth)) % 300) / 75;
				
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
