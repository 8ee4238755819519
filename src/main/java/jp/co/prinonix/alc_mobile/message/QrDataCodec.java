/*
 * Moves settings between devices as JSON. settingDataToJson maps AppSettings fields to short keys,
 * and divideBody splits a body string into numbered JSON chunks with a shared header.
 * parseQrCodeData reads one chunk back into an AppEntry, and applyBodyJson writes a body's keys
 * into an AppSettings. The key tables in settingDataToJson and applyBodyJson must stay in step, as
 * must the chunk header keys written by divideBody and read by parseQrCodeData. Every method is
 * static, and the class holds no state.
 */
package jp.co.prinonix.alc_mobile.message;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.model.AppSettings;

public class QrDataCodec {

    /**
     * Returns divideNum JSON strings, each shaped {"h":{x1 total, x2 1-based index, y1 id, z1 tag,
     * v1 2}, "b": chunk}. Returns null if destType is not a supported encoding or a JSON put
     * fails. divideNum must be positive; if the body runs out early, later chunks carry empty
     * strings.
     */
    public static String[] divideBody(String body, int divideNum, String id, String destType) {
        String[] result = new String[divideNum];
        String[] resultBuf = new String[divideNum];
        boolean error = false;

        int bodyLength = body.getBytes().length;
        // Target bytes per chunk, plus one so the pieces cover the whole body: 10 bytes in 3
        // chunks gives 4, so the chunks hold 4, 4 and 2 bytes. bodyLength counts bytes in the
        // platform default charset, while each character below is measured in destType.
        int dividePosition = bodyLength / divideNum + 1;
        AppLog.logDebug("h", "divideString: body: " + body);
        AppLog.logDebug("h", "divideString: bodyLength:" + body.length() + ", bodyByteLength:" + bodyLength + ", dividePosition:" + dividePosition);

        // loopCnt is shared across chunks, so each chunk resumes where the previous one stopped.
        int loopCnt = 0;
        for (int i = 0; i < divideNum; ++i) {
            try {
                StringBuilder sb = new StringBuilder();
                int size = 0;
                // 指定エンコードでのバイト数が分割位置を超えるまで1文字ずつ詰める
                for (; loopCnt < body.length(); loopCnt++) {
                    // Taking one char at a time puts chunk boundaries between chars, never inside
                    // one char's encoded bytes.
                    String target = body.substring(loopCnt, loopCnt + 1);
                    byte[] targetByte = target.getBytes(destType);
                    // The last chunk takes the rest, which a multibyte character at a chunk end may
                    // leave over.
                    if (i < divideNum - 1 && size + targetByte.length > Math.min(bodyLength, dividePosition)) {
                        break;
                    }
                    sb.append(target);
                    size += targetByte.length;
                }
                resultBuf[i] = sb.toString();

                AppLog.logDebug("h", "divideString: result" + i + ": " + sb.toString());
            } catch (UnsupportedEncodingException e) {
                AppLog.logDebug("h", "divideString: error" + e.getMessage());
                error = true;
                break;
            }
        }
        if (error) {
            return null;
        }

        // One random tag, alc-mobile followed by an 8-digit number from 10000000 to 99999999, is
        // shared by every chunk of this call. This lets chunks from different calls be told apart.
        String tag = "alc-mobile" + (10000000 + new Random().nextInt(90000000));
        for (int i = 0; i < resultBuf.length; ++i) {
            JSONObject header = new JSONObject();
            try {
                JSONObject headerJ = new JSONObject();
                headerJ.put("x1", divideNum);
                // x2 is 1-based, so three chunks are numbered 1, 2 and 3; parseQrCodeData passes
                // the value on as destIndex.
                headerJ.put("x2", i + 1);
                headerJ.put("y1", id);
                headerJ.put("z1", tag);
                // parseQrCodeData treats a missing v1 as version 1, and applyBodyJson reads d3 and
                // d4 only for version 2.
                headerJ.put("v1", 2);
                header.put("h", headerJ);
                header.put("b", resultBuf[i]);
            } catch (JSONException e) {
                AppLog.logError("h", e.getMessage());
                return null;
            }
            result[i] = header.toString();

            AppLog.logDebug("h", "createStringForDisplay result" + i + ": " + result[i]);
        }
        return result;
    }

