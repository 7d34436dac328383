/*
 * Holds the state of one map sprite: its pixel position, its tile, an animation loaded by name,
 * and the controller and behavior it is attached to. The constructor converts tile coordinates to
 * pixels and loads the animation before setting its index and speed, because both setters call
 * into the animation. setPixels reports to the controller, so a controller must be set first.
 */
package unnamed;

public final class Sprite {
   public boolean visible = true;
   public int posX;
   public int posY;
   public int cellsW;
   public int cellsH;
   public int dataW;
   public int dataH;
   public byte[] pixels;
   public Object[] extras;
   public int kind;
   public String name;
   /** The pixels a frame the sprite moves by while it steps. */
   public byte stepSize;
   public boolean locked;
   BaseController controller;
   public Level behavior;
   public byte flags;
   public boolean paused;
   public boolean enabled = true;
   public boolean flipped;
   public short tileX;
   public short tileY;
   public short pixelW;
   public short pixelH;
   public short scaleX;
   public short scaleY;
   public short rotation;
   public short originX;
   public short originY;
   public short clipX;
   public short clipY;
   public short clipW;
   public boolean dirty;
   public short clipH;
   public byte controllerState;
   public byte frameSeed;
   public boolean frameSet;
   public byte frameIndex;
   public byte frameBase;
   public boolean hidden;
   public boolean built;
   public boolean animating = true;
   public Animation animation;
   public String animationName;
   byte animIndex;
   private byte animSpeed;
   public byte lastFrame = -1;
   public byte lastAnim = -1;
   public byte lastSeq = -1;
   public byte lastSpeed = 0;
   /** Facing: 0 up, 1 right, 2 down, 3 left. */
   public byte direction;
   /** True while the sprite stands on its tile, false while it steps to it (BaseController). */
   public boolean settled;
   /** 0 standing, 1 walking this tick (PlayerController). */
   public int action;
   /** Added to the action base of the sprite's animation. */
   public byte baseSpeed;
   /** The item whose icon is shown over the sprite, -1 for none. */
   public int itemId = -1;
   public int cooldown;

   public Sprite(int kindIn, String nameIn, int tileXIn, int tileYIn, byte frameSeedIn, byte animSpeedIn, byte animIndexIn, String animationNameIn, BaseController controllerIn, Level behaviorIn, byte flagsIn, Object[] extrasIn, int cellsHIn, int cellsWIn) {
      try {
         this.built = false;
         this.kind = kindIn;
         this.name = nameIn;
         // Tiles are 24 pixels square, so tile 3 becomes pixel 72.
         this.posX = tileXIn * 24;
         this.posY = tileYIn * 24;
         this.frameSeed = frameSeedIn;
         this.lastFrame = -1;
         this.stepSize = Layout.frameSizes[animIndexIn];
         this.loadAnimation(animationNameIn);
         this.setAnimIndex(frameSeedIn);
         this.setAnimSpeed(animSpeedIn);
         this.cellsW = cellsWIn;
         this.cellsH = cellsHIn;
         this.setController(controllerIn);
         this.setBehavior(behaviorIn);
         this.flags = flagsIn;
         this.extras = extrasIn;
         this.controller = controllerIn;
         this.lastAnim = -1;
      } catch (Exception e) {
         ;
      }

   }

   /**
    * The controller must be set before this is called, because it is notified at once.
    */
   public final void setPixels(int dataWIn, int dataHIn, byte[] pixelsIn) {
      this.dataW = dataWIn;
      this.dataH = dataHIn;
      this.pixels = pixelsIn;
      // The controller is told right away so the map redraws with the new pixels.
      this.controller.refresh(this);
   }

   /**
    * The tile comes back from the pixel position by integer division, so posX 75 gives tile 3.
    */
   public final void setController(BaseController controllerIn) {
      this.controller = controllerIn;
      this.tileX = (short)(this.posX / 24);
      this.tileY = (short)(this.posY / 24);
      this.controllerState = 0;
   }

   public final void setBehavior(Level behaviorIn) {
      this.behavior = behaviorIn;
      this.paused = false;
      this.dirty = false;
      this.clipH = 0;
   }

   /**
    * Carries the action base and offset of the old animation over to the new one. The old one is
    * released before loading. The first load starts from 0 and 0.
    */
   public final void loadAnimation(String animationNameIn) {
      byte base = 0;
      byte offset = 0;
      if(this.animation != null) {
         base = this.animation.actionBase;
         offset = this.animation.actionOffset;
         this.animation.release();
         this.animation = null;
      }

      this.animationName = animationNameIn;
      // The data is read from /ani/<name>.sp2, with a second path built from the cache key of the
      // name.
      this.animation = new Animation(new StringBuffer().append("/ani/").append(this.animationName).append(".sp2").toString(), new StringBuffer().append("/ani/").append(GameConstants.toCacheKey(this.animationName)).toString(), true);
      this.animation.setActionBase(base);
      this.animation.setActionOffset(offset);
   }

   /**
    * Marks a fixed frame and copies frameSeed into frameBase.
    */
   public final void setFrame(int frameIn) {
      this.frameSet = true;
      this.frameIndex = (byte)frameIn;
      this.frameBase = this.frameSeed;
   }

   /**
    * Unless the sprite is locked, lowers one pixel byte by kind + 7. The byte is at row clipX and
    * column originY of the dataW-wide buffer.
    */
   public final void fade() {
      if(!this.locked) {
         this.pixels[this.clipX * this.dataW + this.originY] -= (byte)(this.kind + 7);
      }
   }

   /**
    * Forwards to the animation's action offset only when the value changes. Because animIndex
    * starts at 0, a first call with 0 does nothing.
    */
   public final void setAnimIndex(byte animIndexIn) {
      if(animIndexIn != this.animIndex) {
         this.animation.setActionOffset(animIndexIn);
         this.animIndex = animIndexIn;
      }

   }

   /**
    * Forwards to the animation's action base only on a change, like setAnimIndex.
    */
   public final void setAnimSpeed(byte animSpeedIn) {
      if(animSpeedIn != this.animSpeed) {
         this.animSpeed = animSpeedIn;
         this.animation.setActionBase(animSpeedIn);
      }

   }
}
