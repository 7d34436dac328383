/*
 * Runs the title menu. The constructor fills the page-1 option list. load sets up the images, the
 * item layout and a Settings renderer, so it has to run before update or paint reach state 1.
 * handleKey and update both switch on screenState: keys move the cursor or edit the sound level,
 * and update acts on a confirmed choice or builds the link message once. paint draws the current
 * state and then the soft-key frames. release drops what load created.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen with a small state machine in screenState: 251 asks about sound at startup, 1 is the
 * main menu, 255 edits the sound level, 253 builds a random link message and 252 shows it.
 */
public final class MenuScreen extends AnimatedLayer implements Paintable {
   /**
    * Page-1 options, filled once by the constructor. subMenuItems holds the page-2 options that
    * load fills.
    */
   private Vector menuItems = new Vector();
   private Vector subMenuItems = new Vector();
   private PagedText textPager;
   private String linkUrl = null;
   private Image bannerImage = null;
   private int boxWidth = 0;
   private int boxHeight = 0;
   private int boxPadding = 0;
   private int boxY = 0;
   private String downloadLabel = null;
   private Image menuImage;
   private Image logoImage;
   /**
    * Starts in the sound prompt (251); load moves it to the menu when the session was
    * already running.
    */
   private int screenState = 251;
   private int menuX = 0;
   private int menuY = 0;
   private int itemHeight;
   private boolean compact = false;
   private String[] menuLabels;
   /**
    * The Menu gets the vectors by page number: slot 1 is menuItems and slot 2 is subMenuItems. The
    * vectors are filled in place after this line, so the Menu sees their contents without being
    * rebuilt.
    */
   private Menu menuModel = new Menu(new Vector[]{null, this.menuItems, this.subMenuItems, null, null});
   /**
    * update matches these labels with ==, which works only because string literals are interned. A
    * label built at run time would never match.
    */
   private static final String[] defaultOptions = new String[]{"1", "2", "3", "4", "5", "6"};
   private static final String[] extendedOptions = new String[]{"1", "2", "3", "4", "5", "7", "6"};
   private static final int[] optionFlags = new int[]{0, 2, 0, 0, 0, 0, 0, 0, 0, 0};
   private int menuCount = 0;
   private Settings menuRenderer;

   /**
    * Uses removeAllElements rather than new vectors, so menuModel keeps pointing at the same
    * objects. menuCount is later used to cut the menu image into equal item strips.
    */
   public MenuScreen() {
      this.menuItems.removeAllElements();
      this.subMenuItems.removeAllElements();
      if(!GameConstants.extendedMode) {
         GameConstants.buildOptions(this.menuItems, defaultOptions, null, optionFlags);
         this.menuLabels = defaultOptions;
         this.menuCount = defaultOptions.length;
      } else {
         GameConstants.buildOptions(this.menuItems, extendedOptions, null, optionFlags);
         this.menuLabels = extendedOptions;
         this.menuCount = extendedOptions.length;
      }

   }

   /**
    * Any exception is only logged, and the steps after the failing one are skipped.
    */
   public final void load() {
      try {
         this.gameState.ui.reset();
         // Sub-menu labels are GameUtil.menuLabels, the three that DataLoader reads from
         // /set.prm.
         GameConstants.buildOptions(this.subMenuItems, new String[]{GameUtil.menuLabels[0], GameUtil.menuLabels[1], GameUtil.menuLabels[2]}, null, null);
         // A session that is already at 1 means the menu has been shown before, so the sound
         // prompt is skipped. Setting sessionState to 1 just after makes any later load skip it
         // too.
         if(this.gameState.sessionState == 1) {
            this.screenState = 1;
         }

         this.gameState.sessionState = 1;
         this.logoImage = GameConstants.loadImage("/logoback.png");
         this.menuImage = GameConstants.loadImage("/menu.png");
         // Starts music track 0 when no music is playing yet and the prompt is
         // skipped.
         if(!this.gameState.music.isPlaying() && this.screenState != 251) {
            this.gameState.music.play(0, -1);
         }

         // The menu image is one strip per option. Example: 180 pixels high with 6 options gives
         // itemHeight 30 and menuY 320 - 30 - 10 = 280. An image 100 wide gives menuX (240 - 100)
         // / 2 = 70.
         this.itemHeight = this.menuImage.getHeight() / this.menuCount;
         this.menuX = (240 - this.menuImage.getWidth()) / 2;
         this.menuY = 320 - this.itemHeight - 10;
         // Compact mode needs both offsets nonzero. It preloads the "system_9" sheet that
         // drawMenuItems draws in that mode.
         if(GameConstants.compactX != 0 && GameConstants.compactY != 0) {
            this.compact = true;
            ItemUtil.loadSheet("system_9");
         }

         this.menuRenderer = new Settings(this);
         this.menuRenderer.setup(this.logoImage, this.menuImage, this.menuModel, this.compact);
         this.menuRenderer.setCursor(this.menuX, this.menuY);
      } catch (Exception e) {
         GameUtil.log(new StringBuffer().append("setEnable:").append(e).toString());
      }

   }

