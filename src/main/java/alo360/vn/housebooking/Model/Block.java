/*
 * Pairs a block's id and name with its list of Products; the getter hands back that same list, so
 * changes made to it show in the Block.
 */
package alo360.vn.housebooking.Model;

import java.util.ArrayList;

public class Block {
    String Id, Name;
    ArrayList<Products> ProductsArrayList;

    public Block(String id, String name, ArrayList<Products> productsArrayList) {
        Id = id;
        Name = name;
        ProductsArrayList = productsArrayList;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public ArrayList<Products> getProductsArrayList() {
        return ProductsArrayList;
    }
}
