/*
 * Shows the app settings as one or more QR code images that the user pages through. onCreate shows
 * a progress dialog, turns the loaded settings into JSON and calls startDisplay, which splits the
 * JSON text into pageCount pieces and hands them to a BitmapRenderTask on a new thread. qrBitmaps
 * holds one bitmap per page, and refreshPage reads it with the 1-based currentPage and sets the
 * page label and the previous/next buttons from it. The display-method dialog offers three choices
 * through DivideOptionListener. The back key and the back button both open confirmation dialog 0,
 * and onResume closes the screen when the locale is not Japanese.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.message.LocaleUtils;
import jp.co.prinonix.alc_mobile.message.QrDataCodec;
import jp.co.prinonix.alc_mobile.model.AppSettings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.json.JSONObject;

/**
 * QR表示画面
 */
public class QrCodeDisplayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-visible and static so the static createQrBitmap can log with it.
     */
    static final String TAG = QrCodeDisplayActivity.class.getSimpleName();

    /**
     * JSON form of the settings; when null, startDisplay renders nothing and just closes the
     * progress dialog.
     */
    JSONObject qrData;
    AlertDialog dialog = null;
    /**
     * Bitmaps in page order; page n is at index n - 1.
     */
    ArrayList qrBitmaps = new ArrayList<Bitmap>();
    /**
     * 1-based page being shown, moved by the next and previous buttons.
     */
    int currentPage = 0;
    /**
     * Number of pieces the JSON is split into; also sets the checked item in the display-method
     * dialog.
     */
    int pageCount = 0;
    /**
     * Created with the main looper.
     */
    Handler handler = new DismissHandler(this, Looper.getMainLooper());

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the contentView with defined layout and configured content
        // View.
        setContentView(R.layout.qr_code_display_layout);

        currentId = R.string.title_qr_code_display;

        this.setButtonClickListener(R.id.ButtonBack, this);
        this.setButtonClickListener(R.id.ButtonChangeDivides, this);
        this.setButtonClickListener(R.id.ButtonPrevious, this);
        this.setButtonClickListener(R.id.ButtonNext, this);

        // プログレスダイアログを表示する
        this.dialog = this.createProgressDialog(false, 0, 0, this.getText(R.string.qr_reading)
                .toString(), 0, null, null);

        // createProgressDialog can return null, so showing it is guarded.
        if (this.dialog != null) {
            this.dialog.show();
        }

        this.qrData = QrDataCodec.settingDataToJson(loadSettings());

        // ページ計算
        this.currentPage = 1;
        // Display starts undivided, as a single page.
        this.pageCount = 1;

        // QR画像を設定する
        this.startDisplay();
    }

    /**
     * Splits the JSON into pageCount pieces and starts rendering them on a new thread; it returns
     * as soon as the thread starts, so the progress dialog stays up while the bitmaps are made.
     */
    final void startDisplay() {
        final AppSettings settings = this.loadSettings();
        // 分割したデータからQR画像を作成する
        if (this.qrData != null) {

            // The split uses the current pageCount, the language from the settings and utf-8 as
            // the character set.
            String[] divideData = QrDataCodec.divideBody(this.qrData.toString(), pageCount,
                    settings.language, "utf-8");

            if (divideData != null) {
                // The QR encoding and per-pixel loop in createQrBitmap run off the UI thread.
                Thread thread = new Thread(new BitmapRenderTask(this, divideData));
                thread.start();
                return;
            }
        }
        // Nothing renders, so no handler message closes the progress dialog.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * このデバイスでのQRコードのサイズを取得します。 画面の大きさに応じたサイズのQRコードとするために画面の横幅を計算し、 それをもとにサイズを算出します。
     */
    private int getQrCodeSize() {
        // On API R and later the width is the window bounds minus the system bar insets; earlier
        // versions use the default display's pixel width.
        int deviceWidth = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? this.getInsetsAdjustedWidth
                (getWindowManager().getCurrentWindowMetrics()) : this.getDisplayWidth();

        int expectedWidth = deviceWidth;

        // 7インチタブレット（Nexus 7）などの大型タブレットの場合
        boolean isNexus7 = this.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // A smallest width of 600dp or more returns a fixed 500 whatever the screen width is.
        if (isNexus7) {
            // 一律500とする
            return 500;
        } else {
            AppLog.logDebug(TAG, "getQrCodeSize: displayWidth: " + deviceWidth);
            // それ以外
            if (deviceWidth > 3 * 180) {
                // Example: a width of 1080 is over 540, giving 1080 * 3 / 5 = 648; a width of 480
                // takes the other branch, giving 480 * 4 / 5 = 384.
                expectedWidth = deviceWidth * 3 / 5;
            } else {
                expectedWidth = deviceWidth * 4 / 5;
            }
        }
        return expectedWidth;
    }

    /**
     * Displayクラスから画面の横幅を取得します。 画面の大きさに応じたサイズのQRコードとするために画面の横幅を計算し、 それをもとにサイズを算出します。
     */
    private int getDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * システムバーを除いたウィンドウの横幅を取得します。
     */
    private int getInsetsAdjustedWidth(WindowMetrics metrics) {
        Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility
                (WindowInsets.Type.systemBars());
        // Example: bounds 1080 wide with left and right insets of 0 give 1080; side insets of 40
        // and 40 give 1000.
        return metrics.getBounds().width() - insets.left - insets.right;
    }

    /**
     * 画像を作成する
     *
     * @param self    サイズの算出に使う画面
     * @param content QRコードにする文字列
     * @return 作成した画像。作成に失敗した場合はnull
     */
    static Bitmap createQrBitmap(QrCodeDisplayActivity self, String content) {
        // Logs the whole piece being encoded at debug level.
        AppLog.logDebug(TAG, "createQRCode: inputString: " + content);

        Bitmap bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();

            Hashtable<EncodeHintType, Object> hintMap = new
                    Hashtable<EncodeHintType, Object>();
            // UTF-8 matches the character set used for the split, error correction L leaves the
            // most room for data, and a margin of 0 drops the quiet zone.
            hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hintMap.put(EncodeHintType.MARGIN, 0);
            int deviceMaxWidth = self.getQrCodeSize();
            // The requested size is square, but the width and height are read back from the matrix
            // rather than assumed.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, deviceMaxWidth, deviceMaxWidth, hintMap);
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            final int WHITE = 0xFFFFFFFF;
            final int BLACK = 0xFF000000;
            // Row-major pixel buffer: module (x, y) goes to index y * width + x.
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
                }
            }
            // ARGB_8888 matches the opaque ARGB values written into the pixel array.
            bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth,
                    matrixHeight);
            AppLog.logDebug(TAG, "createQRCode: success, width: " + bitmap.getWidth() + ", height:" + bitmap.getHeight());
        } catch (WriterException e) {
            // On an encoding failure the exception is logged and the method returns null.
            Log.d(TAG, e.getMessage());
        }
        return bitmap;
    }

    /**
     * 現在のページのQR画像とページ表記、ボタンの表示を更新する
     */
    final void refreshPage() {

        // ページ表記
        String pageString = this.getString(R.string.qr_display_number, this.currentPage, this.pageCount);
        // 設定
        ((TextView) this.findViewById(R.id.TextViewNumber)).setText(pageString);

        // QR表示イメージならびにボタントランスパレンシー
        Bitmap qr = (Bitmap) this.qrBitmaps.get(this.currentPage - 1);
        ((ImageView) this.findViewById(R.id.ImageViewQrCode)).setImageBitmap(qr);

        // Needs the current page's bitmap already in qrBitmaps, since it is fetched by index just
        // above.
        Button nextButton = (Button) this.findViewById(R.id.ButtonNext);
        Button prevButton = (Button) this.findViewById(R.id.ButtonPrevious);

        // A single page hides both navigation buttons.
        if (this.pageCount == 1) {
            // Hide the previous button and the next button
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else if (this.currentPage == 1) {
            // Hide the previous button and show the next button.
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);

            try {
                // Probes the next page's index, so Next is enabled only once that page's bitmap
                // has been rendered; with pageCount 3, currentPage 1 and one bitmap ready, Next is
                // shown but disabled.
                this.qrBitmaps.get(this.currentPage);
                nextButton.setEnabled(true);
            } catch (IndexOutOfBoundsException e) {
                nextButton.setEnabled(false);
            }
        } else {
            // Show the previous button.
            prevButton.setVisibility(View.VISIBLE);
            // On the last page Next is hidden, which keeps currentPage from going past pageCount.
            if (this.pageCount == this.currentPage) {
                // Hide the next button.
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                // Show the next button.
                nextButton.setVisibility(View.VISIBLE);

                try {
                    this.qrBitmaps.get(this.currentPage);
                    nextButton.setEnabled(true);
                } catch (IndexOutOfBoundsException e) {
                    nextButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Back on ACTION_UP asks for confirmation through dialog 0 instead of finishing at once.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // BACKキーを押下した場合
            this.showDialog(0);
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonBack:
                // [一覧へ] タップ
                this.showDialog(0);
                break;
            case R.id.ButtonNext:
                // [次へ] タップ
                this.currentPage++;
                this.refreshPage();
                break;
            case R.id.ButtonPrevious:
                // [前へ] タップ
                this.currentPage--;
                this.refreshPage();
                break;
            case R.id.ButtonChangeDivides:
                // [表示方法] タップ
                final String[] divides = {this.getString(R.string.qr_not_divide),
                        this.getString(R.string.qr_divide2), this.getString(R.string.qr_divide3)};

                // The checked item is pageCount - 1, so with pageCount 2 the "divide into 2"
                // option at index 1 shows as selected.
                AlertDialog selectDividesDialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.dialog_title_qr_select_divides)
                        .setSingleChoiceItems(divides, this.pageCount - 1,
                                new DivideOptionListener(this, divides)).create();

                selectDividesDialog.show();

                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than 0 return whatever the superclass builds.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            // QR表示を中断するか確認します。
            case 0:
                AppLog.logDebug(TAG, "onCreateDialog: discontinue");
                // Yes goes to ExitDisplayListener and No to LogOnlyDisplayListener, both given
                // this activity.
                dialog = this.createTwoButtonDialog(
                        R.string.dialog_title_qr_display_discontinue, this
                                .getText(R.string.dialog_msg_qr_display_discontinue).toString(),
                        R.string.btn_yes, new ExitDisplayListener(this),
                        R.string.btn_no, new LogOnlyDisplayListener(this));

                break;
            default:
                // 特別な処理なし
                break;
        }

        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // 日本語ロケール以外の場合は閉じる
        if (!LocaleUtils.isJapanese()) {
            // The progress dialog is dismissed and cleared before finish so it does not outlive
            // the activity.
            if (this.dialog != null) {
                this.dialog.dismiss();
                this.dialog = null;
            }
            finish();
        }
    }
}
