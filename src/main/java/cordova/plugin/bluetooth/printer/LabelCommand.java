/*
 * Accumulates a TSPL label job one command line at a time: each add method formats its parameters
 * into a line and appends the encoded bytes to one shared vector, and getCommand returns that
 * vector, so the order of the calls is the order the printer runs them. The enums carry the
 * numeric or string values that are written into the lines.
 */
package cordova.plugin.bluetooth.printer;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * TSPL commands for a label printer. Every command ends in CR LF and is encoded as GBK, so
 * Chinese text prints in the printer's simplified-Chinese font.
 */
public class LabelCommand {
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * getCommand hands out this vector itself, and nothing here ever clears it, so one instance
     * builds one job.
     */
    private final Vector<Byte> command = new Vector<Byte>();

    public enum DIRECTION {
        BACKWARD(1);

        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(0);

        private final int value;

        MIRROR(int value) {
            this.value = value;
        }
    }

    public enum FONTTYPE {
        SIMPLIFIED_CHINESE("TSS24.BF2");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }
    }

    public enum FONTMUL {
        MUL_1(1),
        MUL_2(2);

        private final int value;

        FONTMUL(int value) {
            this.value = value;
        }
    }

    private void addStrToCommand(String str) {
        // For example, addSize(40, 30) appends the bytes of SIZE 40 mm,30 mm and then 0x0D 0x0A.
        for (byte b : (str + "\r\n").getBytes(GBK)) {
            command.add(b);
        }
    }

    public void addSize(int width, int height) {
        addStrToCommand("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        // Only the gap distance varies; the offset after it is fixed at 0 mm.
        addStrToCommand("GAP " + gap + " mm,0 mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        addStrToCommand("DIRECTION " + direction.value + "," + mirror.value);
    }

    public void addReference(int x, int y) {
        addStrToCommand("REFERENCE " + x + "," + y);
    }

    public void addTear(LabelUtils.ENABLE enable) {
        addStrToCommand("SET TEAR " + enable.getValue());
    }

    public void addCls() {
        addStrToCommand("CLS");
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xscal, FONTMUL yscal, String text) {
        // For example, addText(20, 100, SIMPLIFIED_CHINESE, ROTATION_0, MUL_1, MUL_1, "x") gives
        // TEXT 20,100,"TSS24.BF2",0,1,1,"x".
        addStrToCommand("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + ","
                + xscal.value + "," + yscal.value + ",\"" + text + "\"");
    }

    public void addPrint(int m, int n) {
        addStrToCommand("PRINT " + m + "," + n);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
