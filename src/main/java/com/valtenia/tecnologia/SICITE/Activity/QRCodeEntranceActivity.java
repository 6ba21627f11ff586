/*
 * Scans visitor badges as QR codes with the back camera and records each visitor's entrance, for a
 * chosen entrance type, on the server. onCreate reads the entrance type from the intent extras and
 * builds a QR-only detector with a camera source feeding it. The camera runs while the preview
 * surface exists. Detection starts only after the confirm button installs a processor, which hands
 * the first code it sees to RequestUser. RequestUser parses the badge, closes the liberarLeitura
 * gate and posts the entrance; createDialog shows the result and reopens the gate once the dialog
 * is answered.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtenia.tecnologia.SICITE.API.Evento_API;
import com.valtenia.tecnologia.SICITE.POJO.APIError;
import com.valtenia.tecnologia.SICITE.POJO.EntranceType;
import com.valtenia.tecnologia.SICITE.POJO.UserEntrance;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ErrorUtils;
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

public class QRCodeEntranceActivity extends AppCompatActivity {
    /**
     * Entrance type picked on the previous screen; its id goes into every entrance request sent
     * from here.
     */
    EntranceType tipoEntrada;
    private CameraSource mCamera;
    private SurfaceView mSurface;
    private SurfaceHolder mHolder;
    private BarcodeDetector mBarcode;
    /**
     * Scan gate. It is cleared when a badge request is sent and set again only when the result
     * dialog is answered or cancelled, so only one request runs at a time.
     */
    private boolean liberarLeitura = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        // An extras bundle without an "entranceType" key closes the screen; otherwise the type is
        // read as a Serializable extra.
        if (getIntent().getExtras() != null) {
            if (!getIntent().getExtras().containsKey("entranceType"))
                finish();
            else
                tipoEntrada = (EntranceType) getIntent().getSerializableExtra("entranceType");
        }

        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSurface = (SurfaceView) findViewById(R.id.cameraView);
        mSurface.setZOrderMediaOverlay(true);
        mHolder = mSurface.getHolder();

        // Only QR codes are requested, so the detector reports no other barcode format.
        mBarcode = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();

        // When the detector cannot run on this device, the user is told and the screen is closed.
        if (!mBarcode.isOperational()) {
            Toast.makeText(getApplicationContext(), "Desculpe, não foi possivel iniciar o leitor", Toast.LENGTH_LONG).show();
            finish();
        }

        // The camera source sends preview frames to mBarcode. The frame rate and the 1280x960
        // preview size are requests; the camera uses the closest settings it supports.
        mCamera = new CameraSource.Builder(this, mBarcode).setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedFps(30.0f).setRequestedPreviewSize(1280, 960).setAutoFocusEnabled(true).build();
        mSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera starts only if permission was already granted. Nothing here asks
                    // for it, so without it there is no preview and nothing is scanned.
                    if (ContextCompat.checkSelfPermission(QRCodeEntranceActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        mCamera.start(mSurface.getHolder());
                } catch (IOException e) {
                    // A failed start is only logged, which leaves the preview empty.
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

        ((TextView)findViewById(R.id.tv_info)).setText("Alinhe o leitor com a QRCode do cracha do visitante para registrar sua entrada.");

        // Scanning begins only when confirm is pressed. Until then frames reach the detector with
        // no processor attached, and the info panel stays on screen.
        findViewById(R.id.bt_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.info).setVisibility(View.GONE);
                mBarcode.setProcessor(new Detector.Processor<Barcode>() {
                    @Override
                    public void release() {

                    }

                    @Override
                    public void receiveDetections(Detector.Detections<Barcode> detections) {
                        final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                        if (barcodes != null && barcodes.size() > 0) {
                            // Only the first detected item is used. The same badge shows up again
                            // in frame after frame, so RequestUser drops the repeats while its
                            // gate is closed.
                            final String code = barcodes.valueAt(0).displayValue;
                            RequestUser(code);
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

    // Expected badge format: "user#<id>"
    private void RequestUser(String codigo) {
        // Example: "user#42" splits into ["user", "42"], giving id "42". "guest#42" fails the
        // prefix check, and "user" alone gives one element and is dropped. "user#42#x" still gives
        // id "42".
        String[] values = codigo.split("#");
        if (!liberarLeitura)
            return;
        if (values.length < 2)
            return;
        if (!values[0].equals("user"))
            return;
        String id = values[1];
        // The gate is closed before the request goes out, so later detections of the same badge
        // return at the check above.
        liberarLeitura = false;
        UserEntrance user = new UserEntrance();
        user.entrance_type_id = tipoEntrada.id;
        user.user_id = id;
        // The request body is a UserEntrance carrying the entrance type id and the scanned user
        // id, sent with the headers from ServiceGenerator.getHeaders.
        Retrofit retrofit = ServiceGenerator.retrofit(UserEntrance.class);
        Evento_API api = retrofit.create(Evento_API.class);
        Call<Void> call = api.EntradaUsuario(ServiceGenerator.getHeaders(getBaseContext()), user);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    createDialog("Sucesso!", "O visitante foi registrado com sucesso!", "Feito!", true);
                } else {
                    // For a rejected entrance, ErrorUtils turns the error body into an APIError,
                    // and its message becomes the dialog text.
                    APIError error = ErrorUtils.parseError(response);
                    createDialog("Entrada bloqueada", error.getError(), "Continuar", false);
                }

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A request that never got a response also ends in a dialog, so the gate reopens
                // here too.
                createDialog("Erro de leitura", "Não foi possivel realizar a entrada do visitante, verifique sua conexão com a internet!", "Tentar novamente", false);
            }
        });
    }

    /**
     * Shows the outcome of a scan, and pressing its button, or cancelling it, reopens scanning. A
     * true type_button uses the positive button (success); false uses the negative one (blocked or
     * failed).
     */
    private void createDialog(String title, String mensagem, String button, boolean type_button) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                liberarLeitura = true;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeEntranceActivity.this);
        builder.setTitle(title);
        builder.setMessage(mensagem);
        if (type_button)
            builder.setPositiveButton(button, clickListener);
        else
            builder.setNegativeButton(button, clickListener);

        // Back or a tap outside the dialog reopens scanning as well.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                liberarLeitura = true;
            }
        });
        builder.setIcon(R.drawable.ic_lock_black_24dp);
        builder.show();
    }
}