   public final void handleKey(int key) {
      key = mapKey(key);
      // The prompt takes only -7 (sound off, level 0) and -6 (sound on). Either key moves to state
      // 1 and clears pending keys. The key then also falls into the state-1 switch below, where
      // neither code does anything.
      if(this.screenState == 251) {
         switch(key) {
         case -7:
            this.gameState.music.setMuted(true);
            GameConstants.soundLevel = 0;
            GameConstants.applySound(true, this.gameState, 0);
            this.screenState = 1;
            KeyInput.reset();
            break;
         case -6:
            this.gameState.music.setMuted(false);
            // Playing with sound on needs a level of at least 1, so 0 becomes 1.
            if(GameConstants.soundLevel == 0) {
               GameConstants.soundLevel = 1;
            }

            this.gameState.music.play(0, -1);
            this.screenState = 1;
            KeyInput.reset();
            GameConstants.applySound(true, this.gameState, 1);
         }
      }

      // While the link message is shown, -6 or 8 open linkUrl, but only when a download label
      // exists. -7 closes the UI, and 1 and 6 scroll the text one line.
      if(this.screenState == 252) {
         switch(key) {
         case -6:
         case 8:
            if(this.downloadLabel != null) {
               try {
                  // A failed platform request is ignored and the UI closes anyway.
                  Midlet.instance.platformRequest(this.linkUrl);
               } catch (Exception e) {
                  ;
               }

               this.gameState.ui.close();
               return;
            }
            break;
         case -7:
            this.gameState.ui.close();
            return;
         case 1:
         case 6:
            this.textPager.onKey(key);
         }

      } else {
         if(this.screenState == 1) {
            // Key 2 moves the cursor back one item and key 5 moves it forward. Key 5 then falls
            // through to the shared return.
            switch(key) {
            case 2:
               this.menuModel.move(-1);
               return;
            case 5:
               this.menuModel.move(1);
            default:
               return;
            }
         } else if(this.screenState == 255) {
            switch(key) {
            case -7:
               // Cancel puts back the level saved when the editor opened; the music plays at ten
               // times it.
               GameConstants.soundLevel = GameConstants.savedSoundLevel;
               this.gameState.music.setLevel(GameConstants.savedSoundLevel * 10);
               // Music resumes on track 0 only if the player reports a level and the restored
               // level is above 0.
               if(this.gameState.music.hasLevel() && GameConstants.savedSoundLevel > 0) {
                  this.gameState.music.setMuted(false);
                  this.gameState.music.play(0, -1);
               } else if(GameConstants.soundLevel <= 0) {
                  this.gameState.music.setMuted(true);
                  this.gameState.music.stop();
               }

               KeyInput.reset();
               this.screenState = 1;
               break;
            // Confirm keeps the edited level and passes 0 or 1 to applySound depending on whether
            // the level is zero. It then falls through to the return.
            case -6:
            case 8:
               if(GameConstants.soundLevel == 0) {
                  GameConstants.applySound(true, this.gameState, 0);
               } else {
                  GameConstants.applySound(true, this.gameState, 1);
               }

               KeyInput.reset();
               this.screenState = 1;
            default:
               return;
            case 2:
               // Key 2 lowers the level and never lets it go below 0; at 0, with the music at
               // level 0 too, the music is muted and stops.
               if(GameConstants.soundLevel > 0) {
                  --GameConstants.soundLevel;
                  this.gameState.music.setLevel(GameConstants.soundLevel * 10);
               }

               if(GameConstants.soundLevel > 0 || this.gameState.music.hasLevel()) {
                  return;
               }

               this.gameState.music.setMuted(true);
               this.gameState.music.stop();
               return;
            case 5:
               // Key 5 raises the level up to 9, which plays the music at 90.
               if(GameConstants.soundLevel < 9) {
                  ++GameConstants.soundLevel;
                  this.gameState.music.setLevel(GameConstants.soundLevel * 10);
               }

               // After a raise, a player that reports a level is unmuted and track 0 restarts.
               if(this.gameState.music.hasLevel()) {
                  this.gameState.music.setMuted(false);
                  this.gameState.music.play(0, -1);
                  return;
               }
            }
         }

      }
   }

