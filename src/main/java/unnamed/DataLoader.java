/*
 * Runs on its own thread and loads game configuration into GameUtil's static fields. The order is
 * set.prm, then the property and item tables, then an optional news list, and finally the loading
 * flags on GameUtil and GameCanvas are cleared. set.prm is one fixed-order binary record read
 * through GameUtil.input, so every read must match the file layout; unused values are still read
 * to keep the stream aligned. An exception in that record is logged and loading continues with the
 * next file, and fields not yet reached keep their earlier values.
 */
package unnamed;

import java.util.Vector;

final class DataLoader extends Thread {

    public final void run() {
        try {
            GameUtil.openFile("/set.prm");
            // Fills rows 1–3 of paramTable column by column: for each of the two columns the file
            // supplies rows 1, 2 and 3. Row 0 is not set here.
            for (int i = 0; i < 2; i++) {
                for (int j = 1; j < 4; j++) {
                    GameUtil.paramTable[j][i] = GameUtil.input.readUnsignedByte();
                }
            }
            GameUtil.gameMode = GameUtil.input.readUnsignedByte();
            GameUtil.input.readUnsignedByte();
            GameUtil.difficulty = GameUtil.input.readUnsignedByte();
            // The file always holds five strings at this point. Only as many as titles can take
            // are stored; the rest are read and dropped.
            for (int i = 0; i < 5; i++) {
                if (i < GameUtil.titles.length) {
                    GameUtil.titles[i] = GameUtil.input.readUTF();
                } else {
                    GameUtil.input.readUTF();
                }
            }
            GameUtil.input.readUTF();
            GameUtil.frameColors[0] = GameUtil.input.readInt();
            GameUtil.frameColors[1] = GameUtil.input.readInt();
            GameUtil.frameColors[2] = GameUtil.input.readInt();
            GameUtil.textColor = GameUtil.input.readInt();
            GameUtil.titleColor = GameUtil.input.readInt();
            GameUtil.selectColor = GameUtil.input.readInt();
            GameUtil.input.readUTF();
            GameUtil.input.readUTF();
            GameUtil.input.readUTF();
            GameUtil.cellWidth = GameUtil.input.readUnsignedByte();
            GameUtil.cellHeight = GameUtil.input.readUnsignedByte();
            GameUtil.input.readUnsignedByte();
            GameUtil.startX = GameUtil.input.readShort();
            GameUtil.startY = GameUtil.input.readShort();
            GameUtil.startMap = GameUtil.input.readShort();
            GameUtil.startDirection = GameUtil.input.readShort();
            GameUtil.startFrame = GameUtil.input.readShort();
            GameUtil.startLine = GameUtil.input.readUnsignedByte();
            // These values are read as unsigned 0–255 and then cast to byte, so a stored 200
            // becomes -56.
            GameUtil.partySize = (byte) GameUtil.input.readUnsignedByte();
            GameUtil.input.readUnsignedByte();
            GameUtil.moveSpeed = (byte) GameUtil.input.readUnsignedByte();
            GameUtil.walkFrames = (byte) GameUtil.input.readUnsignedByte();
            GameUtil.runFrames = (byte) GameUtil.input.readUnsignedByte();
            // How many experience and stat entries are read depends on the lengths of arrays
            // allocated elsewhere. Those lengths are therefore part of the file format.
            for (int i = 0; i < GameUtil.expTable.length; i++) {
                GameUtil.expTable[i] = GameUtil.input.readInt();
            }
            GameUtil.maxLevel = GameUtil.input.readInt();
            for (int i = 0; i < GameUtil.statLimits.length; i++) {
                GameUtil.statLimits[i] = GameUtil.input.readUnsignedByte();
            }
            GameUtil.maxHp = GameUtil.input.readInt();
            GameUtil.maxMp = GameUtil.input.readInt();
            GameUtil.maxMoney = GameUtil.input.readInt();

            GameUtil.input.readUnsignedByte();
            int bSize = GameUtil.input.readUnsignedByte();
            // Emptied first so that a repeated load does not append to the earlier skills.
            GameUtil.skills.removeAllElements();
            // Each skill record is four bytes in the order t, v, id, cost and is stored as {id, v,
            // t, cost}. Only v is signed. For example, bytes 2, 0xFF, 7, 10 give {7, -1, 2, 10}.
            for (int i = 0; i < bSize; i++) {
                int t = GameUtil.input.readUnsignedByte();
                byte v = GameUtil.input.readByte();
                int id = GameUtil.input.readUnsignedByte();
                int cost = GameUtil.input.readUnsignedByte();

                int[] skill = new int[4];
                skill[0] = id;
                skill[1] = v;
                skill[2] = t;
                skill[3] = cost;

                GameUtil.skills.addElement(skill);
            }
            // The text count is one unsigned byte, so there are at most 255 strings.
            GameUtil.texts = new String[GameUtil.input.readUnsignedByte()];
            for (int i = 0; i < GameUtil.texts.length; i++) {
                GameUtil.texts[i] = GameUtil.input.readUTF();
            }

            GameUtil.fontStyle = GameUtil.input.readUnsignedByte();
            GameUtil.soundOn = GameUtil.input.readBoolean();

            // Non-positive values keep the defaults
            short res = 0;
            res = GameUtil.input.readShort();
            GameUtil.dialogWidth = res > 0 ? res : GameUtil.dialogWidth;
            res = GameUtil.input.readShort();
            GameUtil.dialogHeight = res > 0 ? res : GameUtil.dialogHeight;
            res = GameUtil.input.readShort();
            GameUtil.dialogX = res > 0 ? res : GameUtil.dialogX;
            res = GameUtil.input.readShort();
            GameUtil.dialogY = res > 0 ? res : GameUtil.dialogY;
            GameUtil.input.readShort();
            GameUtil.input.readShort();

            GameUtil.autoSave = GameUtil.input.readUnsignedByte() > 0;
            GameUtil.input.readUnsignedByte();
            GameUtil.input.readUnsignedByte();
            GameUtil.showHud = GameUtil.input.readUnsignedByte() > 0;
            GameUtil.input.readInt();
            GameUtil.allowSave = GameUtil.input.readUnsignedByte() > 0;

            for (int i = 0; i < 4; i++) {
                GameUtil.padding[i] = GameUtil.input.readShort();
            }
            for (int i = 0; i < 2; i++) {
                GameUtil.iconAlign[i] = GameUtil.input.readShort();
            }
            for (int i = 0; i < 10; i++) {
                GameUtil.palette[i] = GameUtil.input.readInt();
            }

            for (int i = 0; i < 3; i++) {
                String tmp = GameUtil.input.readUTF();
                // A string of length 0 or 1 leaves the existing menu label in place.
                if (tmp != null && tmp.length() > 1) {
                    GameUtil.menuLabels[i] = tmp;
                }
            }
            GameUtil.input.readShort();
            GameUtil.battleSpeed = GameUtil.input.readUnsignedByte();
            Settings.soundVolume = GameUtil.input.readUnsignedByte();
            // Unlike soundVolume, these two values are read as signed bytes, giving a range of
            // -128 to 127.
            Settings.musicVolume = GameUtil.input.readByte();
            Settings.language = GameUtil.input.readByte();
            for (int i = 0; i < GameUtil.flags.length; i++) {
                GameUtil.flags[i] = GameUtil.input.readByte();
            }
            GameUtil.input.readShort();
            GameUtil.input.readShort();
            GameUtil.input.readShort();

        } catch (Exception ex) {
            GameUtil.log("SManager err:" + ex);
        }

        // The input reference is dropped after each reader returns, so only one file stream is
        // referenced at a time.
        GameUtil.openFile("/property.bin");
        ResourceLoader.readProperties(GameUtil.input);
        GameUtil.input = null;
        System.gc();

        GameUtil.openFile("/item.bin");
        ResourceLoader.readItems(GameUtil.input);
        GameUtil.input = null;
        System.gc();

        try {
            GameUtil.openFile("/news");
            // A null input after openFile is treated as having no news file. In that case news
            // becomes null rather than an empty Vector; a read error also leaves news null.
            if (GameUtil.input != null) {
                byte size = GameUtil.input.readByte();
                GameCanvas.news = new Vector();
                // Each news entry is three consecutive strings stored flat, so entry k occupies
                // indices 3k to 3k+2. The count is a signed byte, so a stored value above 127
                // reads as negative and adds no entries.
                for (int i = 0; i < size; i++) {
                    GameCanvas.news.addElement(GameUtil.input.readUTF());
                    GameCanvas.news.addElement(GameUtil.input.readUTF());
                    GameCanvas.news.addElement(GameUtil.input.readUTF());
                }
            } else {
                GameCanvas.news = null;
            }
        } catch (Exception ex) {
            GameCanvas.news = null;
        }

        GameUtil.input = null;
        // Cleared only after every load above has finished.
        GameUtil.setLoading(false);
        GameCanvas.loading = false;
    }
}
