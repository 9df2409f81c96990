package info.band.app.model;

/**
 * One member of the favorites list.
 */
public class FavoriteItem {
    public int userId;
    public String nickname;
    public String location;
    public String selfIntroduction;
    public String thumbnailUrl;
    public int sex;
}
