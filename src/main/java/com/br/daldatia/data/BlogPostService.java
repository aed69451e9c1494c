/*
 * Fetches one page of blog posts from the BlogPost_Manager SOAP service without touching the local
 * database. The request carries the last post code already held and how many posts to return. Each
 * JSON element becomes a BlogPost with its Autor, and ImageUrlBuilder gives the author and post
 * image URLs from their codes. The result is null when the call fails or the response is not a
 * JSON array, and otherwise a list that may be empty.
 */
package com.br.daldatia.data;

import android.content.Context;

import com.crash.reporting.CrashReporter;
import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.objects.Autor;
import com.br.daldatia.objects.BlogPost;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONObject;

public class BlogPostService extends DatabaseAccess {

	public BlogPostService(Context context) {
		super(context);
	}

	public ArrayList<BlogPost> fetchBlogPosts(int lastBlogPostCode, int quantity){
		final String METHOD_NAME = "getBlogPosts";

		ArrayList<BlogPost> blogPosts = null;

		SoapObject request = new SoapObject("urn:BlogPost_Manager", METHOD_NAME);
		request.addProperty("codultimopost", lastBlogPostCode);
		request.addProperty("quantidade", quantity);

		Object response = callWebService(request, "BlogPost_Manager", 0);

		if(!requestFailed && response != null){
			try {
				ImageUrlBuilder builder = new ImageUrlBuilder();
				BlogPost blogPost;
				Calendar date;
				JSONObject obj;
				JSONArray arr = new JSONArray(response.toString());

				blogPosts = new ArrayList<BlogPost>();

				// Each element has its own try, so a bad element is skipped and the rest are still
				// returned.
				for(int i=0; i<arr.length(); i++){
					try{
						obj = new JSONObject(arr.get(i).toString());
						blogPost = new BlogPost();

						blogPost.setCodBlogPost(obj.getInt("codblogpost"));
						blogPost.setOrigem(obj.getString("origem"));
						blogPost.setTitulo(obj.getString("titulo"));
						blogPost.setConteudo(obj.getString("conteudo"));
						blogPost.setTempoLeitura(obj.getInt("tempoleitura"));
						blogPost.setQtdComentarios(obj.getInt("qtdcomentarios"));
						blogPost.setQtdCurtidas(obj.getInt("qtdcurtidas"));
						blogPost.setQtdLeitores(obj.getInt("qtdleitores"));

						date = Calendar.getInstance();
						// datacadastro must be in java.sql.Timestamp format (date, space,
						// hh:mm:ss, optional fraction); the text is read in the device's default
						// time zone, and any other format throws and skips the post.
						date.setTimeInMillis(Timestamp.valueOf(obj.getString("datacadastro")).getTime());
						blogPost.setDataCadastro(date);

						Autor autor = new Autor();
						autor.setCodAutor(obj.getInt("codautor"));
						autor.setNome(obj.getString("nomeautor"));
						autor.setEmail(obj.getString("emailautor"));

						blogPost.setAutor(autor);

						// The image URLs are derived from codes only, so they are built after the
						// author and post codes are set.
						blogPost.setUrlAutor(builder.getBlogAuthorImageUrl(blogPost.getAutor().getCodAutor()));
						blogPost.setUrlBlogPost(builder.getBlogImageUrl(blogPost.getCodBlogPost()));

						blogPosts.add(blogPost);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				// Only a failure outside the per-element try reaches here, and it discards the
				// whole page.
				CrashReporter.logException(e);
				blogPosts = null;
			}
		}

		return blogPosts;
	}
}
