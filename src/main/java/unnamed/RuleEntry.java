package unnamed;

/**
 * A party member from /property.bin. stats holds its base values: 0 level, 1 experience, 2 hp,
 * 3 mp, 4 luck, 5 agility, 6 attack, 7 defense, 8 speed, 9 magic. The fields hold what it has now.
 */
public final class RuleEntry {
    public int id;
    public int[] magicIds;
    public int[] stats = new int[10];
    public int hp;
    public int attack;
    public int defense;
    public int speed;
    public int magic;
    public int luck;
    public int agility;

    /**
     * Part 0 is the base value of the stat; any other part is the value it has now, where the
     * member keeps one apart from the base.
     */
    public final int getStat(int stat, int part) {
        // Level, experience and mp have no current field, so they give the base whatever the part.
        if (part != 0) {
            switch (stat) {
            case 2:
                return this.hp;
            case 4:
                return this.luck;
            case 5:
                return this.agility;
            case 6:
                return this.attack;
            case 7:
                return this.defense;
            case 8:
                return this.speed;
            case 9:
                return this.magic;
            }
        }
        // A stat outside 0..9 throws ArrayIndexOutOfBoundsException.
        return this.stats[stat];
    }

    /** Puts every value it has now back to its base. */
    public final void restore() {
        // Level, experience and mp are left as they are.
        this.hp = this.stats[2];
        this.luck = this.stats[4];
        this.agility = this.stats[5];
        this.attack = this.stats[6];
        this.defense = this.stats[7];
        this.speed = this.stats[8];
        this.magic = this.stats[9];
    }
}