    /**
     * Overwrites settingData in place from the body's keys. Every key read here is required: a
     * missing key throws a JSONException, which is logged and swallowed. In that case, fields
     * assigned before the missing key stay changed, and the mail, camera and uuid steps below are
     * skipped.
     */
    public static void applyBodyJson(Context appContext, int version, String body, AppSettings settingData) {
        AppLog.logDebug("h", "convertBodyJsonToSettingData: start");
        AppLog.logDebug("h", "convertBodyJsonToSettingData: body: " + body);
        AppLog.logDebug("h", "convertBodyJsonToSettingData: settingData before: " + settingData);
        try {
            JSONObject bodyJ = new JSONObject(body);
            settingData.password = bodyJ.getString("a1");
            settingData.sendName1 = bodyJ.getString("b1");
            settingData.sendName2 = bodyJ.getString("b2");
            settingData.sendName3 = bodyJ.getString("b3");
            settingData.sendName4 = bodyJ.getString("b4");
            settingData.sendName5 = bodyJ.getString("b5");
            settingData.sendAddr1 = bodyJ.getString("c1");
            settingData.sendAddr2 = bodyJ.getString("c2");
            settingData.sendAddr3 = bodyJ.getString("c3");
            settingData.sendAddr4 = bodyJ.getString("c4");
            settingData.sendAddr5 = bodyJ.getString("c5");
            settingData.priUrl = bodyJ.getString("d1");
            settingData.secUrl = bodyJ.getString("d2");
            settingData.comSpecify = bodyJ.getInt("e1");
            settingData.sendAddr = bodyJ.getString("e2");
            settingData.mailerName = bodyJ.getString("f1");
            settingData.mailerPkg = bodyJ.getString("f2");
            settingData.mailerCls = bodyJ.getString("f3");
            settingData.sendType = bodyJ.getInt("g1");
            settingData.camType = bodyJ.getInt("h1");
            settingData.encYN = bodyJ.getInt("i1");
            settingData.incamRotate = bodyJ.getString("j1");
            settingData.camMode = bodyJ.getString("q1");
            settingData.idInput = bodyJ.getString("k1");
            settingData.gpsGet = bodyJ.getString("l1");
            settingData.mobileType = bodyJ.getString("m1");
            settingData.securityType = bodyJ.getInt("n1");
            settingData.camType = bodyJ.getInt("h1");
            settingData.cameraTextDisp = bodyJ.getString("o1");
            settingData.unitType = bodyJ.getString("p1");
            settingData.mailTextSerial = bodyJ.getString("r1");
            settingData.applinkLimit = bodyJ.getString("s1");
            settingData.mailTextLinkInfo = bodyJ.getString("t1");
            settingData.language = bodyJ.getString("u1");

            // A version-1 body leaves the current tertUrl and tertSendAddr unchanged.
            if (version == 2) {
                settingData.tertUrl = bodyJ.getString("d3");
                settingData.tertSendAddr = bodyJ.getString("d4");
            }

            // メールアプリがインストールされていない場合は設定値に関わらずメール送信しない
            if (!LocaleUtils.isMailAppInstalled(appContext, settingData)) {
                settingData.mailerName = "\t";
                settingData.mailerPkg = "";
                settingData.mailerCls = "";
            }

            // カメラなし端末の場合は設定値に関わらず外カメラ（既定値）にする
            if (!CameraFeatures.isSupported()) {
                // camType holds a radio-button resource id; this one replaces whatever h1 carried.
                settingData.camType = R.id.RadioButtonUseOutCam;
            }

            settingData.uuid = UUID.randomUUID().toString(); // UUIDを再生成して重複をなくす

            AppLog.logDebug("h", "convertBodyJsonToSettingData: settingData after: " + settingData);
            AppLog.logDebug("h", "convertBodyJsonToSettingData: end");
        } catch (JSONException e) {
            AppLog.logError("h", "convertBodyJsonToSettingData: error: " + e.getMessage());
        }
    }

    /**
     * Inverse of applyBodyJson's key table, always including d3 and d4. uuid is not written;
     * applyBodyJson generates a new one on the receiving side. Returns null if a put throws.
     */
    public static JSONObject settingDataToJson(AppSettings settingData) {
        JSONObject result = new JSONObject();
        try {
            result.put("a1", settingData.password);
            result.put("b1", settingData.sendName1);
            result.put("b2", settingData.sendName2);
            result.put("b3", settingData.sendName3);
            result.put("b4", settingData.sendName4);
            result.put("b5", settingData.sendName5);
            result.put("c1", settingData.sendAddr1);
            result.put("c2", settingData.sendAddr2);
            result.put("c3", settingData.sendAddr3);
            result.put("c4", settingData.sendAddr4);
            result.put("c5", settingData.sendAddr5);
            result.put("d1", settingData.priUrl);
            result.put("d2", settingData.secUrl);
            result.put("d3", settingData.tertUrl);
            result.put("d4", settingData.tertSendAddr);
            result.put("e1", settingData.comSpecify);
            result.put("e2", settingData.sendAddr);
            result.put("f1", settingData.mailerName);
            result.put("f2", settingData.mailerPkg);
            result.put("f3", settingData.mailerCls);
            result.put("g1", settingData.sendType);
            result.put("h1", settingData.camType);
            result.put("i1", settingData.encYN);
            result.put("j1", settingData.incamRotate);
            result.put("q1", settingData.camMode);
            result.put("k1", settingData.idInput);
            result.put("l1", settingData.gpsGet);
            result.put("m1", settingData.mobileType);
            result.put("n1", settingData.securityType);
            result.put("o1", settingData.cameraTextDisp);
            result.put("r1", settingData.mailTextSerial);
            result.put("s1", settingData.applinkLimit);
            result.put("p1", settingData.unitType);
            result.put("t1", settingData.mailTextLinkInfo);
            result.put("u1", settingData.language);
            return result;
        } catch (JSONException e) {
            AppLog.logError("h", "convertSettingDataToJson: error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Reads one chunk made by divideBody into an AppEntry. x1, x2, y1, z1 and b are required, and
     * v1 defaults to 1 when absent. Malformed or incomplete input is logged and gives null.
     */
    public static AppEntry parseQrCodeData(String data) {
        AppEntry resultData = null;
        try {
            JSONObject dataJ = new JSONObject(data);
            JSONObject headerJ = dataJ.getJSONObject("h");

            int destTotal = headerJ.getInt("x1");
            int destIndex = headerJ.getInt("x2");
            String id = headerJ.getString("y1");
            String tag = headerJ.getString("z1");
            int version = headerJ.has("v1") ? headerJ.getInt("v1") : 1;

            String body = dataJ.getString("b");

            resultData = new AppEntry(destTotal, destIndex, id, tag, version, body);
        } catch (JSONException e) {
            AppLog.logError("h", "getQrCodeData: " + e.getMessage());
        }

        return resultData;
    }

}
