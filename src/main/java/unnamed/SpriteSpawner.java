/*
 * Holds one moving spawn for a Sprite2 owner. reset starts it on the edge chosen by Settings.mode
 * and draws a random delay, speeds and phase within span.
 */
package unnamed;

public final class SpriteSpawner {
   int posX;
   int posY;
   int speedX;
   int speedY;
   int phase;
   int edge;
   int span;
   int delay;
   Sprite2 owner;
   boolean active;

   public SpriteSpawner(Sprite2 owner) {
      this.owner = owner;
   }

   public final void reset(int spanIn) {
      // Mode 0 starts at the top, mode 1 at the left. Any other mode keeps the previous edge and
      // position.
      switch(Settings.mode) {
      case 0:
         this.edge = 0;
         this.posY = 0;
         this.posX = GameConstants.randomInt(480) + 10;
         break;
      case 1:
         this.edge = 1;
         this.posX = 0;
         this.posY = GameConstants.randomInt(320);
      }

      this.active = true;
      this.delay = GameConstants.randomInt(80) + 50;
      this.span = spanIn;
      this.speedX = GameConstants.randomInt(5) + 2;
      this.speedY = GameConstants.randomInt(5) + 2;
      this.phase = GameConstants.randomInt(this.span);
   }
}
