/*
 * Scans QR codes with the back camera and acts on the first one whose text the app recognises. The
 * camera runs while the preview surface exists, but detections reach Request only after the
 * confirm button installs a processor on the detector. Request splits the code and hands it to one
 * of three handlers. One checks the code with the server and returns it to the caller as the
 * result; the others open the quiz or the user screen. FirstDetect makes repeated detections of
 * the same code act once.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.valtenia.tecnologia.SICITE.API.Expositor_API;
import com.valtenia.tecnologia.SICITE.Classes.QRCode;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class QRCodeActivity extends AppCompatActivity {

    private SurfaceView mSurface;
    private SurfaceHolder mHolder;
    private BarcodeDetector mBarcode;
    private CameraSource mCamera;
    /**
     * Detections keep arriving for a code while it stays in view. Each handler acts only while
     * this is true and clears it first, and a failed server call sets it back so a later detection
     * can retry.
     */
    private boolean FirstDetect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode);

        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSurface = (SurfaceView) findViewById(R.id.cameraView);
        mSurface.setZOrderMediaOverlay(true);
        mHolder = mSurface.getHolder();

        // Inicia o Leitor
        mBarcode = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();

        if (!mBarcode.isOperational()) {
            Toast.makeText(getApplicationContext(), "Desculpe, não foi possivel iniciar o leitor", Toast.LENGTH_LONG).show();
            finish();
        }
        // The camera feeds back-lens frames to mBarcode, asking for 30 fps and a 1280x960 preview
        // with autofocus.
        mCamera = new CameraSource.Builder(this, mBarcode)
                .setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedFps(30.0f)
                .setRequestedPreviewSize(1280, 960)
                .setAutoFocusEnabled(true)
                .build();

        mSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera starts only if the CAMERA permission is already granted. This
                    // screen asks for nothing, so without it no frames and no detections arrive.
                    if (ContextCompat.checkSelfPermission(QRCodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        mCamera.start(mSurface.getHolder());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // surfaceCreated starts it again when the surface comes back.
                mCamera.stop();
            }
        });

        // Cria o processador
        findViewById(R.id.bt_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the instructions view and only then installs the processor, so scans
                // before this tap lead to no request.
                findViewById(R.id.info).setVisibility(View.GONE);

                mBarcode.setProcessor(new Detector.Processor<Barcode>() {
                    @Override
                    public void release() {

                    }

                    @Override
                    public void receiveDetections(Detector.Detections<Barcode> detections) {
                        final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                        if (barcodes != null && barcodes.size() > 0) {
                            // Only the first code's displayValue is used; any other codes in the
                            // same frame are ignored.
                            String code = barcodes.valueAt(0).displayValue;

                            Request(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Releases the camera, and with it the barcode detector, when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        mCamera.release();
        super.onDestroy();
    }

    private void Request(String codigo) {
        // Codes have the form "<type>#<id>", for example "quiz#12", which calls RequestQuiz("12").
        // Only the first two parts are read. A code without an id, or a user code whose id is not
        // a number, is not the app's.
        String[] values = codigo.split("#");

        // Nine digits at most keep the id below Integer.MAX_VALUE, so parseInt in RequestUser
        // can't overflow, and "user#1234567890" goes to the default branch. A trailing "#" gives
        // one part, since split drops trailing empty strings, so "quiz#" is rejected too.
        switch (values.length < 2 || (values[0].equals("user") && !values[1].matches("\\d{1,9}")) ? "" : values[0]) {
            case "qrcode":
                RequestQRCode(values[1]);
                break;

            case "quiz":
                RequestQuiz(values[1]);
                break;
            case "user":
                RequestUser(values[1]);
                break;
            default:
                // Detections arrive off the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QRCodeActivity.this, "Esse QRCode não pertence ao Aplicativo", Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    /**
     * Sends the code's id to ReadQRCode. A successful reply returns RESULT_OK with the QRCode
     * under "qrcode", any other reply returns MainActivity.RESULT_QRCODE_RECUSADO, and both then
     * finish. A network failure keeps the screen open and re-arms FirstDetect.
     */
    private void RequestQRCode(String id) {
        if (FirstDetect) {
            FirstDetect = false;

            Retrofit retrofit = ServiceGenerator.retrofit();
            Expositor_API api = retrofit.create(Expositor_API.class);

            Call<QRCode> call = api.ReadQRCode(ServiceGenerator.getHeaders(getBaseContext()), id);
            call.enqueue(new Callback<QRCode>() {
                @Override
                public void onResponse(Call<QRCode> call, Response<QRCode> response) {
                    if (response.isSuccessful()) {
                        Intent i = new Intent();
                        i.putExtra("qrcode", response.body());
                        setResult(RESULT_OK, i);
                    } else {
                        setResult(MainActivity.RESULT_QRCODE_RECUSADO);
                    }

                    finish();
                }

                @Override
                public void onFailure(Call<QRCode> call, Throwable t) {
                    FirstDetect = true;
                }
            });
        }
    }

    /**
     * Opens QuizActivity with the id as text and gives the caller RESULT_CANCELED. finish runs on
     * every call, including detections that arrive after the flag is cleared.
     */
    private void RequestQuiz(String id) {
        if (FirstDetect) {
            FirstDetect = false;

            Intent i = new Intent(this, QuizActivity.class);
            i.putExtra("quiz_id", id);
            startActivity(i);
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * Works like RequestQuiz, but opens UsuarioActivity with the id as an int under "usuarioId".
     */
    private void RequestUser(String id) {

        if (FirstDetect) {
            FirstDetect = false;

            Intent i = new Intent(this, UsuarioActivity.class);
            // Request lets only integer text through.
            i.putExtra("usuarioId", Integer.parseInt(id));
            startActivity(i);
            setResult(RESULT_CANCELED);
        }

        finish();
    }
}
