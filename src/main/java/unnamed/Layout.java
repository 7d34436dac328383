/*
 * Layout constants computed once, on first use of the interface, from GameHost values.
 * headerHeight is three base units plus 16, and footerY sits 2 pixels above a header-high band at
 * the bottom of the 320-pixel screen, so a baseValue of 12 gives 52 and 266.
 */
package unnamed;

public interface Layout {
    byte[] frameSizes = {1, 2, 4, 6, 8, 12, 24};
    short baseValue = initBaseValue();
    short limit = GameHost.maxBaseValue;
    int headerHeight = Layout.baseValue * 3 + 16;
    int footerY = 320 - Layout.headerHeight - 2;
    int defaultBase = Layout.baseValue;
    int paddedBase = Layout.baseValue + 2;
    /**
     * 101 ascending values from 0 to 999999: eleven in the first row, then rows of ten.
     */
    int[] thresholds = {
            0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50,
            120, 140, 160, 180, 200, 220, 240, 260, 280, 300,
            600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500,
            2300, 2600, 2900, 3200, 3500, 3800, 4100, 4400, 4700, 5000,
            8000, 8500, 9000, 9500, 10000, 10500, 11000, 11500, 12000, 12500,
            16000, 17000, 18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000,
            40000, 43000, 46000, 49000, 52000, 55000, 58000, 61000, 64000, 67000,
            100000, 105000, 110000, 115000, 120000, 125000, 130000, 135000, 140000, 145000,
            230000, 240000, 250000, 260000, 270000, 280000, 290000, 300000, 310000, 320000,
            500000, 550000, 600000, 650000, 700000, 750000, 800000, 850000, 900000, 999999
    };

    static short initBaseValue() {
        return GameHost.defaultBaseValue;
    }
}
