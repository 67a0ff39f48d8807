package cordova.plugin.bluetooth.printer;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One order in the form the app sends it, with every field that the documents read. */
public class Orders {
    public static final String ORDER = "{\"OrderType\":\"堂食\",\"CompanyName\":\"小面馆\",\"OrderNo\":\"NO2026121600001\","
            + "\"fClearStatus\":\"A12\",\"TableName\":\"T3\",\"ShiftTable\":\"T5\",\"Peoples\":\"2\",\"TotalMount\":\"41\","
            + "\"Account\":\"王\",\"OrderTime\":\"2026-12-16 12:00\",\"ModifyAccount\":\"李\",\"ModifyTime\":\"2026-12-16 12:05\","
            + "\"Item\":[{\"CuisineName\":\"牛肉面\",\"Quantity\":\"2\",\"Mount\":\"36\",\"DissMount\":\"34\",\"fPrice\":\"18\","
            + "\"CuisineMode\":\"大碗\",\"CuisineIngre\":\"加蛋\",\"CuisineTaste\":\"微辣\",\"CuisineDiet\":\"\",\"CuisineNote\":\"快\",\"OrderNote\":\"加\"},"
            + "{\"CuisineName\":\"可乐\",\"Quantity\":\"1\",\"Mount\":\"5\",\"DissMount\":\"5\",\"fPrice\":\"5\",\"CuisineMode\":\"\","
            + "\"CuisineIngre\":\"\",\"CuisineTaste\":\" \",\"CuisineDiet\":\"\",\"CuisineNote\":\"\",\"OrderNote\":\"\"}]}";

    /** The images of printImage: one black 30 x 30 PNG. */
    public static final String IMAGES = "{\"QrItem\":[{\"QrCode\":\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAB4AAAAe"
            + "CAIAAAC0Ujn1AAAAGklEQVR42u3BMQEAAADCoPVPbQ0PoAAA4NEACqoAAfZxssEAAAAASUVORK5CYII=\"}]}";

    /** The images of printImage: one PNG of the given size, each pixel 0, which prints as a dot. */
    public static String image(int width, int height) throws JSONException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        return new JSONObject().put("QrItem", new JSONArray().put(new JSONObject().put("QrCode", image))).toString();
    }

    /** The bill of the order, with one extra charge. */
    public static String bill() throws JSONException {
        JSONObject order = new JSONObject(ORDER).put("CordItem", new JSONArray("[{\"CordName\":\"茶位\",\"Quantity\":\"2\",\"DissMount\":\"4\"}]"));
        return new JSONObject(ORDER).put("MergeOrder", new JSONArray().put(order)).put("PayMethod", "微信")
                .put("DissTotalMount", "40").put("BillAccount", "赵").put("BillTime", "2026-12-16 13:00").toString();
    }

    /** The changed order, which GaiCaiDan reads as a list of slips. */
    public static String changes() {
        return "{\"printstr_all\":[" + ORDER + "]}";
    }

    public static String type(String documentType, String papertype, String cuttype, String modeltype) {
        return "{\"documentType\":\"" + documentType + "\",\"papertype\":\"" + papertype + "\",\"cuttype\":\"" + cuttype
                + "\",\"modeltype\":\"" + modeltype + "\"}";
    }

    /** The TSPL label that a 40 x 30 label printer gets for one unit of an item. */
    public static String label40(String number, String name, String price) {
        return "SIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nDIRECTION 1,0\r\nREFERENCE 0,0\r\nSET TEAR ON\r\nCLS\r\n"
                + "TEXT 20,20,\"TSS24.BF2\",0,2,2,\"  小面馆\"\r\n"
                + "TEXT 20,100,\"TSS24.BF2\",0,1,1,\"" + number + "\"\r\n"
                + "TEXT 20,130,\"TSS24.BF2\",0,1,1,\"" + name + "\"\r\n"
                + "TEXT 20,160,\"TSS24.BF2\",0,1,1,\"" + price + "\"\r\n"
                + "TEXT 20,190,\"TSS24.BF2\",0,1,1,\"2026-12-16 12:00\"\r\nPRINT 1,1\r\n";
    }
}
