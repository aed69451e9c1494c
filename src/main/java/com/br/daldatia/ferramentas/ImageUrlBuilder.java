/*
 * Builds image URLs on the app's server from numeric codes for profiles, posts, blog authors,
 * blogs and articles.
 */
package com.br.daldatia.ferramentas;

import java.util.Date;

public class ImageUrlBuilder {

    public String getProfileImageUrl(int codPaciente) {
        // The millisecond query makes each call give a new URL, so a URL-keyed cache fetches
        // again. Post and article URLs carry no such query and stay fixed.
        return "https://app.example/mobile_photos/perfil_usuario/" + codPaciente + ".jpg?" + currentTimestamp();
    }

    public String getPostImageUrl(int codPost) {
        return "https://app.example/mobile_photos/post_social/" + codPost + ".jpg";
    }

    public String getBlogAuthorImageUrl(int codAutor) {
        return "https://app.example/mobile_photos/blog/autor/" + codAutor + ".jpg?" + currentTimestamp();
    }

    public String getBlogImageUrl(int codBlog) {
        return "https://app.example/mobile_photos/blog/" + codBlog + ".jpg?" + currentTimestamp();
    }

    public String getArticleImageUrl(int codArtigo) {
        return "https://app.example/mobile_photos/artigos/origem/" + codArtigo + ".png";
    }

    private long currentTimestamp() {
        return new Date().getTime();
    }
}
