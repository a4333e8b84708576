/*
 * Stand-in for the fingerprint reader that AePS needs: a certified biometric device and its registered-device
 * service, which cannot be had here. capture() plays a successful scan of one finger and answers the PID block the
 * device would give (a response with errCode 0, the device's details and the encrypted biometric data).
 */
package rdservice;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

public class FingerprintDevice {

    public static String capture(Context context) {
        byte[] data = new byte[96];
        new SecureRandom().nextBytes(data);
        return "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"1\" fType=\"0\" nmPoints=\"38\" qScore=\"78\" />"
                + "<DeviceInfo dpId=\"STANDIN\" rdsId=\"STANDIN.RD\" rdsVer=\"1.0\" mi=\"STANDIN-FP\" />"
                + "<Data type=\"X\">" + Base64.encodeToString(data, Base64.NO_WRAP) + "</Data></PidData>";
    }
}
