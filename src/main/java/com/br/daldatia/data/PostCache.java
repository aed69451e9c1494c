/*
 * Caches a list of social posts in the local Post table: replacePosts overwrites the whole table
 * and getPosts reads it back, newest CodPost first. Image URLs are not stored but rebuilt from the
 * post and patient codes on each read, and the post type is neither written nor read here.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.SocialPost;

import java.util.ArrayList;

public class PostCache extends DatabaseAccess {

    public PostCache(Context ctx) {
        super(ctx);
    }

    /**
     * Curtido is stored as an integer and any value above zero reads back as liked. An empty table
     * gives an empty list.
     */
    public ArrayList<SocialPost> getPosts() {
        ArrayList<SocialPost> posts = new ArrayList<SocialPost>();
        useDatabase(1);

        Cursor cursor = database.query(
                                        "Post",
                                        new String[] {
                                                "CodPost",
                                                "CodPaciente",
                                                "NomePaciente",
                                                "UserIDPush",
                                                "Descricao",
                                                "QtdComentarios",
                                                "QtdCurtidas",
                                                "Curtido",
                                                "TipoCadastro"
                                        },
                                        null,
                                        null,
                                        null,
                                        null,
                                        "CodPost DESC",
                                        null);

        // One builder serves all rows; the profile and post image URLs come from CodPaciente and
        // CodPost rather than from columns.
        ImageUrlBuilder imageBuilder = new ImageUrlBuilder();
        while (cursor.moveToNext()) {
            SocialPost post = new SocialPost();

            post.setCodPost(cursor.getInt(0));
            post.setCodPaciente(cursor.getInt(1));
            post.setNomePaciente(cursor.getString(2));
            post.setUserIDPush(cursor.getString(3));
            post.setDescricao(cursor.getString(4));
            post.setQtdComentarios(cursor.getInt(5));
            post.setQtdCurtidas(cursor.getInt(6));
            post.setCurtido(cursor.getInt(7) > 0);
            post.setTipoCadastro(cursor.getInt(8));

            post.setUrlPost(imageBuilder.getPostImageUrl(post.getCodPost()));
            post.setUrlPaciente(imageBuilder.getProfileImageUrl(post.getCodPaciente()));

            posts.add(post);
        }

        cursor.close();
        useDatabase(2);

        return posts;
    }

    /**
     * Deletes every cached post before inserting the given ones, so the table ends up holding
     * exactly this list, and an empty list clears it. The delete and the inserts run between the
     * same useDatabase(1) and useDatabase(2) calls.
     */
    public void replacePosts(ArrayList<SocialPost> posts) {
        useDatabase(1);
        database.delete("Post", null, null);

        for (SocialPost post : posts) {
            ContentValues values = new ContentValues();
            values.put("CodPost", post.getCodPost());
            values.put("CodPaciente", post.getCodPaciente());
            values.put("NomePaciente", post.getNomePaciente());
            values.put("UserIDPush", post.getUserIDPush());
            values.put("Descricao", post.getDescricao());
            values.put("QtdComentarios", post.getQtdComentarios());
            values.put("QtdCurtidas", post.getQtdCurtidas());
            // booleanToInt turns the liked flag into the integer that getPosts tests with > 0.
            values.put("Curtido", DaldatiaUtils.booleanToInt(post.isCurtido()));
            values.put("TipoCadastro", post.getTipoCadastro());

            database.insert("Post", null, values);
        }

        useDatabase(2);
    }
}
