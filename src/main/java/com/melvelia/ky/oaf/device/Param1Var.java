package com.melvelia.ky.oaf.device;

import java.io.Serializable;

/**
 * 1param variable.
 */
public class Param1Var implements Serializable {
    private byte[] var;
    private int op;


    /**
     * New instance.
     *
     * @param op    the op
     * @param value the value
     */
    public Param1Var(int op, byte[] value) {
        this.var = value;
        this.op = op;
    }


    /**
     * To bytes byte [ ].
     *
     * @return the byte [ ]
     */
    public byte[] toBytes() {
        // Output is op's low 8 bits followed by var, e.g. op 0x12 with {1, 2} gives {0x12, 1, 2}.
        // A null value throws.
        int len = var.length;
        byte[] result = new byte[len + 1];
        byte[] ch = new byte[1];
        ch[0] = (byte) op;
        result[0] = ch[0];
        System.arraycopy(var, 0, result, 1, len);
        return result;
    }

}
