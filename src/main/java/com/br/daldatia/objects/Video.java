package com.br.daldatia.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A video of the social feed. Its fields follow the columns of table Video. It is Parcelable for
 * the "extra_init_video" argument of SocialDetalheVideo, and Serializable because it is a field
 * of SocialCard.
 */
public class Video implements Parcelable, Serializable {

    private int codVideo;
    private String url;
    private boolean excluido;
    private String dataCadastro;
    private String dataAtualizacao;
    private boolean assistido;

    public Video() {
    }

    private Video(Parcel in) {
        codVideo = in.readInt();
        url = in.readString();
        excluido = in.readInt() == 1;
        dataCadastro = in.readString();
        dataAtualizacao = in.readString();
        assistido = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codVideo);
        dest.writeString(url);
        dest.writeInt(excluido ? 1 : 0);
        dest.writeString(dataCadastro);
        dest.writeString(dataAtualizacao);
        dest.writeInt(assistido ? 1 : 0);
    }

    public int getCodVideo() {
        return codVideo;
    }

    public void setCodVideo(int codVideo) {
        this.codVideo = codVideo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isExcluido() {
        return excluido;
    }

    public void setExcluido(boolean excluido) {
        this.excluido = excluido;
    }

    public String getDataCadastro() {
        return dataCadastro;
    }

    public void setDataCadastro(String dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public String getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(String dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }

    public boolean isAssistido() {
        return assistido;
    }

    public void setAssistido(boolean assistido) {
        this.assistido = assistido;
    }
}
