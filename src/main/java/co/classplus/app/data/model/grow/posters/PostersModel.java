/*
 * A page of posters, each an id and an image URL, plus a toClear flag.
 */
package co.classplus.app.data.model.grow.posters;

import java.util.ArrayList;

public class PostersModel {
    public ArrayList<Poster> data;
    public boolean toClear;

    public static class Poster {
        public int id;
        public String imageUrl;
    }
}
