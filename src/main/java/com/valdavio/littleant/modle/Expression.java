package com.valdavio.littleant.modle;

import java.util.List;

public class Expression {
    private List<ExpressionItem> items;

    public List<ExpressionItem> getItems() {
        return items;
    }

    public void setItems(List<ExpressionItem> items) {
        this.items = items;
    }
}