   /**
    * Drops the images and renderer so the collector can free them, then stops the music and
    * clears pending keys.
    */
   public final void release() {
      this.logoImage = null;
      this.menuImage = null;
      this.menuRenderer = null;
      System.gc();
      this.gameState.music.stop();
      KeyInput.reset();
   }

   public final void update() {
      switch(this.screenState) {
      case 1:
         // Acts only when the core's script queue is empty and a choice is confirmed.
         if(this.gameState.ui.level.isReady()) {
            // Only a result of 2 is acted on. index is the item under the cursor when the choice
            // was made.
            int kind = this.menuModel.getResult();
            int index = this.menuModel.index;
            if(kind == 2) {
               if(this.menuModel.page == 1) {
                  // Indexes 0 to 3 have fixed actions, and index 1 does nothing. Higher indexes
                  // are told apart by their label, because the two option lists differ from index
                  // 5 on.
                  switch(index) {
                  case 0:
                     this.gameState.setAudioOn(true);
                     this.gameState.ui.addCommand(new String[]{"trigger", "0"}, false);
                     break;
                  case 1:
                     break;
                  case 2:
                     this.gameState.setVibrateOn(true);
                     break;
                  case 3:
                     this.gameState.setVibrateOn(false);
                     break;
                  default:
                     if(this.menuLabels[index] == "5") {
                        this.screenState = 255;
                        // Saves the sound level so cancel in state 255 can put it back.
                        GameConstants.savedSoundLevel = GameConstants.soundLevel;
                        break;
                     }

                     if(GameConstants.extendedMode && this.menuLabels[index] == "7") {
                        try {
                           // Reads the application property WAPURL and asks the platform to open
                           // it. Any exception is ignored and the menu stays as it is.
                           String url = Midlet.getProperty("WAPURL");
                           Midlet.instance.platformRequest(url);
                        } catch (Exception e) {
                           ;
                        }
                        break;
                     }

                     // Label "6" shows a link message when a news list exists; without one it
                     // closes the UI.
                     if(this.menuLabels[index] == "6") {
                        if(GameCanvas.news != null) {
                           this.screenState = 253;
                           break;
                        }

                        this.gameState.ui.close();
                     }
                  }
               }

               // This is checked separately from page 1, not as an else. Every page-2 choice first
               // queues trigger 100, even a locked one.
               if(this.menuModel.page == 2) {
                  this.gameState.ui.addCommand(new String[]{"trigger", "100"}, false);
                  // Locked sub-menu entries show message 25 and leave nextPage unset.
                  if(!this.gameState.ui.isEnabled(this.menuModel.index + 1)) {
                     this.gameState.ui.showMessage(-1, GameUtil.texts[25], null, true);
                     return;
                  }

                  this.menuModel.nextPage = 1;
               }
            }
         }
         return;
      case 253:
         int color = GameUtil.textColor;
         this.textPager = new PagedText();
         this.boxWidth = 238;
         // The box holds four lines plus 4 pixels and sits above the soft-key row. With lineHeight
         // 16, boxHeight is 68 and boxY is 320 - 68 - 2 - 16 - 10 = 224.
         this.boxHeight = (GameHost.lineHeight << 2) + 4;
         this.boxPadding = 2;
         this.boxY = 320 - this.boxHeight - 2 - GameHost.lineHeight - 10;
         // link entries are stored as triples: text, url, image
         int entry = GameConstants.randomInt(GameCanvas.news.size() / 3);

         try {
            String imageName = (String)GameCanvas.news.elementAt(entry * 3 + 2);
            // A non-empty image name gives a full-screen banner and white text, and an empty one
            // keeps the default text colour. If the image fails to load, there is no banner and
            // the colour stays the default, because the assignment after createImage never runs.
            if(imageName.length() > 0) {
               this.bannerImage = Image.createImage(new StringBuffer().append("/").append(imageName).toString());
               color = 16777215;
            } else {
               this.bannerImage = null;
               color = GameUtil.textColor;
            }
         } catch (Exception e) {
            this.bannerImage = null;
         }

         this.linkUrl = (String)GameCanvas.news.elementAt(entry * 3 + 1);
         // The download label is set only for a non-null, non-empty URL, so the left soft key
         // appears only when there is something to open.
         if(this.linkUrl != null) {
            this.downloadLabel = "\u4e0b\u8f7d";
         } else {
            this.downloadLabel = null;
         }

         if(this.linkUrl.length() <= 0) {
            this.downloadLabel = null;
         }

         String message = (String)GameCanvas.news.elementAt(entry * 3);
         // Align 20 has bit 4 set, so the lines start at boxPadding (x = 2) rather than being
         // centred. The state then moves to 252, so this layout runs once per message.
         this.textPager.layout(message, this.boxPadding, this.boxY, this.boxWidth, this.boxHeight, color, 20);
         this.screenState = 252;
         break;
      case 254:
         return;
      default:
         break;
      }

   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      switch(this.screenState) {
      case 1:
         this.menuRenderer.draw(graphics);
         break;
      case 251:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(255, 255, 255);
         // The prompt line is centred: x = (240 - text width) / 2, and y = (320 - lineHeight) / 2.
         GameUtil.drawText(graphics, "b\u1eadt \u00e2m thanh? vh by nightowl", (240 - GameUtil.textWidth("b\u1eadt \u00e2m thanh? vh by nightowl")) / 2, (320 - GameHost.lineHeight) / 2);
         int promptY = 320 - GameHost.lineHeight - 4;
         // Each soft-key frame is two units plus 4 wide. The left one starts at 0 and the right
         // one ends at 240.
         GameUtil.drawFrame(graphics, 0, promptY, (GameHost.unitWidth << 1) + 4, GameHost.lineHeight + 4, GameUtil.frameColors);
         GameUtil.drawFrame(graphics, 240 - (GameHost.unitWidth << 1) - 4, promptY, (GameHost.unitWidth << 1) + 4, GameHost.lineHeight + 4, GameUtil.frameColors);
         graphics.setColor(GameUtil.textColor);
         GameUtil.drawText(graphics, "\u5f00\u542f", 2, promptY + 2);
         GameUtil.drawText(graphics, "\u5173\u95ed", 240 - (GameHost.unitWidth << 1) - 2, promptY + 2);
         return;
      case 252:
         graphics.setClip(0, 0, 240, 320);
         if(this.bannerImage != null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // 320 - (320 - boxY) is just boxY, so the banner is centred in the area above the text
            // box. With boxY 224 and a banner 100 high, y = 62.
            graphics.drawImage(this.bannerImage, (240 - this.bannerImage.getWidth()) / 2, (320 - (320 - this.boxY) - this.bannerImage.getHeight()) / 2, 20);
         } else {
            // Without a banner, the menu stays visible behind a filled box with a white outline.
            this.menuRenderer.draw(graphics);
            graphics.setColor(GameUtil.frameColors[2]);
            graphics.fillRect(0, this.boxY - 2, 239, this.boxHeight + 2);
            graphics.setColor(16777215);
            graphics.drawRect(0, this.boxY - 2, 239, this.boxHeight + 2);
         }

         // Any exception while drawing the text or keys ends the paint quietly.
         try {
            this.textPager.draw(graphics);
            graphics.setClip(0, 0, 240, 320);
            if(this.downloadLabel != null) {
               // ORing 255<<24 sets the alpha byte, so the frame is filled fully opaque.
               GameUtil.fillFrame(graphics, 0, 320 - GameHost.lineHeight - 5, (GameHost.unitWidth << 1) + 4, GameHost.lineHeight + 5, GameUtil.frameColors[1] | 255<<24);
            }

            GameUtil.fillFrame(graphics, 240 - (GameHost.unitWidth << 1) - 4, 320 - GameHost.lineHeight - 5, (GameHost.unitWidth << 1) + 4, GameHost.lineHeight + 5, GameUtil.frameColors[1] | 255<<24);
            graphics.setColor(GameUtil.textColor);
            if(this.downloadLabel != null) {
               GameUtil.drawText(graphics, this.downloadLabel, 2, 320 - GameHost.lineHeight - 3);
            }

            GameUtil.drawText(graphics, "\u9000\u51fa", 240 - (GameHost.unitWidth << 1) - 2, 320 - GameHost.lineHeight - 3);
            return;
         } catch (Exception e) {
            return;
         }
      case 255:
         GameConstants.drawSoundLevel(graphics, 0, 0);
         break;
      default:
         break;
      }

      // States 1 and 255 and any other state reach this point. The confirm key is always drawn
      // here; states 251 and 252 have already returned.
      int buttonY = 320 - GameHost.lineHeight - 4;
      GameUtil.drawFrame(graphics, 0, buttonY, (GameHost.unitWidth << 1) + 4, GameHost.lineHeight + 4, GameUtil.frameColors);
      // The cancel button shows only in the sound level editor or when the menu is not on page 1.
      if(this.menuModel.page != 1 || this.screenState == 255) {
         GameUtil.drawFrame(graphics, 240 - (GameHost.unitWidth << 1) - 4, buttonY, (GameHost.unitWidth << 1) + 4, GameHost.lineHeight + 4, GameUtil.frameColors);
      }

      graphics.setColor(GameUtil.textColor);
      GameUtil.drawText(graphics, "\u786e\u5b9a", 2, buttonY + 2);
      if(this.menuModel.page != 1 || this.screenState == 255) {
         GameUtil.drawText(graphics, "\u53d6\u6d88", 240 - (GameHost.unitWidth << 1) - 2, buttonY + 2);
      }

   }

