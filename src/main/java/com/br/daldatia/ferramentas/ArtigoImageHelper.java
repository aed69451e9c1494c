/*
 * Provides articles from ArtigoDao in random order or as a random subset, and loads an article's
 * image into an ImageView with Glide. The instance methods read the database through the context
 * given to the constructor, while loadImage is static. loadImage first greys out articles marked
 * as read, then prefers a local file named after the article guid in the app's files directory and
 * falls back to downloading the article's image URL with a cross-fade.
 */
package com.br.daldatia.ferramentas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.br.daldatia.R;
import com.br.daldatia.data.ArtigoDao;
import com.br.daldatia.objects.Artigo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class ArtigoImageHelper
{
    private Context context;

    public ArtigoImageHelper(Context context)
    {
        this.context = context;
    }

    /**
     * Each call reads a fresh list from ArtigoDao and shuffles it in place.
     */
    public ArrayList<Artigo> getShuffledArtigos()
    {
        ArrayList<Artigo> artigos = new ArtigoDao(context).getArtigos();
        Collections.shuffle(artigos);
        return artigos;
    }

    /**
     * Picks count distinct articles by retrying used indexes, or all of them when fewer are
     * stored.
     */
    public ArrayList<Artigo> getRandomArtigos(final int count)
    {
        ArrayList<Artigo> artigos = getShuffledArtigos();
        if (artigos.isEmpty()) return new ArrayList<>();

        ArrayList<Artigo> random = new ArrayList<>();
        Random r = new Random();
        int nextIndex = 0;
        Set<Integer> usedIndexes = new HashSet<>();
        // Bounding the loop by the list size guarantees an unused index always remains, so the
        // retry loop ends; with 5 stored and count 3 it returns 3 distinct articles, and count 0
        // or less gives an empty list.
        for (int i = 0; i < count && i < artigos.size(); i++)
        {
            boolean indexChosen = false;
            while (!indexChosen)
            {
                nextIndex = r.nextInt(artigos.size());
                if (!usedIndexes.contains(nextIndex))
                {
                    usedIndexes.add(nextIndex);
                    indexChosen = true;
                }
            }
            random.add(artigos.get(nextIndex));
        }

        return random;
    }

    public static void loadImage(final Context context, final Artigo artigo, ImageView container)
    {
        // The filter is cleared for unread articles so one applied earlier to the same view does
        // not remain.
        if (artigo.isLido()) DaldatiaUtils.toGrayscale(container); else container.clearColorFilter();

        // usa a imagem salva localmente, se existir; senão baixa pela URL
        File imageFile = getCachedFile(context, toImageFileName(artigo.getGuid()));
        if (imageFile != null)
        {
            Glide.with(context).load(imageFile)
                .placeholder(R.drawable.sem_internet)
                .error(R.drawable.imagem_indisponivel)
                .into(container);
        }
        else
        {
            // Returning false from onException lets Glide show the error drawable itself.
            Glide.with(context).load(artigo.getUrlImagem())
                .asBitmap().placeholder(R.drawable.sem_internet).error(R.drawable.imagem_indisponivel)
                .listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>()
                {
                    @Override
                    public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource)
                    {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target,
                                     boolean isFromMemoryCache, boolean isFirstResource)
                    {
                        // The cast holds because the request targets an ImageView via
                        // into(container).
                        com.bumptech.glide.request.target.ImageViewTarget imageViewTarget = (com.bumptech.glide.request.target.ImageViewTarget) target;
                        // The returned value from animate tells Glide whether the cross-fade
                        // already set the bitmap on the view.
                        return new com.bumptech.glide.request.animation.DrawableCrossFadeFactory<>().build(isFromMemoryCache, isFirstResource)
                                .animate(new BitmapDrawable(imageViewTarget.getView().getResources(), resource), imageViewTarget);
                    }
                })
                .into(container);
        }
    }

    private static File getCachedFile(Context ctx, String fileName)
    {
        // Returns null when no file exists, which sends loadImage to the network path.
        File f = new File(ctx.getFilesDir() + "/kimeo/content/", fileName);
        if (!f.exists()) return null;
        return f;
    }

    private static String toImageFileName(int guid)
    {
        // A guid of 42 maps to 42.jpg.
        return guid + ".jpg";
    }
}
