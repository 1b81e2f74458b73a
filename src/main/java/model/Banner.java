/*
 * Fields are fixed at construction, and only the image link has a getter.
 */
package model;

/**
 * One banner of the home carousel: its image link and the menu it belongs to.
 */
public class Banner {
    private final int id;
    private final String imageLink;
    private final String menuId;

    public Banner(int id, String imageLink, String menuId) {
        this.id = id;
        this.imageLink = imageLink;
        this.menuId = menuId;
    }

    public String getImageLink() {
        return imageLink;
    }
}
