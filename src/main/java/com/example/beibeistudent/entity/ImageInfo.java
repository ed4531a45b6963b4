/*
 * Holds one page's media: a photo string, a page number and an audio string, set through the
 * constructor or setters and read through getters.
 */
package com.example.beibeistudent.entity;

public class ImageInfo {
    private  String photo;
    private int bookPageNum;
    private String audio;


    public ImageInfo(String photo, int bookPageNum, String audio) {
        this.photo = photo;
        this.bookPageNum = bookPageNum;
        this.audio = audio;
    }

    public ImageInfo() {
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setBookPageNum(int bookPageNum) {
        this.bookPageNum = bookPageNum;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getPhoto() {
        return photo;
    }

    public int getBookPageNum() {
        return bookPageNum;
    }

    public String getAudio() {
        return audio;
    }

    @Override
    public String toString() {
        // Joins the three fields on newline characters, so a null photo or audio shows as "null".
        return photo +"\n" + bookPageNum +"\n" + audio;
    }
}
