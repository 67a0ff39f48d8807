/*
 * ENABLE supplies the word written after SET TEAR, and ByteTo_byte unboxes a byte vector, such as
 * LabelCommand's, into a plain array of the same length and order.
 */
package cordova.plugin.bluetooth.printer;

import java.util.Vector;

public class LabelUtils {

    public enum ENABLE {
        ON("ON");

        private final String value;

        ENABLE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static byte[] ByteTo_byte(Vector<Byte> vector) {
        byte[] data = new byte[vector.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = vector.get(i);
        }
        return data;
    }
}
