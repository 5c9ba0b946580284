// Stand-in for the TikTok Business SDK's TTContentParams: one content line of a contents event.
package com.tiktok.appevents.contents;

public class TTContentParams {
    private final String category;
    private final float price;
    private final int quantity;

    private TTContentParams(String category, float price, int quantity) {
        this.category = category;
        this.price = price;
        this.quantity = quantity;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return category + " " + price + " x" + quantity;
    }

    public static class Builder {
        private String category;
        private float price;
        private int quantity;

        public Builder setContentCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public TTContentParams build() {
            return new TTContentParams(category, price, quantity);
        }
    }
}