   /**
    * Draws the highlight for the item under the cursor. It returns false for page 2 and true
    * otherwise.
    */
   public final boolean drawMenuItems(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      int index = this.menuModel.index;
      int x;
      int y;
      // Compact mode only happens when both compact offsets are nonzero, so its fallbacks to menuX
      // and menuY are for completeness. In normal mode, nonzero normalX or normalY override the
      // centred layout.
      if(this.compact) {
         if(GameConstants.compactX != 0) {
            x = GameConstants.compactX;
         } else {
            x = this.menuX;
         }

         if(GameConstants.compactY != 0) {
            y = GameConstants.compactY;
         } else {
            y = this.menuY;
         }
      } else {
         if(GameConstants.normalX != 0) {
            x = GameConstants.normalX;
         } else {
            x = this.menuX;
         }

         if(GameConstants.normalY != 0) {
            y = GameConstants.normalY;
         } else {
            y = this.menuY;
         }
      }

      switch(this.menuModel.page) {
      case 1:
         if(!this.compact) {
            // Copies strip index of the menu image. For index 2 and itemHeight 30, that is source
            // rows 60 to 89, drawn at x, y.
            GraphicsUtil.drawRegion(graphics, this.menuImage, x, y, 0, index * this.itemHeight, this.menuImage.getWidth(), this.itemHeight);
            break;
         }

         // Compact mode draws the sheet instead, moved down by index * itemSpacing.
         ItemUtil.loadSheet("system_9").draw(graphics, x, y + index * GameConstants.itemSpacing);
         break;
      case 2:
         return false;
      }

      return true;
   }

   public final boolean paintItem(Graphics graphics, Object source, int x, int y) {
      return false;
   }
}
