/*
 * Holds display data for one item of a given MY_STUFF_TYPE: title, image resource id, count, logo
 * flag, details text and photo URLs. The three constructors fill different subsets and leave the
 * rest at Java defaults. Type and photo URLs have getters but no setters, so they are fixed once
 * the object is built.
 */
package ca.solredor.realtor.model;

import java.util.List;

public class MyStuff {
    private MY_STUFF_TYPE type;
    private String Title;
    private int EmptyImageRes;
    private int Count;
    private boolean WithLogo;
    private String Details;
    private List<String> PhotoUrls;

    public MyStuff() {
        super();
    }

    /**
     * Sets the photo list and the logo flag while Details stays null; the list is kept by
     * reference, so later changes to it show through getPhotoUrls.
     */
    public MyStuff(MY_STUFF_TYPE type, final String title, int emptyImageRes, List<String> PhotoUrls, int count, boolean withLogo) {
        this.type = type;
        Title = title;
        EmptyImageRes = emptyImageRes;
        Count = count;
        WithLogo = withLogo;
        this.PhotoUrls = PhotoUrls;
    }

    /**
     * Takes no photo list, so getPhotoUrls returns null and WithLogo stays false.
     */
    public MyStuff(MY_STUFF_TYPE type, final String title, int emptyImageRes, int count, String Details) {
        this.type = type;
        Title = title;
        EmptyImageRes = emptyImageRes;
        Count = count;
        this.Details = Details;
    }

    /**
     * Sets both photos and details; WithLogo stays false.
     */
    public MyStuff(MY_STUFF_TYPE type, final String title, int emptyImageRes, List<String> PhotoUrls, int count, String Details) {
        this.type = type;
        Title = title;
        EmptyImageRes = emptyImageRes;
        Count = count;
        this.Details = Details;
        this.PhotoUrls = PhotoUrls;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public boolean isWithLogo() {
        return WithLogo;
    }

    public void setWithLogo(boolean withLogo) {
        WithLogo = withLogo;
    }

    public int getEmptyImageRes() {
        return EmptyImageRes;
    }

    public void setEmptyImageRes(int emptyImageRes) {
        EmptyImageRes = emptyImageRes;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public List<String> getPhotoUrls() {
        return PhotoUrls;
    }

    public MY_STUFF_TYPE getType() {
        return type;
    }

    /**
     * The six kinds an item can take; the kind is stored only through the constructors.
     */
    public enum MY_STUFF_TYPE {
        ACCOUNT_LOGGIN,
        REALTORS,
        FAVOURITES,
        TOUR,
        SAVED_SEARCH,
        RECENTLY_VIEWED
    }
}
