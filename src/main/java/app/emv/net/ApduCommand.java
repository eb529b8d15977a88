/*
 * Builds a smart-card command from CLA, INS, P1, P2, optional data with its length byte, and an
 * optional one-byte Le, and serialises them in that order in toBytes; every constructor takes CLA
 * and INS from a CommandEnum.
 */
package app.emv.net;

import com.github.devnied.emvnfccard.enums.CommandEnum;

public class ApduCommand {
    protected int cla = 0x00;
    protected int ins = 0x00;
    protected int p1 = 0x00;
    protected int p2 = 0x00;
    protected int lc = 0x00;
    protected byte[] data = new byte[0];
    protected int le = 0x00;
    protected boolean hasLe = false;

    public ApduCommand(CommandEnum cmd, byte[] data, int le) {
        this.cla = cmd.getCla();
        this.ins = cmd.getIns();
        this.p1 = cmd.getP1();
        this.p2 = cmd.getP2();
        this.lc = data != null ? data.length : 0;
        this.data = data;
        this.le = le;
        this.hasLe = true;
    }

    /**
     * Data keeps its empty default array, so toBytes writes no Lc or data block for this form.
     */
    public ApduCommand(CommandEnum cmd, int p1, int p2, int le) {
        this.cla = cmd.getCla();
        this.ins = cmd.getIns();
        this.p1 = p1;
        this.p2 = p2;
        this.le = le;
        this.hasLe = true;
    }

    public ApduCommand(CommandEnum cmd, byte[] data, int p1, int p2, int le) {
        this.cla = cmd.getCla();
        this.ins = cmd.getIns();
        this.p1 = p1;
        this.p2 = p2;
        this.le = le;
        this.lc = data != null ? data.length : 0;
        this.data = data;
        this.hasLe = true;
    }

    /**
     * Only this constructor omits Le.
     */
    public ApduCommand(CommandEnum cmd, int p1, int p2) {
        this.cla = cmd.getCla();
        this.ins = cmd.getIns();
        this.p1 = p1;
        this.p2 = p2;
        this.hasLe = false;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Size is 4, plus Lc and data when data is non-empty (null counts as empty), plus 1 with Le;
     * e.g. 3 data bytes and Le give 9 bytes, with Le at index 8.
     */
    public byte[] toBytes() {
        int leIndex = 4;
        int l = 4;
        if (this.data != null && this.data.length != 0) {
            l = this.data.length + 5;
        }

        if (this.hasLe) {
            ++l;
        }

        byte[] commanBytes = new byte[l];
        commanBytes[0] = (byte) this.cla;
        commanBytes[1] = (byte) this.ins;
        commanBytes[2] = (byte) this.p1;
        commanBytes[3] = (byte) this.p2;
        if (this.data != null && this.data.length != 0) {
            commanBytes[4] = (byte) this.lc;
            System.arraycopy(this.data, 0, commanBytes, 5, this.data.length);
            leIndex = this.data.length + 5;
        }

        if (this.hasLe) {
            // The slot is still zero from allocation, so this stores le; only its low 8 bits
            // survive.
            commanBytes[leIndex] = (byte) (commanBytes[leIndex] + this.le);
        }

        return commanBytes;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
