/*
 * Turns one measurement into the parts of an outgoing report: a JPEG photo with an optional
 * translucent caption strip, a multipart/form-data body for an upload, and plain mail text and a
 * subject line. The text builders take their labels from string resources through the held
 * Context. buildMultipartBody stops right after the FILE part headers, so the image bytes and then
 * buildMultipartEnd must follow it to complete the body. formatDegrees converts decimal
 * coordinates for the plain mail text only; buildMultipartBody sends latitude and longitude
 * exactly as given.
 */
package jp.co.prinonix.alc_mobile.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.model.AppSettings;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

public class MailComposer {

    /**
     * Used only to look up localized labels with getString.
     */
    private Context context;

    public MailComposer(Context context) {
        this.context = context;
    }

    /**
     * Returns the written file path, or an empty string when the source cannot be decoded or the
     * JPEG cannot be written. toPath is a prefix for "photo.jpg", so it must end with a path
     * separator. line3 must be non-null when hasMark is true, because its length is read.
     */
    public String saveMarkedPhoto(String fromPath, String line1, String line2, String line3, boolean hasMark, String toPath) {
        Bitmap temp = BitmapFactory.decodeFile(fromPath);
        if (temp == null) {
            return "";
        }
        // Decoded bitmaps may be immutable and a Canvas needs a mutable bitmap, so the code draws
        // on and saves a mutable ARGB_8888 copy.
        Bitmap bitmap = temp.copy(Bitmap.Config.ARGB_8888, true);
        if (hasMark) {
            Paint paint = new Paint();
            Canvas canvas = new Canvas(bitmap);
            paint.setAntiAlias(true);
            // Strip height in pixels: 65 fits two text lines, and 90 fits a third when line3 is
            // non-empty.
            int markHeight = 65;
            if (line3.length() > 0) {
                markHeight = 90;
            }

            // 枠線を描く
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, bitmap.getHeight() - markHeight, bitmap.getWidth(), bitmap.getHeight(), paint);

            // 背景を描く
            paint.setColor(Color.argb(128, 255, 255, 255));
            paint.setStyle(Paint.Style.FILL);
            // The fill sits one pixel inside the border on every side, at half alpha, so the photo
            // shows through the white strip.
            canvas.drawRect(1, bitmap.getHeight() - (markHeight - 1), bitmap.getWidth() - 1, bitmap.getHeight() - 1, paint);

            // テキストを描く
            paint.setColor(Color.BLACK);
            paint.setTextSize(20);
            // Baselines are measured up from the bottom edge. With markHeight 65 the lines sit at
            // height-37 and height-11; with 90 they sit at height-62, height-36 and height-10.
            // Each line is 26 pixels below the last, for 20-pixel text.
            canvas.drawText(line1, 10, bitmap.getHeight() - (markHeight - 28), paint);
            canvas.drawText(line2, 10, bitmap.getHeight() - (markHeight - 54), paint);
            if (line3.length() > 0) {
                canvas.drawText(line3, 10, bitmap.getHeight() - (markHeight - 80), paint);
            }
        }

