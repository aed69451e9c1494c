/*
 * One feed card: tipoCard says which of the four TIPO constants applies, and the card carries
 * either a post or a video.
 */
package com.br.daldatia.objects;

import java.io.Serializable;

public class SocialCard implements Serializable {
    public static final int TIPO_POST = 1;
    public static final int TIPO_CONTEUDO = 2;
    public static final int TIPO_PRIMEIRO_POST = 3;
    public static final int TIPO_VIDEO = 4;

    private SocialPost socialPost;
    private Video video;

    /**
     * No check ties tipoCard to whether socialPost or video is set. Both start null and tipoCard
     * starts at 0, which matches no constant.
     */
    private int tipoCard;

    public SocialPost getSocialPost() {
        return socialPost;
    }

    public void setSocialPost(SocialPost socialPost) {
        this.socialPost = socialPost;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public int getTipoCard() {
        return tipoCard;
    }

    public void setTipoCard(int tipoCard) {
        this.tipoCard = tipoCard;
    }
}
