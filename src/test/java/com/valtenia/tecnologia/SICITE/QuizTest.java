/*
 * Exercises the quiz list, answering a quiz and the ranking, each reached from the main screen's
 * drawer. Tests sign in through TestApp, sometimes set server state first by calling the APIs
 * directly through ServiceGenerator, then open a screen and check the rows laid out by row against
 * expected texts, tints and backgrounds. openFromDrawer and row are also used by QrCodeTest.
 * Screens fill from network answers, so adapters and texts are read only after TestApp.waitFor
 * sees them arrive.
 */
package com.valtenia.tecnologia.SICITE;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.API.Expositor_API;
import com.valtenia.tecnologia.SICITE.API.Quiz_API;
import com.valtenia.tecnologia.SICITE.API.Ranking_API;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Activity.PontuacaoActivity;
import com.valtenia.tecnologia.SICITE.Activity.QuizActivity;
import com.valtenia.tecnologia.SICITE.Activity.UsuarioActivity;
import com.valtenia.tecnologia.SICITE.Classes.Quiz;
import com.valtenia.tecnologia.SICITE.POJO.Resposta;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valtenia.tecnologia.SICITE.PeopleTest.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quizzes and the ranking, from the main screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {

    /**
     * Performs the menu item's action directly with flag 0, as a tap on it would, without the
     * drawer being opened.
     */
    static void openFromDrawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** The row of a list at position, laid out as on a 480x2000 screen. */
    static View row(RecyclerView list, int position) {
        // RecyclerView creates holders only for positions it has laid out. The list is therefore
        // measured and laid out at exactly 480 by 2000 first, and a position that does not fit
        // gets no holder and ends in a null itemView lookup.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Builds the filter the row icons are compared with. assertEquals compares it with the icon's
     * filter by color and mode, so a fresh instance matches.
     */
    static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    static RecyclerView openQuizzes(MainActivity main) throws Exception {
        openFromDrawer(main, R.id.nav_quiz);
        // The list view appears only after the drawer action is handled, and its adapter only once
        // the quizzes arrive, so both are waited for in turn.
        TestApp.waitFor(() -> main.findViewById(R.id.rv_expositores) != null);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_expositores);
        TestApp.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Sends the answer of the signed-in user to a quiz question, as QuizActivity does. */
    static void answer(MainActivity main, int choice) throws Exception {
        // The choice id is sent as a string. The call must succeed, because the later list states
        // depend on this answer being stored.
        Resposta resposta = new Resposta();
        resposta.choice_id = String.valueOf(choice);
        assertTrue(ServiceGenerator.retrofit(Resposta.class).create(Quiz_API.class)
                .Answers(ServiceGenerator.getHeaders(main), resposta).execute().isSuccessful());
    }

    @Test
    public void listShowsEachQuizAndOpensAnOpenOne() throws Exception {
        TestApp.startServers();
        MainActivity main = TestApp.signInToMain("ana@example.com", "ana123").get();
        // The two answers sent first are what leave rows 1 and 2 tinted green and red. Row 0 has
        // no answer and keeps colorPrimary.
        answer(main, 212);
        answer(main, 312);
        RecyclerView list = openQuizzes(main);

        assertEquals(3, list.getAdapter().getItemCount());
        int[] states = {ContextCompat.getColor(main, R.color.colorPrimary), Color.GREEN, Color.RED};
        String[] titles = {"Quiz de abertura", "Energia solar", "Robótica"};
        String[] points = {"10 pontos", "20 pontos", "15 pontos"};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(titles[i], text(row, R.id.tv_titulo));
            assertEquals(points[i], text(row, R.id.tv_pontos));
            assertEquals(tint(states[i]), ((ImageView) row.findViewById(R.id.img_perfil)).getColorFilter());
        }

        // The queue is cleared so the null at the next check reflects only the tap on row 1. The
        // answered quiz starts nothing, while row 0 starts QuizActivity for a result with quiz Id
        // 1.
        shadowOf(main).clearNextStartedActivities();
        row(list, 1).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        row(list, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(QuizActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, ((Quiz) open.getSerializableExtra("quiz")).Id);
    }

    @Test
    public void answeringScoresThePointsOfEachRightAnswer() throws Exception {
        TestApp.startServers();
        MainActivity main = TestApp.signInToMain("ana@example.com", "ana123").get();
        final RecyclerView list = openQuizzes(main);
        row(list, 0).performClick();
        // The IntentForResult is kept so its intent can be given back as the request when the
        // quiz's result is delivered.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, started.intent).setup().get();
        RecyclerView choices = (RecyclerView) quiz.findViewById(R.id.rv_respostas);

        // First question, answered right: green, then the points won.
        assertEquals("Quantos dias dura o evento?", text(quiz, R.id.tv_pergunta));
        // The choice at position 1 is the right one. Its background is checked right after the
        // tap, before any delay runs.
        View right = row(choices, 1);
        assertEquals("Três dias", ((TextView) right).getText().toString());
        right.performClick();
        assertEquals(0xCC43A047, ((GradientDrawable) right.getBackground()).getColor().getDefaultColor());
        row(choices, 0).performClick(); // a second tap before the next question counts for nothing
        // 650 ms of looper time lets the delayed step after an answer run, and that step starts
        // the score screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        PontuacaoActivity score = Robolectric.buildActivity(PontuacaoActivity.class,
                shadowOf(quiz).getNextStartedActivity()).setup().get();
        assertEquals("+10 pontos", text(score, R.id.tv_pontos));
        // Closing the score screen returns to the quiz, which by then shows its second question.
        score.findViewById(R.id.bt_fechar).performClick();
        assertTrue(score.isFinishing());

        // Second question, answered wrong: red, no points, and the quiz ends.
        assertEquals("Onde acontece a palestra de abertura?", text(quiz, R.id.tv_pergunta));
        View wrong = row(choices, 1);
        wrong.performClick();
        assertEquals(0xCCE53935, ((GradientDrawable) wrong.getBackground()).getColor().getDefaultColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        // A wrong answer starts no score screen and finishes the quiz.
        assertNull(shadowOf(quiz).getNextStartedActivity());
        assertTrue(quiz.isFinishing());

        // The quiz's result code goes back to main with no data, and row 0's icon turns red once
        // the list reloads. The server then reports 10 points in total: only the first right
        // answer counted, and the extra tap at the first question added nothing.
        shadowOf(main).receiveResult(started.intent, shadowOf(quiz).getResultCode(), null);
        final ImageView icon = (ImageView) row(list, 0).findViewById(R.id.img_perfil);
        TestApp.waitFor(() -> tint(Color.RED).equals(icon.getColorFilter()));
        assertEquals(10, ServiceGenerator.retrofit().create(Ranking_API.class)
                .GetMyRanking(ServiceGenerator.getHeaders(main)).execute().body().Pontos);
    }

    @Test
    public void rankingShowsEveryoneAndFollowsThePoints() throws Exception {
        TestApp.startServers();
        final MainActivity main = TestApp.signInToMain("bruno@example.com", "bruno123").get();
        openFromDrawer(main, R.id.nav_ranking);
        TestApp.waitFor(() -> "Ana Souza".equals(text(main, R.id.tv_nome1)));
        assertEquals("Bruno Lima", text(main, R.id.tv_nome2));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_ranking);
        assertEquals(4, list.getAdapter().getItemCount());
        View me = row(list, 1);
        assertEquals("Bruno Lima", text(me, R.id.tv_nome));
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimary), ((ColorDrawable) me.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(main, R.color.branco), ((ColorDrawable) row(list, 0).getBackground()).getColor());

        // 20 points from a QR code put the user first.
        ServiceGenerator.retrofit().create(Expositor_API.class).ReadQRCode(ServiceGenerator.getHeaders(main), "2").execute();
        // Picking the item again reloads the ranking. The test waits until this user is first with
        // 20 points, and the positions read "1˚" and "2˚".
        openFromDrawer(main, R.id.nav_ranking);
        TestApp.waitFor(() -> "Bruno Lima".equals(text(main, R.id.tv_nome1)));
        assertEquals("20", text(main, R.id.tv_pontos1));
        list = (RecyclerView) main.findViewById(R.id.rv_ranking);
        me = row(list, 0);
        assertEquals("1˚", text(me, R.id.tv_posicao));
        assertEquals("20", text(me, R.id.tv_pontos));
        assertEquals("2˚", text(row(list, 1), R.id.tv_posicao));

        // Tapping a row opens that user's profile. Position 2 starts UsuarioActivity with
        // usuarioId 3.
        row(list, 2).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UsuarioActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, profile.getIntExtra("usuarioId", 0));
    }
}