        boolean result = false;
        FileOutputStream out = null;
        try {
            new DirectoryCreator().createDirectory(toPath);

            out = new FileOutputStream(toPath + "photo.jpg");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The JPEG is encoded at quality 80 into memory first and then written in one call.
            // Any IOException in this block leaves result false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            out.write(baos.toByteArray());

            result = true;
        } catch (IOException e) {
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    // 書き込みを確定できなかった場合は失敗扱い
                    result = false;
                }
            }
        }

        return result ? toPath + "photo.jpg" : "";
    }

    /**
     * Converts a decimal-degree string to degrees.minutes.seconds joined by dots, with seconds
     * formatted by the default-locale NumberFormat to at most four fraction digits. Example:
     * "35.5" gives d=35, m=30, s=0 and the result "35.30.0". Empty, "0" or unparsable input gives
     * "0".
     */
    public String formatDegrees(String original) {
        if (original.length() == 0) {
            return "0";
        }
        if (original.equals("0")) {
            return "0";
        }
        String result = "0";
        try {
            double temp = Double.parseDouble(original);
            // The int cast truncates toward zero, so for negative input d and m are zero or
            // negative, and abs makes the seconds positive.
            int d = (int) temp;
            int m = (int) ((temp - d) * 60);
            double s = Math.abs((((temp - d) * 60) - m) * 60);

            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(4); // 小数部桁数の上限(int:小数部桁数の上限)
            // The sign is carried by d, so a value between -1 and 0 would lose it; the explicit
            // minus covers that case. For example, "-0.5" gives d=0 and m=-30, and m is printed
            // without its sign, giving "-0.30.0".
            result = (temp < 0 && d == 0 ? "-" : "") + Integer.toString(d) + "." + Integer.toString(Math.abs(m)) + "." + nf.format(s);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Builds every form-data part up to and including the FILE part header. Each part opens with
     * the literal delimiter "--boundary", so the request's Content-Type must name boundary as its
     * boundary parameter.
     */
    public String buildMultipartBody(String subscriberid, String mailFrom, String mailTo, String id, String measurementResult, String dateTime, String latitude, String longitude, String formatted_addresses, String measurementCount, String serial, String code, String link, AppSettings settingData) {
        String drawDate = "";
        String drawTime = "";
        // Only a 19-character value such as yyyy/MM/dd HH:mm:ss is split: the first 10 characters
        // become the date, index 10 is skipped as the separator, and the rest becomes the time.
        // Any other length leaves both empty.
        if (dateTime.length() == 19) {
            drawDate = dateTime.substring(0, 10);
            drawTime = dateTime.substring(11);
        }

        // subscriberid
        String multipartTemp = "--boundary\r\n" +
                "Content-Disposition: form-data; name=\"SUBSCRIBER_ID\"\r\n" +
                "\r\n" +
                subscriberid + "\r\n";

        // 差出人
        multipartTemp += "--boundary\r\n" +
                "Content-Disposition: form-data; name=\"FROM\"\r\n" +
                "\r\n" +
                mailFrom + "\r\n";

        // 送信先
        multipartTemp += "--boundary\r\n" +
                "Content-Disposition: form-data; name=\"TO\"\r\n" +
                "\r\n" +
                mailTo + "\r\n";

        // 件名
        multipartTemp += "--boundary\r\n" +
                "Content-Disposition: form-data; name=\"SUBJECT\"\r\n" +
                "\r\n" +
                "[" + context.getString(R.string.alcohol_test_result) + "]" +
                " " +
                "ID:" + id + " " +
                context.getString(R.string.measurement_result) + ":" + measurementResult +
                " " +
                context.getString(R.string.date) + ":" + drawDate + context.getString(R.string.time) + ":" + drawTime +
                "\r\n";

        // メール本文
        multipartTemp += "--boundary\r\n" +
                "Content-Disposition: form-data; name=\"BODY\"\r\n" +
                "\r\n" +
                "ID" + "\t: " + id + "\r\n" +
                context.getString(R.string.measurement_result) + "\t: " + measurementResult + "\r\n" +
                context.getString(R.string.date) + "\t: " + drawDate + "\r\n" +
                context.getString(R.string.time) + "\t: " + drawTime + "\r\n" +
                context.getString(R.string.latitude) + "\t: " + latitude + "\r\n" +
                context.getString(R.string.longitude) + "\t: " + longitude + "\r\n" +
                context.getString(R.string.address) + "\t: " + (formatted_addresses == null ? "" : formatted_addresses) + "\r\n" +
                "\r\n";
        // These lines are appended after the BODY part's blank line but before the next delimiter,
        // so they still belong to the BODY part. An empty serial is replaced by a resource text.
        String serialDisplayString = settingData.isSerialDisplayEnabled() ? context.getString(R.string.serial) + "\t: " + (TextUtils.isEmpty(serial) ? context.getString(R.string.no_serial_info_1) : serial) + "\r\n" : "";
        multipartTemp += serialDisplayString;
        // The count appears in the body text here and again as its own COUNT part below.
        multipartTemp += context.getString(R.string.measurement_count) + "\t: " + measurementCount + "\r\n";
        if (settingData.isLinkInfoEnabled()) {
            // A missing code or link is written as empty, but the separating space stays.
            multipartTemp += context.getString(R.string.link_info) + "\t: " + (TextUtils.isEmpty(code) ? "" : code) + " " + (TextUtils.isEmpty(link) ? "" : link) + "\r\n";
        }

        // 測定回数
        multipartTemp += "--boundary\r\n" +
                "Content-Disposition: form-data; name=\"COUNT\"\r\n" +
                "\r\n" +
                measurementCount + "\r\n";

        // 緯度
        multipartTemp += "--boundary\r\n" +
                "Content-Disposition: form-data; name=\"LAT\"\r\n" +
                "\r\n" +
                latitude + "\r\n";

        // 経度
        multipartTemp += "--boundary\r\n" +
                "Content-Disposition: form-data; name=\"LON\"\r\n" +
                "\r\n" +
                longitude + "\r\n";

        // 画像ファイル
        multipartTemp += "--boundary\r\n" +
                "Content-Disposition: form-data; name=\"FILE\"; filename=\"photo.jpg\"\r\n" +
                "Content-Type: image/jpeg\r\n" +
                "\r\n";

        // Nothing follows the blank line after the FILE headers, so the image bytes must start
        // immediately after this string.
        return multipartTemp;
    }

    /**
     * Closes the form: the CRLFs end the appended image data before the final delimiter, whose
     * trailing -- marks the last part.
     */
    public String buildMultipartEnd() {
        // 最後のmulti-part
        String multipartTemp = "\r\n" +
                "\r\n" +
                "--boundary--\r\n";
        return multipartTemp;
    }

    /**
     * Plain-text counterpart of the BODY part. It uses LF line ends and passes coordinates through
     * formatDegrees, whereas buildMultipartBody takes them as given. The date is split the same
     * way and must be exactly 19 characters.
     */
    public String buildMailText(MeasurementRecord measurementData, AppSettings settingData) {
        String drawDate = "";
        String drawTime = "";
        if (measurementData.date.length() == 19) {
            drawDate = measurementData.date.substring(0, 10);
            drawTime = measurementData.date.substring(11);
        }

        String latitude = formatDegrees(measurementData.latitude);
        String longitude = formatDegrees(measurementData.longitude);
        String address = measurementData.address == null ? "" : measurementData.address;

        String serialDisplayString = settingData.isSerialDisplayEnabled() ? context.getString(R.string.serial) + "\t: " + (TextUtils.isEmpty(measurementData.serial) ? context.getString(R.string.no_serial_info_1) : measurementData.serial) + "\n" : "";
        // The link line has no trailing newline and uses " : " instead of a tab. The serial and
        // link lines appear only when their settings are enabled.
        String linkDisplayString = settingData.isLinkInfoEnabled() ? context.getString(R.string.link_info) + " : " + (TextUtils.isEmpty(measurementData.appName) ? "" : measurementData.appName) + " " + (TextUtils.isEmpty(measurementData.flag) ? "" : measurementData.flag) : "";

        String mailText = "ID" + "\t: " + measurementData.id + "\n" +
                context.getString(R.string.measurement_result) + "\t: " + measurementData.val + "\n" +
                context.getString(R.string.date) + "\t: " + drawDate + "\n" +
                context.getString(R.string.time) + "\t: " + drawTime + "\n" +
                context.getString(R.string.latitude) + "\t: " + latitude + "\n" +
                context.getString(R.string.longitude) + "\t: " + longitude + "\n\n" +
                context.getString(R.string.address) + "\t: " + address + "\n\n" +
                serialDisplayString +
                context.getString(R.string.measurement_count) + "\t: " + measurementData.measureNum + "\n" +
                linkDisplayString;
        return mailText;
    }

    /**
     * Same text as the multipart SUBJECT part, but taken from a MeasurementRecord. The date runs
     * straight into the time label with no space between them.
     */
    public String buildHeaderText(MeasurementRecord measurementData) {
        String drawDate = "";
        String drawTime = "";
        if (measurementData.date.length() == 19) {
            drawDate = measurementData.date.substring(0, 10);
            drawTime = measurementData.date.substring(11);
        }

        String headerText =
                "[" + context.getString(R.string.alcohol_test_result) + "]" +
                        " " +
                        "ID" + ":" + measurementData.id +
                        " " +
                        context.getString(R.string.measurement_result) + ":" + measurementData.val +
                        " " +
                        context.getString(R.string.date) + ":" + drawDate +
                        context.getString(R.string.time) + ":" + drawTime;
        return headerText;
    }

}
