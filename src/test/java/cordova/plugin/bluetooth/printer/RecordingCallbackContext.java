package cordova.plugin.bluetooth.printer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * The callback that Cordova hands to execute, keeping the first result as the JavaScript side
 * would get it instead of sending it to a web view.
 */
public class RecordingCallbackContext extends CallbackContext {
    private PluginResult result;

    public RecordingCallbackContext() {
        super("callback", null);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        if (result == null) {
            result = pluginResult;
        }
    }

    public boolean isOk() {
        return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
    }

    public String getMessage() {
        if (result == null) {
            return null;
        }
        return result.getStrMessage() != null ? result.getStrMessage() : result.getMessage();
    }
}
