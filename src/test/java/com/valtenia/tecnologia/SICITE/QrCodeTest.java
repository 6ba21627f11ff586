/*
 * Drives the app's QR code scanners end to end under Robolectric. Each test writes a QR code PNG,
 * points the system property "camera.picture" at it, opens a scanner activity, fires its surface
 * callbacks and confirm button, then waits for the scanner to finish and hands its result back to
 * the main screen. The helpers are static, and QuizTest and TestApp supply the drawer, row and
 * waiting steps. Every scanner built through open is kept in the static list, so cameraOff can
 * tear down those still alive after each test and no picture or scanner carries over into the next
 * test.
 */
package com.valtenia.tecnologia.SICITE;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Activity.QRCodeActivity;
import com.valtenia.tecnologia.SICITE.Activity.QRCodeEntranceActivity;
import com.valtenia.tecnologia.SICITE.Activity.QuizActivity;
import com.valtenia.tecnologia.SICITE.Activity.TipoEntradaActivity;
import com.valtenia.tecnologia.SICITE.Activity.UsuarioActivity;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning QR codes from the main screen's drawer; the stand-in camera sees a PNG made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    /** The scanners a test opened, destroyed after it as Android does with a closed screen. */
    private static final List<ActivityController<? extends Activity>> scanners = new ArrayList<>();

    /**
     * Runs after each test. The property is cleared first, so a scanner still running during
     * teardown finds no picture. Controllers already destroyed are skipped, such as the one
     * closeAndShow destroys itself.
     */
    @After
    public void cameraOff() {
        System.clearProperty("camera.picture");
        for (ActivityController<? extends Activity> scanner : scanners)
            if (!scanner.get().isDestroyed())
                scanner.pause().stop().destroy();
        // The list is static and shared by every test in the class, so it must be emptied here or
        // old controllers would be torn down again in later tests.
        scanners.clear();
    }

    /**
     * setup takes the activity through create, start and resume. The controller is recorded before
     * the activity is returned, so cameraOff can pause, stop and destroy it.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> scanner = Robolectric.buildActivity(type, intent).setup();
        scanners.add(scanner);
        return scanner.get();
    }

    /** Closes the scanner with its button, and Android destroys it; the camera then sees text. */
    static void closeAndShow(Activity scanner, String text) throws Exception {
        scanner.findViewById(R.id.bt_close).performClick();
        // Assumes the scanner passed in is the last one built through open, because only the last
        // controller in the list is destroyed.
        scanners.get(scanners.size() - 1).pause().stop().destroy();
        showToCamera(text);
        // One second of real time passes before the main looper is idled. Work the scanner still
        // has on other threads gets the chance to see the new picture, so a later check that
        // nothing was started means something.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the picture the camera sees a QR code of text. */
    static void showToCamera(String text) throws Exception {
        // QRCodeWriter pads the code to the requested size, so the matrix is exactly 240 by 240
        // and every x and y in the loops is in range.
        int size = 240;
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                image.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
        // Non-word characters become underscores to give a usable file name: "quiz#2" is written
        // to target/qr-quiz_2.png. The absolute path keeps the property valid whatever directory
        // later resolves it.
        File file = new File("target/qr-" + text.replaceAll("\\W", "_") + ".png").getAbsoluteFile();
        ImageIO.write(image, "png", file);
        // The property is set only after ImageIO.write returns, so it never names a file that is
        // still being written.
        System.setProperty("camera.picture", file.getPath());
    }

    /** Picks a drawer item of the main screen, with the camera permission granted. */
    static void openFromDrawer(MainActivity main, int item) {
        // CAMERA is granted on the application's shadow before the drawer item is picked, because
        // the callers open a scanner right after.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QuizTest.openFromDrawer(main, item);
    }

    /** The window shows the scanner's surface (Robolectric does not) and the user confirms. */
    static void startScanning(Activity scanner) {
        // Calls surfaceCreated on every callback the scanner registered on its fake holder, and
        // only then clicks confirm.
        SurfaceView view = (SurfaceView) scanner.findViewById(R.id.cameraView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        scanner.findViewById(R.id.bt_confirmar).performClick();
    }

    /** Opens the QR code scanner from the drawer and shows it a code of text. */
    static QRCodeActivity openScanner(MainActivity main, String text) throws Exception {
        showToCamera(text);
        openFromDrawer(main, R.id.nav_qrcode);
        // The drawer starts the scanner for a result. Its intent is taken, and then the queue is
        // cleared, so later getNextStartedActivity calls on main see only what comes after.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).clearNextStartedActivities();
        QRCodeActivity scanner = open(QRCodeActivity.class, intent);
        // By the time the scanner opens, the picture from step one is already in place, so the
        // first frame it reads holds text.
        startScanning(scanner);
        return scanner;
    }

    /** Scans text and hands the scanner's result back to the main screen. */
    static QRCodeActivity scan(MainActivity main, String text) throws Exception {
        final QRCodeActivity scanner = openScanner(main, text);
        // The scanner finishes by itself once it accepts a code, and waitFor idles the main looper
        // while polling. The scanner's own intent is passed back as the request, together with its
        // result code and data, as Android would deliver them to main.
        TestApp.waitFor(scanner::isFinishing);
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return scanner;
    }

    /**
     * The view with that id must be a TextView, such as an AlertDialog's title or
     * android.R.id.message.
     */
    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void codeGivesItsPointsOnceThenIsRefused() throws Exception {
        TestApp.startServers();
        final MainActivity main = TestApp.signInToMain("ana@example.com", "ana123").get();

        scan(main, "qrcode#1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Estande Nuvem Sul", dialogText(dialog, R.id.alertTitle));
        assertEquals("Obrigado pela visita ao nosso estande!\n+10 pontos", dialogText(dialog, android.R.id.message));
        // The points arrive asynchronously, so the test polls the Authentication stored for main
        // until Pontos reaches 10.
        TestApp.waitFor(() -> Authentication.getAuthenticated(main).Pontos == 10);

        // Scanning the same code again returns result code 1970 to main and shows the refusal
        // toast instead of a dialog.
        assertEquals(1970, shadowOf(scan(main, "qrcode#1")).getResultCode());
        assertEquals("Esse QRCode não foi aceito.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quizAndUserCodesOpenTheirScreens() throws Exception {
        TestApp.startServers();
        MainActivity main = TestApp.signInToMain("ana@example.com", "ana123").get();

        // scan returns the scanner, whose next started activity is the quiz screen. The quiz id
        // travels as the string extra "2".
        Intent open = shadowOf(scan(main, "quiz#2")).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("quiz_id"));
        final QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, open).setup().get();
        TestApp.waitFor(() -> "Que equipamento converte luz do sol em eletricidade?".equals(PeopleTest.text(quiz, R.id.tv_pergunta)));

        // A user code opens UsuarioActivity, with the id as the int extra usuarioId. The default
        // of 0 would show if the extra were missing.
        open = shadowOf(scan(main, "user#2")).getNextStartedActivity();
        assertEquals(UsuarioActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("usuarioId", 0));

        // Closed before it read a code, the scanner has let the camera go: no code it sees after counts
        QRCodeActivity closed = openScanner(main, "Texto de outro aplicativo");
        // The first picture is foreign, so the scanner has started nothing when it is closed.
        // "quiz#2" is then shown to it; read by a live scanner, that code would start a quiz, as
        // seen above.
        closeAndShow(closed, "quiz#2");
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void foreignCodeIsNotOfTheApp() throws Exception {
        TestApp.startServers();
        MainActivity main = TestApp.signInToMain("ana@example.com", "ana123").get();
        final QRCodeActivity scanner = openScanner(main, "Texto de outro aplicativo");
        TestApp.waitFor(() -> "Esse QRCode não pertence ao Aplicativo".equals(ShadowToast.getTextOfLatestToast()));
        for (String text : new String[] {"quiz", "user#abc"}) { // no id, or a user id that is no number
            // The toast is reset on each pass, so waitFor cannot match the toast left over from
            // the previous text.
            ShadowToast.reset();
            showToCamera(text);
            TestApp.waitFor(() -> "Esse QRCode não pertence ao Aplicativo".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Rejected codes leave the scanner open, and the next valid code is still read by this
        // same activity.
        assertFalse(scanner.isFinishing());

        showToCamera("quiz#2"); // the same scanner still reads the app's codes
        TestApp.waitFor(scanner::isFinishing);
        assertEquals("2", shadowOf(scanner).getNextStartedActivity().getStringExtra("quiz_id"));
    }

    @Test
    public void staffRegistersEntrancesAndSeesRefusals() throws Exception {
        TestApp.startServers();
        MainActivity main = TestApp.signInToMain("equipe@example.com", "equipe123").get();
        // The picture is set before the scanner opens, so the first badge it reads is "user#1".
        showToCamera("user#1");
        openFromDrawer(main, R.id.nav_entradas);
        TipoEntradaActivity types = Robolectric.buildActivity(TipoEntradaActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) types.findViewById(R.id.rv_lista);
        TestApp.waitFor(() -> list.getAdapter() != null);
        // The entrance types load from the server, and three are expected. The row at position 1
        // is the one used for this scanner.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = QuizTest.row(list, 1);
        assertEquals("Palestra de abertura", PeopleTest.text(row, R.id.tv_nome));
        row.performClick();

        QRCodeEntranceActivity scanner = open(QRCodeEntranceActivity.class, shadowOf(types).getNextStartedActivity());
        startScanning(scanner);
        // The result of each read appears as a dialog, so the test waits for the first dialog and
        // keeps it to compare against later ones.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        final AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sucesso!", dialogText(success, R.id.alertTitle));

        // The next badge is not the event's.
        showToCamera("user#99");
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new read shows a new dialog, so the test waits until the latest dialog is no longer
        // the success one.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != success);
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertEquals("Entrada bloqueada", dialogText(blocked, R.id.alertTitle));
        assertEquals("Participante não encontrado: esta credencial não é do evento", dialogText(blocked, android.R.id.message));

        // Closed with Back instead of its button, the dialog still lets the next badge through
        showToCamera("user#2");
        // cancel stands for Back, and the test expects the same next read as pressing the button
        // would give.
        blocked.cancel();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != blocked);
        final AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sucesso!", dialogText(again, R.id.alertTitle));

        // Closed, the screen has let the camera go
        System.clearProperty("camera.picture");
        Thread.sleep(400); // no frame of that badge still on its way
        // OK is pressed and the looper idled before the screen is closed, so anything the
        // dismissal queued has already run. With "user#3" then shown, the latest dialog must still
        // be again, because no further read happened.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        closeAndShow(scanner, "user#3");
        assertEquals(again, ShadowDialog.getLatestDialog());
    }
}
