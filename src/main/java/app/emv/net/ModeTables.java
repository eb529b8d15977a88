/*
 * Constant tables for choosing Aztec text modes, all indexed by the mode numbers 0 to 4. Each
 * LATCH_TABLE entry packs its codes so that appending the low 16 bits at the width in the high 16
 * bits writes them in order. For example, digit to lower is (9 << 16) | (14 << 5) | 28: a 4-bit
 * U/L, then a 5-bit L/L. Every route must therefore total at most 16 bits. The diagonal entries
 * are 0, meaning no bits are spent to stay in a mode. A SHIFT_TABLE code takes the width of its
 * from-mode: 4 bits from digit, 5 otherwise.
 */
package app.emv.net;

/**
 * Aztec 编码的模式切换表。模式：0 大写、1 小写、2 数字、3 混合、4 标点。
 * 数字模式的码 4 位，其余模式 5 位。
 */
final class ModeTables {

    /**
     * Mode names in index order, so MODE_NAMES[2] is "DIGIT", matching the row and column order of
     * both tables.
     */
    static final String[] MODE_NAMES = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};

    /**
     * LATCH_TABLE[from][to]: the latch codes that lead from one mode to the other, written in
     * order; the high 16 bits hold their total bit count and the low 16 bits the codes.
     */
    static final int[][] LATCH_TABLE = {
            {
                    0,
                    (5 << 16) | 28,                           // U -> L/L
                    (5 << 16) | 30,                           // U -> D/L
                    (5 << 16) | 29,                           // U -> M/L
                    (10 << 16) | (29 << 5) | 30,              // U -> M/L -> P/L
            },
            {
                    (9 << 16) | (30 << 4) | 14,               // L -> D/L -> U/L
                    0,
                    (5 << 16) | 30,                           // L -> D/L
                    (5 << 16) | 29,                           // L -> M/L
                    (10 << 16) | (29 << 5) | 30,              // L -> M/L -> P/L
            },
            {
                    (4 << 16) | 14,                           // D -> U/L
                    (9 << 16) | (14 << 5) | 28,               // D -> U/L -> L/L
                    0,
                    (9 << 16) | (14 << 5) | 29,               // D -> U/L -> M/L
                    (14 << 16) | (14 << 10) | (29 << 5) | 30, // D -> U/L -> M/L -> P/L
            },
            {
                    (5 << 16) | 29,                           // M -> U/L
                    (5 << 16) | 28,                           // M -> L/L
                    (10 << 16) | (29 << 5) | 30,              // M -> U/L -> D/L
                    0,
                    (5 << 16) | 30,                           // M -> P/L
            },
            {
                    (5 << 16) | 31,                           // P -> U/L
                    (10 << 16) | (31 << 5) | 28,              // P -> U/L -> L/L
                    (10 << 16) | (31 << 5) | 30,              // P -> U/L -> D/L
                    (10 << 16) | (31 << 5) | 29,              // P -> U/L -> M/L
                    0,
            },
    };

    /**
     * SHIFT_TABLE[from][to]: the code that shifts one character into another mode, -1 where
     * no shift exists.
     */
    static final int[][] SHIFT_TABLE = {
            {-1, -1, -1, -1, 0},  // U -> P/S
            {28, -1, -1, -1, 0},  // L -> U/S, P/S
            {15, -1, -1, -1, 0},  // D -> U/S, P/S
            {-1, -1, -1, -1, 0},  // M -> P/S
            {-1, -1, -1, -1, -1},
    };

    private ModeTables() {
    }
}
