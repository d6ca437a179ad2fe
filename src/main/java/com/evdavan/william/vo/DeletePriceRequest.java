package com.evdavan.william.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes records by id: the ids added with addId are sent as the JSON array "id", the way the
 * other delete Methods take their ids.
 */
public class DeletePriceRequest extends BaseRequest {

    private List<Integer> id = new ArrayList<>();

    public List<Integer> getId() {
        return id;
    }

    public void addId(Integer id) {
        this.id.add(id);
    }
}
