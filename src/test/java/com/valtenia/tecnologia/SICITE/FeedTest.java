/*
 * Tests the feed list on the main screen and the post, profile, picture and cropper screens it
 * opens, each signed in as Ana. abrirFeed starts the servers, signs in, and runs a Preparo against
 * the Publicacao API before MainActivity is built, then waits for rows. Helpers find rows by
 * adapter position, click views in them and idle the main looper, pick the single popup option of
 * a row, and write a blue JPEG for posts with pictures. Assertions check both the list on screen
 * and the server's answer to direct API calls.
 */
package com.valtenia.tecnologia.SICITE;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.valtenia.tecnologia.SICITE.API.Publicacao_API;
import com.valtenia.tecnologia.SICITE.Activity.ImagePostActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Activity.PostagemActivity;
import com.valtenia.tecnologia.SICITE.Activity.UsuarioActivity;
import com.valtenia.tecnologia.SICITE.Adapter.FeedAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Publicacao;
import com.valtenia.tecnologia.SICITE.POJO.Curtida;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.valtenia.tecnologia.SICITE.PeopleTest.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed (FeedFragment in MainActivity, its Perfil_tab_feed list) and the screens it opens, run
 * signed in against the server stand-in. Seeded: post 2 by Ana (newest), post 1 by Carla.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {

    /**
     * Built in abrirFeed, so every test calls abrirFeed first.
     */
    private MainActivity main;

    /** Signs in; before the main screen opens, runs what the test needs on the server. */
    private void abrirFeed(String email, String senha, Preparo preparo) throws Exception {
        // Servers start here, not in a @Before, so each test's preparation runs on freshly started
        // servers just before its MainActivity is built.
        TestApp.startServers();
        Intent intent = TestApp.signIn(email, senha);
        // Runs after sign-in, so its calls carry the signed-in headers, and before the feed loads,
        // so the first page already includes what it posted.
        preparo.run(api());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Needs more than one item and a laid-out first row before any test reads linha(0).
        TestApp.waitFor(() -> lista() != null && lista().getAdapter().getItemCount() > 1 && linha(0) != null);
    }

    /**
     * Lets a preparation lambda throw the checked exceptions of synchronous Retrofit calls.
     */
    interface Preparo { void run(Publicacao_API api) throws Exception; }

    private static Publicacao_API api() {
        // A Retrofit client obtained with Publicacao as the argument, used for the post and
        // comment-list calls.
        return ServiceGenerator.retrofit(Publicacao.class).create(Publicacao_API.class);
    }

    private static java.util.Map<String, String> headers() {
        // Built from the application context, so the headers can be used before MainActivity
        // exists.
        return ServiceGenerator.getHeaders(RuntimeEnvironment.getApplication());
    }

    private static Publicacao postar(Publicacao_API api, String mensagem, String foto) throws Exception {
        Publicacao p = new Publicacao();
        p.Mensagem = mensagem;
        p.Photo = foto;
        // Runs synchronously and returns the created post, whose Id later calls use.
        return api.NewPost(headers(), p).execute().body();
    }

    private RecyclerView lista() {
        return (RecyclerView) main.findViewById(R.id.rv_posts);
    }

    private FeedAdapter adapter() {
        return (FeedAdapter) lista().getAdapter();
    }

    private View linha(int position) {
        // Null when the position has no bound holder, such as a row scrolled away or not yet laid
        // out; callers wait on that.
        RecyclerView.ViewHolder holder = lista().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text shown in a row, once the row is laid out again. */
    private void mostra(int position, int id, String esperado) throws Exception {
        // Re-reads the row on each poll, because a rebind can put a different view at the
        // position.
        TestApp.waitFor(() -> linha(position) != null && esperado.equals(text(linha(position), id)));
    }

    private void tocar(int position, int id) throws Exception {
        // Scrolls first so the row gets bound, clicks the view inside it, then runs pending
        // main-looper tasks so work posted by the click is done before the test goes on.
        lista().scrollToPosition(position);
        TestApp.waitFor(() -> linha(position) != null);
        linha(position).findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void escolher(int position, String opcao) throws Exception {
        tocar(position, R.id.img_opcoes);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Each row's menu must hold exactly one option: Excluir on Ana's own post, Denunciar on
        // another's.
        assertEquals(1, popup.getMenu().size());
        assertEquals(opcao, popup.getMenu().getItem(0).getTitle().toString());
        // Calls the item listener directly with that single item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
    }

    private static String foto64() throws Exception {
        File file = foto();
        // Encodes the JPEG at that path with the app's ConvertBitmapTo64 helper.
        return com.valtenia.tecnologia.SICITE.Utils.ImageUtils.ConvertBitmapTo64(file.getPath());
    }

    private static File foto() throws Exception {
        // A 1200 by 900 solid blue bitmap, written as JPEG at quality 90 to foto.jpg in the cache
        // dir; each call overwrites the same file.
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void feedShowsNewestFirstWithCountsAndLoadsNextPage() throws Exception {
        abrirFeed("ana@example.com", "ana123", api -> {
            // Post 1 gets a picture, one like and one comment, then plain posts 2 to 10 follow, so
            // ten new posts sit above the two seeded ones.
            Publicacao comFoto = postar(api, "Post 1", foto64());
            Curtida curtida = new Curtida();
            curtida.PostId = comFoto.Id;
            ServiceGenerator.retrofit(Curtida.class).create(Publicacao_API.class).LikePost(headers(), curtida).execute();
            com.valtenia.tecnologia.SICITE.Classes.Comentario c = new com.valtenia.tecnologia.SICITE.Classes.Comentario();
            c.PostId = comFoto.Id;
            c.Mensagem = "Legal!";
            ServiceGenerator.retrofit(com.valtenia.tecnologia.SICITE.Classes.Comentario.class).create(Publicacao_API.class).NewComment(headers(), c).execute();
            for (int i = 2; i <= 10; i++)
                postar(api, "Post " + i, null);
        });

        // The new-post box is shown on the main feed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nova_postagem).getVisibility());
        View primeira = linha(0);
        assertEquals("Ana Souza", text(primeira, R.id.tv_nome));
        // Newest first: Post 10, the last one made, is row 0.
        assertEquals("Post 10", text(primeira, R.id.tv_mensagem));
        assertFalse(text(primeira, R.id.tv_data).isEmpty());

        // Reaching the footer loads page 2. Post 1 is the last of page 1: picture, a like and a comment.
        lista().scrollToPosition(10);
        TestApp.waitFor(() -> adapter().getItemCount() == 13);
        // Post 1 is the tenth and last post of page 1, at index 9.
        int ultima = 9;
        lista().scrollToPosition(ultima);
        TestApp.waitFor(() -> linha(ultima) != null);
        assertEquals("Post 1", adapter().getPublicacao(ultima).Mensagem);
        View comFoto = linha(ultima);
        assertEquals(View.VISIBLE, comFoto.findViewById(R.id.img_publicacao).getVisibility());
        // A single like and a single comment are shown in the singular.
        assertEquals("1 curtida", text(comFoto, R.id.tv_curtidas));
        assertEquals("1 comentário", text(comFoto, R.id.tv_comentarios));

        // Page 2 holds the two seeded posts, the older last; page 3 is empty and ends the feed.
        assertEquals("Ana Souza", adapter().getPublicacao(10).Usuario.Nome);
        assertEquals("Carla Equipe", adapter().getPublicacao(11).Usuario.Nome);
        // Scrolling to the footer at 12 asks for page 3; it is empty, so once loading stops the
        // count stays at 13.
        lista().scrollToPosition(12);
        TestApp.waitFor(() -> !adapter().isLoading);
        assertEquals(13, adapter().getItemCount());
    }

    @Test
    public void likeAndUnlikeFromListAndPostScreen() throws Exception {
        abrirFeed("ana@example.com", "ana123", api -> { });
        tocar(0, R.id.tv_curtir);
        // The row's label and count change after the click.
        mostra(0, R.id.tv_curtir, "Curtiu");
        mostra(0, R.id.tv_curtidas, "1 curtida");
        // Polls the server's page 1 until its first post shows one like.
        TestApp.waitFor(() -> api().GetPosts(headers(), 1).execute().body().get(0).Curtidas == 1);

        tocar(0, R.id.tv_mensagem);
        PostagemActivity postagem = Robolectric.buildActivity(PostagemActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Curtiu", ((TextView) postagem.findViewById(R.id.texto_curtir)).getText().toString());
        postagem.findViewById(R.id.bt_curtir).performClick();
        // The label flips as soon as the button is clicked, before the server is checked.
        assertEquals("Curtir", ((TextView) postagem.findViewById(R.id.texto_curtir)).getText().toString());
        TestApp.waitFor(() -> {
            Publicacao p = api().GetPosts(headers(), 1).execute().body().get(0);
            return p.Curtidas == 0 && !p.Curtiu;
        });
    }

    @Test
    public void openPostLoadsCommentsAndStoresNewOne() throws Exception {
        abrirFeed("ana@example.com", "ana123", api -> { });
        tocar(0, R.id.tv_mensagem);
        Intent abrir = shadowOf(main).getNextStartedActivity();
        assertEquals(PostagemActivity.class.getName(), abrir.getComponent().getClassName());

        PostagemActivity postagem = Robolectric.buildActivity(PostagemActivity.class, abrir).setup().get();
        RecyclerView comentarios = (RecyclerView) postagem.findViewById(R.id.rv_comentarios);
        // A GONE list is the sign that loading finished with no comments.
        TestApp.waitFor(() -> comentarios.getVisibility() == View.GONE); // loaded, none yet
        ((EditText) postagem.findViewById(R.id.et_comentario)).setText("Eu vou!");
        postagem.findViewById(R.id.bt_enviar).performClick();
        // Seeded post 2 is row 0, so the comment must reach the server for that id and show on
        // screen.
        TestApp.waitFor(() -> api().GetComments(headers(), 2).execute().body().size() == 1 && comentarios.getChildCount() == 1);
        // the next one shows below it on the same screen
        ((EditText) postagem.findViewById(R.id.et_comentario)).setText("Levo o notebook");
        postagem.findViewById(R.id.bt_enviar).performClick();
        TestApp.waitFor(() -> comentarios.getChildCount() == 2);

        // A new screen built from the same intent reloads both comments in the order they were
        // sent.
        PostagemActivity denovo = Robolectric.buildActivity(PostagemActivity.class, abrir).setup().get();
        RecyclerView lidos = (RecyclerView) denovo.findViewById(R.id.rv_comentarios);
        TestApp.waitFor(() -> lidos.getAdapter() != null && lidos.getChildCount() == 2);
        assertEquals("Eu vou!", ((TextView) lidos.getChildAt(0).findViewById(R.id.tv_mensagem)).getText().toString());
        assertEquals("Ana Souza", ((TextView) lidos.getChildAt(0).findViewById(R.id.tv_nome)).getText().toString());

        // Without the server the comments don't load, and one sent then is not kept
        TestApp.stopEventServer();
        PostagemActivity semRede = Robolectric.buildActivity(PostagemActivity.class, abrir).setup().get();
        EditText campo = (EditText) semRede.findViewById(R.id.et_comentario);
        campo.setText("Sem rede");
        semRede.findViewById(R.id.bt_enviar).performClick();
        // Failure shows this toast, leaves the list empty and keeps the typed text in the field.
        TestApp.waitFor(() -> "Não foi possível enviar o comentário".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) semRede.findViewById(R.id.rv_comentarios)).getAdapter().getItemCount());
        assertEquals("Sem rede", campo.getText().toString());
    }

    @Test
    public void likesCountListsWhoLiked() throws Exception {
        abrirFeed("ana@example.com", "ana123", api -> {
            Curtida curtida = new Curtida();
            // Post 2 is Ana's seeded post, row 0 of the feed.
            curtida.PostId = 2;
            ServiceGenerator.retrofit(Curtida.class).create(Publicacao_API.class).LikePost(headers(), curtida).execute();
        });
        tocar(0, R.id.tv_curtidas);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists one name per like, here only Ana.
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        assertEquals("Ana Souza", dialog.getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void picturesOpenFullScreen() throws Exception {
        // Adds a post with a picture as the newest item, which moves Carla's seeded post to
        // position 2.
        abrirFeed("ana@example.com", "ana123", api -> postar(api, "Com foto", foto64()));

        // Carla's post (the last seeded one): her name opens her profile, whose feed shows her post
        // and whose avatar opens full screen.
        tocar(2, R.id.tv_nome);
        Intent perfil = shadowOf(main).getNextStartedActivity();
        // The profile intent carries Carla's user id, 3.
        assertEquals(3, perfil.getIntExtra(UsuarioActivity.usuarioId, 0));
        UsuarioActivity usuario = Robolectric.buildActivity(UsuarioActivity.class, perfil).setup().get();
        TestApp.waitFor(() -> usuario.findViewById(R.id.rv_posts) != null);
        // A profile hides the new-post box and lists only that user's posts, one for Carla.
        assertEquals(View.GONE, usuario.findViewById(R.id.ll_nova_postagem).getVisibility());
        assertEquals(1, ((RecyclerView) usuario.findViewById(R.id.rv_posts)).getAdapter().getItemCount());
        usuario.findViewById(R.id.iv_perfil).performClick();
        Intent avatar = shadowOf(usuario).getNextStartedActivity();
        assertTrue(avatar.hasExtra(ImagePostActivity.EXTRA_IMAGE));
        // Only checks that the full-screen activity can be built from the avatar intent.
        Robolectric.buildActivity(ImagePostActivity.class, avatar).setup();

        // The post's picture opens full screen with its text.
        tocar(0, R.id.img_publicacao);
        Intent imagem = shadowOf(main).getNextStartedActivity();
        ImagePostActivity foto = Robolectric.buildActivity(ImagePostActivity.class, imagem).setup().get();
        assertEquals("Com foto", ((TextView) foto.findViewById(R.id.tv_descricao)).getText().toString());
        // The picture is passed as a URL under BASE_URL, not as the base64 text it was posted
        // with.
        assertTrue(((Publicacao) imagem.getSerializableExtra(ImagePostActivity.EXTRA_IMAGE_POST)).Photo.startsWith(ServiceGenerator.BASE_URL));
    }

    @Test
    public void newPostWithCroppedPictureAppearsOnTop() throws Exception {
        abrirFeed("ana@example.com", "ana123", api -> {
            // Eleven plain posts plus the two seeded ones, so with the new post there are 14 in
            // all.
            for (int i = 1; i <= 11; i++)
                postar(api, "Post " + i, null);
        });
        ((EditText) main.findViewById(R.id.et_postagem)).setText("Minha primeira foto");
        main.findViewById(R.id.bt_foto).performClick();

        // The cropper asks for a picture, crops it and hands its file back to the feed.
        Intent cortar = shadowOf(main).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cortar).setup().get();
        Intent escolher = shadowOf(crop).getNextStartedActivityForResult().intent;
        // Answers the cropper's picker with the JPEG file. The cropper then finishes, and its
        // result is fed back to main together with the original request intent.
        shadowOf(crop).receiveResult(escolher, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto())));
        assertTrue(crop.isFinishing());
        shadowOf(main).receiveResult(cortar, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The cropped picture shows as a preview before publishing.
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_nova_foto).getVisibility());

        main.findViewById(R.id.bt_publicar).performClick();
        // Waits until the adapter's first post is the new one and row 0 is laid out.
        TestApp.waitFor(() -> "Minha primeira foto".equals(adapter().getPublicacao(0).Mensagem) && linha(0) != null);
        assertEquals("Minha primeira foto", text(linha(0), R.id.tv_mensagem));
        assertEquals(View.VISIBLE, linha(0).findViewById(R.id.img_publicacao).getVisibility());
        // The preview is hidden once the post is published.
        assertEquals(View.GONE, main.findViewById(R.id.img_nova_foto).getVisibility());
        List<Publicacao> servidor = api().GetPosts(headers(), 1).execute().body();
        assertEquals("Minha primeira foto", servidor.get(0).Mensagem);
        assertNotNull(servidor.get(0).Photo);

        // Paged on to the end, the list shows each of the 14 posts once
        lista().scrollToPosition(11);
        TestApp.waitFor(() -> adapter().getItemCount() == 15);
        lista().scrollToPosition(14);
        TestApp.waitFor(() -> !adapter().isLoading);
        // 15 distinct ids among 15 items means no post repeats, even though the new post shifted
        // the server's pages by one.
        assertEquals(15, adapter().mList.stream().map(p -> p.Id).distinct().count());
    }

    @Test
    public void deleteOwnPostAndReportAnothers() throws Exception {
        abrirFeed("ana@example.com", "ana123", api -> { });
        // Ana's own post is row 0, so its menu offers Excluir.
        escolher(0, "Excluir");
        TestApp.waitFor(() -> "Publicação excluída.".equals(ShadowToast.getTextOfLatestToast()));
        // Afterwards Carla's post is first, and the server's page 1 holds only that one.
        assertEquals("Carla Equipe", adapter().getPublicacao(0).Usuario.Nome);
        assertEquals(1, api().GetPosts(headers(), 1).execute().body().size());

        // Carla's post offers only Denunciar.
        escolher(0, "Denunciar");
        TestApp.waitFor(() -> "Publicação denunciada. Obrigado!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverRefusalOfDeleteIsShown() throws Exception {
        abrirFeed("ana@example.com", "ana123", api -> { });
        // The post is deleted elsewhere after the feed was loaded.
        api().DeletePost(headers(), 2).execute();
        escolher(0, "Excluir");
        TestApp.waitFor(() -> "Publicação não encontrada".equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete leaves Ana's post at the top of the list.
        assertEquals("Ana Souza", adapter().getPublicacao(0).Usuario.Nome);
    }
}
